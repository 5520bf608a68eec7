package com.yd.sdk.api;

/**
 * The game's listener for full-screen video, as AdHelper.showFullRewardAd takes it; no callback
 * is made on it.
 */
public interface FullScreenLister {
}
