package com.zalbetia.gem.core.listener;

/**
 * Callbacks of a full-screen video ad; each names the provider type it comes from.
 */
public interface FullVideoListener {
    void onAdLoaded(String adProvider);

    void onAdClicked(String adProvider);

    void onAdShow(String adProvider);

    void onAdVideoCached(String adProvider);

    void onAdVideoComplete(String adProvider);

    void onAdClose(String adProvider);

    void onAdStartRequest(String adProvider);

    void onAdFailedAll(String failedMsg);

    void onAdFailed(String adProvider, String failedMsg);
}
