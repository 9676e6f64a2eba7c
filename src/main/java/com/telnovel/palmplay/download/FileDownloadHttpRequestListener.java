/*
 * Receives the HTTP download callbacks for one file and turns them into Handler messages whose
 * what is 0, 1 or 3. onCompletePreHandle sets md5Matched, and onDownloadComplete reports that flag
 * in arg1. When no MD5 was given the check is skipped and the flag keeps its initial true.
 * Completion and error both clear the item's connecting state in DownloadManager before posting.
 */
package com.telnovel.palmplay.download;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.telnovel.util.log.LogUtils;
import com.androidnetworking.interfaces.DownloadCompletePreHandler;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.error.ANError;
import com.cundong.apkpatch.example.FileVerifier;

import java.io.File;

public class FileDownloadHttpRequestListener implements DownloadListener, DownloadProgressListener, DownloadCompletePreHandler<Void> {

    private File file;
    private Handler messageHandler;
    private long lastProgressTime;
    private String itemId;

    private boolean md5Matched = true;

    private String md5;
    private long expectedSize = 0;

    public FileDownloadHttpRequestListener(File file, Handler handler, String itemId, String md5, long expectedSize) {
        this.file = file;
        this.messageHandler = handler;
        this.itemId = itemId;
        this.md5 = md5;
        this.expectedSize = expectedSize;
    }

    @Override
    public void onCompletePreHandle(Void aVoid) {
        if (!TextUtils.isEmpty(md5)) {
            String downloadMD5 = FileVerifier.md5(file);
            // The comparison ignores case, so hex digests differing only in letter case count as a
            // match.
            md5Matched = md5.equalsIgnoreCase(downloadMD5);
            LogUtils.e("DownloadHttpResponseHandler", "mFileMD5Str:" + md5 + ", downloadMD5:" + downloadMD5
                    + ", fileLength:" + file.length() + ", expectedSize:" + expectedSize);
        }

    }

    @Override
    public void onDownloadComplete() {
        // Runs before the null check, so it is called even when itemId is null; the message itself
        // is sent only with an ID.
        DownloadManager.getInstance().setDownloadingIDConnetingServiceOnHttpFinished(itemId);
        if (itemId != null) {
            Message msg = new Message();
            // 3 = download finished; arg1 tells whether the MD5 matched
            msg.what = 3;
            msg.obj = itemId;
            if (md5Matched) {
                msg.arg1 = 1;
            } else {
                msg.arg1 = 0;
            }
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void onError(ANError error) {
        DownloadManager.getInstance().setDownloadingIDConnetingServiceOnHttpFinished(itemId);
        if (itemId != null) {
            Message msg = new Message();
            // 1 = download failed
            msg.what = 1;
            msg.obj = itemId;
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        long curTime = System.currentTimeMillis();
        // Throttles progress to one message per 300 ms. After a send at time T, a call at T+120 is
        // skipped, one at T+310 sends and resets the clock, and one at T+450 is skipped again.
        // lastProgressTime starts at 0, so the first call always sends.
        if ((curTime - lastProgressTime) >= 300) {
            lastProgressTime = curTime;
            Message msg = new Message();
            // 0 = progress update
            msg.what = 0;
            // arg1 and arg2 keep only the low 32 bits of each long, so obj carries both exact
            // values as a long array of bytesWritten then totalSize.
            msg.arg1 = (int) bytesWritten;
            msg.arg2 = (int) totalSize;
            long[] temp = new long[2];
            temp[0] = bytesWritten;
            temp[1] = totalSize;
            msg.obj = temp;
            messageHandler.sendMessage(msg);
        }
    }
}
