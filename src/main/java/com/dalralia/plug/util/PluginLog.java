package com.dalralia.plug.util;

import android.util.Log;

/**
 * Log output of the plugin framework. Messages without a tag go under "plugin2".
 */
public final class PluginLog {
    private static final String TAG = "plugin2";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void print(String msg) {
        Log.i(TAG, msg);
    }

    public static void print(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void printError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
