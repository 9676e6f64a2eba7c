/*
 * Carries one server-listed ad slot, identified by adId, category and sdkType, which
 * AdsCacheManage.initCacheList queues for background loading unless it is already loaded, loading
 * or recycled.
 */
package com.telnovel.palmplay.ads_v6_8.adscache;

public class AdsCacheServerBean {

    public String adId;
    public String category;
    public String sdkType;

    public AdsCacheServerBean(String adId, String category, String sdkType) {
        this.adId = adId;
        this.category = category;
        this.sdkType = sdkType;
    }

    @Override
    public String toString() {
        return "AdsCacheServerBean{" +
                "adId='" + adId + '\'' +
                ", category='" + category + '\'' +
                ", sdkType='" + sdkType + '\'' +
                '}';
    }
}
