package com.zalbetia.gem.core.utils;

public final class StringUtil {
    private StringUtil() {
    }

    /**
     * True for a string that is neither null nor "".
     */
    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
