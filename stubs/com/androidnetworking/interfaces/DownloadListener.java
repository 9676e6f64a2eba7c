package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/**
 * Stand-in for the networking library's download result callback: called on the main thread once
 * the file is written, or with the error that stopped it.
 */
public interface DownloadListener {

    void onDownloadComplete();

    void onError(ANError anError);
}
