/*
 * Parses an ads configuration response into an AdsInfoList, installs the list in AdsInfoCache and
 * also saves the raw string there. enableCallback reports whether parsing produced a list, and
 * putExtraData attaches that list under the class's simple name.
 */
package com.telnovel.palmplay.network.v6_7;

import com.telnovel.palmplay.ads_v6_8.AdsInfoCache;
import com.telnovel.palmplay.ads_v6_8.AdsInfoList;
import com.telnovel.palmplay.network.BaseStringEventBusHttpListener;
import com.telnovel.palmplay.network.util.JsonUtil;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.androidnetworking.error.ANError;

public class GetAdMobInfoHandler extends BaseStringEventBusHttpListener {

    private AdsInfoList adsInfoList;
    private boolean adsLoaded;

    public GetAdMobInfoHandler(String action) {
        super(action);
    }

    @Override
    public boolean enableCallback() {
        return adsLoaded;
    }

    @Override
    public void onSuccessPreProcess(String response) {
        try {
            // If parsing throws, the cache is not updated and the raw string is not saved. If
            // parsing returns null, setAdsInfoList still receives null and the string is still
            // saved.
            adsInfoList = JsonUtil.parseJsonObject(response, AdsInfoList.class);
            AdsInfoCache.getInstance().setAdsInfoList(adsInfoList);
            AdsInfoCache.getInstance().saveToCache(response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != adsInfoList) {
            adsLoaded = true;
        }
    }

    @Override
    public void onFailurePreProcess(ANError anError) {

    }

    @Override
    public void putExtraData(EventMainThreadEntity messageEvent) {
        messageEvent.put(AdsInfoList.class.getSimpleName(), adsInfoList);
    }
}
