package com.cyvenor.insta360player.ui;

import android.text.TextUtils;

import java.util.regex.Pattern;

public final class RegexUtils {

    /**
     * True when the whole input matches; an empty or null input never does.
     */
    public static boolean matchesPattern(String pattern, String input) {
        return !TextUtils.isEmpty(input) && Pattern.compile(pattern).matcher(input).matches();
    }
}
