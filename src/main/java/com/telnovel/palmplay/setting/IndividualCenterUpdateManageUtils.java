/*
 * Builds, filters, counts and acts on the app update list of the personal center. getUpdateList
 * merges the online or offline installed-app update cache with pending download update data.
 * getUpdateListOldOrder reorders that merge to follow the cache, and hasUpdateItems tests it for
 * emptiness. The other methods register items with DownloadStatusManager, or read each item's
 * observerStatus to count items or start the matching action. All methods are static synchronized
 * and share the class lock; getUpdateListOldOrder can call getUpdateList because Java monitors are
 * reentrant.
 */
package com.telnovel.palmplay.setting;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.telnovel.palmplay.cache.InstalledAppsUpdateCache;
import com.telnovel.palmplay.cache.v6_0.IgnoreUpdateCache;
import com.telnovel.palmplay.clean.DiskSpaceNotEnoughTipsActivity;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.firebase.FirebaseAnalyticsTools;
import com.telnovel.palmplay.manage.ManageUtils;
import com.telnovel.palmplay.model.ClientVersion;
import com.telnovel.palmplay.model.keeptojosn.AppsUpdateList;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_0.ModelConvertorUtils;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.offline.cache.OfflineInstalledAppsUpdateCache;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.FileUtils;
import com.telnovel.util.FilterUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IndividualCenterUpdateManageUtils {

    /**
     * Mutates and returns the list it receives; a null or empty list comes back untouched.
     * isExpandInAdapter is overwritten with expandState only when applyExpande is true.
     */
    public static synchronized List<ClientVersion.UpdateItem> filterUpdateListIfNotInstalled(List<ClientVersion.UpdateItem> list,boolean applyExpande,boolean expandState) {
        if (null != list && list.size() > 0) {
            List<ClientVersion.UpdateItem> removeList = new ArrayList<ClientVersion.UpdateItem>();
            for (ClientVersion.UpdateItem updateItem : list) {
                if (updateItem != null) {

                    if(applyExpande)
                        updateItem.isExpandInAdapter = expandState;

                    // Registration runs before the status test, so observerStatus is read as it
                    // stands after registering.
                    DownloadStatusManager.getInstance().registerInfoInstance(updateItem);
                    if(updateItem.observerStatus==6 ) {
                        // Matches are collected and removed after the loop, because removing
                        // inside the for-each would throw ConcurrentModificationException.
                        removeList.add(updateItem);
                    }
                }

            }
            list.removeAll(removeList);
        }

        return list;
    }
    /**
     * For each non-null item, status 5 starts a new-version download and logs two analytics
     * events. Status 3 resumes the download by itemID. Status 4 passes the downloaded file found
     * by package name to installAppDownloadedWhenDeletedTips. Other statuses are skipped, and the
     * list is returned unchanged.
     */
    public static synchronized List<ClientVersion.UpdateItem> updateAll(Context context,List<ClientVersion.UpdateItem> list,PageParamInfo pageParamInfo) {
        if(list==null || list.size()<=0) {
            return list;
        }
        for (ClientVersion.UpdateItem updateItem : list) {
            if (updateItem == null) {
                continue;
            }

            // The first item too large for the free disk space opens the low-space tips page and
            // ends the call. For [A, B, C] with B too large, A is already handled and C is never
            // reached.
            if (!FileUtils.hasEnoughDiskSpace(context, updateItem.size)) {
                Intent intent = new Intent(context, DiskSpaceNotEnoughTipsActivity.class);
                intent.putExtra(PageParamInfo.class.getSimpleName(), pageParamInfo);
                context.startActivity(intent);
                return list;
            }

            if (updateItem.observerStatus == 5) {

                DownloadManager.updateNewVersion(updateItem, pageParamInfo);

                new FirebaseAnalyticsTools(context).predownloadEvent(updateItem.itemID, updateItem.name, updateItem.size,
                        updateItem.versionName, updateItem.version, updateItem.packageName,
                        updateItem.downloadCount, 0, 0.0f);

                new FirebaseAnalyticsTools(context).updateAppEvent(updateItem.itemID, updateItem.name, updateItem.size,
                        updateItem.versionName, updateItem.version, updateItem.packageName,
                        updateItem.downloadCount, 0, 0.0f);

            } else if (updateItem.observerStatus == 3) {

                DownloadManager.getInstance().resumeDownload(updateItem.itemID);

            } else if (updateItem.observerStatus == 4) {

                DownloadDecorator.installAppDownloadedWhenDeletedTips(context,DownloadManager.getInstance().getDownloadedInfobyPackageName(updateItem.packageName),pageParamInfo,false);
            }

        }

        return list;
    }

    /**
     * Returns the counts as {downloading, status 5, status 3, status 4}. Null items and other
     * statuses are not counted, and a null or empty list yields {0, 0, 0, 0}. The isDownloading
     * test runs first, so an item it accepts counts only in slot 0. If isDownloading is false for
     * them, statuses 5, 5, 3 give {0, 2, 1, 0}.
     */
    public static synchronized int[] getListUpdateItemState(List<ClientVersion.UpdateItem> list,boolean isRegisted) {
        int downLoadingCount = 0;
        int updateCount = 0;
        int pauseCount = 0;
        int installCount = 0;

        if (null != list && list.size() > 0) {

            if (!isRegisted)
                DownloadStatusManager.getInstance().registerInfoInstance(list);

            for (ClientVersion.UpdateItem updateItem : list) {

                if (updateItem == null)
                    continue;

                if (FileDownloadInfo.isDownloading(updateItem.observerStatus)) {
                    downLoadingCount++;
                } else if (updateItem.observerStatus == 5) {
                    updateCount++;
                } else if (updateItem.observerStatus == 3) {
                    pauseCount++;
                } else if (updateItem.observerStatus == 4) {
                    installCount++;
                }
            }
        }
        int[] result = {downLoadingCount, updateCount, pauseCount, installCount};

        return result;
    }

    /**
     * Never returns null: a fresh list gets the cache items first, then the download update items.
     */
    public static synchronized List<ClientVersion.UpdateItem> getUpdateList(boolean isOffline) {
        List<ClientVersion.UpdateItem> totalList = new ArrayList<ClientVersion.UpdateItem>();
        AppsUpdateList appsUpdateList =null;
        if (!isOffline) {
            IgnoreUpdateCache.getInstance().checkIgnoreUpdateApp(InstalledAppsUpdateCache.getInstance().getUpdateItemList());
            appsUpdateList = InstalledAppsUpdateCache.getInstance().getUpdateItemList();

        } else {// 离线APP update数据
            IgnoreUpdateCache.getInstance().checkIgnoreUpdateApp(OfflineInstalledAppsUpdateCache.getInstance().getUpdateItemList());
            appsUpdateList = OfflineInstalledAppsUpdateCache.getInstance().getUpdateItemList();
        }
        if(appsUpdateList!=null&&appsUpdateList.updateList!=null) {
            totalList.addAll(appsUpdateList.updateList);
        }

        // The download data is converted to UpdateItem and ignore-checked on its own, then
        // filtered against totalList before it is appended.
        List<ClientVersion.UpdateItem> tempList = ModelConvertorUtils.asListUpdateItem(ManageUtils.getDownloadUpdateData());
        IgnoreUpdateCache.getInstance().checkIgnoreUpdateApp(tempList);
        //去除重复APP
        FilterUtils.filterUpdateItem(totalList, tempList);
        totalList.addAll(tempList);
        return totalList;
    }

    /**
     * Items of the cached update list come first, in that list's order.
     */
    public static synchronized List<ClientVersion.UpdateItem> getUpdateListOldOrder(boolean isOffline) {
        // For each cached item in turn, every merged item with the same non-empty package name
        // moves into headerList. The rest keep their relative order and go after. With cache [A,
        // B] and merged [B1, C, A1], the result is [A1, B1, C]. Items with an empty package name
        // never move to the head.
        List<ClientVersion.UpdateItem> totalList = getUpdateList(isOffline);
        List<ClientVersion.UpdateItem> headerList = new ArrayList<ClientVersion.UpdateItem>();
        AppsUpdateList appsUpdateList = null;
        if (!isOffline) {
            appsUpdateList = InstalledAppsUpdateCache.getInstance().getUpdateItemList();

        } else {// 离线APP update数据
            appsUpdateList = OfflineInstalledAppsUpdateCache.getInstance().getUpdateItemList();

        }

        if(appsUpdateList!=null&&appsUpdateList.updateList!=null) {
            List<ClientVersion.UpdateItem> headerData = appsUpdateList.updateList;
            for (ClientVersion.UpdateItem headerUpdateItem : headerData) {

                Iterator<ClientVersion.UpdateItem> iterator = totalList.iterator();
                while (iterator.hasNext()) {
                    ClientVersion.UpdateItem totalUpdateItem = iterator.next();
                    if (TextUtils.isEmpty(headerUpdateItem.packageName) || TextUtils.isEmpty(totalUpdateItem.packageName)) {
                        continue;
                    }
                    if (headerUpdateItem.packageName.equals(totalUpdateItem.packageName)) {

                        headerList.add(totalUpdateItem);
                        // Removing through the iterator lets the scan go on, and a package already
                        // moved is not found again by a later duplicate in the cache.
                        iterator.remove();
                    }
                }

            }
        }
        headerList.addAll(totalList);
        return headerList;
    }

    /**
     * Builds the whole merged list only to test that it has at least one item.
     */
    public static synchronized boolean hasUpdateItems(boolean isOffline){
        List<ClientVersion.UpdateItem> updateItemList = getUpdateList(isOffline);
        if (updateItemList != null && updateItemList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

}
