package com.androidnetworking.interfaces;

/**
 * Stand-in for the networking library's download progress callback: bytes written so far and the
 * total size the server announced (-1 when unknown).
 */
public interface DownloadProgressListener {

    void onProgress(long bytesDownloaded, long totalBytes);
}
