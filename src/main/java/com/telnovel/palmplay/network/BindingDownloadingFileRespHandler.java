/*
 * Follows a file download for one download record and posts its outcome on the default EventBus.
 * The constructor builds the event and raises a global binding-download flag. Either onError or
 * onDownloadComplete clears that flag and, in most cases, posts the event with the record
 * attached. On completion the temp file's length is compared to the expected source size, and only
 * a match marks the record finished and moves the file.
 */
package com.telnovel.palmplay.network;

import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.error.ANError;

import de.greenrobot.event.EventBus;

import java.io.File;

public class BindingDownloadingFileRespHandler implements DownloadListener, DownloadProgressListener {

    private FileDownloadInfo downloadInfo;
    private boolean downloaded = false;
    private EventMainThreadEntity entity;

    public BindingDownloadingFileRespHandler(String action, File saveDirectory, final FileDownloadInfo downloadInfo) {
        this.entity = new EventMainThreadEntity();
        entity.setAction(action);
        this.downloadInfo = downloadInfo;
        // The flag stays true until onError or onDownloadComplete runs.
        PhoneDeviceInfo.setIsBindingDownloading(true);
    }

    /**
     * 开启消息分发
     *
     * @return 是否需要分发事件，默认为true，当不需要回调时，置为false
     */
    public boolean enableCallback() {
        return true;
    }

    /**
     * Posts the download result together with the download info.
     *
     * @param isSuccess
     */
    private final void dispatchResult(boolean isSuccess) {
        // Posting can be turned off by overriding enableCallback to return false.
        if (enableCallback()) {
            entity.isSuccess = isSuccess;
            entity.put("BindingDownloadInfo", downloadInfo);
            postEventBus(entity);
        }
    }

    @Override
    public void onProgress(final long bytesWritten, final long totalSize) {

    }

    @Override
    public void onError(ANError anError) {
        PhoneDeviceInfo.setIsBindingDownloading(false);
        downloaded = false;
        // Posts a failed result; downloaded is set first so that the field and the event agree.
        dispatchResult(downloaded);
        LogUtils.v("BindingDownloadLog", "BindingDownloadingFileRespHandler.onFailure");
    }

    @Override
    public void onDownloadComplete() {
        PhoneDeviceInfo.setIsBindingDownloading(false);

        String saveFilePath = FilePathManager.getDownloadingTempFilePath(downloadInfo);
        File file = new File(saveFilePath);

        long saveSize = file.length();
        LogUtils.v("BindingDownloadLog", "BindingDownloadingFileRespHandler.onSuccess");

        // Example: with a sourceSize of 5000, a 5000-byte temp file takes this branch, while a
        // 4990-byte file falls to the else branch.
        if (saveSize == downloadInfo.sourceSize) {
            downloaded = true;
            downloadInfo.downloadStatus = 10;
            downloadInfo.downloadedSize = downloadInfo.sourceSize;
            downloadInfo.isActived = true;

            String savePath = FilePathManager.getDownloadedFilePath(downloadInfo);
            boolean isRenameCompleted = file.renameTo(new File(savePath));

            DownloadInstallRecordTask.getInstance().addRecordInfo(downloadInfo.downloadID, false, 1, downloadInfo.continueDownCount, downloadInfo.pageParamInfo);
            // The success flag follows the rename result, so a complete file that could not be
            // moved is still posted as a failure.
            dispatchResult(isRenameCompleted);
            LogUtils.v("BindingDownloadLog", "BindingDownloadingFileRespHandler.onSuccess: same file length");
        } else {
            // On a size mismatch the partial temp file is deleted and no event is posted.
            File saveFileCancel = new File(FilePathManager.getDownloadingTempFilePath(downloadInfo));
            if (saveFileCancel.exists()) {
                saveFileCancel.delete();
            }
        }
    }

    public void postEventBus(EventMainThreadEntity entity) {
        EventBus.getDefault().post(entity);
    }
}
