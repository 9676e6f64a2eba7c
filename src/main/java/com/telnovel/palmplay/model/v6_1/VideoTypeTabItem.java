/*
 * Video tab that accumulates pages: banners are replaced by a later page's non-empty list,
 * categories are appended, and items are fetched with bounds checks.
 */
package com.telnovel.palmplay.model.v6_1;

import com.telnovel.palmplay.model.v6_3.BannerModel;

import java.util.ArrayList;
import java.util.List;

/** 视频tab item */
public class VideoTypeTabItem {
	public List<BannerModel> bannerList= new ArrayList<>();
	public List<VideoCategoryListInfo> categoryList = new ArrayList<>();
	 public int pageIndex;
	 public int pageSum;
	 public boolean isPageLast;
	
	public boolean isNullList() {		
		return null == categoryList;
	}
	
	/**
	 * 安全调用，categoryList 为空时返回0
	 * */
	public int sizeList() {
		return isNullList() ? 0 : categoryList.size();
	}

	/**
	 * 安全调用，获取item
	 * @param index 从0开始
	 * */
	public VideoCategoryListInfo getItem(int index) {
		// Out-of-range indexes and a null or empty list give null; with 2 categories, index 2
		// returns null.
		int len = sizeList();
		if (len > 0 && index >= 0 && index < len) {
			return categoryList.get(index);
		}
		
		return null;
	}
	
	/**
	 * Keeps the current banners when the incoming list is null or empty.
	 */
	public void addAllAd(VideoTypeTabItem vidItem) {		
		if (null != vidItem && null != vidItem.bannerList) {
			if (vidItem.bannerList.size() > 0) {
				bannerList.clear();
				bannerList.addAll(vidItem.bannerList);
			}
		}
	}
	
	/**
	 * Categories are appended, so adding the same page twice duplicates its entries.
	 */
	public void addAll(VideoTypeTabItem vidItem) {		
		if (null != vidItem && null != vidItem.categoryList) {
			categoryList.addAll(vidItem.categoryList);
		}
	}
}
