/*
 * Keeps paged book lists per book type and sort order in a HashMap, with separate online and
 * offline entries, plus a map of reader apps by file format. initPageCaches merges each page into
 * the stored entry and advances pageIndex, so getPageIndex returns the next page to request. A
 * network first page is also written to a file named by the same key. loadFromCache replays that
 * file through initPageCaches with isFromCache set, so nothing is written back. The Object
 * arguments of the LocalCache methods are read by position as typeId, orderValue, pageIndex and
 * isOffline.
 */
package com.telnovel.palmplay.cache.v6_1;

import android.text.TextUtils;

import com.telnovel.palmplay.cache.LocalCache;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.CommonInfo;
import com.telnovel.palmplay.model.v6_1.BookTypeTabItem;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BookTypeTabItemCache implements LocalCache {
    /**
     * A page shorter than this marks the last page, unless pageSum is given.
     */
    public static final int MAX_PAGE_SIZE = 36;
    private static String onlineKeyPrefix = "BOOK_TYPE_TABS_ITEM_CACHE_";
    private static String offlineKeyPrefix = "OFFLINE_BOOK_TYPE_TABS_ITEM_CACHE_";
    private static BookTypeTabItemCache instance;
    static {
        // Built eagerly when the class loads, so getInstance never returns null; nothing in this
        // class resets it.
        instance = new BookTypeTabItemCache();
    }

    private HashMap<String, BookTypeTabItem> bookTypeTabItems = new HashMap<String, BookTypeTabItem>();
    private HashMap<String, BookReaderInfo> readerInfos = new HashMap<String, BookTypeTabItemCache.BookReaderInfo>();
    
    private BookTypeTabItemCache() {
        
    }
    
    public BookReaderInfo getBookReaderInfoByFormat(String format) {
        return TextUtils.isEmpty(format) ? null : readerInfos.get(format);
    }
    
    public static BookTypeTabItemCache getInstance() {
        return instance;
    }
    
    /**
     * Walks the keys for one equal to getCacheKey, which gives the same result as a direct map
     * lookup. Returns null for empty arguments or no match.
     */
    public BookTypeTabItem getBookTypeTabItem(String typeId, String orderValue, boolean isOffline) {
        if(TextUtils.isEmpty(typeId) || TextUtils.isEmpty(orderValue)) return null;
        Set<String> keyset = bookTypeTabItems.keySet();
        if(keyset.isEmpty()) return null;
        Iterator<String> it = keyset.iterator();
        while (it.hasNext()) {
            String key = it.next();
            if(!TextUtils.isEmpty(key)) {
                if(key.equals(getCacheKey(typeId, orderValue, isOffline))) {
                    return bookTypeTabItems.get(key);
                }
            }
        }
        return null;
    }
    /**
     * The key is prefix, then typeId, then orderValue, with no separator. For example, typeId 12
     * and order hot online give BOOK_TYPE_TABS_ITEM_CACHE_12hot. Empty arguments give an empty
     * string.
     */
    public String getCacheKey(String typeId, String orderValue, boolean isOffline) {
        if(TextUtils.isEmpty(typeId) || TextUtils.isEmpty(orderValue)) return "";
        return isOffline?offlineKeyPrefix+typeId+orderValue:onlineKeyPrefix+typeId+orderValue;
    }
    
    @Override
    public String getFileName(Object... args) {
        // Needs at least four arguments and reads indexes 0, 1 and 3, skipping the page index at
        // 2. So every page of one list maps to the same file name as its memory key.
        if(args != null && args.length > 3 && args[0] != null && args[0] instanceof String && args[1] != null && args[1] instanceof String && args[3] != null && args[3] instanceof Boolean) {
            return getCacheKey((String)args[0], (String)args[1], (Boolean)args[3]);
        }
        return null;
    }
    /**
     * Returns 0 when nothing is stored; otherwise the stored value, which initPageCaches keeps at
     * one past the last server page merged.
     */
    public int getPageIndex(String typeId, String orderValue, boolean isOffline) {
        int pageIndex = 0;
        if(instance != null) {
            BookTypeTabItem bookTypeTabItem = bookTypeTabItems.get(getCacheKey(typeId, orderValue, isOffline));
            if(bookTypeTabItem != null)
                pageIndex = bookTypeTabItem.pageIndex;
        }
        return pageIndex;
    }

    /**
     * The response is dropped entirely if parsing throws or either argument is empty.
     */
    public void initPageCaches(JsonElement jsonElement, String typeId, String orderValue, int pageIndex, boolean isFromCache, boolean isOffline) {
        if (jsonElement != null && jsonElement.isJsonObject() && !TextUtils.isEmpty(typeId) && !TextUtils.isEmpty(orderValue)) {
            Gson gson = new Gson();
            BookTypeTabItem itemTotal;
            try {
                itemTotal = gson.fromJson(jsonElement, new TypeToken<BookTypeTabItem>() {
                }.getType());
            } catch (Exception e) {
                LogUtils.e(e);
                return;
            }
                
            if (itemTotal != null) {
                if(!isFromCache && itemTotal.pageIndex == 0) { //表示第一次拉取数据，保存在缓存中
                    // The file name is built from typeId, orderValue and isOffline; pageIndex
                    // travels along only to fill argument slot 2.
                    saveToCache(jsonElement.toString(), typeId, orderValue, pageIndex, isOffline);
                }
                
                // Last page when isNullItemList holds or fewer than 36 items came. A positive
                // pageSum overrides that: pageSum 3 with server pageIndex 2 gives 3 == 2+1, so
                // this is the last page.
                itemTotal.isPageLast = itemTotal.isNullItemList() ? true : (itemTotal.itemList.size() < MAX_PAGE_SIZE);
                if(itemTotal.pageSum > 0) {
                    itemTotal.isPageLast = itemTotal.pageSum == itemTotal.pageIndex+1  ? true : false;
                }
                BookTypeTabItem item = bookTypeTabItems.get(getCacheKey(typeId, orderValue, isOffline));
                // A new key stores the parsed object itself, so its pageIndex is bumped right
                // after to mean the next page to request.
                if(item == null) {
                    bookTypeTabItems.put(getCacheKey(typeId, orderValue, isOffline), itemTotal);
                    if(itemTotal.pageIndex == 0) {
                        try {
                            // Reader apps come only with page 0 of a list. putReaderList ignores a
                            // null or empty list, so earlier entries stay.
                            List<BookReaderInfo> readerInfos = gson.fromJson(((JsonObject)jsonElement).get("readerList"), new TypeToken<List<BookReaderInfo>>(){}.getType());
                            putReaderList(readerInfos);
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                    }
                    itemTotal.pageIndex = itemTotal.pageIndex+1;
                } else {
                    if(itemTotal.pageIndex == 0) {
                        try {
                            List<BookReaderInfo> readerInfos = gson.fromJson(((JsonObject)jsonElement).get("readerList"), new TypeToken<List<BookReaderInfo>>(){}.getType());
                            putReaderList(readerInfos);
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                    }
                    // Counters come from the newest page. Page 0 from the server empties the
                    // stored list first, so a refresh replaces the items rather than appending to
                    // them.
                    item.pageIndex = itemTotal.pageIndex+1;
                    item.pageSum = itemTotal.pageSum;
                    item.isPageLast = itemTotal.isPageLast;
                    if(item.isNullItemList()) {
                        item.itemList = itemTotal.itemList;
                    }else {
                        if(itemTotal.pageIndex == 0 ) {
                            item.itemList.clear();
                        }
                        if(!itemTotal.isNullSizeItemList()) {
                            item.itemList.addAll(itemTotal.itemList);
                        }
                    }
                } 
            }
        }
        
    }
    
    @Override
    public void loadFromCache(Object... args) {
        String fileName = getFileName(args);
        if(!TextUtils.isEmpty(fileName)) {
            JsonElement jsonElement = FilePathManager.fileToJson(fileName);
            // Also requires an Integer at index 2, which getFileName does not, before replaying
            // with isFromCache true.
            if (jsonElement != null && args != null && args.length > 3 && args[0] != null && args[0] instanceof String && args[1] != null && args[1] instanceof String && args[2] != null && args[2] instanceof Integer && args[3] != null && args[3] instanceof Boolean) {
                initPageCaches(jsonElement, (String)args[0], (String)args[1], (Integer)args[2], true, (Boolean)args[3]);
            }
        }
    }
    
    /**
     * Replaces the whole format map, and the last entry wins for a repeated format. A null or
     * empty list leaves the map unchanged.
     */
    public void putReaderList(List<BookReaderInfo> readerInfos) {
        if(readerInfos != null && readerInfos.size() > 0) {
            this.readerInfos.clear();
            for(BookReaderInfo readerInfo : readerInfos) {
                this.readerInfos.put(readerInfo.format, readerInfo);
            }
        }
    }
    
    /**
     * Removes only the memory entry; the saved first-page file stays, so loadFromCache can restore
     * it.
     */
    public void removeBookTypeTabItem(String typeId, String orderValue, boolean isOffline) {
        if(!TextUtils.isEmpty(typeId) && !TextUtils.isEmpty(orderValue)) {
            bookTypeTabItems.remove(getCacheKey(typeId, orderValue, isOffline));
        }
    }

    @Override
    public void saveToCache(String json, Object... args) {
        String saveFileName = getFileName(args);
        if (saveFileName != null) {
            FilePathManager.jsonToFile(json, saveFileName);
        }
    }
    
    /**
     * One reader app per format, filled by Gson from the readerList array.
     */
    public class BookReaderInfo extends CommonInfo {
        public String downloadUrl;
        public String format;
    }
    
}
