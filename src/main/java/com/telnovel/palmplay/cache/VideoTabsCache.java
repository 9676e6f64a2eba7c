/*
 * Holds the list of video tabs in a singleton, filled from a JSON object whose tabData array Gson
 * turns into FunTabItem objects. The constructor reads the last saved JSON from the file named by
 * getFileName. initPageCaches loads new results and, when shouldSaveToFile is set, writes the raw
 * JSON back to that same file.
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

public class VideoTabsCache implements LocalCache {

    private static VideoTabsCache instance;
    private static byte[] lock = new byte[0];
    /**
     * The same list object serves the instance's whole life, and getFunTabs hands it out directly,
     * so callers see later reloads and clears.
     */
    private List<FunTabItem> funTabs;

    private VideoTabsCache() {
        this.funTabs = new ArrayList<>();
        loadFromCache();
    }

    public static VideoTabsCache getInstance() {
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new VideoTabsCache();
                }
            }
        }
        return instance;
    }

    @Override
    public String getFileName(Object... args) {
        return "Video_TABS_CACHE";
    }

    public List<FunTabItem> getFunTabs() {
        return funTabs;
    }

    public synchronized void initPageCaches(JsonElement jsonResult, boolean shouldSaveToFile) {
        if (jsonResult != null && jsonResult.isJsonObject()) {
            // The old tabs are cleared before parsing, so a failed parse leaves the list empty
            // rather than stale.
            funTabs.clear();

            Gson gson = new Gson();
            JsonElement jsonTabData = null;
            try {
                JsonObject jsonObject = ((JsonObject) jsonResult);
                if (jsonObject.has("tabData")) {
                    jsonTabData = jsonObject.get("tabData");
                    if (jsonTabData != null && jsonTabData.isJsonArray()) {
                        ArrayList<FunTabItem> funTabItemArrayList = gson.fromJson(jsonTabData, new TypeToken<ArrayList<FunTabItem>>() {
                        }.getType());
                        funTabs.addAll(funTabItemArrayList);
                    }
                }
            } catch (Exception e) {
                // Parse errors are only logged; the raw JSON is still saved below if requested.
                LogUtils.e("VideoTabsCache", e);
            }
            // Saves the whole raw JSON, even when tabData was missing or not an array.
            if (shouldSaveToFile) {
                saveToCache(jsonResult.toString());
            }

        }
    }

    @Override
    public synchronized void loadFromCache(Object... args) {
        // Passes false so reloading from the file does not write the same content back.
        initPageCaches(FilePathManager.fileToJson(getFileName()), false);
    }

    /**
     * After release, the next getInstance builds a new instance and reads the file again.
     */
    public void release() {
        funTabs.clear();
        instance = null;
    }

    @Override
    public void saveToCache(String content, Object... args) {
        String fileName = getFileName();
        if (fileName != null) {
            FilePathManager.jsonToFile(content, fileName);
        }
    }
}
