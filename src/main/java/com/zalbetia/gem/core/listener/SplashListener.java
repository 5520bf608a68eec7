package com.zalbetia.gem.core.listener;

/**
 * Callbacks of a splash ad; each names the provider type it comes from.
 */
public interface SplashListener {
    void onAdLoad(String adProvider);

    void onAdClicked(String adProvider);

    void onAdExposure(String adProvider);

    void onAdDismissed(String adProvider);

    void onAdStartRequest(String adProvider);

    void onAdFailedAll(String failedMsg);

    void onAdFailed(String adProvider, String failedMsg);
}
