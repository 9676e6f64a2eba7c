package com.telnovel.palmplay.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings store: the application's default SharedPreferences. PalmplayApplication
 * hands it the application context with init() before anything reads it.
 */
public class SPManager {

	private static final String KEY_APP_LOCAL_LANGUAGE = "app_local_language";
	private static final String KEY_ROUTE_CHANGE_CURRENT_TIME = "route_change_current_time_millis";
	private static final String KEY_ROUTE_CHANGE_TOAST_ON_MAIN = "route_change_toast_on_main";

	private static Context sContext;
	private static SPManager instance;

	private final SharedPreferences sp;

	private SPManager(Context context) {
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void init(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		instance = null;
	}

	public static SPManager getInstance() {
		if (instance == null) {
			synchronized (SPManager.class) {
				if (instance == null) {
					instance = new SPManager(sContext);
				}
			}
		}
		return instance;
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void remove(String key) {
		sp.edit().remove(key).commit();
	}

	public boolean containsAppLocalLanguageKey() {
		return sp.contains(KEY_APP_LOCAL_LANGUAGE);
	}

	public String getAppLocalLanguage() {
		return sp.getString(KEY_APP_LOCAL_LANGUAGE, "");
	}

	public void setAppLocalLanguage(String language) {
		putString(KEY_APP_LOCAL_LANGUAGE, language);
	}

	public long getRouteChangeCurrentTimeMillis(long defValue) {
		return sp.getLong(KEY_ROUTE_CHANGE_CURRENT_TIME, defValue);
	}

	public void setRouteChangeCurrentTimeMillis(long millis) {
		putLong(KEY_ROUTE_CHANGE_CURRENT_TIME, millis);
	}

	public boolean isRouteChangeToastOnMain() {
		return sp.getBoolean(KEY_ROUTE_CHANGE_TOAST_ON_MAIN, false);
	}

	public void setRouteChangeToastOnMain(boolean show) {
		putBoolean(KEY_ROUTE_CHANGE_TOAST_ON_MAIN, show);
	}
}
