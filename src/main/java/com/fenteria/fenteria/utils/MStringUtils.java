/*
 * Null-or-empty check for strings; text of only spaces counts as non-empty.
 */
package com.fenteria.fenteria.utils;

public class MStringUtils {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
