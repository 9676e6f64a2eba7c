/*
 * Ad slot settings whose category, location and sdkType are plain strings, with enums naming
 * category, location and SDK kinds. locationDetail separates slots that share a location.
 */
package com.telnovel.palmplay.model.v6_7;

public class AdMobInfo {

    public String adId;
    public String category;
    public String location;
    public String sdkType;
    public int locationDetail;//同功能的可能会有多个同种广告，需要根据位置去区分，例如两个安全弹窗



    public enum AdMobCategory {
        INTERSTITIAL,
        BANNER,
        ORIGINAL_ALL,
        ORIGINAL_APPLICATION,
        ORIGINAL_CONTENT
    }

    public enum AdMobLocation {
        STARTUP,
        HOME,
        APP,
        GAME,
        DETAIL_1,
        DETAIL_2,
        DOWNLOAD_1,
        DOWNLOAD_2,
        CLEAN_FINISH,
        CLEAN_FINISH_RECOMMEND,
        SEARCH_RECOMMEND,
        SEARCH_FINISH,
        MESSAGE
    }

    public enum SdkType {
        FB,
        ADMO,
        YOADS
    }
}
