/*
 * Compares download records from DownloadManager with the installed packages known to
 * InstalledAppManager. Records are matched by package name and then by version code. One method
 * keeps finished downloads that are not yet installed at their version or newer. The other
 * collects downloading and finished records whose version is newer than the installed copy. When
 * no installed packages are known yet, the update query asks the download handler to load them and
 * returns an empty list meanwhile.
 */
package com.telnovel.palmplay.manage;

import android.text.TextUtils;

import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.configs.HttpRequestTracer;
import com.telnovel.palmplay.download.DownloadHandler;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadService;
import com.telnovel.palmplay.manager.HttpRequestTracerManager;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.model.InstalledAppInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.util.eventbus.IAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ManageUtils {

    /**
     *  Remove the app that has been installed and has the same version from the download list
     */
    public static List<FileDownloadInfo> filterDownladedInstalledApp() {
        // Stays null when the downloaded list is null or empty, so callers must handle a null
        // result as well as an empty list.
        List<FileDownloadInfo> filteredApps = null;
        List<FileDownloadInfo> filterDownloadedApps = DownloadManager.getInstance().getShadowDownloadedInfoListWithType(6);
        if (null != filterDownloadedApps && filterDownloadedApps.size() > 0) {

            Collection<InstalledAppInfo> installedAppList = InstalledAppManager.getInstance().getPackages();
            // With no installed packages known, every downloaded record is treated as not
            // installed. The source list is returned as is, without the app-type and package-name
            // filtering below.
            if (null != installedAppList && installedAppList.size() != 0) {

                filteredApps = new ArrayList<>();
                for (FileDownloadInfo fileDownloadInfo : filterDownloadedApps) {
                    if (null == fileDownloadInfo) continue;

                    // Only records whose type DetailType counts as an app are compared; all others
                    // are left out of the result.
                    if (!DetailType.isApp(fileDownloadInfo.type)) continue;

                    if (fileDownloadInfo == null || TextUtils.isEmpty(fileDownloadInfo.packageName)) continue;

                    boolean isInstalled = false;
                    // Linear scan for each record, so the cost grows with the number of downloads
                    // times the number of installed packages.
                    for (InstalledAppInfo installedAppInfo : installedAppList) {
                        //  有下载完成 但未安装列表中的某些item状态 不在已安装列表FileDownloadInfo
                        if (installedAppInfo != null &&
                                fileDownloadInfo.packageName.equals(installedAppInfo.packageName) &&
                                installedAppInfo.versionCode >= fileDownloadInfo.version) {
                            // An installed version equal to or above the download's version hides
                            // the record. For example, installed 12 with a downloaded 12 or 11 is
                            // hidden, while installed 11 with a downloaded 12 is kept.
                            isInstalled = true;
                            break;
                        }
                    }

                    if (!isInstalled) {
                        filteredApps.add(fileDownloadInfo);
                    }
                }
            } else {
                filteredApps = filterDownloadedApps;
            }
        }

        return filteredApps;
    }

    /**
     *  Collect the downloading and downloaded apps whose version is newer than the installed one
     *
     */
    public static List<FileDownloadInfo> getDownloadUpdateData() {
        // Never null: callers get an empty list when nothing qualifies or when the installed list
        // is not available yet.
        List<FileDownloadInfo> downloadApps = new ArrayList<>();
        Collection<InstalledAppInfo> installedAppList = InstalledAppManager.getInstance().getPackages();
        if (null != installedAppList && installedAppList.size() != 0) {
            List<FileDownloadInfo> downloadingApps = DownloadManager.getInstance().getShadowDownloadingInfoList();
            List<FileDownloadInfo> filterDownloadedApps = DownloadManager.getInstance().getShadowDownloadedInfoList();
            // Downloading records are added first, then downloaded ones, and the result keeps that
            // order. A record present in both source lists is checked, and can be added, twice.
            List<FileDownloadInfo> allInstallFiles = new ArrayList<>();
            if (null != downloadingApps) {
                allInstallFiles.addAll(downloadingApps);
            }
            if (null != filterDownloadedApps) {
                allInstallFiles.addAll(filterDownloadedApps);
            }

            if (allInstallFiles.size() > 0) {
                for (FileDownloadInfo fileDownloadInfo : allInstallFiles) {
                    if (fileDownloadInfo == null || TextUtils.isEmpty(fileDownloadInfo.packageName)) continue;

                    boolean isUpdate = false;
                    // The check is strictly greater than. A downloaded 13 over an installed 12
                    // counts as an update, but 12 over 12 does not. Packages that are not
                    // installed at all never match and are never included.
                    for (InstalledAppInfo installedAppInfo : installedAppList) {
                        //  有下载完成 但未安装列表中的某些item状态 不在已安装列表FileDownloadInfo
                        if (installedAppInfo != null &&
                                fileDownloadInfo.packageName.equals(installedAppInfo.packageName) &&
                                fileDownloadInfo.version > installedAppInfo.versionCode) {
                            isUpdate = true;
                            break;
                        }
                    }

                    if (isUpdate) {
                        downloadApps.add(fileDownloadInfo);
                    }
                }
            }
        } else {
            // No installed packages known yet; notify the download handler unless the package list is being loaded
            HttpRequestTracer httpRequestTracer = HttpRequestTracerManager.getInstance().get(IAction.Action_GetInstalledPackageList_task);
            // A missing tracer means no load of the installed list has been recorded yet, so the
            // message is sent. A tracer that reports requesting means a load is already under way,
            // so no second message is queued.
            if (null == httpRequestTracer || !httpRequestTracer.isRequesting()) {
                DownloadHandler.getInstance().getHandler().sendEmptyMessage(DownloadService.MSG_GET_INSTALLED_APP);
            }
        }

        return downloadApps;
    }

}
