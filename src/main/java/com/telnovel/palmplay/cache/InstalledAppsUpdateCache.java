/*
 * Holds the list of available updates for installed apps in a singleton, restores it from a JSON
 * file on creation and saves replacements through saveToCacheFile. sendCheckAppsUpdateRequest
 * posts the installed apps' check items through NetworkClient and records the request time that
 * isNeedRequestUpdate measures against. remove changes only the in-memory list; the file changes
 * only through saveToCacheFile or saveToCache.
 */
package com.telnovel.palmplay.cache;

import android.text.TextUtils;

import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.model.ClientVersion;
import com.telnovel.palmplay.model.keeptojosn.AppsUpdateList;
import com.telnovel.palmplay.model.keeptojosn.CheckRequestItem;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.List;

public class InstalledAppsUpdateCache implements LocalCache {
    private AppsUpdateList updateList = null;
    private static InstalledAppsUpdateCache instance;
    /**
     * Kept in memory only and starts at 0, so the first isNeedRequestUpdate check after an
     * instance is created returns true.
     */
    private long lastRequestTime = 0L;

    public static InstalledAppsUpdateCache getInstance() {
        if (instance == null) {
            synchronized (InstalledAppsUpdateCache.class) {
                if (instance == null)
                    instance = new InstalledAppsUpdateCache();
            }
        }
        return instance;
    }

    /**
     * The empty list is made first so it stays in place when loading finds no file data or fails.
     */
    private InstalledAppsUpdateCache() {
        updateList = new AppsUpdateList();
        loadFromCache();
    }

    /**
     * The request time is recorded before the call is made, so a request that fails still holds
     * off the next one for the throttle period.
     */
    public void sendCheckAppsUpdateRequest(String action) {

        List<CheckRequestItem> items = InstalledAppManager.getInstance().getCheckRequestItemList();
        String postObject = new Gson().toJson(items);

        lastRequestTime = System.currentTimeMillis();
        NetworkClient.checkAppsUpdateHttpRequest(action, postObject, false, 0, 0, 0L, System.currentTimeMillis());
    }

    public AppsUpdateList getUpdateItemList() {
        return updateList;
    }

    public boolean isNeedRequestUpdate() {
        long currentTime = System.currentTimeMillis();
        // request at most once every 4 hours
        if (currentTime - lastRequestTime < 14400000L) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String getFileName(Object... args) {
        return "InstalledAppsUpdateCache";
    }

    @Override
    public void loadFromCache(Object... args) {
        String fileName = getFileName();
        if (fileName != null) {
            try {
                // File content that is not a JSON object makes this cast throw; the exception is
                // logged and the existing list is kept.
                JsonObject json = (JsonObject) FilePathManager.fileToJson(fileName);
                if (json != null) {
                    Gson gson = new Gson();
                    updateList = gson.fromJson(json, AppsUpdateList.class);
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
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
     * Null is ignored. Otherwise the given list replaces the in-memory one and is serialised with
     * Gson to the cache file.
     */
    public void saveToCacheFile(AppsUpdateList list) {
        if (list != null) {
            updateList = list;
            Gson gson = new Gson();
            saveToCache(gson.toJson(updateList, AppsUpdateList.class));
        }
    }

    /**
     * Removes only the first entry whose packageName equals the argument and returns true if the
     * list changed; null entries are skipped. Returns false for an empty name, a missing or empty
     * list, or no match.
     */
    public boolean remove(String packageName) {
        if (!TextUtils.isEmpty(packageName) && updateList != null && updateList.updateList != null
                && updateList.updateList.size() > 0) {
            Iterator<ClientVersion.UpdateItem> iterator = updateList.updateList.iterator();
            while (iterator.hasNext()) {
                ClientVersion.UpdateItem next = iterator.next();
                if (next != null && packageName.equals(next.packageName)) {
                    return updateList.updateList.remove(next);
                }
            }
            return false;
        } else {
            return false;
        }
    }

}
