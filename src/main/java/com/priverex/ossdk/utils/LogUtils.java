/*
 * Debug logging for the SDK; every message goes out under the tag ossdk.
 */
package com.priverex.ossdk.utils;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = "ossdk";

    private LogUtils() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
