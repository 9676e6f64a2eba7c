/*
 * Adapts InterfaceStatusChange onto a single listener with three methods. Progress goes to
 * onProgressChanged, and package added or removed goes to onPackageChange with isInstall true or
 * false. Every other event goes to onDataSetChanged with its LISTENER code. A null listener makes
 * every callback a no-op.
 */
package com.telnovel.palmplay.download;

import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;

public class InterfaceStatusChangeImpl implements InterfaceStatusChange {
    public interface InterfaceStatusChangeListener {
        /**
         * From this class, which only ever receives 0, 2, 3, 4, 5, 6 or 9. The progress and
         * package codes are never sent because those events use the other two methods.
         */
        public void onDataSetChanged(FileDownloadInfo fileInfo, int which);

        public void onProgressChanged(FileDownloadInfo fileInfo, long fileSize, long finishSize, int downloadPercent);

        public void onPackageChange(String apkPackageName, int versionCode, boolean isInstall);
    }

    /**
     * Set only in the constructor and never reassigned, so one adapter always reports to the same
     * listener.
     */
    private InterfaceStatusChangeListener listener;

    public InterfaceStatusChangeImpl(InterfaceStatusChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivated(FileDownloadInfo info) {
        if (listener != null) {
            listener.onDataSetChanged(info, LISTENER_Download_Active);
        }
    }

    @Override
    public void onDownloadStart(FileDownloadInfo info) {
        if (listener != null) {
            listener.onDataSetChanged(info, LISTENER_Download_START);
        }
    }

    @Override
    public void onDownloadProgressUpdate(FileDownloadInfo info, long fileSize, long finishSize, int downloadPercent) {
        if (listener != null) {
            listener.onProgressChanged(info, fileSize, finishSize, downloadPercent);
        }
    }

    @Override
    public void onDownloadComplete(FileDownloadInfo info) {
        if (listener != null) {
            listener.onDataSetChanged(info, LISTENER_Download_Complete);
        }
    }

    @Override
    public void onDownloadError(FileDownloadInfo info) {
        if (listener != null) {
            listener.onDataSetChanged(info, LISTENER_Download_Error);
        }
    }

    @Override
    public void onDownloadPause(FileDownloadInfo info) {
        if (listener != null) {
            listener.onDataSetChanged(info, LISTENER_Download_Pause);
        }
    }

    @Override
    public void onDownloadResume(FileDownloadInfo info) {
        if (listener != null) {
            listener.onDataSetChanged(info, LISTENER_Download_Resume);
        }
    }

    @Override
    public void onDownloadDelete(FileDownloadInfo info) {
        if (listener != null) {
            listener.onDataSetChanged(info, LISTENER_Download_Delete);
        }
    }

    @Override
    public void onAppPackageAdded(String apkPackageName, int versionCode) {
        if (listener != null) {
            listener.onPackageChange(apkPackageName, versionCode, true);
        }
    }

    @Override
    public void onAppPackageRemoved(String apkPackageName, int versionCode) {

        if (listener != null) {
            listener.onPackageChange(apkPackageName, versionCode, false);
        }
    }


}
