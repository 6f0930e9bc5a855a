/*
 * Logs errors under one fixed tag; String.valueOf turns a null message into "null" instead of
 * failing.
 */
package com.telvenor.ic.base.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "Telvenor";

    public static String getTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
