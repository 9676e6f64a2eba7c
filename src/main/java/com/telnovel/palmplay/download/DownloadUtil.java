/*
 * Static helpers for the download screens and for resuming downloads. checkStatus shows a
 * pause/resume row with a label for three status codes. getAppUninstall filters the download
 * manager's shadow downloaded list down to app entries by their observed status. The
 * resumeDownload overloads wrap a single ID into a list and pass it to one of two list versions.
 * Each list version first requires a connection. On mobile data with Wi-Fi-only downloading set,
 * it hands the IDs to a broadcast; otherwise it checks disk space and resumes each item in order.
 */
package com.telnovel.palmplay.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.clean.DiskSpaceNotEnoughTipsActivity;
import com.telnovel.palmplay.manager.PalmPlayNetworkDownloadStateManager;
import com.telnovel.palmplay.manager.PalmPlayWifiManager;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.util.FileUtils;
import com.telnovel.util.NetStateReceiver;
import com.hzay.market.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadUtil {
    /**
     * Any status other than 1, 2 or 3 returns without touching either view, so both keep their
     * current visibility and text.
     */
    public static final void checkStatus(int status, long mProgress, ViewGroup PAUSE_RESUME_LAYOUT, TextView totalProgressText) {
        // 1 = waiting, 2 = connecting, 3 = paused
        switch (status) {
            case 1: {
                PAUSE_RESUME_LAYOUT.setVisibility(View.VISIBLE);
                totalProgressText.setText(R.string.waiting);
                break;
            }

            case 2: {
                PAUSE_RESUME_LAYOUT.setVisibility(View.VISIBLE);
                totalProgressText.setText(R.string.connecting);
                break;
            }

            case 3: {
                PAUSE_RESUME_LAYOUT.setVisibility(View.VISIBLE);
                totalProgressText.setText(R.string.paused);
                break;
            }
        }
    }

    /**
     * Builds a new list on each call, so the result is never null and is empty when the shadow
     * list is null or empty. Null entries and entries with isDeletedTag 1 are dropped before the
     * status lookup, and input order is kept.
     */
    public static List<FileDownloadInfo> getAppUninstall() {

        List<FileDownloadInfo> listInTemp = DownloadManager.getInstance()
                .getShadowDownloadedInfoList();
        List<FileDownloadInfo> list = new ArrayList<FileDownloadInfo>();
        if (listInTemp != null && listInTemp.size() > 0) {
            int status = 0;
            for (FileDownloadInfo fileInfo : listInTemp) {
                if (fileInfo == null || fileInfo.isDeletedTag == 1) {
                    continue;
                }

                status = DownloadStatusManager.getInstance().getObserverStatus(fileInfo, 4);
                // keep apps whose observed status is neither 6 nor 11
                if (DetailType.isApp(fileInfo.type)
                        && status != 6
                        && status != 11) {
                    list.add(fileInfo);
                }

            }
        }
        return list;
    }

    /**
     * Uses showTip true. A null or empty ID gives an empty list, which still runs the network
     * check and its toast, and on the Wi-Fi-only path sends a broadcast with no IDs.
     */
    public static void resumeDownload(Context context, String itemID) {
        ArrayList<String> itemIDs = new ArrayList<>();
        if (!TextUtils.isEmpty(itemID)) {
            itemIDs.add(itemID);
        }
        resumeDownload(context, itemIDs, true);
    }

    public static void resumeDownload(Context context, String itemID, boolean showTip) {
        ArrayList<String> itemIDs = new ArrayList<>();
        if (!TextUtils.isEmpty(itemID)) {
            itemIDs.add(itemID);
        }
        resumeDownload(context, itemIDs, showTip);
    }

    /**
     * showTip only controls the toast on the no-connection branch; the other branches ignore it.
     */
    public static void resumeDownload(Context context, ArrayList<String> itemIDs, boolean showTip) {
        if (!PalmPlayWifiManager.netWorkIsConnected()) {
            if (showTip) {
                ToastManager.getInstance().showS(context, R.string.tips_network_disconnected_2);
            }
        } else {
            // On mobile data with Wi-Fi-only downloading set, the IDs go to the broadcast
            // unchanged and no disk space is checked here.
            if (NetStateReceiver.isGPRSNetwork(context) && PalmPlayNetworkDownloadStateManager.isWifiDownloadOnly()) {
                PalmPlayNetworkDownloadStateManager.sendBroadcastResumeDownload(itemIDs);
            } else if (itemIDs != null) {
                // Items resume one at a time, and the first one lacking space ends the whole call.
                // With IDs a, b, c where b does not fit, a is resumed, b and c are not, and the
                // tips screen opens once.
                for (String itemID : itemIDs) {
                    FileDownloadInfo info = DownloadManager.getInstance().getDownloadingInfo(itemID);
                    if (!FileUtils.hasEnoughDiskSpace(context, info.sourceSize)) {
                        context.startActivity(new Intent(context, DiskSpaceNotEnoughTipsActivity.class));
                        return;
                    }
                    DownloadManager.getInstance().resumeDownload(itemID);
                }
            }
        }
    }

    /**
     * Works like the ID-list version but reads sourceSize straight from the given infos instead of
     * looking each one up by ID.
     */
    public static void resumeDownload(Context context, List<FileDownloadInfo> fileDownloadInfos, boolean showTip) {
        if (!PalmPlayWifiManager.netWorkIsConnected()) {
            if (showTip) {
                ToastManager.getInstance().showS(context, R.string.tips_network_disconnected_2);
            }
        } else {
            if (NetStateReceiver.isGPRSNetwork(context) && PalmPlayNetworkDownloadStateManager.isWifiDownloadOnly()) {
                ArrayList<String> itemIDs = new ArrayList<>();
                // Only non-null infos with a non-empty itemID reach the broadcast, so the list may
                // be shorter than the input or empty.
                if (fileDownloadInfos != null && fileDownloadInfos.size() > 0) {
                    for (FileDownloadInfo info : fileDownloadInfos) {
                        if (info != null && !TextUtils.isEmpty(info.itemID)) {
                            itemIDs.add(info.itemID);
                        }
                    }
                }
                PalmPlayNetworkDownloadStateManager.sendBroadcastResumeDownload(itemIDs);
            } else if (fileDownloadInfos != null && fileDownloadInfos.size() > 0) {
                for (FileDownloadInfo info : fileDownloadInfos) {
                    if (info != null) {
                        if (!FileUtils.hasEnoughDiskSpace(context, info.sourceSize)) {
                            context.startActivity(new Intent(context, DiskSpaceNotEnoughTipsActivity.class));
                            return;
                        }
                        DownloadManager.getInstance().resumeDownload(info.itemID);
                    }
                }
            }
        }
    }
}
