/*
 * Parses strings to long or float, returning the given default for null, empty or unparsable
 * input.
 */
package com.telnovel.util;

import android.text.TextUtils;

public class Transverter {
	public static long stringToLong(String str , long defaultValue){
		if(!TextUtils.isEmpty(str)){
			try {
				return Long.parseLong(str);
			} catch (Exception e) {}
		}
		return defaultValue;
	}
	
	public static float stringToFloat(String str, float defaultInt) {
		if (!TextUtils.isEmpty(str)) {
			try {
				return Float.parseFloat(str);
			} catch (Exception e) {
			}
		}
		return defaultInt;
	}
}
