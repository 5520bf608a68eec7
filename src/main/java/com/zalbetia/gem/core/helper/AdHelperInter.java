/*
 * Manages one interstitial ad per instance through a load, isAdReady, show, destroy sequence. load
 * posts to GemCoreAd.mHandler and resolves the ratio map, and reload picks a provider and requests
 * the ad. show and destroy act on the stored adProvider. Requests, show and destroy all go through
 * the handler, so they run in call order. If a provider cannot be loaded or has no interstitial
 * support, this is only logged, and the listener gets no callback.
 */
package com.zalbetia.gem.core.helper;

import android.app.Activity;

import com.zalbetia.gem.core.GemCoreAd;
import com.zalbetia.gem.core.config.AdProviderLoader;
import com.zalbetia.gem.core.listener.InterListener;
import com.zalbetia.gem.core.provider.IBaseAdProvider;
import com.zalbetia.gem.core.provider.IInterAdProvider;
import com.zalbetia.gem.core.utils.DispatchUtil;
import com.zalbetia.gem.core.utils.LogExt;
import com.zalbetia.gem.core.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

public class AdHelperInter extends BaseHelper {

    private final String alias;
    private final LinkedHashMap<String, Integer> ratioMap;
    /**
     * Held weakly; a collected Activity makes reload report onAdFailedAll and isAdReady return
     * false.
     */
    private final WeakReference<Activity> mActivity;
    private final InterListener listener;
    private IBaseAdProvider adProvider = null;

    public AdHelperInter(
            Activity mActivity,
            String alias,
            LinkedHashMap<String, Integer> ratioMap,
            InterListener listener
    ) {
        this.alias = alias;
        this.ratioMap = ratioMap;
        this.listener = listener;
        this.mActivity = new WeakReference<>(mActivity);
    }

    /**
     * Pass a non-empty adProviderType to force that platform; null or empty lets the ratio map
     * pick one.
     */
    public void load(String adProviderType) {

        GemCoreAd.mHandler.post(() -> {

            LinkedHashMap<String, Integer> currentRatioMap;

            //未传比例时使用公共比例
            if (ratioMap == null || ratioMap.isEmpty()) {
                currentRatioMap = GemCoreAd.INSTANCE.getPublicProviderRatio();
            } else {
                currentRatioMap = this.ratioMap;
            }

            reload(currentRatioMap, adProviderType);
        });
    }

    private void reload(
            LinkedHashMap<String, Integer> ratioMap,
            String adProviderType) {

        String mAdProviderType;

        //按比例计算当前插屏平台
        if (StringUtil.isNotEmpty(adProviderType)) {
            mAdProviderType = adProviderType;
        } else {
            mAdProviderType = DispatchUtil.getAdProvider(alias, ratioMap);
        }

        // Both a provider name and a live Activity are required. The Activity is fetched again
        // from the weak reference for the request itself.
        if (StringUtil.isNotEmpty(mAdProviderType) && mActivity.get() != null) {

            LogExt.logd("分配到的渠道插屏广告为：" + mAdProviderType);
            adProvider = AdProviderLoader.loadAdProvider(mAdProviderType);

            // These two early returns leave listener uncalled; only the log records why no ad was
            // requested.
            if (adProvider == null) {
                LogExt.loge(mAdProviderType + "：未初始化");
                return;
            }

            IInterAdProvider interAdProvider = adProvider.getInterAdProvider();

            if (interAdProvider == null) {
                adProvider = null;
                LogExt.loge(mAdProviderType + "：为获取到此类型广告");
                return;
            }

            interAdProvider.requestInterAd(
                    mActivity.get(),
                    mAdProviderType,
                    alias,
                    new InterListener() {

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

                        @Override
                        public void onAdFailedAll(String adProvider) {
                            listener.onAdFailedAll(adProvider);
                        }

                        @Override
                        public void onAdFailed(String adProvider, String msg) {
                            listener.onAdFailed(adProvider, msg);
                        }
                    }
            );
        } else {
            listener.onAdFailedAll("全部请求失败或没有分配任何广告");
        }
    }

    public boolean isAdReady() {

        // Once a provider has been loaded, the answer is delegated to the platform's interstitial
        // provider.
        if (mActivity.get() != null && adProvider != null) {
            return adProvider.getInterAdProvider().isAdReady();
        } else {
            LogExt.loge(getClass().getSimpleName() + "：未初始化");
            return false;
        }
    }

    public void show() {
        GemCoreAd.mHandler.post(() -> {
            if (mActivity.get() != null && adProvider != null) {
                adProvider.getInterAdProvider().showInterAd(mActivity.get());
            } else {
                LogExt.loge(getClass().getSimpleName() + "：未初始化");
            }
        });
    }

    /**
     * Queued after any pending load or show. It clears adProvider, so later show and isAdReady
     * calls only log until the next load.
     */
    public void destroy() {
        GemCoreAd.mHandler.post(() -> {
            if (adProvider != null) {
                adProvider.getInterAdProvider().destroyInterAd();
                adProvider = null;
            }
        });
    }
}
