/*
 * Tracks a download of a newer build of the app and, once the file is on disk, turns it into an
 * installable APK at FilePathManager.myselfNewVersionFilePath(). onProgress records the total size
 * and broadcasts progress. onCompletePreHandle takes one of two routes: it merges a downloaded
 * patch with the installed APK, or it checks a full download by size and optional MD5. It then
 * renames the result into place and stores the version code. onDownloadComplete reads the
 * resulting downloadSucceeded flag to install and broadcast success or failure, while onError
 * broadcasts failure and marks the update failed in PalmPlayVersionManager.
 */
package com.telnovel.palmplay.network;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.telnovel.install.ApkInstallUtils;
import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.manager.PalmPlayVersionManager;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.service.UpdateService;
import com.telnovel.util.Constant;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.interfaces.DownloadCompletePreHandler;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.error.ANError;
import com.cundong.apkpatch.example.PatchUpdateParamInfo;
import com.cundong.apkpatch.example.FileVerifier;
import com.cundong.utils.PatchUtils;

import java.io.File;

public class UpdateSelfClientDownloadListener implements DownloadListener, DownloadProgressListener, DownloadCompletePreHandler<Void> {

    /**
     * Total size taken from the first onProgress call whose total is nonzero. The full-download
     * size check in onCompletePreHandle compares against it, so it stays 0 until such a call
     * arrives.
     */
    private long expectedSize;
    /**
     * Set only in onCompletePreHandle, after the APK is in its final place. onDownloadComplete
     * chooses between the success and failure broadcasts on it.
     */
    private boolean downloadSucceeded = false;
    private File downloadFile;
    private String newVersionFilePath;
    /**
     * Static, so one value is shared by every instance, and each constructor call with a non-null
     * param overwrites it. Together with the foreground check, it lets onDownloadComplete install
     * even without the install service.
     */
    private static boolean isClick;
    private String md5;

    private PatchUpdateParamInfo patchUpdateParamInfo;
    private int versionCode;
    private String versionName;

    private PageParamInfo pageParamInfo;

    /**
     * With a null param, the version, patch and page fields stay null or 0 and isClick keeps its
     * previous value. The pre-download record is still written, keyed on the current page of
     * pageParamInfo.
     */
    public UpdateSelfClientDownloadListener(File downloadFile, UpdateService.DownloadNewVersionParam param){
        this.downloadFile = downloadFile;
        if(param != null) {
            this.versionName = param.versionName;
            this.versionCode = param.versionCode;
            this.patchUpdateParamInfo = param.patchUpdateParamInfo;
            this.pageParamInfo = param.pageParamInfo;
            isClick = param.isClick;
            this.md5 = param.md5;
        }
        if("Setting_Update_Tips".equals(PageConstants.getCurPageStr(pageParamInfo))){
            ClientOperationStatisticCache.getInstance().putOneOperationRecordNode( PageConstants.deliverPageParamInfo(pageParamInfo,"Settings_Updae_Tips_PreDownload"));
        }else{
            ClientOperationStatisticCache.getInstance().putOneOperationRecordNode( PageConstants.deliverPageParamInfo(pageParamInfo,"Update_Tips_PreDownload"));
        }

    }

    public static boolean getIsClick(){
        return isClick;
    }

    public static void setIsClick(boolean isClick){
        UpdateSelfClientDownloadListener.isClick = isClick;
    }

    /**
     * Clears the updating and failed flags first, whatever the outcome. The patch route is taken
     * only when the patch info asks for it and the installed APK path is known; otherwise the
     * downloaded file is treated as the full APK.
     */
    @Override
    public void onCompletePreHandle(Void aVoid) {
        PalmPlayVersionManager.getInstance().setIsUpdating(false);
        PalmPlayVersionManager.getInstance().setUpdateFailed(false);
        Context context= PalmplayApplication.getAppInstance();
        newVersionFilePath = FilePathManager.myselfNewVersionFilePath();

        String oldApk = InstalledAppManager.getInstance().getMyselfSourceDir();
        if(patchUpdateParamInfo != null && patchUpdateParamInfo.isPatchUpdate() && !TextUtils.isEmpty(oldApk)) {
            LogUtils.e("UpdateSelfClient", "UpdateDownloadRespHandler onSuccess is PatchUpdate");
            // A patch whose length differs from patchSize is deleted without being merged.
            if(downloadFile.length() == patchUpdateParamInfo.patchSize) {
                // combine the installed apk with the downloaded patch
                String combineApk = FilePathManager.getPatchCombinedFilePath(versionName, versionCode);
                // A return of 0 is taken as a successful merge. The patch file is deleted in both
                // cases.
                int ret = PatchUtils.getInstance().patch(oldApk, combineApk, downloadFile.getAbsolutePath());

                if (ret == 0) {
                    if(downloadFile != null){
                        downloadFile.delete();
                    }
                    // The merged APK must match newApkMd5. On a mismatch it stays at the combined
                    // path and downloadSucceeded stays false.
                    if(FileVerifier.verify(combineApk, patchUpdateParamInfo.newApkMd5)) {
                        File toInstallFile = new File(newVersionFilePath);
                        // Renaming into the fixed new-version path is what puts the file where
                        // onDownloadComplete installs from. If the rename fails, the merged file
                        // is removed.
                        boolean blishRemove = new File(combineApk).renameTo(toInstallFile);
                        if (blishRemove) {
                            SharedPreferences.Editor editor = context.getSharedPreferences(
                                    "telnovel.palmplay.share", 0).edit();

                            // The version code is written only after the file is in place.
                            editor.putInt("new_version_code", versionCode).commit();
                            downloadSucceeded = true;
                        } else {
                            new File(combineApk).delete();
                        }
                    }
                } else {
                    if(downloadFile != null){
                        downloadFile.delete();
                    }
                }
            } else {
                if(downloadFile != null)
                    downloadFile.delete();
            }
        } else {
            if(downloadFile.exists()) {
                // Example: if onProgress reported a total of 12,000,000 bytes, only a
                // 12,000,000-byte file passes. Any other length leaves downloadSucceeded false and
                // the file where it is.
                if(downloadFile.length() == expectedSize) {
                    // An empty md5 skips verification. A mismatch deletes the file and returns
                    // before the finish-download record is written.
                    if (!TextUtils.isEmpty(md5)){
                        if(!(FileVerifier.verify(downloadFile.getAbsolutePath(), md5))) {
                            downloadFile.delete();
                            downloadSucceeded = false;
                            return;
                        }
                    }


                    File toInstallFile = new File(newVersionFilePath);
                    boolean blishRemove = downloadFile.renameTo(toInstallFile);
                    if (blishRemove){
                        SharedPreferences.Editor editor= context.getSharedPreferences("telnovel.palmplay.share", 0).edit();
                        editor.putInt("new_version_code", versionCode).commit();
                        downloadSucceeded = true;
                    }
                }
            }

            // Only this full-download branch writes a finish-download record; the patch branch
            // writes none.
            if ("Setting_Update_Tips".equals(PageConstants.getCurPageStr(pageParamInfo))){
                ClientOperationStatisticCache.getInstance().putOneOperationRecordNode( PageConstants.deliverPageParamInfo(pageParamInfo,"Setting_Update_Tips_FinishDownload"));
            }else{
                ClientOperationStatisticCache.getInstance().putOneOperationRecordNode( PageConstants.deliverPageParamInfo(pageParamInfo,"Update_Tips_FinishDownload"));
            }
        }
    }

    @Override
    public void onDownloadComplete() {
        Context context= PalmplayApplication.getAppInstance();
        newVersionFilePath = FilePathManager.myselfNewVersionFilePath();
        // downloadSucceeded is read as onCompletePreHandle left it. If that method did not run,
        // the flag is still false and failure is broadcast.
        if (downloadSucceeded){
            // Installs at once when the install service is available, or when the update was
            // user-clicked and PhoneDeviceInfo.isBackgrounder() is false. The success broadcast
            // goes out either way.
            if (ApkInstallUtils.isServiceAvailable() || (isClick && !PhoneDeviceInfo.isBackgrounder())) {
                DownloadDecorator.installPalmstoreSelf(newVersionFilePath);
            }
            context.sendBroadcast(new Intent(Constant.ACTION_UPDATE_SUCCESS));
        } else {
            context.sendBroadcast(new Intent(Constant.ACTION_UPDATE_FAILED));
        }
    }

    @Override
    public void onError(ANError anError) {
        Context context= PalmplayApplication.getAppInstance();
        context.sendBroadcast(new Intent(Constant.ACTION_UPDATE_FAILED));

        // An error sets updateFailed to true, whereas onCompletePreHandle sets it to false.
        PalmPlayVersionManager.getInstance().setIsUpdating(false);
        PalmPlayVersionManager.getInstance().setUpdateFailed(true);
    }

    @Override
    public void onProgress(long bytesDownloaded, long totalBytes) {
        // Captured once: later calls do not change it, even if totalBytes differs.
        if(expectedSize == 0) {
            expectedSize = totalBytes;
        }
        // Example: a (0, 0) call sends nothing, while (0, 5000) or (2000, 0) is broadcast as
        // downloadSize and totalSize.
        if (bytesDownloaded > 0 || totalBytes > 0){
            Intent intent = new Intent(Constant.ACTION_UPDATE_PROGRESS);
            intent.putExtra("downloadSize", bytesDownloaded);
            intent.putExtra("totalSize", totalBytes);
            PalmplayApplication.getAppInstance().getApplicationContext().sendBroadcast(intent);
        }
    }

}
