/*
 * Third-party ad entry that can copy itself.
 */
package com.telnovel.palmplay.model.v6_3;

/**
 * 第三方广告
 */
public class BannerThirdAdModel {

    public String itemType;
    public String detailType;
    public String bannerUrl;
    public String serverUrl;
    public String itemData;

    /**
     * Field-by-field copy of all five fields; strings are immutable, so the new model shares no
     * mutable state with this one.
     */
    public BannerThirdAdModel copy() {
        BannerThirdAdModel model = new BannerThirdAdModel();
        model.itemType = this.itemType;
        model.detailType = this.detailType;
        model.bannerUrl = this.bannerUrl;
        model.itemData = this.itemData;
        model.serverUrl = this.serverUrl;
        return model;
    }
}
