/*
 * Keeps a second, separate set of tab items in its own singleton and its own file,
 * "Fun_TABS_CACHE_Offline", apart from the set FunTabsCache holds. The list is loaded from that
 * file when the instance is created. initPageCaches replaces it from the "tabData" array of a JSON
 * object and can write the raw response back. release clears the list and drops the instance, so a
 * later getInstance reloads from the file.
 */
package com.telnovel.palmplay.cache;

import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.FunTabItem;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class OfflineFunTabsCache implements LocalCache {
    /**
     * A lock of its own, so creating this singleton does not wait on FunTabsCache creation.
     */
    private static byte[] lock = new byte[0];
    private static OfflineFunTabsCache instance = null;
    private List<FunTabItem> funTabs = new ArrayList<FunTabItem>();

    public static OfflineFunTabsCache getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null)
                    instance = new OfflineFunTabsCache();
            }
        }
        return instance;
    }

    private OfflineFunTabsCache() {
        loadFromCache();
    }

    @Override
    public String getFileName(Object... args) {
        return "Fun_TABS_CACHE_Offline";
    }

    /**
     * Returns the live list, which initPageCaches and release change in place.
     */
    public List<FunTabItem> getFunTabs() {
        return funTabs;
    }

    @Override
    public synchronized void loadFromCache(Object... args) {
        JsonElement fileToJson = FilePathManager.fileToJson(getFileName());
        // Null file content is skipped before parsing, so the list stays as it is.
        if (fileToJson != null){
            initPageCaches(fileToJson, false);
        }
    }

    @Override
    public void saveToCache(String data, Object... args) {
        String fileName = getFileName();
        if (fileName != null) {
            FilePathManager.jsonToFile(data, fileName);
        }
    }

    /**
     * Input that is not a JSON object returns early and keeps the current tabs. Otherwise the list
     * is cleared first, so a missing "tabData" key or a Gson error leaves it empty, and save still
     * writes the response.
     */
    public synchronized void initPageCaches(JsonElement result, boolean save) {
        if (result == null || !result.isJsonObject())
            return;
        funTabs.clear();

        Gson gson = new Gson();
        JsonObject objRoot = result.getAsJsonObject();
        try {
            if (objRoot != null) {
                if (objRoot.has("tabData")) {
                    JsonElement elementTabs = objRoot.get("tabData");
                    if (elementTabs != null && elementTabs.isJsonArray()) {
                        ArrayList<FunTabItem> items = gson.fromJson(elementTabs, new TypeToken<ArrayList<FunTabItem>>() {
                        }.getType());
                        funTabs.addAll(items);
                    }
                }

            }
        } catch (Exception e) {
            LogUtils.e(e);
        }

        if (save) {
            saveToCache(result.toString());
        }
    }

    public void release() {
        funTabs.clear();
        instance = null;
    }
}
