/*
 * Accumulates a music tab across page loads. Banners and singers are replaced by a later page's
 * non-empty lists, while songs are appended. The lists start empty, so the merge methods add to
 * them without null checks. The fields are public and may be reassigned, so the null-guarded
 * helpers still check for null. isNullAll and the size helpers read the merged state.
 */
package com.telnovel.palmplay.model.v6_1;

import com.telnovel.palmplay.model.v6_3.BannerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐Tab页
 */
public class MusicTypeTabItem {
	
	public List<BannerModel> bannerList = new ArrayList<>();
	public String singerName; //歌手名称
	public String singerBanner; //歌手图片
	public List<MusicSinger> singerList = new ArrayList<>();
	public List<MusicSong> itemList = new ArrayList<>();
	public int total;

	public int pageIndex;

	public int pageSum;	//总共的页数
	public boolean isPageLast; //当前是否是最后一页

	/**
	 * Replaces banners only when the other item has a non-empty list; a null or empty incoming
	 * list keeps the current banners, so a page 2 with no banners leaves page 1's in place.
	 */
	public void addAllAd(MusicTypeTabItem typeTabItem) {
		if (null != typeTabItem && null != typeTabItem.bannerList) {
			if (typeTabItem.bannerList.size() > 0) {
				bannerList.clear();
				bannerList.addAll(typeTabItem.bannerList);
			}
		}
	}


	/**
	 * Singers follow the same replace-only-if-non-empty rule as banners.
	 */
	public void addAllSinger(MusicTypeTabItem typeTabItem) {
		if (null != typeTabItem && null != typeTabItem.singerList) {
			if (typeTabItem.singerList.size() > 0) {
				singerList.clear();
				singerList.addAll(typeTabItem.singerList);
			}
		}
	}


	/**
	 * Songs are appended, not replaced, so each added page grows the list; the same page added
	 * twice appears twice, and an empty incoming list adds nothing.
	 */
	public void addAllMusic(MusicTypeTabItem typeTabItem) {
		if (null != typeTabItem && null != typeTabItem.itemList) {
			itemList.addAll(typeTabItem.itemList);
		}
	}


	/**
	 * True only when both songs and singers are null or empty; banners are not considered.
	 */
	public boolean isNullAll() {
	    return this.isNullSizeItemList() && this.isNullSizeSingerList();
    }


	public boolean isNullItemList() {

		return null == itemList;
	}


	public boolean isNullSingerList() {

		return null == singerList;
	}


	public boolean isNullSizeItemList() {
		return isNullItemList() || itemList.size() == 0;
	}


	public boolean isNullSizeSingerList() {
		return isNullSingerList() || singerList.size() == 0;
	}


	/**
	 * 安全调用，返回 sum(MusicSong)
	 */
	public int sizeOfItemList() {
		return isNullItemList() ? 0 : itemList.size();
	}


	/**
	 * 安全调用，返回 sum(MusicSinger)
	 */
	public int sizeOfSingerList() {
		return isNullSingerList() ? 0 : singerList.size();
	}
}
