/*
 * Requests a rewarded video ad, reports whether it is ready, and shows it; events go to
 * RewardListener.
 */
package com.zalbetia.gem.core.provider;

import android.app.Activity;

import com.zalbetia.gem.core.listener.RewardListener;

public interface IRewardAdProvider {
    void requestRewardAd(Activity activity, String adProviderType, String alias, RewardListener listener);

    boolean isAdReady();

    void showRewardAd(Activity activity);
}
