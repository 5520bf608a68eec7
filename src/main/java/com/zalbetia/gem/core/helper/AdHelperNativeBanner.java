/*
 * Shows native banner ads through a shared singleton, with the same selection flow as the plain
 * banner helper. It uses the caller's ratio map or, if none, the public ratio, then either an
 * explicit adProviderType or one picked by DispatchUtil. It then makes the provider's native
 * banner call and relays the callbacks to the caller. Unlike that helper, show and destroy run
 * directly on the calling thread instead of posting to GemCoreAd.mHandler. The loaded provider is
 * stored statically for destroy.
 */
package com.zalbetia.gem.core.helper;

import android.app.Activity;
import android.view.ViewGroup;

import com.zalbetia.gem.core.GemCoreAd;
import com.zalbetia.gem.core.config.AdProviderLoader;
import com.zalbetia.gem.core.listener.BannerListener;
import com.zalbetia.gem.core.provider.IBaseAdProvider;
import com.zalbetia.gem.core.provider.INativeBannerAdProvider;
import com.zalbetia.gem.core.utils.DispatchUtil;
import com.zalbetia.gem.core.utils.LogExt;
import com.zalbetia.gem.core.utils.StringUtil;

import java.util.LinkedHashMap;

public final class AdHelperNativeBanner extends BaseHelper {

    /**
     * Shared across all calls. Every native banner that realShow shows replaces it, so destroy
     * reaches only the most recent native banner provider.
     */
    private static IBaseAdProvider adProvider = null;
    public final static AdHelperNativeBanner INSTANCE = new AdHelperNativeBanner();

    private AdHelperNativeBanner() {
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
    }

    /**
     * Runs synchronously inside show. Here listener is the caller's BannerListener, which the
     * wrapper below forwards to.
     */
    private void realShow(
            Activity mActivity,
            String alias,
            LinkedHashMap<String, Integer> ratioMap,
            String adProviderType,
            ViewGroup container,
            BannerListener listener
    ) {

        String mAdProviderType;

        //按比例计算当前banner平台
        if (StringUtil.isNotEmpty(adProviderType)) {
            mAdProviderType = adProviderType;
        } else {
            mAdProviderType = DispatchUtil.getAdProvider(alias, ratioMap);
        }

        if (StringUtil.isNotEmpty(mAdProviderType)) {
            LogExt.logd("分配到的渠道原生 banner广告为：" + mAdProviderType);
            IBaseAdProvider provider = AdProviderLoader.loadAdProvider(mAdProviderType);

            // Failures after a name was chosen go to onAdFailed with that name, so the caller sees
            // which platform could not be used.
            if (provider == null) {
                listener.onAdFailed(mAdProviderType, "未初始化");
                return;
            }

            INativeBannerAdProvider nativeBannerAdProvider = provider.getNativeBannerAdProvider();

            if (nativeBannerAdProvider == null) {
                listener.onAdFailed(mAdProviderType, "未获取到此类型广告");
                return;
            }

            adProvider = provider;
            nativeBannerAdProvider.showNativeBannerAd(
                    mActivity,
                    mAdProviderType,
                    alias,
                    container,
                    new BannerListener() {

                        @Override
                        public void onAdLoaded(String adProvider) {
                            listener.onAdLoaded(adProvider);
                        }

                        @Override
                        public void onAdClicked(String adProvider) {
                            listener.onAdClicked(adProvider);
                        }

                        @Override
                        public void onAdExpose(String adProvider) {
                            listener.onAdExpose(adProvider);
                        }

                        @Override
                        public void onAdClose(String adProvider) {
                            listener.onAdClose(adProvider);
                        }

                        @Override
                        public void onAdStartRequest(String adProvider) {
                            listener.onAdStartRequest(adProvider);
                        }

                        // Replaces the platform's argument with the fixed all-failed text.
                        @Override
                        public void onAdFailedAll(String adProvider) {
                            listener.onAdFailedAll("全部请求失败或没有分配任何广告");
                        }

                        @Override
                        public void onAdFailed(String adProvider, String msg) {
                            listener.onAdFailed(adProvider, msg);
                        }
                    }
            );
        } else {
            // No provider name could be chosen, so the inherited timer is stopped before the final
            // onAdFailedAll.
            cancelTimer();
            listener.onAdFailedAll("全部请求失败或没有分配任何广告");
        }
    }

    public void destroy() {
        // adProvider is cleared only when a native banner provider existed to destroy.
        if (adProvider != null && adProvider.getNativeBannerAdProvider() != null) {
            adProvider.getNativeBannerAdProvider().destroyNativeBannerAd();
            adProvider = null;
        }
    }
}
