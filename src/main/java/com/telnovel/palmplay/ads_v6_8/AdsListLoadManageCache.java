/*
 * Process-wide map from a page key to the AdsLoadListProxy built for that page, so the page's ad
 * state can be fetched again by name. A key is pageName and subPageName joined with nothing in
 * between, and an empty or null part counts as empty.
 */
package com.telnovel.palmplay.ads_v6_8;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * app广告加载管理类，缓存所页面广告
 */
public class AdsListLoadManageCache {
    /**
     * A plain HashMap with no synchronization; a second put under the same key replaces the
     * earlier proxy.
     */
    private HashMap<String,AdsLoadListProxy> proxyMap;
    private static final AdsListLoadManageCache instance = new AdsListLoadManageCache();
    public static AdsListLoadManageCache getInstance(){
        return instance;
    }
    private AdsListLoadManageCache(){
        proxyMap = new HashMap<>();
    }

    public void clearAll(){
        proxyMap.clear();
    }

    public AdsLoadListProxy getAdsLoadListProxy(String pageName,String subPageName){
        String key = getCacheKey(pageName,subPageName);
        return getAdsLoadListProxy(key);
    }

    public AdsLoadListProxy getAdsLoadListProxy(String key){
        if(key != null){
            return proxyMap.get(key);
        }
        return null;
    }

    public void putAdsLoadListProxy(String pageName, String subPageName, AdsLoadListProxy listProxy){
        String key = getCacheKey(pageName,subPageName);
        putAdsLoadListProxy(key,listProxy);
    }

    public void putAdsLoadListProxy(String key,AdsLoadListProxy listProxy){
        // A null key or null proxy is ignored rather than stored.
        if(key != null && listProxy != null){
            proxyMap.put(key,listProxy);
        }
    }

    public void removeAdsLoadListProxy(String key){
        if(key != null){
            proxyMap.remove(key);
        }
    }

    public void removeAdsLoadListProxy(String pageName, String subPageName){
        String key = getCacheKey(pageName,subPageName);
        removeAdsLoadListProxy(key);
    }

    /**
     * Example: ("home","apps") gives "homeapps" and (null,"apps") gives "apps"; pairs such as
     * ("ho","meapps") map to the same key. Never returns null.
     */
    public String getCacheKey(String pageName, String subPageName){
        StringBuilder stringBuilder = new StringBuilder();
        if(TextUtils.isEmpty(pageName)){
            stringBuilder.append("");
        }else{
            stringBuilder.append(pageName);
        }

        if(TextUtils.isEmpty(subPageName)){
            stringBuilder.append("");
        }else{
            stringBuilder.append(subPageName);
        }
        return stringBuilder.toString();
    }
}
