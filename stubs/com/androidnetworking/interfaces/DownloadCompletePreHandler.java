package com.androidnetworking.d;

/**
 * Stand-in for the networking library's renamed completion pre-handler: called on the download
 * thread after the file is written and before the result callback reaches the main thread, so
 * slow checks of the file (hashing, patching) stay off the main thread.
 */
public interface f_2<T> {

    void onCompletePreHandle(T t);
}
