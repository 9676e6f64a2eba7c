/*
 * Keeps the category list and banner list of each category tab in a HashMap. Each key is an online
 * or offline prefix followed by the category ID and tab type, and each entry is mirrored in a file
 * whose name equals that key. initPageCaches parses a JSON object's categoryList and adList with
 * Gson and stores the result, saving it to the file when the JSON did not come from there.
 * loadFromCache reads the file back through the same method. Lookups only consult memory, so
 * loadFromCache must run before getCategoryTypeTabItem can find an entry that exists only on disk.
 */
package com.telnovel.palmplay.cache.v6_0;

import android.text.TextUtils;

import com.telnovel.palmplay.cache.LocalCache;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.v6_3.BannerModel;
import com.telnovel.palmplay.model.AppSubCategoryInfo;
import com.telnovel.palmplay.model.v6_0.CategoryTypeTabItem;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CategoryTypeTabItemCache implements LocalCache {

    /**
     * The map holds entries only for lists with at least one category.
     */
    private HashMap<String, CategoryTypeTabItem> items = null;

    /**
     * Created when the class loads, so getInstance never returns null and there is no reset.
     */
    private static CategoryTypeTabItemCache instance = new CategoryTypeTabItemCache();
    private static String onlineKeyPrefix = "CATEGORY_TYPE_TABS_ITEM_CACHE_";
    /**
     * Offline keys carry an extra OFFLINE_ prefix, so online and offline tabs of the same category
     * are stored and saved separately.
     */
    private static String offlineKeyPrefix = "OFFLINE_" + onlineKeyPrefix;

    private CategoryTypeTabItemCache() {
        items = new HashMap<String, CategoryTypeTabItem>();
    }

    public String getCacheKey(String categoryId, String type, boolean isOffline) {
        String cacheKey = "";
        // Empty when either part is empty; category "5", type "app" and offline give
        // OFFLINE_CATEGORY_TYPE_TABS_ITEM_CACHE_5app.
        if (!TextUtils.isEmpty(categoryId) && !TextUtils.isEmpty(type)) {
            cacheKey = (!isOffline ? onlineKeyPrefix : offlineKeyPrefix) + categoryId + type;
        }
        return cacheKey;
    }

    public static CategoryTypeTabItemCache getInstance() {
        return instance;
    }

    /**
     * 获取内存缓存
     *
     * @see com.telnovel.palmplay.model.AppSubCategoryInfo#categoryID
     */
    public CategoryTypeTabItem getCategoryTypeTabItem(String categoryId, String type, boolean isOffline) {
        if (TextUtils.isEmpty(categoryId) || TextUtils.isEmpty(type)) {
            return null;
        }
        Set<String> keys = items.keySet();
        if (keys.isEmpty()) {
            return null;
        }
        // Scans every key for the one getCacheKey builds, which finds the same entry as a direct
        // map lookup would.
        for (String key : keys) {
            if (!TextUtils.isEmpty(key)) {
                if (key.equals(getCacheKey(categoryId, type, isOffline))) {
                    return items.get(key);
                }
            }
        }

        return null;
    }

    @Override
    public String getFileName(Object... args) {
        // The first three arguments must be categoryId, type and isOffline as String, String and
        // Boolean; any other shape gives null, and saving and loading then do nothing.
        if (args != null && args.length > 2 && args[0] != null && args[0] instanceof String && args[1] != null && args[1] instanceof String) {
            if (args[2] != null && args[2] instanceof Boolean)
                return getCacheKey((String) args[0], (String) args[1], (boolean) args[2]);
        }

        return null;
    }

    /**
     * 分类列表页 初始化缓存
     */
    public void initPageCaches(JsonElement jsonFilePageCacheList, String categoryId, String type, boolean isFile, boolean isOffline) {
        if (jsonFilePageCacheList == null || !jsonFilePageCacheList.isJsonObject() || TextUtils.isEmpty(categoryId) || TextUtils.isEmpty(type)) {
            return;
        }

        List<AppSubCategoryInfo> categoryList = null;
        List<BannerModel> adInfos = null;

        try {
            JsonObject jsonForPage = jsonFilePageCacheList.getAsJsonObject();

            Gson gson = new Gson();
            categoryList = gson.fromJson(jsonForPage.get("categoryList"), new TypeToken<List<AppSubCategoryInfo>>() {
            }.getType());
            adInfos = gson.fromJson(jsonForPage.get("adList"), new TypeToken<List<BannerModel>>() {
            }.getType());
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            // This sits in finally, so a categoryList parsed before adList failed is still stored,
            // with a null banner list; an empty or missing categoryList is neither stored nor
            // saved.
            if (null != categoryList && categoryList.size() > 0) {
                CategoryTypeTabItem categoryTypeTabItem = new CategoryTypeTabItem();
                categoryTypeTabItem.categoryList = categoryList;
                categoryTypeTabItem.bannerList = adInfos;
                items.put(getCacheKey(categoryId, type, isOffline), categoryTypeTabItem);

                // isFile is true when the JSON was just read from the file, so it is not written
                // back.
                if (!isFile)
                    saveToCache(jsonFilePageCacheList.toString(), categoryId, type, isOffline);
            }
        }
    }

    @Override
    public void loadFromCache(Object... args) {
        String key = getFileName(args);
        if (!TextUtils.isEmpty(key)) {
            JsonElement json = FilePathManager.fileToJson(key);
            if (json != null) {
                if (args != null && args.length > 2 && args[0] != null && args[0] instanceof String && args[1] != null && args[1] instanceof String) {
                    if (args[2] != null && args[2] instanceof Boolean)
                        initPageCaches(json, (String) args[0], (String) args[1], true, (boolean) args[2]);
                }
            }
        }
    }

    /**
     * 清除缓存
     *
     * @see com.telnovel.palmplay.model.AppSubCategoryInfo#categoryID
     */
    public void removeCategoryTypeTabItem(String categoryId, String type, boolean isOffline) {
        if (TextUtils.isEmpty(categoryId) || TextUtils.isEmpty(type)) {
            return;
        }
        // Removes only the memory entry; the saved file stays, and loadFromCache would restore it.
        items.remove(getCacheKey(categoryId, type, isOffline));
    }

    @Override
    public void saveToCache(String content, Object... args) {
        String key = getFileName(args);
        if (key != null) {
            FilePathManager.jsonToFile(content, key);
        }
    }

}
