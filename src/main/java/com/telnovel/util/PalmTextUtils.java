package com.telnovel.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Text helpers for user input and share links.
 */
public class PalmTextUtils {

	/**
	 * Removes the blanks (spaces, tabs, line breaks, full-width spaces) at the start and the end of
	 * what the user typed; null gives "".
	 */
	public static String replaceFirstAndLastTrim(String text) {
		if (text == null) {
			return "";
		}
		return text.replaceAll("^[\\s\\u3000]+|[\\s\\u3000]+$", "");
	}

	/**
	 * Makes a link safe to put as the value of another URL's query parameter (UTF-8 URL encoding).
	 */
	public static String stringToDecode(String text) {
		if (text == null) {
			return "";
		}
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}
