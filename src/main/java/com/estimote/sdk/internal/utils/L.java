/*
 * Sends each debug message to the Android log under one fixed tag.
 */
package com.estimote.sdk.internal.utils;

import android.util.Log;

public final class L {

    private static final String TAG = "EstimoteSDK";

    private L() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
