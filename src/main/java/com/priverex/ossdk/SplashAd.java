/*
 * Initialises the ad SDK on the UI thread: it records the given Activity through RGlobal, then
 * passes it to AdApi.init, logging before and after.
 */
package com.priverex.ossdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.priverex.ossdk.utils.LogUtils;
import com.yd.sdk.api.AdApi;

public class SplashAd {
    private static Handler handler = new Handler(Looper.getMainLooper());
    public static void init(Context context) {
        // The Activity cast runs inside this try, so a non-Activity context is caught and logged.
        // Failures inside run() happen later on the UI thread and escape this catch.
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("init start");
                    RGlobal.setGameMainActivity((Activity) context);
                    AdApi.init((Activity) context);
                    LogUtils.d("init end");
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.d("\u521d\u59cb\u5316\u5f02\u5e38" + e.getLocalizedMessage());
        }
    }
}
