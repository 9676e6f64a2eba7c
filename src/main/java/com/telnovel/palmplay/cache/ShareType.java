/*
 * Defines share channel codes and builds the URLs sent when sharing the home page or an app detail
 * page. Both builders turn a share SDK platform name into a channel code through getType, put it
 * into RequestParams with the platform and page fields, and append the params' string form to a
 * base taken from UrlConfig.
 */
package com.telnovel.palmplay.cache;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.facebookmessenger.FacebookMessenger;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.whatsapp.WhatsApp;

import com.telnovel.palmplay.configs.UrlConfig;
import com.telnovel.palmplay.network.util.RequestParams;

public class ShareType {
    /** Share URL */
    public static final String SHARE_WEB_DETAIL_URL = UrlConfig.SHARE_BASE_WEB_URL + "/app/soft_detail?";

    /** Share Platform */
    public static final int SHARE_PLATFORM = 1;

    /** Share Channel */
    public static final int TYPE_TELNOVEL = 0;
    /**
     * Channel codes sent as the shareChannel value; 5 and 6 are not used here.
     */
    public static final int TYPE_FACEBOOK = 1;
    public static final int TYPE_TWITTER = 2;
    public static final int TYPE_WHATSAPP = 3;
    public static final int TYPE_MESSENGER = 4;
    public  static final int TYPE_GOOGLEPLUS = 7;
    /** Share Download URL */
    public static final String SHARE_DOWNLOAD_URL = "http://android.appstore.example/api/share_download_apk/?itemID=palmplay&shareChannel=0&platform=1";


    public static final String SHARE_WEB_URL = "#category=HOME#subCategory=";

    public static final String PAGE_HOME  = "Home";

    public static final String PAGE_DETAIL_SOFT  = "Detail_Soft";

    /**
     * The query string is followed by the fixed fragment in SHARE_WEB_URL, giving the shape base +
     * "/?" + params + "#category=HOME#subCategory=". A null name throws in getType.
     */
    public static String getShareHomeUrl(String name){
        RequestParams pairs = new RequestParams();
        pairs.put("shareChannel", ShareType.getType(name));
        pairs.put("platform", ShareType.SHARE_PLATFORM);
        pairs.put("page", PAGE_HOME);
        pairs.put("share", "client");
        String paramsStr = pairs.toString();
        return UrlConfig.SHARE_BASE_WEB_URL+"/?"+paramsStr+SHARE_WEB_URL;
    }


    /**
     * subCategoryID is sent under the "size" key, and itemID is sent twice, as "itemID" and
     * "value". SHARE_WEB_DETAIL_URL already ends in "?", so the params follow it directly.
     */
    public static String getShareDetailUrl(String channel, String itemID, String subCategoryID){
        RequestParams pairs = new RequestParams();
        pairs.put("shareChannel", ShareType.getType(channel));
        pairs.put("platform", ShareType.SHARE_PLATFORM);
        pairs.put("size", subCategoryID);
        pairs.put("itemID", itemID);
        pairs.put("page", PAGE_DETAIL_SOFT);
        pairs.put("value", itemID);
        pairs.put("share", "client");
        String paramsStr = pairs.toString();
        return SHARE_WEB_DETAIL_URL+paramsStr;
    }
    /**
     * Null throws NullPointerException. Unrecognised platform names map to TYPE_TELNOVEL (0).
     */
    public static int getType(String platform) {
        // Each comparison is a case-sensitive equals against an SDK platform's NAME constant; for
        // example the Twitter name gives 2.
        int type = ShareType.TYPE_TELNOVEL;
        if (platform.equals(Facebook.NAME)) {
            type = ShareType.TYPE_FACEBOOK;
        } else if (platform.equals(Twitter.NAME)) {
            type = ShareType.TYPE_TWITTER;
        } else if (platform.equals(WhatsApp.NAME)) {
            type = ShareType.TYPE_WHATSAPP;
        } else if (platform.equals(FacebookMessenger.NAME)) {
            type = ShareType.TYPE_MESSENGER;
        }else if(platform.equals(GooglePlus.NAME)){
            type = ShareType.TYPE_GOOGLEPLUS;
        }
        return type;
    }
}
