package com.zalbetia.gem.core.provider;

/**
 * One ad network. Each getter gives its provider for that ad format, or null when the network
 * has none.
 */
public interface IBaseAdProvider {
    IBannerAdProvider getBannerAdProvider();

    INativeBannerAdProvider getNativeBannerAdProvider();

    IInterAdProvider getInterAdProvider();

    IFullVideoAdProvider getFullVideoAdProvider();

    IRewardAdProvider getRewardAdProvider();

    ISplashAdProvider getSplashAdProvider();
}
