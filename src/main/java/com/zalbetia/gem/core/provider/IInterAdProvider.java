/*
 * Requests an interstitial ad, reports whether it is ready, shows it and destroys it; events go to
 * InterListener.
 */
package com.zalbetia.gem.core.provider;

import android.app.Activity;

import com.zalbetia.gem.core.listener.InterListener;

public interface IInterAdProvider {
    void requestInterAd(Activity activity, String adProviderType, String alias, InterListener listener);

    boolean isAdReady();

    void showInterAd(Activity activity);

    void destroyInterAd();
}
