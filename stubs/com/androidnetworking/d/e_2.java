package com.androidnetworking.d;

import com.androidnetworking.interfaces.DownloadProgressListener;

/**
 * Stand-in for the networking library's renamed download progress callback (the code implements it
 * under this name); the same callback as DownloadProgressListener.
 */
public interface e_2 extends DownloadProgressListener {
}
