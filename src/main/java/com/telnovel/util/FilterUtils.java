/*
 * Removes from a second list every entry whose packageName matches an entry in a first list, once
 * for installed-app records and once for update items. Both methods edit lastList in place and
 * return that same reference, so callers see the change whether or not they use the result.
 * Matches are collected during the scan and removed in one removeAll call at the end.
 */
package com.telnovel.util;

import android.text.TextUtils;

import com.telnovel.palmplay.model.ClientVersion;
import com.telnovel.palmplay.model.InstalledAppInfo;

import java.util.ArrayList;
import java.util.List;

public class FilterUtils {
	/**
	 * 过滤重复的数据，以filterList的的packageName字段为过滤的标准，将lastList中属于filterList中的信息给过滤掉
	 * @param filterList 过滤的标准数据
	 * @param lastList
	 * @return
	 */
	public static List<InstalledAppInfo> filterInstalledAppInfo(List<InstalledAppInfo> filterList, List<InstalledAppInfo> lastList) {
	      
        // Nothing is filtered when either list is null or empty. A null lastList comes back as
        // null, and an empty filterList leaves lastList untouched, including its entries with
        // empty package names.
        if (filterList != null && filterList.size() > 0
                && lastList != null && lastList.size() > 0) {
            // Removals are held here because removing from lastList inside the for-each loop would
            // throw ConcurrentModificationException.
            List<InstalledAppInfo> delList = new ArrayList<InstalledAppInfo>();

            for (InstalledAppInfo lastApp : lastList) {
               
                if (lastApp != null) {
                   // Entries with a null or empty packageName are dropped outright, while null
                   // entries are skipped and stay in the list. Example: filter {a, b} and last {a,
                   // "", c, null} leave last as {c, null}.
                   if(TextUtils.isEmpty(lastApp.packageName)){
                       delList.add(lastApp);
                       continue;
                   }
                    
                    boolean bFlag = false;

                    for (InstalledAppInfo filterApp : filterList) {
                        if (filterApp != null) {
                            if (lastApp.packageName.equals(filterApp.packageName)) {
                                bFlag = true;
                                break;
                            }
                        }
                    }
                 
                    if (bFlag) {
                        delList.add(lastApp);
                    }
                }
                
            }
           
            lastList.removeAll(delList);
           
        }
        
        return lastList;
    }
	
	/**
	 * 过滤重复的数据，以filterList的的packageName字段为过滤的标准，将lastList中属于filterList中的信息给过滤掉
	 * @param filterList 过滤的标准数据
	 * @param lastList
	 * @return
	 */
	public static List<ClientVersion.UpdateItem> filterUpdateItem(List<ClientVersion.UpdateItem> filterList, List<ClientVersion.UpdateItem> lastList) {
	      
        // Follows the same steps and edge cases as filterInstalledAppInfo, applied to
        // ClientVersion.UpdateItem.
        if (filterList != null && filterList.size() > 0
                && lastList != null && lastList.size() > 0) {
        	List<ClientVersion.UpdateItem> delList = new ArrayList<ClientVersion.UpdateItem>();

            for (ClientVersion.UpdateItem lastApp : lastList) {
               
                if (lastApp != null) {
                   if(TextUtils.isEmpty(lastApp.packageName)){
                       delList.add(lastApp);
                       continue;
                   }
                    
                    boolean bFlag = false;

                    for (ClientVersion.UpdateItem filterApp : filterList) {
                        if (filterApp != null) {
                            if (lastApp.packageName.equals(filterApp.packageName)) {
                                bFlag = true;
                                break;
                            }
                        }
                    }
                 
                    if (bFlag) {
                        delList.add(lastApp);
                    }
                }
                
            }
           
            lastList.removeAll(delList);
           
        }
        
        return lastList;
    }
}
