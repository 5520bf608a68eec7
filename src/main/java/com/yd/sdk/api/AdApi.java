/*
 * The SDK's two init calls: applicationInit sets the ad framework up from the app's config when
 * the app starts, and init hands the game's activity to AdHelper once the game runs.
 */
package com.yd.sdk.api;

import android.app.Activity;
import android.content.Context;

import com.zalbetia.gem.core.GemCoreAd;

public final class AdApi {

    private AdApi() {
    }

    public static void applicationInit(Context context) {
        GemCoreAd.INSTANCE.init(context);
    }

    public static void init(Activity activity) {
        AdHelper.getInstance().init(activity);
    }
}
