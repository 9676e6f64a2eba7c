/*
 * Converts between update and download models: an UpdateItem becomes a badge entry holding only
 * its package name and version, and a FileDownloadInfo becomes an UpdateItem. The single-item
 * methods return null for unusable input, and the list methods skip those nulls. The two list
 * methods differ on empty input: the badge list comes back null, while asListUpdateItem always
 * returns a list, which is empty if nothing converts.
 */
package com.telnovel.palmplay.model.v6_0;

import android.text.TextUtils;

import com.telnovel.palmplay.model.ClientVersion.UpdateItem;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_1.AppBadgeUpdateItem;

import java.util.ArrayList;
import java.util.List;

public class ModelConvertorUtils {

    public static AppBadgeUpdateItem asAppBadgeUpdateItem(UpdateItem updateItem) {
        AppBadgeUpdateItem appBadgeUpdateItem = null;
        // An item with a null or empty packageName yields null, so the list form of this method
        // drops it without notice.
        if (updateItem != null && !TextUtils.isEmpty(updateItem.packageName)) {
            appBadgeUpdateItem = new AppBadgeUpdateItem();
            appBadgeUpdateItem.packageName = updateItem.packageName;
            appBadgeUpdateItem.version = updateItem.version;
        }
        return appBadgeUpdateItem;
    }

    public static List<AppBadgeUpdateItem> asAppBadgeUpdateItem(List<UpdateItem> updateItemList) {
        List<AppBadgeUpdateItem> updateItemList2 = null;
        // Null or empty input returns null rather than an empty list, so callers must check for
        // null.
        if (updateItemList != null && updateItemList.size() > 0) {
            updateItemList2 = new ArrayList<AppBadgeUpdateItem>();
            for (UpdateItem updateItem : updateItemList) {
                AppBadgeUpdateItem appBadgeUpdateItem = asAppBadgeUpdateItem(updateItem);
                if (appBadgeUpdateItem != null) {
                    updateItemList2.add(appBadgeUpdateItem);
                }
            }
        }
        return updateItemList2;
    }

    public static List<UpdateItem> asListUpdateItem(List<FileDownloadInfo> fileDownloadInfoList) {
        // The list is created before the input check, so the result is never null.
        List<UpdateItem> updateItemList = new ArrayList<UpdateItem>();
        if(fileDownloadInfoList != null && fileDownloadInfoList.size() >0){
            for (FileDownloadInfo fileDownloadInfo : fileDownloadInfoList) {
                UpdateItem updateItem=asUpdateItem(fileDownloadInfo);
                if(updateItem!=null){
                    updateItemList.add(updateItem);
                }
            }
        }
        return  updateItemList;
    }


    public static UpdateItem asUpdateItem(FileDownloadInfo fileDownLoadInfo) {
        UpdateItem updateItem = null;

        if (fileDownLoadInfo != null) {
            updateItem = new UpdateItem();
            updateItem.itemID = fileDownLoadInfo.itemID;
            updateItem.iconUrl = fileDownLoadInfo.iconUrl;
            updateItem.name = fileDownLoadInfo.name;
            // sourceSize on the download record maps to size on the update item.
            updateItem.size = fileDownLoadInfo.sourceSize;
            updateItem.packageName = fileDownLoadInfo.packageName;
            updateItem.versionName = fileDownLoadInfo.versionName;
            updateItem.version = fileDownLoadInfo.version;
            updateItem.downloadUrl = fileDownLoadInfo.downloadUrl;
        }
        return updateItem;


    }
}
