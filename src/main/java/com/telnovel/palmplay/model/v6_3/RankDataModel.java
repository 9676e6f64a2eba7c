/*
 * Holds one rank entry's fields as public mutable values, including an item list and a nested
 * third-party banner model. clone gives a shallow copy, copy builds a new object with its own item
 * list, and createBannerThirdAD derives a separate banner model from five of these fields.
 */
package com.telnovel.palmplay.model.v6_3;

import com.telnovel.palmplay.model.v6_0.RankDataListItem;
import com.telnovel.util.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * RANK 里面数据对象
 *
 */
public class RankDataModel implements Cloneable {

    public String itemType;
    public String name;
    public String rankID;
    public String style;
    /**
     * May be null; sizeItemList counts null as zero items.
     */
    public List<RankDataListItem> itemList;
    public String bannerUrl;
    public String itemData;

    public String serverUrl;
    public String suscribeID;
    public String desc;
    public String iconUrl;
    public long size;
    public String publishDate;
    public long suscribeUser;
    public String rewardUrl;
    public int    version;
    public String packageName;
    public String url;

    public String detailType;
    public String bgUrl;
    public boolean isThreeDay;
    public boolean isSevenDay;
    public boolean isFurther;

    /**
     * createBannerThirdAD does not fill this field, and copy does not carry it over.
     */
    public BannerThirdAdModel thirdAd;

    /**
     * Shallow: the result shares itemList, thirdAd and every other reference with this object. If
     * super.clone throws, the catch only logs, and null is returned.
     */
    @Override
    public Object clone() {
        RankDataModel o = null;
        try {
            o = (RankDataModel) super.clone();
        } catch (CloneNotSupportedException e) {
            LogUtils.e(e);
        }
        return o;
    }

    /**
     * Builds a new object field by field. itemList becomes a new ArrayList that holds the same
     * item references, but only when the source list is non-empty, so an empty source list is null
     * in the copy. detailType, bgUrl and thirdAd are not set and keep their defaults.
     */
    public RankDataModel copy(){
        RankDataModel rankData = new RankDataModel();
        rankData.itemType = this.itemType;
        rankData.name = this.name;
        rankData.rankID = this.rankID;
        rankData.style = this.style;
        if(this.itemList != null && this.itemList.size() > 0){
            rankData.itemList = new ArrayList<RankDataListItem>();
            rankData.itemList.addAll(this.itemList);
        }
        rankData.bannerUrl = this.bannerUrl;
        rankData.itemData = this.itemData;
        rankData.serverUrl = this.serverUrl;
        rankData.suscribeID = this.suscribeID;
        rankData.desc = this.desc;
        rankData.iconUrl = this.iconUrl;
        rankData.size = this.size;
        rankData.publishDate = this.publishDate;
        rankData.suscribeUser = this.suscribeUser;
        rankData.rewardUrl = this.rewardUrl;
        rankData.version = this.version;
        rankData.packageName = this.packageName;
        rankData.url = this.url;
        rankData.isThreeDay = this.isThreeDay;
        rankData.isSevenDay = this.isSevenDay;
        rankData.isFurther = this.isFurther;
        return rankData;
    }


    /**
     * Returns a new model on each call; the result is not stored in thirdAd.
     */
    public BannerThirdAdModel createBannerThirdAD(){
        BannerThirdAdModel model = new BannerThirdAdModel();
        model.detailType = this.detailType;
        model.bannerUrl = this.bannerUrl;
        model.itemData = this.itemData;
        model.itemType = this.itemType;
        model.serverUrl = this.serverUrl;
        return model;
    }

    public int sizeItemList(){
        return itemList == null ? 0 : itemList.size();
    }

    /**
     * Prints only the first seven fields.
     */
    @Override
    public String toString() {
        return "RankDataModel{" +
                "itemType='" + itemType + '\'' +
                ", name='" + name + '\'' +
                ", rankID='" + rankID + '\'' +
                ", style='" + style + '\'' +
                ", itemList=" + itemList +
                ", bannerUrl='" + bannerUrl + '\'' +
                ", itemData='" + itemData + '\'' +
                '}';
    }
}
