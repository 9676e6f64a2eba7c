/*
 * Holds the app's start-up configuration as a lazily built singleton, parsed from one JSON object:
 * the tab list, language strings, login data, ads, notice bar, floating recommendation and share
 * link. The constructor restores the last saved network response through loadFromCache. Each later
 * network response goes through initPageCaches, which refreshes the fields and then writes the raw
 * JSON back to the same file. Replays from the file skip the login, notice-bar and recommendation
 * sections, so those come only from a live response or the setters. The web-view ad value is also
 * gated by a timestamp kept in SPManager.
 */
package com.telnovel.palmplay.cache.v6_0;

import android.text.TextUtils;

import com.telnovel.palmplay.cache.LocalCache;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.PalmPlayVersionManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.model.PreDownloadInfo;
import com.telnovel.palmplay.model.v6_0.LoginResult;
import com.telnovel.palmplay.model.v6_0.PalmLanguage;
import com.telnovel.palmplay.model.v6_0.ShowAd;
import com.telnovel.palmplay.model.v6_0.StartUpTabItem;
import com.telnovel.palmplay.model.v6_6.NoticeBarOperate;
import com.telnovel.palmplay.model.v6_6.SuspendRecommend;
import com.telnovel.util.DateHelper;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class StartUpTabsCache implements LocalCache {
    private static StartUpTabsCache instance;
    private static byte[] lock = new byte[0];

    /**
     * startUpTabs must exist before loadFromCache runs, since initPageCaches clears and fills it.
     * The ad timestamp is read from preferences because replaying the file never updates it.
     */
    private StartUpTabsCache() {
        startUpTabs = new ArrayList<StartUpTabItem>();
        cmpAdsExpireDate = SPManager.getInstance().getLong("key.start.cmpads.expire.date", 0L);
        loadFromCache();
    }

    /**
     * Double-checked creation under the static lock; the first call parses the saved file on the
     * calling thread.
     */
    public static StartUpTabsCache getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new StartUpTabsCache();
                }
            }
        }
        return instance;
    }

    @Override
    public String getFileName(Object... args) {
        // One fixed name, so the saved file only ever holds the latest network response.
        return "Main_TABS_CACHE";
    }

    private List<StartUpTabItem> startUpTabs;
    private LoginResult loginResult;
    private ShowAd showAd;
    private PalmLanguage palmLanguage;
    private String personalAd;
    private String shareActivityUrl;
    private String ireaderPlugUpdate;
    private NoticeBarOperate noticeBarOperate;

    public LoginResult getLoginResult() {
        return loginResult;
    }

    public NoticeBarOperate getNoticeBarOperate() {
        return noticeBarOperate;
    }

    public PalmLanguage getPalmLanguage() {
        return palmLanguage;
    }

    public String getShareActivityUrl() {
        return shareActivityUrl;
    }

    public ShowAd getShowAd() {
        return showAd;
    }

    public String getShowWebViewAd() {
        // The ad is returned only while DateHelper.isTodayNow accepts cmpAdsExpireDate, which is
        // stamped by the last network response that carried showWebViewAd. Once the check fails,
        // the field is cleared on this object, and a file replay cannot refresh the timestamp.
        if (!DateHelper.isTodayNow(cmpAdsExpireDate)) {
            showWebViewAd = null;
        }
        return showWebViewAd;
    }

    public List<StartUpTabItem> getStartUpTabs() {
        return startUpTabs;
    }

    public SuspendRecommend getSuspendRecommend() {
        return suspendRecommend;
    }

    /**
     * Each section sits in its own try, so a malformed entry is logged and later sections still
     * load. Tabs and showAd are reset first, so a response without them leaves them empty.
     * shareActivityUrl and showWebViewAd are reset when absent, while language, personalAd and
     * ireaderPlugUpdate keep their old values. The method is synchronized with loadFromCache, so a
     * file replay and a network update cannot interleave.
     */
    public synchronized void initPageCaches(JsonElement jsonElement, boolean isFromNet) {
        if (jsonElement != null && jsonElement.isJsonObject()) {
            JsonElement obj;
            startUpTabs.clear();
            showAd = null;
            Gson gson = new Gson();
            JsonObject jsonObject = (JsonObject) jsonElement;
            try {
                if (jsonObject.has("tab")) {
                    obj = jsonObject.get("tab");
                    if (obj != null && obj.isJsonArray()) {
                        Type type = new TypeToken<ArrayList<StartUpTabItem>>() {
                        }.getType();
                        ArrayList<StartUpTabItem> startupTabLists = gson.fromJson(obj, type);
                        startUpTabs.addAll(startupTabLists);
                    }
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
            try {
                if (jsonObject.has("language")) {
                    obj = jsonObject.get("language");
                    if (obj != null && obj.isJsonObject()) {
                        palmLanguage = gson.fromJson(obj, new TypeToken<PalmLanguage>() {
                        }.getType());
                    }
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
            // Login, notice bar and floating recommendation are taken only from network data. A
            // file replay keeps their current values, which matters because the constructor
            // replays the file at start-up.
            if (isFromNet) {
                try {
                    if (jsonObject.has("loginData")) {
                        obj = jsonObject.get("loginData");
                        if (obj != null && obj.isJsonObject()) {
                            loginResult = gson.fromJson(obj, LoginResult.class);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                }
                if (jsonObject.has("noticeBarOperate")) {
                    obj = jsonObject.get("noticeBarOperate");
                    if (obj != null && obj.isJsonObject()) {
                        noticeBarOperate  = gson.fromJson(obj, NoticeBarOperate.class);
                    }
                } else {
                    noticeBarOperate = null;
                }                
                if (jsonObject.has("suspendRecommend")) {
                    obj = jsonObject.get("suspendRecommend");
                    if (obj != null && obj.isJsonObject()) {
                        suspendRecommend  = gson.fromJson(obj, SuspendRecommend.class);
                    }
                } else {
                    suspendRecommend = null;
                }
            }
            try {
                if (jsonObject.has("showAd")) {
                    obj = jsonObject.get("showAd");
                    if (obj != null && obj.isJsonObject()) {
                        showAd = gson.fromJson(obj, ShowAd.class);
                    }
                } else {
                    showAd = null;
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
            // The whole object goes to the version manager on both the network and the file path.
            PalmPlayVersionManager.parseToOnlineClientVersion(jsonObject);
            try {
                // The JSON key is spelled persionalAd; isShowPersionalAd treats only the exact
                // value T as on.
                if (jsonObject.has("persionalAd")) {
                    obj = jsonObject.get("persionalAd");
                    personalAd = gson.fromJson(obj, String.class);
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
            try {
                // Each pre-download entry is registered with DownloadManager. This also runs when
                // the file is replayed, so the saved list is registered again at start-up.
                if (jsonObject.has("downloadList")) {
                    obj = jsonObject.get("downloadList");
                    if (obj != null && obj.isJsonArray()) {
                        Type type = new TypeToken<ArrayList<PreDownloadInfo>>() {
                        }.getType();
                        ArrayList<PreDownloadInfo> downloadInfo = gson.fromJson(obj, type);

                        for (int i = 0; i < downloadInfo.size(); i++) {
                            DownloadManager.getInstance().addDownloadingInfo(downloadInfo.get(i).getFileDownloadInfo());
                        }
                    }
                }
            } catch (Exception e) {

            }

            if (jsonObject.has("shareActivityUrl")) {
                obj = jsonObject.get("shareActivityUrl");
                shareActivityUrl = obj.getAsString();
            } else {
                shareActivityUrl = null;
            }

            if (jsonObject.has("updateIreaderPlug")) {
                obj = jsonObject.get("updateIreaderPlug");
                ireaderPlugUpdate = obj.getAsString();
            }

            if (jsonObject.has("showWebViewAd")) {
                obj = jsonObject.get("showWebViewAd");
                showWebViewAd = obj.getAsString();
                // Only network data stamps the ad time, both in memory and in preferences, which
                // starts the window checked by getShowWebViewAd.
                if (isFromNet) {
                    cmpAdsExpireDate = System.currentTimeMillis();
                    SPManager.getInstance().putLong("key.start.cmpads.expire.date", cmpAdsExpireDate);
                }
            } else {
                showWebViewAd = null;
            }
            // The raw element is written rather than the parsed fields, so a later loadFromCache
            // replays exactly this response with isFromNet false.
            if (isFromNet) {
                saveToCache(jsonElement.toString());
            }
        }
    }

    private String showWebViewAd;
    private long cmpAdsExpireDate;

    public boolean isShowPersionalAd() {
        return !TextUtils.isEmpty(personalAd) && personalAd.equals("T");
    }

    @Override
    public synchronized void loadFromCache(Object... args) {
        // When fileToJson returns null nothing happens, and the current fields stay as they are.
        JsonElement jsonElement = FilePathManager.fileToJson(getFileName());
        if (jsonElement != null) {
            initPageCaches(jsonElement, false);
        }

    }

    public boolean needCheckUpdateIreaderPlug() {
        boolean needCheck = true;
        // Null or empty means no instruction, so checking stays on, and T also means check. Any
        // other value, such as F, turns checking off.
        if (TextUtils.isEmpty(ireaderPlugUpdate) || "T".equals(ireaderPlugUpdate)) {
            needCheck = true;
        } else {
            needCheck = false;
        }
        return needCheck;
    }

    /**
     * Clears most fields and drops the singleton, so the next getInstance builds a new object that
     * reloads the saved file. Callers still holding this object keep the emptied one.
     */
    public void release() {
        startUpTabs.clear();
        loginResult = null;
        showAd = null;
        palmLanguage = null;
        personalAd = null;
        instance = null;
        shareActivityUrl = null;
        noticeBarOperate = null;
        suspendRecommend = null;
    }

    /**
     * The value lasts until a network response carries loginData or release is called; it is not
     * written to the file.
     */
    public void resetLoginResult(LoginResult data) {
        this.loginResult = data;
    }

    @Override
    public void saveToCache(String json, Object... args) {
        String saveFileName = getFileName();
        if (saveFileName != null) {
            FilePathManager.jsonToFile(json, saveFileName);
        }

    }
    public void setSuspendRecommend(SuspendRecommend suspendRecommend) {
        this.suspendRecommend = suspendRecommend;
    }

    /**
     * Returns defaultStr unchanged when it is empty, when no language data is loaded, or when
     * strKey is missing. Otherwise PalmLanguage.getTranslateStr decides, with defaultStr as its
     * fallback. The language is read through getInstance, not from this object.
     */
    public String translateStr(String defaultStr, String strKey) {
        String translateStr = defaultStr;
        if (!TextUtils.isEmpty(translateStr)) {
            PalmLanguage palmLanguage = StartUpTabsCache.getInstance().getPalmLanguage();
            if (palmLanguage != null && !palmLanguage.isNullValue() && palmLanguage.existLanValue(strKey)) {
                translateStr = palmLanguage.getTranslateStr(strKey, defaultStr);
            }
        }
        return translateStr;
    }
    private SuspendRecommend suspendRecommend;
}
