/*
 * Holds one featured tab's paged data in memory, saves its first page to a file and keeps an index
 * of rank positions for ad insertion. initPageCaches parses a page, and initData replaces the
 * model on page 0 or appends the page's rankList otherwise; a first page that came from the
 * network is then saved. buildRankPositions maps each shown slot to a rankList index, collapsing
 * runs of LIST items with the same rankID. The map and an ADMOB placeholder RankModel are handed
 * to the ads proxy registered for featuredType. loadFromCache feeds a stored page through the same
 * path with isLongDataCache set.
 */
package com.telnovel.palmplay.cache.v6_3;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.telnovel.palmplay.ads_v6_8.AdsListLoadManageCache;
import com.telnovel.palmplay.ads_v6_8.AdsLoadListProxy;
import com.telnovel.palmplay.ads_v6_8.cpm.CpmAdCache;
import com.telnovel.palmplay.cache.LocalCache;
import com.telnovel.palmplay.configs.v6_3.RankType;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.v6_3.FeaturedModel;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.util.FileUtils;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public abstract class FeaturedBaseCache implements LocalCache {

    /**
     * Prefix of every cache file name; the name depends on this and the model only, not on
     * featuredType.
     */
    private static String actionName = NetworkActions.ACTION_HOME_TAB_ITEM;

    /**
     * Page size passed to isPageLast when deciding whether more pages follow.
     */
    public static final int MAX_PAGE_SIZE = 24;
    /**
     * Set on every initData; true when no page could be parsed.
     */
    public boolean _isPageLast;

    protected String featuredType;


    /**
     * Data of all loaded pages; replaced on page 0 and extended on later pages.
     */
    private FeaturedModel featuredModel;

    //for ranklist item, cache the position index.
    // key - position index in the whole list (sequence), value - data position in the ranklist
    // means the ranklist position-offset in the whole list (sequence)
    private SparseArray<Integer> rankPositions = new SparseArray<>();


    protected FeaturedBaseCache(String featuredType) {
        this.featuredType = featuredType;
    }


    /**
     * Extends rankPositions from its last entry, resuming after the last indexed rankList item and
     * comparing against it. Trace on an empty map with [A LIST r1, B LIST r1, C]: A gives 0→0, B
     * is skipped as a repeat of A, and C gives 1→2. Appending D later starts at index 3 with C as
     * predecessor, giving 2→3. Keys stay gapless from 0, and callers clear the map before a full
     * rebuild.
     */
    private void buildRankPositions(List<RankModel> data) {
        int rankPosOffset = -1;
        int rankPosIndex = 0;
        int startIndex = 0;
        if (rankPositions.size() > 0) {
            rankPosOffset = rankPositions.keyAt(rankPositions.size() - 1);
            rankPosIndex = rankPositions.valueAt(rankPositions.size() - 1);
            startIndex = rankPosIndex + 1;
        }
        // Nothing to index when the list is missing or no longer reaches the last indexed item.
        if (data == null || data.size() <= rankPosIndex) {
            return;
        }
        RankModel preRankModel = null;
        if (startIndex > 0) {
            // Compares against the last indexed item, so a repeat that straddles two pages is
            // still skipped.
            preRankModel = data.get(rankPosIndex);
        }

        for (int i = startIndex; i < data.size(); i++) {
            RankModel curRankModel = data.get(i);

            //if the two items have the same rankID and LIST type, skip the later item
            if (preRankModel != null
                    && preRankModel.rankData != null
                    && curRankModel.rankData != null
                    && RankType.LIST.getTypeName().equals(preRankModel.rankType)
                    && RankType.LIST.getTypeName().equals(curRankModel.rankType)
                    && TextUtils.equals(preRankModel.rankData.rankID, curRankModel.rankData.rankID)
                    ) {
                LogUtils.e("continue");
                // preRankModel is not advanced, so a whole run of equal LIST items collapses to
                // its first one.
                continue;
            }
            rankPosOffset++;
            rankPositions.put(rankPosOffset, i);
            preRankModel = curRankModel;
        }
    }

    /**
     * Reads the bundled home_featured.txt asset; a missing, empty or malformed asset gives null.
     */
    public static FeaturedModel loadPresetData(Context context, boolean isLongFeatureData) {
        JsonElement jsonElement = null;
        try {
            String presetData = FileUtils.getStringFromAssets("home_featured.txt", context);
            if (!TextUtils.isEmpty(presetData)) {
                jsonElement = new Gson().fromJson(presetData, JsonElement.class);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return parse(jsonElement);
    }

    public static FeaturedModel parse(JsonElement jsonElement) {
        // Only JSON objects are parsed; arrays, primitives, null and Gson failures all give null.
        if (jsonElement != null && jsonElement.isJsonObject()) {
            try {
                Type type = new TypeToken<FeaturedModel>() {
                }.getType();
                return new Gson().fromJson(jsonElement, type);
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        return null;
    }


    /**
     * rebuild the rank positions of the current data and hand them to the ads proxy
     */
    public void checkCacheDataInit() {
        AdsLoadListProxy adsLoadListProxy = AdsListLoadManageCache.getInstance().getAdsLoadListProxy(featuredType);

        if (adsLoadListProxy != null) {
            // Without rank items the proxy and the position map are left untouched.
            if (featuredModel != null && featuredModel.rankList != null && featuredModel.rankList.size() > 0) {
                // clear previous state
                adsLoadListProxy.refresh();
                // Cleared so buildRankPositions indexes the whole list from 0 instead of resuming.
                rankPositions.clear();
                // Placeholder of ADMOB type with no rankData, passed to the proxy together with
                // the list and the position map.
                RankModel rankModel = new RankModel();
                rankModel.rankType = RankType.ADMOB.getTypeName();
                rankModel.rankData = null;
                buildRankPositions(featuredModel.rankList);

                // load admob
                adsLoadListProxy.onFeaturedPageAdded(featuredModel.rankList, rankModel, rankPositions);
            }
        }
    }

    public String getCacheKey(String model, boolean isFeature) {
        // The isFeature flag does not affect the key; a null or empty model gives just the action
        // name.
        model = TextUtils.isEmpty(model) ? "" : model;
        StringBuilder sb = new StringBuilder();
        sb.append(actionName).append(model);
        return sb.toString();
    }

    public FeaturedModel getFeaturedModel() {
        return featuredModel;
    }

    @Override
    public String getFileName(Object... args) {
        // args run as page, model, flag: args[1] must be a String and args[2] a Boolean, otherwise
        // the name is null; args[0] is not checked here.
        if (args == null || args.length <= 2 || args[1] == null || !(args[1] instanceof String)
                || args[2] == null || !(args[2] instanceof Boolean)) {
            return null;
        }
        return getCacheKey((String) args[1], (boolean) args[2]);
    }

    public String getModel() {
        return getFeaturedModel() != null ? getFeaturedModel().model : "";
    }

    public int getPageIndex(boolean isFeature) {
        // Next page to request: 0 when nothing is loaded, else the last loaded pageIndex plus one.
        return featuredModel != null ? featuredModel.pageIndex + 1 : 0;
    }


    /**
     * init the cache data in page(could be MORE List).
     *
     * @param newCache      newly Cache data ready to load into program
     * @param requestedPage requested Page Index
     */
    public void initData(FeaturedModel newCache, int requestedPage, boolean isLongDataCache) {
        AdsLoadListProxy adsLoadListProxy = AdsListLoadManageCache.getInstance().getAdsLoadListProxy(featuredType);

        // first page, replace data
        if (requestedPage == 0) {
            // A new first page discards earlier pages, ad state, this type's CPM views and the
            // position index; a null newCache leaves the model null.
            featuredModel = newCache;
            if (adsLoadListProxy != null) {
                adsLoadListProxy.refresh();
            }
            CpmAdCache.getInstance().setDataSource(isLongDataCache)
                    .destroyView(featuredType);
            rankPositions.clear();
        } else if (featuredModel == null) {     // no data yet, take the new page
            featuredModel = newCache;
        } else {    // append data
            if (newCache != null) {
                // Paging fields follow the latest page so getPageIndex and getModel advance; a
                // null newCache changes nothing here.
                featuredModel.pageIndex = newCache.pageIndex;
                featuredModel.pageSum = newCache.pageSum;
                featuredModel.model = newCache.model;
                if (featuredModel.rankList == null) {
                    featuredModel.rankList = newCache.rankList;
                } else if (newCache.rankList != null && newCache.rankList.size() > 0) {
                    featuredModel.rankList.addAll(newCache.rankList);
                }
            }
        }

        // A page that could not be parsed is treated as the last.
        _isPageLast = (newCache == null) ? true : newCache.isPageLast(MAX_PAGE_SIZE);
        // Ads are indexed only for pages that did not come from the file; buildRankPositions
        // resumes, so only appended items are added.
        if (adsLoadListProxy != null && !isLongDataCache && featuredModel != null) {
            // load admob
            RankModel rankModel = new RankModel();
            rankModel.rankType = RankType.ADMOB.getTypeName();
            rankModel.rankData = null;
            buildRankPositions(featuredModel.rankList);
            adsLoadListProxy.onFeaturedPageAdded(featuredModel.rankList, rankModel, rankPositions);
        }
    }

    /**
     * init the Cache data in page(could be MORE List), reset and update RankList poistions
     *
     * @param jsonElement   newly Cache with full data
     * @param requestedPage requested Page Index
     */
    public void initPageCaches(JsonElement jsonElement, int requestedPage, String model, boolean forceRefresh, boolean isLongDataCache) {
        FeaturedModel newCache = parse(jsonElement);
        initData(newCache, requestedPage, isLongDataCache);

        // Save the first page to the cache file
        if (!isLongDataCache && requestedPage == 0 && newCache != null && newCache.rankList != null && newCache.rankList.size() > 0) {
            // jsonElement is non-null here because newCache was parsed from it. The raw JSON is
            // stored only for a non-empty first page from the network, so appended pages and file
            // reads never overwrite the file.
            saveToCache(jsonElement.toString(), requestedPage, model, forceRefresh);
        }
    }

    @Override
    public void loadFromCache(Object... args) {
        // Expects args as (Integer page, String model, Boolean flag); the file name comes from the
        // model.
        String pageCacheKey = getFileName(args);
        if (TextUtils.isEmpty(pageCacheKey)) {
            return;
        }

        // get jsonElement
        JsonElement jsonElement = FilePathManager.fileToJson(pageCacheKey);

        // init page data from the cache file
        if (jsonElement != null && args != null && args.length > 2
                && args[0] != null && (args[0] instanceof Integer)
                && args[1] != null && (args[1] instanceof String)
                && args[2] != null && (args[2] instanceof Boolean)
                ) {
            // isLongDataCache is true for file data, so initData skips ad indexing and
            // initPageCaches does not write the file back.
            initPageCaches(jsonElement, (Integer) args[0], (String) args[1], (boolean) args[2], true);
        }
    }

    public void releaseAndClear() {
        // Only the model is dropped; rankPositions keeps its entries until the next page-0 load or
        // checkCacheDataInit clears it.
        featuredModel = null;
    }

    @Override
    public void saveToCache(String jsonString, Object... args) {
        String pageCacheKey = getFileName(args);
        // Unusable args give a null name and the write is skipped.
        if (pageCacheKey == null) {
            return;
        }
        FilePathManager.jsonToFile(jsonString, pageCacheKey);
    }
}
