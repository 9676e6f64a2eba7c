/*
 * Video category holding its items and sub-tags, with shallow cloning and index-checked item
 * access.
 */
package com.telnovel.palmplay.model.v6_1;

import com.telnovel.util.log.LogUtils;

import java.util.List;

public class VideoCategoryListInfo implements Cloneable {
	public String categoryID;
	public String name;
	public List<VideoItem> itemList;
	public List<VideoTagItem> subCategoryList; //子标签list

	/**
	 * Object.clone makes a shallow copy, so itemList and subCategoryList are shared with the copy;
	 * if cloning throws, the error is logged and null is returned.
	 */
	@Override
	public Object clone() {
		Object obj = null;
		try {
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
			LogUtils.e(e);
		}

		return obj;
	}

	public boolean isNullItemList() {
		return null == itemList;
	}

	public boolean isNullSizeItemList() {
		return isNullItemList() || itemList.size() == 0;
	}

	public int getItemListSize() {
		return isNullSizeItemList() ? 0 : itemList.size();
	}

	/**
	 * int:从0开始
	 */
	public VideoItem getItem(int id) {
		// Any index outside 0 to size-1 gives null, as does a null or empty list; with 3 items, id
		// 3 returns null.
		int len = getItemListSize();
		if (len > 0 && id >= 0 && id < len) {
			return itemList.get(id);
		}
		return null;
	}
}
