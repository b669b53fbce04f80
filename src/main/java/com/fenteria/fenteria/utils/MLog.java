/*
 * Writes error-level lines to Android's Log, under the fixed tag "fenteria" unless the caller
 * passes its own tag.
 */
package com.fenteria.fenteria.utils;

import android.util.Log;

public class MLog {

    private static final String TAG = "fenteria";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
