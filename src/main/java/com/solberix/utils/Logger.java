/*
 * Writes error lines to Logcat under one tag; a null message logs as "null".
 */
package com.solberix.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "CometChat";

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
