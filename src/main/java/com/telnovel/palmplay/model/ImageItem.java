/*
 * Describes one image for a picker list: id, path, orientation, size, name and an optional
 * thumbnail bitmap. Most fields are package-private, so code in the same package can read them
 * without the getters. Selection state is a boxed Boolean that starts false.
 */
package com.telnovel.palmplay.model;

import android.graphics.Bitmap;

public class ImageItem {
	int imageId;
	String imagePath;
	Bitmap thumbnailBitmap;//缩略图
	int orientation;
	long size;
	
	String name;
	
	public Boolean isSelected = false;
	
	public ImageItem(){}
	

	/**
	 * Leaves name and thumbnailBitmap null. The no-argument constructor leaves every field except
	 * isSelected at its default.
	 */
	public ImageItem(int imageId, String imagePath, int orientation, long size) {
		this.imageId = imageId;
		this.imagePath = imagePath;
		this.orientation = orientation;
		this.size = size;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	
	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	
	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public Bitmap getThumnbailBitmap() {
		return thumbnailBitmap;
	}

	public void setThumnbailBitmap(Bitmap thumnbailBitmap) {
		this.thumbnailBitmap = thumnbailBitmap;
	}
	
	/**
	 * Unboxes the public Boolean, so it throws if other code has set isSelected to null.
	 */
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	/**
	 * Leaves out the thumbnail and the selection state.
	 */
	@Override
	public String toString() {
		return "ImageItem [imageId=" + imageId + ", imagePath=" + imagePath + ", orientation=" + orientation + ", size=" + size + ", name=" + name
				+ "]";
	}
	
}
