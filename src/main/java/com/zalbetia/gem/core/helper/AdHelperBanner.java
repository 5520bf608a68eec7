/*
 * Shows banner ads through one shared instance. show posts to GemCoreAd.mHandler and falls back to
 * the public provider ratio when no ratio map is given. realShow then uses either the caller's
 * adProviderType or a provider chosen by DispatchUtil from the ratio map. The loaded provider is
 * kept in a static field so destroy can tear the banner down later. Since show and destroy both
 * post to the same handler, they run in call order.
 */
package com.zalbetia.gem.core.helper;

import android.app.Activity;
import android.view.ViewGroup;

import com.zalbetia.gem.core.GemCoreAd;
import com.zalbetia.gem.core.config.AdProviderLoader;
import com.zalbetia.gem.core.listener.BannerListener;
import com.zalbetia.gem.core.provider.IBannerAdProvider;
import com.zalbetia.gem.core.provider.IBaseAdProvider;
import com.zalbetia.gem.core.utils.DispatchUtil;
import com.zalbetia.gem.core.utils.LogExt;
import com.zalbetia.gem.core.utils.StringUtil;

import java.util.LinkedHashMap;

public final class AdHelperBanner extends BaseHelper {

    /**
     * Static, so only the most recently shown banner's provider is tracked: each banner that
     * realShow shows overwrites it and destroy clears it.
     */
    private static IBaseAdProvider adProvider;
    public final static AdHelperBanner INSTANCE = new AdHelperBanner();

    private AdHelperBanner() {
    }

    /**
     * 展示banner的方法
     *
     * @param alias             banner广告类型的别名
     * @param adProviderType    banner广告类型，传null或者""，就按照配置的比例分配广告平台
     * @param mActivity         Activity
     * @param container         展示banner广告的容器
     * @param bannerListener    广告相关的监听
     */
    public void show(
            Activity mActivity,
            String alias,
            LinkedHashMap<String, Integer> ratioMap,
            String adProviderType,
            ViewGroup container,
            BannerListener bannerListener
    ) {

        // Posting defers the work, so show returns at once. The ratio fallback and provider
        // selection happen later on the handler's thread.
        GemCoreAd.mHandler.post(() -> {

            LinkedHashMap<String, Integer> currentRatioMap;

            //未传比例时使用公共比例
            if (ratioMap == null || ratioMap.isEmpty()) {
                currentRatioMap = GemCoreAd.INSTANCE.getPublicProviderRatio();
            } else {
                currentRatioMap = ratioMap;
            }

            INSTANCE.realShow(
                    mActivity,
                    alias,
                    currentRatioMap,
                    adProviderType,
                    container,
                    bannerListener
            );
        });
    }

    private void realShow(
            Activity mActivity,
            String alias,
            LinkedHashMap<String, Integer> ratioMap,
            String adProviderType,
            ViewGroup container,
            BannerListener bannerListener
    ) {

        String mAdProviderType;

        //按比例计算当前banner平台
        if (StringUtil.isNotEmpty(adProviderType)) {
            mAdProviderType = adProviderType;
        } else {
            mAdProviderType = DispatchUtil.getAdProvider(alias, ratioMap);
        }

        if (StringUtil.isNotEmpty(mAdProviderType)) {
            LogExt.logd("分配到的渠道banner广告为：" + mAdProviderType);
            IBaseAdProvider provider = AdProviderLoader.loadAdProvider(mAdProviderType);

            // Each failure path here calls onAdFailed with the chosen type and returns without
            // touching the container or the shown banner's provider.
            if (provider == null) {
                bannerListener.onAdFailed(mAdProviderType, "banner未初始化");
                return;
            }

            IBannerAdProvider bannerAdProvider = provider.getBannerAdProvider();

            if (bannerAdProvider == null) {
                bannerListener.onAdFailed(mAdProviderType, "未获取到此类型广告");
                return;
            }

            adProvider = provider;
            bannerAdProvider.showBannerAd(
                    mActivity,
                    mAdProviderType,
                    alias,
                    container,
                    new BannerListener() {
                        @Override
                        public void onAdLoaded(String adProvider) {
                            bannerListener.onAdLoaded(adProvider);
                        }

                        @Override
                        public void onAdClicked(String adProvider) {
                            bannerListener.onAdClicked(adProvider);
                        }

                        @Override
                        public void onAdExpose(String adProvider) {
                            bannerListener.onAdExpose(adProvider);
                        }

                        @Override
                        public void onAdClose(String adProvider) {
                            bannerListener.onAdClose(adProvider);
                        }

                        @Override
                        public void onAdStartRequest(String adProvider) {
                            bannerListener.onAdStartRequest(adProvider);
                        }

                        // The platform's argument is dropped. The caller always receives the fixed
                        // all-failed message, the same text as in the no-provider branch below.
                        @Override
                        public void onAdFailedAll(String adProvider) {
                            bannerListener.onAdFailedAll("全部请求失败或没有分配任何广告");
                        }

                        @Override
                        public void onAdFailed(String adProvider, String msg) {
                            bannerListener.onAdFailed(adProvider, msg);
                        }
                    });
        } else {
            // Reached when neither an explicit type nor the ratio map yields a provider name. The
            // inherited timer is cancelled before the final failure callback.
            cancelTimer();
            bannerListener.onAdFailedAll("全部请求失败或没有分配任何广告");
        }
    }

    /**
     * 销毁
     */
    public void destroy() {

        GemCoreAd.mHandler.post(() -> {

            // Tears down only when the stored provider exposes a banner provider; otherwise
            // adProvider is left as it is.
            if (adProvider != null && adProvider.getBannerAdProvider() != null) {
                adProvider.getBannerAdProvider().destroyBannerAd();
                adProvider = null;
            }
        });
    }

}
