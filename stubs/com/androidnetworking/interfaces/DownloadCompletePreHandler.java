package com.androidnetworking.interfaces;

/**
 * Stand-in for the networking library's download completion pre-handler: called on the download
 * thread after the file is written and before the result callback reaches the main thread, so
 * slow checks of the file (hashing, patching) stay off the main thread.
 */
public interface DownloadCompletePreHandler<T> {

    void onCompletePreHandle(T t);
}
