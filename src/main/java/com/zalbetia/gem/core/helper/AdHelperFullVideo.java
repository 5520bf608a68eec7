/*
 * Manages one full-screen video ad per instance. load posts to GemCoreAd.mHandler and resolves the
 * ratio map, falling back to the public ratio. reload then picks a provider and requests the ad,
 * relaying every platform callback to the caller's listener. The chosen provider is kept in
 * adProvider, which isAdReady and show rely on, so load must come before show. The Activity is
 * held weakly, and each step checks that it is still alive before using it.
 */
package com.zalbetia.gem.core.helper;

import android.app.Activity;

import com.zalbetia.gem.core.GemCoreAd;
import com.zalbetia.gem.core.config.AdProviderLoader;
import com.zalbetia.gem.core.listener.FullVideoListener;
import com.zalbetia.gem.core.provider.IBaseAdProvider;
import com.zalbetia.gem.core.provider.IFullVideoAdProvider;
import com.zalbetia.gem.core.utils.DispatchUtil;
import com.zalbetia.gem.core.utils.LogExt;
import com.zalbetia.gem.core.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

public class AdHelperFullVideo extends BaseHelper {

    /**
     * Null until reload loads a provider with full video for the chosen type; read by isAdReady
     * and show.
     */
    private IBaseAdProvider adProvider = null;
    private final String alias;
    private final LinkedHashMap<String, Integer> ratioMap;
    /**
     * Weak, so this helper does not keep the Activity alive. Once the Activity is collected,
     * reload reports onAdFailedAll and show only logs.
     */
    private final WeakReference<Activity> mActivity;
    private final FullVideoListener listener;

    public AdHelperFullVideo(
            Activity mActivity,
            String alias,
            LinkedHashMap<String, Integer> ratioMap,
            FullVideoListener listener
    ) {
        this.alias = alias;
        this.ratioMap = ratioMap;
        this.listener = listener;
        this.mActivity = new WeakReference<>(mActivity);
    }

    /**
     * A non-empty adProviderType forces that platform; pass null or an empty string to choose by
     * ratio.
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

            // Runs on the handler's thread, after load has already returned.
            reload(currentRatioMap, adProviderType);
        });
    }


    private void reload(
            LinkedHashMap<String, Integer> ratioMap,
            String adProviderType
    ) {
        String mAdProviderType;

        //按比例计算当前全屏视频平台
        if (StringUtil.isNotEmpty(adProviderType)) {
            mAdProviderType = adProviderType;
        } else {
            mAdProviderType = DispatchUtil.getAdProvider(alias, ratioMap);
        }

        // A missing provider name and a collected Activity have the same outcome: the else branch
        // sends onAdFailedAll with the fixed message and loads nothing.
        if (StringUtil.isNotEmpty(mAdProviderType) && mActivity.get() != null) {

            LogExt.logd("分配到的渠道全屏视频广告为：" + mAdProviderType);
            adProvider = AdProviderLoader.loadAdProvider(mAdProviderType);

            // These two failures report onAdFailed with the chosen type, rather than
            // onAdFailedAll.
            if (adProvider == null) {
                listener.onAdFailed(mAdProviderType, "全屏视频未初始化");
                return;
            }

            IFullVideoAdProvider fullVideoAdProvider = adProvider.getFullVideoAdProvider();

            if (fullVideoAdProvider == null) {
                adProvider = null;
                listener.onAdFailed(mAdProviderType, "未获取到此类型广告");
                return;
            }

            fullVideoAdProvider.requestFullVideoAd(
                    mActivity.get(),
                    mAdProviderType,
                    alias,
                    new FullVideoListener() {
                        @Override
                        public void onAdLoaded(String adProvider) {
                            listener.onAdLoaded(adProvider);
                        }

                        @Override
                        public void onAdClicked(String adProvider) {
                            listener.onAdClicked(adProvider);
                        }

                        @Override
                        public void onAdShow(String adProvider) {
                            listener.onAdShow(adProvider);
                        }

                        @Override
                        public void onAdVideoCached(String adProvider) {
                            listener.onAdVideoCached(adProvider);
                        }

                        @Override
                        public void onAdVideoComplete(String adProvider) {
                            listener.onAdVideoComplete(adProvider);
                        }

                        @Override
                        public void onAdClose(String adProvider) {
                            listener.onAdClose(adProvider);
                        }

                        @Override
                        public void onAdStartRequest(String adProvider) {
                            listener.onAdStartRequest(adProvider);
                        }

                        // Unlike the banner helpers, this passes the platform's own argument
                        // through unchanged.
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

    /**
     * @return 是否准备好了，没准备好, show()无效
     */
    public boolean isAdReady() {

        // Returns false with a log until a provider is loaded and the Activity is alive. Otherwise
        // the answer comes from the platform's full video provider.
        if (mActivity.get() != null && adProvider != null) {
            return adProvider.getFullVideoAdProvider().isAdReady();
        } else {
            LogExt.loge("请先加载激励视频");
            return false;
        }
    }

    public void show() {

        // Posted to the same handler as load, so a show called right after load runs only after
        // the queued reload has executed.
        GemCoreAd.mHandler.post(() -> {

            if (mActivity.get() != null && adProvider != null) {
                adProvider.getFullVideoAdProvider().showFullVideoAd(mActivity.get());
            } else {
                LogExt.loge(getClass().getSimpleName() + "：未初始化");
            }
        });
    }
}
