/*
 * Holds one directory's images as grouped by ImageLoader: the directory path used as the match
 * key, the images appended in scan order, and a selection flag that only its own getter and setter
 * touch.
 */
package com.telnovel.palmplay.model;

import java.util.ArrayList;
import java.util.List;

public class ImagePathList {
    String imageDirPath;
    List<ImageItem> imageList = new ArrayList<>();
    public boolean isSelected;

    public ImagePathList(String imageDirPath) {
        // ImageLoader compares keys with equals, so this separate String copy does not affect
        // matching.
        this.imageDirPath = new String(imageDirPath);
    }

    public ImagePathList(String imageDirPath, ImageItem li, boolean grouping) {
        this(imageDirPath);
        //add image to list
        imageList.add(li);
    }

    public String getImageDirPath() {
        return imageDirPath;
    }

    public List<ImageItem> getImageList() {
        return imageList;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Changing the path changes the key that ImageLoader matches later images against.
     */
    public void setImageDirPath(String imageDirPath) {
        this.imageDirPath = imageDirPath;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

}
