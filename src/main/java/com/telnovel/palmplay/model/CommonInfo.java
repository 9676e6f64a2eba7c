/*
 * Base type for app, game, music, video and e-book entries. Subclasses set cus_detailType in their
 * constructors. getSubType prefers the string detailType and otherwise uses that number, and
 * getStatusNameResID combines the result with observerStatus to choose a status label. The type
 * parameter lets copy return the caller's own subclass.
 */
package com.telnovel.palmplay.model;

import android.text.TextUtils;

import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

/**
 * 首页-应用、游戏、音乐、视频基本字段
 */
public class CommonInfo<T extends CommonInfo> implements Cloneable{

    public String itemID;

    public int observerStatus;
    public int cus_detailType;

    /**
     * 图标地址
     */
    public String iconUrl;
    /**
     * 名字
     */
    public String name;
    /**
     * 文件大小
     */
    public long size;
    /**
     * 包名程序唯一标识（应用、游戏、音乐、视频）
     */
    public String packageName;
    /**
     * 版本号（application里的版本号）
     */
    public int version;
    public String versionName;
    /**
     * 价格
     */
    protected int price;
    public boolean isGrp;
    /**
     * 详情显示方式
     */
    public int flag;
    public String downloadCount;

    // 启动类型
    public String detailType;

    // 是否启动app
    public String showPlay;

    /**
     * 是否去Google验证
     * T：去验证
     * F：不去验证
     */
    public String verifyGoogle; //可以为空


    public String outerUrl;

    /**
     * 浅拷贝，失败时返回null
     * @return
     */
    @Override
    public Object clone() {
        Object object = null;
        try {
            object = super.clone();
        } catch (CloneNotSupportedException e) {
            LogUtils.e(e);
        }
        return object;
    }



    /**
     * 把基本字段拷贝到传入的对象中
     * @param abstractT 接收拷贝字段的对象
     * @return 传入的对象
     */
    public T copy(T abstractT) {
        abstractT.itemID = itemID;
        abstractT.observerStatus = observerStatus;
        abstractT.cus_detailType = cus_detailType;
        abstractT.iconUrl = iconUrl;
        abstractT.name = name;
        abstractT.size = size;
        abstractT.packageName = packageName;
        abstractT.version = version;
        abstractT.versionName = versionName;
        abstractT.price = price;
        abstractT.isGrp = isGrp;
        abstractT.flag = flag;
        abstractT.downloadCount = downloadCount;
        abstractT.detailType = detailType;
        abstractT.showPlay = showPlay;

        return abstractT;
    }

    /**
     * 获取价格
     * @return 已付费时返回0
     */
    public int getPrice(boolean hasPaid) {

        if(hasPaid){
            return 0;
        }else{
            return price;
        }
    }

    /**
     * "T" in showPlay always wins and gives the show_play label. Otherwise the label comes from
     * CommonUtils, using observerStatus and getSubType.
     */
    public int getStatusNameResID() {

        if ("T".equals(showPlay)) {
            return R.string.show_play;
        }else {
            return CommonUtils.getStatusStringResID(observerStatus, getSubType());
        }
    }

    /**
     * An exact, case-sensitive match on a RankItemType name gives: SOFT 0, MUSIC 2, VIDEO 3, EBOOK
     * 11, SINGER 12. An empty or unmatched detailType falls back to cus_detailType, for example 6
     * for AppInfo or 11 for EBookInfo.
     */
    public int getSubType() {
        if (!TextUtils.isEmpty(detailType)) {
            if (detailType.equals(RankItemType.SOFT.getTypeName())) {
                return 0;
            } else if (detailType.equals(RankItemType.VIDEO.getTypeName())) {
                return 3;
            } else if (detailType.equals(RankItemType.MUSIC.getTypeName())) {
                return 2;
            } else if (detailType.equals(RankItemType.SINGER.getTypeName())) {
                return 12;
            } else if (detailType.equals(RankItemType.EBOOK.getTypeName())) {
                return 11;
            }
        }
        return cus_detailType;
    }

    /**
     * Example: "41" becomes "42". A null or non-numeric value such as "1.2K" throws inside the
     * try, and the exception is swallowed, so downloadCount stays unchanged.
     */
    public void incDownloadCount(){
        try {
            int num = Integer.valueOf(downloadCount) + 1;
            downloadCount = "" + num;
        } catch (Exception e) {
        }
    }

    @Override
    public String toString() {
        // The label detailType here prints cus_detailType, not the detailType string field.
        return "CommonInfo [itemID=" + itemID + ", observerStatus=" + observerStatus + ", detailType=" + cus_detailType
                + ", iconUrl=" + iconUrl + ", name=" + name + ", size=" + size + ", packageName=" + packageName + ", version=" + version
                + ", versionName=" + versionName + ", showPlay=" + showPlay + "]";
    }

    /**
     * 设置价格
     * @param price
     */
    public void setPrice(int price) {
        this.price = price;
    }

}
