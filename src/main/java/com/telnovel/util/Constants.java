/*
 * Holds a key string and a reassignable static PLAY_SID that starts empty.
 */
package com.telnovel.util;

public class Constants {
	public static String PLAY_SID_KEY="PLAY_SID_KEY";
	public static String PLAY_SID="";
}
