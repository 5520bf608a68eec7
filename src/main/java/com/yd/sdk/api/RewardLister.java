package com.yd.sdk.api;

/**
 * What the game hears of its rewarded video.
 */
public interface RewardLister {
    void onRewardShow();

    void onRewardClick();

    void onRewardComplete();

    void OnRewardClose();

    void OnRewardFail();
}
