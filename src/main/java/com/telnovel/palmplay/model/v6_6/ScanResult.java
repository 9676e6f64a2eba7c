/*
 * Holds scan totals and item lists. Each size is a separate long, and this class does not compute
 * it from any list. The list getters replace null with an empty list, so callers get a non-null
 * list from each of them.
 */
package com.telnovel.palmplay.model.v6_6;

import com.telnovel.palmplay.model.keeptojosn.CacheListItem;

import java.util.ArrayList;
import java.util.List;

public class ScanResult {
    public long memorySize;
    public long apkFilesSize;
    private List<CacheListItem> apkList;
    public long appCacheSize;
    private List<CacheListItem> appCacheList;
    public long systemCacheSize;
    private List<CacheListItem> systemCacheList;
    public long uninstallSize;
    private List<CacheListItem> uninstallCacheList;
    /**
     * This list is public, unlike the others, so a direct read can see null; it has a getter but
     * no setter.
     */
    public List<CacheListItem> memoryList;

    /**
     * The empty list created here is stored, so items added to the returned list stay in this
     * object.
     */
    public List<CacheListItem> getApkList() {
        if(apkList==null){
            apkList=new ArrayList<>(0);
        }
        return apkList;
    }

    public List<CacheListItem> getAppCacheList() {
        if(appCacheList==null){
            appCacheList=new ArrayList<>(0);
        }
        return appCacheList;
    }


    public List<CacheListItem> getMemoryList() {
        if(memoryList==null){
            memoryList=new ArrayList<>(0);
        }
        return memoryList;
    }

    public List<CacheListItem> getSystemCacheList() {
        if(systemCacheList==null){
            systemCacheList=new ArrayList<>(0);
        }
        return systemCacheList;
    }

    public List<CacheListItem> getUninstallCacheList() {
        if(uninstallCacheList==null){
            uninstallCacheList=new ArrayList<>(0);
        }
        return uninstallCacheList;
    }

    /**
     * Null is accepted; the next getApkList call replaces it with an empty list.
     */
    public void setApkList(List<CacheListItem> apkList) {
        this.apkList = apkList;
    }

    public void setAppCacheList(List<CacheListItem> appCacheList) {
        this.appCacheList = appCacheList;
    }

    public void setSystemCacheList(List<CacheListItem> systemCacheList) {
        this.systemCacheList = systemCacheList;
    }

    public void setUninstallCacheList(List<CacheListItem> uninstallCacheList) {
        this.uninstallCacheList = uninstallCacheList;
    }
}
