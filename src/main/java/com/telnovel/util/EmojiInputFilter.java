/*
 * Blocks any typed or pasted text containing a character from the emoji and symbol ranges listed
 * below.
 */
package com.telnovel.util;

import android.text.InputFilter;
import android.text.Spanned;

import com.telnovel.util.log.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiInputFilter implements InputFilter {
	/**
	 * Covers U+1F000 to U+1F7FF as surrogate pairs, U+2600 to U+27FF, and U+231A.
	 */
	Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]|[\u231A]",
		        Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        Matcher em = emoji.matcher(source);
        for (int i = 0; i < source.length(); i++){
            int cp = 0;    
            cp = cp + source.charAt(i);
            LogUtils.v("CustomViewAbove","char is: " + cp);
        }
        // Returning "" drops the whole insertion; null keeps it unchanged.
        if(em.find()){ 
            return ""; 
        } 
        return null;
    }
}
