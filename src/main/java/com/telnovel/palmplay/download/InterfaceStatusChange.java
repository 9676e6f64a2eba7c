/*
 * Declares the callbacks for download and package lifecycle events, plus the integer codes that
 * InterfaceStatusChangeImpl passes to its listener as the which argument.
 */
package com.telnovel.palmplay.download;

import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;

public interface InterfaceStatusChange {
    static final int LISTENER_Download_START = 0;
    static final int LISTENER_Download_Complete = 2;
    static final int LISTENER_Download_Error = 3;
    static final int LISTENER_Download_Pause = 4;
    static final int LISTENER_Download_Resume = 5;
    static final int LISTENER_Download_Delete = 6;
    static final int LISTENER_APPPackage_Added = 7;
    static final int LISTENER_AppPackage_Removed = 8;
    static final int LISTENER_Download_Active = 9;
    /**
     * Progress is 1 though declared last. Together the codes use each value from 0 through 9
     * exactly once, so a new code must pick an unused value.
     */
    static final int LISTENER_Download_ProgressUpdate = 1;

    void onDownloadStart(FileDownloadInfo info);

    void onDownloadProgressUpdate(FileDownloadInfo info, long fileSize,
                                  long finishSize, int downloadPercent);

    void onDownloadComplete(FileDownloadInfo info);

    void onDownloadError(FileDownloadInfo info);


    void onDownloadPause(FileDownloadInfo info);

    void onDownloadResume(FileDownloadInfo info);

    void onDownloadDelete(FileDownloadInfo info);

    void onAppPackageAdded(String packagerName, int version);

    void onAppPackageRemoved(String apkPackageName, int versionCode);


    void onActivated(FileDownloadInfo info);

}
