/*
 * Gives access to one fixed private SharedPreferences file.
 */
package com.dalralia.plug.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A helper class to manage the preferences.
 */
public final class PrefsUtil {

    public static SharedPreferences.Editor getEditor(Context con) {
        SharedPreferences pref = getPreferences(con);
        // A null Context yields null preferences, so callers must handle a null editor too.
        if (pref == null) {
            return null;
        } else {
            return pref.edit();
        }
    }

    public static SharedPreferences getPreferences(Context con) {
        SharedPreferences sharedPref = null;
        if (con != null) {
            sharedPref = con.getSharedPreferences("com.zhangyue.iReaderPlugSdk", Context.MODE_PRIVATE);
        }
        return sharedPref;
    }
}
