package com.zalbetia.gem.core.listener;

/**
 * Callbacks of a rewarded video ad; each names the provider type it comes from.
 */
public interface RewardListener {
    void onAdLoaded(String adProvider);

    void onAdClicked(String adProvider);

    void onAdShow(String adProvider);

    void onAdExpose(String adProvider);

    void onAdVideoCached(String adProvider);

    void onAdRewardVerify(String adProvider);

    void onAdVideoComplete(String adProvider);

    void onAdClose(String adProvider);

    void onAdStartRequest(String adProvider);

    void onAdFailedAll(String failedMsg);

    void onAdFailed(String adProvider, String failedMsg);
}
