package com.telnovel.util.log;

import android.util.Log;

/**
 * The app's log: one default tag, android.util.Log underneath; isLog switches all output off.
 */
public class LogUtils {

	private static final String DEFAULT_TAG = "PalmPlay";

	public static boolean isLog = true;

	public static void v(String msg) {
		v(DEFAULT_TAG, msg);
	}

	public static void v(String tag, String msg) {
		if (isLog) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void v(String tag, Throwable tr) {
		if (isLog) {
			Log.v(tag, "", tr);
		}
	}

	public static void d(String msg) {
		d(DEFAULT_TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (isLog) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		i(DEFAULT_TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (isLog) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void i(Throwable tr) {
		if (isLog) {
			Log.i(DEFAULT_TAG, String.valueOf(tr), tr);
		}
	}

	public static void w(String tag, String msg) {
		if (isLog) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		e(DEFAULT_TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (isLog) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, Throwable tr) {
		if (isLog) {
			Log.e(tag, String.valueOf(tr), tr);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (isLog) {
			Log.e(tag, String.valueOf(msg), tr);
		}
	}

	public static void e(Throwable tr) {
		if (isLog) {
			Log.e(DEFAULT_TAG, String.valueOf(tr), tr);
		}
	}
}
