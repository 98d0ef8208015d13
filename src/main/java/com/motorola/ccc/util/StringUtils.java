package com.motorola.ccc.util;

/**
 * String helpers for logs.
 */
public class StringUtils {
    private StringUtils() {
    }

    /**
     * Hides all but the first character of a login or other private value, e.g. "a***" for
     * "alice@example.com".
     */
    public static String obfuscate(String value) {
        if (value == null || value.isEmpty()) {
            return String.valueOf(value);
        }
        return value.charAt(0) + "***";
    }
}
