/*
 * Log helpers of the ad framework: every message goes out under one tag.
 */
package com.zalbetia.gem.core.utils;

import android.util.Log;

public final class LogExt {
    private static final String TAG = "GemCoreAd";

    private LogExt() {
    }

    public static void logd(String msg) {
        Log.d(TAG, msg);
    }

    public static void logi(String msg) {
        Log.i(TAG, msg);
    }

    public static void loge(String msg) {
        Log.e(TAG, msg);
    }
}
