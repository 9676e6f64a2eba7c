/*
 * Restricts text input to ASCII letters and digits by rejecting any inserted chunk that contains
 * other characters.
 */
package com.telnovel.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordInputFilter implements InputFilter{
    Pattern emoji = Pattern.compile("[a-zA-Z0-9]*");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        Matcher emojiMatcher = emoji.matcher(source.subSequence(start, end));

        // A pattern using * also matches empty input, so deletions pass. Returning null keeps
        // "ab1" as typed, while "ab!" returns "" and drops the whole chunk.
        if (emojiMatcher.matches()){
            return null;
        }
        return "";
    }
}
