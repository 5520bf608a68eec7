/*
 * Shows a banner ad in the given container, reporting to a BannerListener, and destroys it again.
 */
package com.zalbetia.gem.core.provider;

import android.app.Activity;
import android.view.ViewGroup;

import com.zalbetia.gem.core.listener.BannerListener;

public interface IBannerAdProvider {
    void showBannerAd(Activity activity, String adProviderType, String alias, ViewGroup container, BannerListener listener);

    void destroyBannerAd();
}
