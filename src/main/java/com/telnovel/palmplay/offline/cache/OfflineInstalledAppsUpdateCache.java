/*
 * Keeps the list of app updates from the offline check in memory and mirrors it to a JSON file
 * named by getFileName. The file is loaded once, when the shared instance is first built. Results
 * arrive either whole or in pages: saveToCacheFile merges pages that share a key and writes the
 * file only when the merged list is complete, while remove drops single packages.
 * sendCheckAppsUpdateRequest stamps lastRequestTime, which isHighFrequency and isNeedRequestUpdate
 * read to space out the next check.
 */
package com.telnovel.palmplay.offline.cache;

import android.text.TextUtils;

import com.telnovel.palmplay.cache.LocalCache;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.ClientVersion;
import com.telnovel.palmplay.model.keeptojosn.AppsUpdateList;
import com.telnovel.palmplay.model.keeptojosn.CheckRequestItem;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OfflineInstalledAppsUpdateCache implements LocalCache {
	public static final int MAX_PAGE_SIZE = 25;
	public static final int MAX_PAGE = 10;
	private AppsUpdateList appsUpdateList;
	private static OfflineInstalledAppsUpdateCache instance;
	/**
	 * Zero means no request yet, so isNeedRequestUpdate starts true and isHighFrequency starts
	 * false. After a paged request it may hold a time in the future.
	 */
	private long lastRequestTime = 0;
	/**
	 * Key of the paged round now being merged. It is set on page 0 and compared on each page to
	 * spot a new round.
	 */
	private long cacheKey;

	public static OfflineInstalledAppsUpdateCache getInstance() {
		if (instance == null ) {
			synchronized (OfflineInstalledAppsUpdateCache.class) {
				if (instance == null ) {
					instance = new OfflineInstalledAppsUpdateCache();
				}
			}
		}
		return instance;
	}

	/**
	 * The empty list is assigned before loading, so a missing or unreadable file still leaves a
	 * non-null list.
	 */
	private OfflineInstalledAppsUpdateCache() {
		appsUpdateList = new AppsUpdateList();
		loadFromCache();
	}

	
	/**
	 * Number of pages for total items, rounded up, but 0 when everything fits in one page. Total
	 * 60 with pageSize 25 gives 2 full pages plus a remainder, so 3; total 25 gives 0.
	 */
	public static int getMeasuredPageSum(int total, int pageSize)
	{ 
		int sum = 0; 
		if (total>pageSize) { 
			sum = (total / pageSize); 
			if (total%pageSize != 0) { 
				sum += 1; 
			} 
		} 
		return sum; 
	} 
	/**
	 * Grows pageSize by half until the page count is at most maxSum. Total 300, maxSum 10 and
	 * pageSize 25 give 12 pages, so pageSize becomes 37, which needs 9 pages and is returned.
	 */
	public static int getMeasuredPageSize(int total, int maxSum, int pageSize)
	{ 
		while(getMeasuredPageSum(total, pageSize) > maxSum) { 
			if (pageSize>1) { 
				pageSize = pageSize + (pageSize/2); 
			}else { 
				pageSize += 1; 
			} 
		} 
		return pageSize; 
	} 

	@Override
	public String getFileName(Object... objects) {
		return "OfflineInstalledAppsUpdateCache";
	}

	public AppsUpdateList getUpdateItemList() {
		return appsUpdateList;
	}

	//检查app 升级：4小时内请求一次，界面前台每2分钟请求一次。
	public boolean isHighFrequency(){
		//上次请求时间在2分钟内
		if(System.currentTimeMillis() - lastRequestTime <= 2 * 60 * 1000){
			return true;
		}
		
		return false;
	}
	
	/**
	 * need 4 hours to request app update
	 * @return
	 */
	public boolean isNeedRequestUpdate(){
		// Four hours is 14,400,000 ms, which fits in an int. A future lastRequestTime keeps this
		// false until four hours after that time.
		if(System.currentTimeMillis() - lastRequestTime >= 4 * 60 * 60 * 1000){
			return true;
		}
		return false;
	}

	@Override
	public void loadFromCache(Object... objects) {
		String fileName = getFileName();
		if (fileName != null) {
			try {
				// Any failure here, including a cast error on JSON that is not an object, is
				// logged and leaves the current list untouched.
				JsonObject json = (JsonObject) FilePathManager.fileToJson(fileName);
				if (json != null) {
					appsUpdateList = new Gson().fromJson(json, AppsUpdateList.class);
				}
			} catch (Exception e) {
				LogUtils.e(e);
			}
		}
	}

	public boolean remove(String packageName) {
		boolean remove = false;
		if (!TextUtils.isEmpty(packageName) && appsUpdateList != null && appsUpdateList.updateList != null && appsUpdateList.updateList.size() > 0) {
			// Only the first matching item is removed. Removing through the list rather than the
			// iterator works because the loop breaks right away, before next() could throw
			// ConcurrentModificationException.
			for (Iterator<ClientVersion.UpdateItem> iterator = appsUpdateList.updateList.iterator(); iterator.hasNext();) {
				ClientVersion.UpdateItem updateItem = iterator.next();
				if(updateItem!=null&&packageName.equals(updateItem.packageName))
				{
					remove = appsUpdateList.updateList.remove(updateItem);
					break;
				}
			}
		}
		
		return remove;
	}


	@Override
	public void saveToCache(String json, Object... objects) {
		String fileName = getFileName();
		if (fileName != null) {
			FilePathManager.jsonToFile(json, fileName);
		}
	}

	
	/**
	 * 保存检查更新到缓存文件
	 * @param newUpdateList
	 * @param pageFlag
	 * @param sumPage
	 * @param pageIndex
	 * @param timestamp
	 * @param key
	 */
	public void saveToCacheFile(AppsUpdateList newUpdateList, boolean pageFlag, int sumPage, int pageIndex, long timestamp, long key)
	{
		// A result that is not paged replaces the whole list and is written at once; a null result
		// changes nothing.
		if (!pageFlag) {
			if (newUpdateList != null) {
				appsUpdateList = newUpdateList;
				String json = new Gson().toJson(appsUpdateList, AppsUpdateList.class);
				saveToCache(json);
			}
		}else {
			boolean requestEmpty = false;
			// A different key means a new paged round, so old items and the file are wiped once.
			// requestEmpty then keeps page 0 from wiping them again.
			if (cacheKey != key) {
				if ((appsUpdateList.updateList != null)&&(appsUpdateList.updateList.size() > 0)) {
					appsUpdateList.updateList.clear();
					saveToCache("");
					requestEmpty = true;
				}
			}
			
			if (pageIndex == 0 ) {
				cacheKey = key;
			}
			
			// Single page: the result is stored and saved directly. With a null result the list
			// stays cleared and an empty string is written.
			if (sumPage <= 1) {
				if ((appsUpdateList.updateList != null)&&(appsUpdateList.updateList.size() > 0)) {
					appsUpdateList.updateList.clear();
				}
				String json = "";
				if (newUpdateList != null) {
					Gson gson = new Gson();
					appsUpdateList = newUpdateList;
					json = gson.toJson(newUpdateList, AppsUpdateList.class);
				}
				saveToCache(json);
			}else {
				// Page 0 of several becomes the base that later pages append to; nothing is saved
				// until the last page.
				if (pageIndex == 0) {
					if (!requestEmpty) {
						if ((appsUpdateList.updateList != null)&&(appsUpdateList.updateList.size() > 0)) {
							appsUpdateList.updateList.clear();
							saveToCache("");
						}
					}
					
					if (newUpdateList != null) {
						appsUpdateList = newUpdateList;
					}
				}else if((newUpdateList != null)&&(newUpdateList.updateList!=null)&&(newUpdateList.updateList.size()>0))
				{
					if (appsUpdateList.updateList == null) {
						appsUpdateList.updateList = new ArrayList<ClientVersion.UpdateItem>();
					}
					appsUpdateList.updateList.addAll(newUpdateList.updateList);
					
					// Only the last page, index sumPage - 1, writes the merged list; with sumPage
					// 3 that is page 2. A page with no items skips both the append and this save.
					if (pageIndex == (sumPage - 1)) {
						String json = new Gson().toJson(appsUpdateList, AppsUpdateList.class);
						saveToCache(json);
					}
				}
				
			}
		}
	}
	
	/**
	 * 记录本次请求时间，并检查是否有可上传项
	 * @param reqKey
	 * @param isSameKey
	 * @param items
	 * @param pageFlag
	 * @param sumPage
	 * @param pageIndex
	 * @param paramTimestamp
	 * @param timestamp
	 * @return
	 */
	public boolean sendCheckAppsUpdateRequest(String reqKey, boolean isSameKey, List<CheckRequestItem> items, boolean pageFlag, int sumPage, int pageIndex, long paramTimestamp,long timestamp) {
		//记录请求本次时间
		if (!pageFlag) {
			// Check that is not paged: the throttle window starts now.
			lastRequestTime = System.currentTimeMillis();
		}
		
	      if (pageFlag && pageIndex == 0) {
	           // Paged check: the window is pushed past the expected end of all pages. For
	           // example, 3 pages and paramTimestamp 60000 put it 180000 ms ahead; later pages
	           // leave it alone.
	           lastRequestTime = System.currentTimeMillis() + sumPage * paramTimestamp;
           }
		
		//没有可上传项
		boolean hasItems = true;
		// True only when there is at least one item to send.
		if (items == null || items.size() <= 0) {
			hasItems = false;
		} 
            else 
            {
				Gson gson = new Gson();
				String json = gson.toJson(items);
		}
		return hasItems;
	}

}
