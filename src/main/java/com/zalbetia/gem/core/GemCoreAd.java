/*
 * Entry point of the ad framework. init reads the app's offline config once at start-up: the
 * public provider ratio ("public_ratio", provider type:weight pairs separated by commas) that the
 * helpers use when they are given no ratio map, and the provider class named for each provider
 * type ("provider.<type>"). The helpers post their view work to mHandler, on the main looper.
 */
package com.zalbetia.gem.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalbetia.gem.core.utils.LogExt;
import com.zalbetia.gem.core.utils.PlacementIdUtil;

import java.util.LinkedHashMap;

public final class GemCoreAd {

    public static final Handler mHandler = new Handler(Looper.getMainLooper());
    public static final GemCoreAd INSTANCE = new GemCoreAd();

    private final LinkedHashMap<String, Integer> publicProviderRatio = new LinkedHashMap<>();
    private Context appContext;

    private GemCoreAd() {
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
        publicProviderRatio.clear();
        for (String item : PlacementIdUtil.getPlacements(appContext, "public_ratio").split(",")) {
            String[] pair = item.split(":");
            try {
                publicProviderRatio.put(pair[0].trim(), Integer.parseInt(pair[1].trim()));
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                LogExt.loge("公共比例配置有误：" + item);
            }
        }
    }

    public LinkedHashMap<String, Integer> getPublicProviderRatio() {
        return publicProviderRatio;
    }

    /**
     * The class name configured for the provider type, or "" before init or when none is set.
     */
    public String getProviderClassName(String adProviderType) {
        return appContext == null ? "" : PlacementIdUtil.getPlacements(appContext, "provider." + adProviderType);
    }
}
