/*
 * Shows a splash ad in the given container in one call, with no separate request step.
 */
package com.zalbetia.gem.core.provider;

import android.app.Activity;
import android.view.ViewGroup;

import com.zalbetia.gem.core.listener.SplashListener;

public interface ISplashAdProvider {
    void showSplashAd(Activity activity, String adProviderType, String alias, ViewGroup container, SplashListener listener);
}
