/*
 * Processes the startup response. StartUpTabsCache is filled from the body first; then the ad and
 * login result it now holds are acted on, and the current client version code is saved. The static
 * requestSuccess flag, shared by every instance, records whether the last startup attempt produced
 * usable data. A network failure instead reloads StartUpTabsCache from its stored copy.
 * putExtraData adds nothing to the entity but records the request state for its action in
 * HttpRequestTracerManager.
 */
package com.telnovel.palmplay.network;

import android.text.TextUtils;

import com.telnovel.palmplay.ad.LoadAdImageAsyncTask;
import com.telnovel.palmplay.cache.v6_0.StartUpTabsCache;
import com.telnovel.palmplay.configs.HttpRequestState;
import com.telnovel.palmplay.manager.HttpRequestTracerManager;
import com.telnovel.palmplay.manager.PalmPlayVersionManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.model.v6_0.LoginResult;
import com.telnovel.palmplay.model.v6_0.ShowAd;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.JsonObject;

public class StartUpRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {

    /**
     * Starts true and keeps its value when a null body arrives, since that path changes nothing.
     */
    public static boolean requestSuccess = true;
    private String tag;

    public StartUpRespHandler(String Action,String tag) {
        super(Action);
        this.tag = tag;
    }

    @Override
    public boolean enableCallback() {
        return true;
    }

    @Override
    public void onFailurePreProcess(ANError anError) {
        StartUpTabsCache.getInstance().loadFromCache();
        requestSuccess = false;
    }

    @Override
    public void onSuccessPreProcess(JsonObject jsonObject) {
        if (jsonObject != null) {
            try {

                // Must run before the getShowAd and getLoginResult calls below, which read what
                // this call stores.
                StartUpTabsCache.getInstance().initPageCaches(jsonObject, true);

                //处理 startUp 广告
                ShowAd showAd = StartUpTabsCache.getInstance().getShowAd();
                // The ad image is fetched only when the ad has both an id and an image URL.
                if (showAd != null && !TextUtils.isEmpty(showAd.id) && !TextUtils.isEmpty(showAd.imgUrl)) {
                    LoadAdImageAsyncTask loadAdImageAsyncTask = new LoadAdImageAsyncTask(showAd);
                    loadAdImageAsyncTask.execute();
                }

                //处理LoginResult 数据
                LoginResult loginResult = StartUpTabsCache.getInstance().getLoginResult();
                if (loginResult != null) {
                    PhoneDeviceInfo.setLoginResult(loginResult);
                }

                // Stored only when every step above completed without throwing.
                SPManager.getInstance().putInt("oldClientVersionCode", PalmPlayVersionManager.getInstance().getCurClientVersionCode());

                requestSuccess = true;

            } catch (Exception e) {
                LogUtils.e(e);
                setSuccess(false);
                requestSuccess = false;
            }
        }
    }

    @Override
    public void putExtraData(EventMainThreadEntity entity) {
        // The state follows entity.isSuccess, so a setSuccess(false) from the catch above is
        // recorded as a failure.
        HttpRequestTracerManager.setHttpRequestState(entity.getAction(), entity.isSuccess ? HttpRequestState.requestSuccess : HttpRequestState.requestFailure);
    }

}
