package com.zalbetia.gem.core.listener;

/**
 * Callbacks of an interstitial ad; each names the provider type it comes from.
 */
public interface InterListener {
    void onAdLoaded(String adProvider);

    void onAdClicked(String adProvider);

    void onAdExpose(String adProvider);

    void onAdClose(String adProvider);

    void onAdStartRequest(String adProvider);

    void onAdFailedAll(String failedMsg);

    void onAdFailed(String adProvider, String failedMsg);
}
