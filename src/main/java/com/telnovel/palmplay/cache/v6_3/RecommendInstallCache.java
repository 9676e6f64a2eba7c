/*
 * Holds a recommended-install app list and title parsed from a JSON object's itemList and title
 * fields. filter prunes the list in place against installed apps. release drops the data and the
 * singleton, so the next getInstance builds a fresh, empty cache.
 */
package com.telnovel.palmplay.cache.v6_3;

import android.text.TextUtils;

import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 安装推荐缓存
 */
public class RecommendInstallCache {

    /**
     * singleton
     */
    private static RecommendInstallCache instance;
    /**
     * Zero-length array used only as the monitor for lazy creation.
     */
    private static byte[] lock = new byte[0];


    /**
     * instance of data
     */
    private List<AppInfo> appList;
    private String title ;

    private RecommendInstallCache() {
    }

    public static RecommendInstallCache getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RecommendInstallCache();
                }
            }
        }
        return instance;
    }


    /**
     * remove apps without package name or already installed
     */
    public synchronized void filter() {
        if (appList != null && appList.size() > 0) {
            List<AppInfo> newList = new ArrayList<>();
            for (AppInfo appInfo : appList) {
                if (appInfo != null
                        && !TextUtils.isEmpty(appInfo.packageName)
                        && !InstalledAppManager.getInstance().isInstalled(appInfo.packageName)
                        ) {
                    newList.add(appInfo);
                }
            }
            // Edited in place, so a list reference obtained from getData sees the pruned result.
            appList.clear();
            appList.addAll(newList);
        }
    }

    /**
     * Returns the live list, or null before initPageCaches, after release, or when the JSON had no
     * itemList.
     */
    public List<AppInfo> getData() {
        return appList;
    }

    public String getTitle(){
       return title;
    }

    public synchronized void initPageCaches(JsonObject jsonObj) {
        // The old list is emptied first, which also empties any reference handed out by getData.
        if (appList != null) {
            appList.clear();
            appList = null;
        }
        try {
            if (jsonObj != null) {
                if(jsonObj.has("itemList")){
                    JsonArray jsonArray = jsonObj.getAsJsonArray("itemList");
                    if (jsonArray != null) {
                        Type type = new TypeToken<List<AppInfo>>() {
                        }.getType();
                        appList = new Gson().fromJson(jsonArray, type);
                    }
                }
                if(jsonObj.has("title")){
                    JsonElement element = jsonObj.get("title");
                    // Without a title field the previous title is kept; getAsString throws for
                    // non-primitive values, which is caught and logged.
                    title = element.getAsString();
                }
            }

        } catch (Exception ex) {
            LogUtils.e(ex);
        }
    }

    public synchronized void release() {
        if (appList != null) {
            appList.clear();
            appList = null;
        }
        // The next getInstance creates a new instance, while references to this one keep working
        // on a null list.
        instance = null;
    }

}
