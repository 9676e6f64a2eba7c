/*
 * Keeps a list of tab items in a process-wide singleton, restored from a local JSON file when the
 * instance is created and replaced whenever initPageCaches receives a new response. initPageCaches
 * reads the "tabData" array of a JSON object with Gson and, when asked, writes the whole response
 * back to the file so the next load sees it. release drops the instance, so the next getInstance
 * builds a new one and reads the file again.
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

public class FunTabsCache implements LocalCache {
    private static byte[] lock = new byte[0];
    private static FunTabsCache instance = null;
    private List<FunTabItem> funTabs = new ArrayList<FunTabItem>();

    public static FunTabsCache getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null)
                    instance = new FunTabsCache();
            }
        }
        return instance;
    }

    private FunTabsCache() {
        loadFromCache();
    }

    @Override
    public String getFileName(Object... args) {
        return "Fun_TABS_CACHE";
    }

    /**
     * Returns the live list, not a copy; initPageCaches and release clear and refill it in place.
     */
    public List<FunTabItem> getFunTabs() {
        return funTabs;
    }

    @Override
    public synchronized void loadFromCache(Object... args) {
        // If fileToJson returns null, initPageCaches returns at once and the list stays empty.
        initPageCaches(FilePathManager.fileToJson(getFileName()), false);
    }

    @Override
    public void saveToCache(String data, Object... args) {
        String fileName = getFileName();
        if (fileName != null) {
            FilePathManager.jsonToFile(data, fileName);
        }
    }

    /**
     * Input that is not a JSON object returns before the clear and keeps the current tabs. A
     * missing "tabData" key or a Gson error leaves the list empty, yet with save set the response
     * is still written to the file.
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
