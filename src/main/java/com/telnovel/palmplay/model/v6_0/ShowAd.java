/*
 * Describes an ad to show, with its image, link, display time and close mode.
 */
package com.telnovel.palmplay.model.v6_0;

import android.text.TextUtils;

public class ShowAd {

	public String id;
	public String imgUrl;
	public String linkUrl;
	public int showTime;// 显示的时间
	public String isClose;// 是否手动关闭，"T" 为手动关闭，其他非空值为自动关闭

	public ShowAd() {
	}

	public ShowAd(String id, String imgUrl, String linkUrl, int showTime, String isClose) {
		super();
		this.id = id;
		this.imgUrl = imgUrl;
		this.linkUrl = linkUrl;
		this.showTime = showTime;
		this.isClose = isClose;
	}

	/**
	 * True only for a non-empty isClose other than "T": "F" gives true, while "T", null or "" give
	 * false, so a missing value is treated as manual close.
	 */
	public boolean isAutoClose() {
		if(!TextUtils.isEmpty(isClose) && !isClose.equals("T")){
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return "ShowAd [id=" + id + ", imgUrl=" + imgUrl + ", linkUrl=" + linkUrl + ", showTime=" + showTime
				+ ", isClose=" + isClose + "]";
	}

}
