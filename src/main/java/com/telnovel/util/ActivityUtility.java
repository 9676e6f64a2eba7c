package com.telnovel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.telnovel.util.log.LogUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starting screens with extras, and handing a link to the phone's browser.
 */
public class ActivityUtility {

	/** Extras for a screen, collected with chained put calls. */
	public static class Params {

		private final Map<String, Object> values = new LinkedHashMap<String, Object>();

		public static Params build() {
			return new Params();
		}

		public Params put(String key, String value) {
			values.put(key, value);
			return this;
		}

		public Params put(String key, boolean value) {
			values.put(key, value);
			return this;
		}

		public Params put(String key, int value) {
			values.put(key, value);
			return this;
		}
	}

	/** Copies the params into the bundle. */
	public static void put(Bundle bundle, Params params) {
		if (bundle == null || params == null) {
			return;
		}
		for (Map.Entry<String, Object> entry : params.values.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Boolean) {
				bundle.putBoolean(entry.getKey(), (Boolean) value);
			} else if (value instanceof Integer) {
				bundle.putInt(entry.getKey(), (Integer) value);
			} else {
				bundle.putString(entry.getKey(), (String) value);
			}
		}
	}

	/** Starts the screen cls with the params as the intent's extras. */
	public static void switchTo(Activity activity, Class<?> cls, Params params) {
		Intent intent = new Intent(activity, cls);
		if (params != null) {
			Bundle extras = new Bundle();
			put(extras, params);
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
	}

	/** Opens the url in the phone's browser; from a service or receiver it starts a new task. */
	public static void goTobrowserApp(Context context, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}
}
