/*
 * Implements every InterfaceStatusChange callback as an empty method, so a subclass overrides only
 * the events it needs and silently ignores the rest. The class is abstract although it declares no
 * abstract method, so it can only be used through a subclass.
 */
package com.telnovel.palmplay.download;

import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;

public abstract class StatusChangeListener implements InterfaceStatusChange {

    @Override
    public void onDownloadStart(FileDownloadInfo info) {

    }

    @Override
    public void onDownloadProgressUpdate(FileDownloadInfo info, long fileSize,
                                         long finishSize, int downloadPercent) {

    }

    @Override
    public void onDownloadComplete(FileDownloadInfo info) {

    }

    @Override
    public void onDownloadError(FileDownloadInfo info) {

    }

    @Override
    public void onDownloadPause(FileDownloadInfo info) {

    }

    @Override
    public void onDownloadResume(FileDownloadInfo info) {

    }

    @Override
    public void onDownloadDelete(FileDownloadInfo info) {

    }

    @Override
    public void onAppPackageAdded(String apkPackageName, int versionCode) {

    }

    @Override
    public void onAppPackageRemoved(String apkPackageName, int versionCode) {
    }


    @Override
    public void onActivated(FileDownloadInfo info) {

    }



}
