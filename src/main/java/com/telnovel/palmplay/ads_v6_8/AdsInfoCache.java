/*
 * Holds the ad configuration list in memory, backed by a JSON file and a stored timestamp. On
 * first access it reads the saved file. If there is none, it parses a bundled asset, writes it out
 * as that file, and stamps the time as now. Location lookups return entries only while the
 * timestamp counts as today for DateHelper.isTodayNow and the entry's three arrays line up. Every
 * load or replacement also passes the list's cacheDataList to AdsCacheManage.
 */
package com.telnovel.palmplay.ads_v6_8;

import android.text.TextUtils;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.ads_v6_8.adscache.AdsCacheManage;
import com.telnovel.palmplay.cache.LocalCache;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.network.util.JsonUtil;
import com.telnovel.util.DateHelper;
import com.telnovel.util.FileUtils;
import com.telnovel.util.log.LogUtils;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdsInfoCache implements LocalCache {

    private AdsInfoList adsInfoList;
    private long expireTime;

    /**
     * Created eagerly when the class loads, so the constructor's file read runs on the first
     * thread to touch the class.
     */
    private static volatile AdsInfoCache instance = new AdsInfoCache();

    private AdsInfoCache(){
        loadFromCache();
    }

    public static AdsInfoCache getInstance(){
        return instance;
    }

    @Override
    public String getFileName(Object... params) {
        return "AdsInfoCache";
    }

    @Override
    public void loadFromCache(Object... params) {
        JsonElement json = FilePathManager.fileToJson(getFileName());
        if (json != null) {
            adsInfoList = JsonUtil.parseJsonObject(json.toString(), AdsInfoList.class);
            // A missing preference key yields 0L.
            expireTime = SPManager.getInstance().getLong("key.ads.config.expire.date", 0L);
        }else{
            //本地json文件
            String jsonText = loadDefaultCacheText();
            adsInfoList = JsonUtil.parseJsonObject(jsonText, AdsInfoList.class);
            saveToCache(jsonText);

            // The time for the default config is kept only in memory, not in SPManager. After a
            // restart the saved file is found and the last stored timestamp is used instead.
            expireTime = System.currentTimeMillis();
        }
        initAdsCacheManager();
    }

    /**
     * Returns null if reading the asset throws; the exception is only logged.
     */
    private static String loadDefaultCacheText() {
        String jsonText = null;
        try {
            jsonText = FileUtils.getStringFromAssets("ads_cache_default.txt", PalmplayApplication.getAppInstance());
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return jsonText;
    }


    @Override
    public void saveToCache(String json, Object... params) {
        String fileName = getFileName();
        if(!TextUtils.isEmpty(fileName)){
            FilePathManager.jsonToFile(json, fileName);
        }
    }

    /**
     * 存储广告配置列表
     * @param adsInfoList
     */
    public void setAdsInfoList(AdsInfoList adsInfoList) {
        // Replacing the list restarts the day window from now and persists that time; the list
        // itself is not written to the file here.
        this.adsInfoList = adsInfoList;
        expireTime = System.currentTimeMillis();
        SPManager.getInstance().putLong("key.ads.config.expire.date", expireTime);
        initAdsCacheManager();
    }

    /**
     * 获取到单个的广告配置
     * @param location
     * @return
     */
    public AdsInfoBean getAdsInfo(AdsInfoBean.AdsLocation location) {
        //如果存在切日期为不过期时
        if(DateHelper.isTodayNow(expireTime)
                && location != null
                && adsInfoList != null
                && adsInfoList.dataList != null
                && adsInfoList.dataList.size() > 0){

            for (AdsInfoBean config : adsInfoList.dataList) {
                // Only the first entry with a matching location is considered; if it fails
                // isValidAdsInfo, the method returns null without checking later matches.
                if(location.name().equals(config.location)){
                    if(isValidAdsInfo(config)){
                        return config;
                    }else{
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     *
     * @param location
     * @return 返回有序list
     */
    public List<AdsInfoBean> getAdsInfoList(AdsInfoBean.AdsLocation location) {
        // Unlike getAdsInfo, collects every valid matching entry in list order and skips invalid
        // ones; the result is empty, never null, when nothing qualifies.
        List<AdsInfoBean> adsInfoList = new ArrayList<>();
        if(DateHelper.isTodayNow(expireTime) && location != null && this.adsInfoList != null && this.adsInfoList.dataList != null && this.adsInfoList.dataList.size() > 0){
            for (AdsInfoBean config : this.adsInfoList.dataList) {
                if(location.name().equals(config.location)){
                    if(isValidAdsInfo(config)){
                        adsInfoList.add(config);
                    }
                }
            }
        }
        return adsInfoList;
    }

    /**
     * Valid means sdkType, adId and category are all non-null, sdkType is non-empty, and all three
     * have equal length; for example lengths 2,2,2 pass, while 2,2,1 or 0,0,0 fail.
     */
    private static boolean isValidAdsInfo(AdsInfoBean config) {
        return config.sdkType != null && config.adId != null &&config.category != null
                && config.sdkType.length > 0 && config.sdkType.length == config.adId.length
                && config.sdkType.length == config.category.length;
    }

    /**
     * Runs after every load and set so AdsCacheManage gets the current cacheDataList; skipped when
     * the list is null, such as after a failed parse.
     */
    private void initAdsCacheManager() {
        if(this.adsInfoList != null){
            //每次加载，都需要同步一下广告的配置
            AdsCacheManage.getInstance().initCacheList(this.adsInfoList.cacheDataList);
        }
    }

}
