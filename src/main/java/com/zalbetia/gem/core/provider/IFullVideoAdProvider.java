/*
 * Requests a full-screen video ad, reports whether it is ready, and shows it; events go to
 * FullVideoListener.
 */
package com.zalbetia.gem.core.provider;

import android.app.Activity;

import com.zalbetia.gem.core.listener.FullVideoListener;

public interface IFullVideoAdProvider {
    void requestFullVideoAd(Activity activity, String adProviderType, String alias, FullVideoListener listener);

    boolean isAdReady();

    void showFullVideoAd(Activity activity);
}
