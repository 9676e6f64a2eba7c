package com.androidnetworking.d;

import com.androidnetworking.interfaces.DownloadListener;

/**
 * Stand-in for the networking library's renamed download result callback (the code implements it
 * under this name); the same callbacks as DownloadListener.
 */
public interface d_2 extends DownloadListener {
}
