package com.yd.sdk.api;

/**
 * What the game hears of its banner: shown (exposed) and closed.
 */
public interface BannerLister {
    void showBanner();

    void closeBanner();
}
