/*
 * Rejects any inserted text that contains whitespace by dropping the whole chunk, so pasting "a b"
 * inserts nothing. Returning null accepts the text unchanged.
 */
package com.telnovel.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpaceInputFilter implements InputFilter {
	Pattern pattern=Pattern.compile("\\s", Pattern.CASE_INSENSITIVE|Pattern.UNICODE_CASE);
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		Matcher matcher=pattern.matcher(source);
   
		if(matcher.find()){
			return "";
		}
		return null;
	}
}
