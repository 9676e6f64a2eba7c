/*
 * Handles one page of featured content for the home, app or game tab. The category string picks
 * one of three FeaturedBaseCache singletons by comparing it with the FeaturedType type names. The
 * chosen cache then builds its page caches from the response, pageIndex and category. A category
 * that is empty or matches none of the three stores nothing and flags the response as failed.
 * pageIndex and category are attached to the event entity.
 */
package com.telnovel.palmplay.network.v6_3;

import android.text.TextUtils;

import com.telnovel.palmplay.cache.v6_3.FeaturedAppCache;
import com.telnovel.palmplay.cache.v6_3.FeaturedBaseCache;
import com.telnovel.palmplay.cache.v6_3.FeaturedGameCache;
import com.telnovel.palmplay.cache.v6_3.FeaturedHomeCache;
import com.telnovel.palmplay.configs.v6_3.FeaturedType;
import com.telnovel.palmplay.network.BaseParsedEventBusHttpListener;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.JsonObject;

public class HomeTabItemRespHandler_v6_3 extends BaseParsedEventBusHttpListener<JsonObject> {
    private String category;
    private int pageIndex;

    public HomeTabItemRespHandler_v6_3(String action, int pageIndex, String category) {
        super(action);
        this.category = category;
        this.pageIndex = pageIndex;
    }

    @Override
    public boolean enableCallback() {
        return true;
    }

    @Override
    public void onFailurePreProcess(ANError anError) {
    }

    @Override
    public void onSuccessPreProcess(JsonObject jsonObject) {

        try {
            FeaturedBaseCache featuredBaseCache = null;
            // TextUtils.isEmpty also returns true for null, so the equals calls below never run on
            // a null category.
            if (TextUtils.isEmpty(category)) {
                featuredBaseCache = null;
            } else if (category.equals(FeaturedType.HOME.getTypeName())) {
                featuredBaseCache = FeaturedHomeCache.getInstance();
            } else if (category.equals(FeaturedType.APP.getTypeName())) {
                featuredBaseCache = FeaturedAppCache.getInstance();
            } else if (category.equals(FeaturedType.GAME.getTypeName())) {
                featuredBaseCache = FeaturedGameCache.getInstance();
            }
            // The cache is still null here for an empty category or any name other than the HOME,
            // APP or GAME type names. That case is reported through setSuccess(false) instead of
            // throwing.
            if (featuredBaseCache != null) {
                featuredBaseCache.initPageCaches(jsonObject, pageIndex, category, false, false);
            } else {
                setSuccess(false);
            }
        } catch (Exception e) {
            LogUtils.e(e);
            setSuccess(false);
        }
    }


    @Override
    public void putExtraData(EventMainThreadEntity entity) {
        entity.put("pageIndex", pageIndex);
        entity.put("category", category);
    }
}
