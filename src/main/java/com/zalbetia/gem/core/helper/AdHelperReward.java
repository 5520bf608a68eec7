/*
 * Manages one rewarded video ad per instance, in the same load, isAdReady, show order as
 * AdHelperFullVideo: load posts to GemCoreAd.mHandler and falls back to the public ratio, reload
 * picks a provider and requests the ad, relaying every platform callback to the caller's listener.
 */
package com.zalbetia.gem.core.helper;

import android.app.Activity;

import com.zalbetia.gem.core.GemCoreAd;
import com.zalbetia.gem.core.config.AdProviderLoader;
import com.zalbetia.gem.core.listener.RewardListener;
import com.zalbetia.gem.core.provider.IBaseAdProvider;
import com.zalbetia.gem.core.provider.IRewardAdProvider;
import com.zalbetia.gem.core.utils.DispatchUtil;
import com.zalbetia.gem.core.utils.LogExt;
import com.zalbetia.gem.core.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

public class AdHelperReward extends BaseHelper {

    private IBaseAdProvider adProvider = null;
    private final String alias;
    private final LinkedHashMap<String, Integer> ratioMap;
    private final WeakReference<Activity> mActivity;
    private final RewardListener listener;

    public AdHelperReward(
            Activity mActivity,
            String alias,
            LinkedHashMap<String, Integer> ratioMap,
            RewardListener listener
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
            //未传比例时使用公共比例
            if (ratioMap == null || ratioMap.isEmpty()) {
                reload(GemCoreAd.INSTANCE.getPublicProviderRatio(), adProviderType);
            } else {
                reload(ratioMap, adProviderType);
            }
        });
    }

    private void reload(LinkedHashMap<String, Integer> ratioMap, String adProviderType) {
        String mAdProviderType;

        //按比例计算当前激励视频平台
        if (StringUtil.isNotEmpty(adProviderType)) {
            mAdProviderType = adProviderType;
        } else {
            mAdProviderType = DispatchUtil.getAdProvider(alias, ratioMap);
        }

        if (StringUtil.isNotEmpty(mAdProviderType) && mActivity.get() != null) {

            LogExt.logd("分配到的渠道激励视频广告为：" + mAdProviderType);
            adProvider = AdProviderLoader.loadAdProvider(mAdProviderType);

            if (adProvider == null) {
                listener.onAdFailed(mAdProviderType, "激励视频未初始化");
                return;
            }

            IRewardAdProvider rewardAdProvider = adProvider.getRewardAdProvider();

            if (rewardAdProvider == null) {
                adProvider = null;
                listener.onAdFailed(mAdProviderType, "未获取到此类型广告");
                return;
            }

            // The platform's callbacks go to the caller's listener unchanged.
            rewardAdProvider.requestRewardAd(mActivity.get(), mAdProviderType, alias, listener);
        } else {
            listener.onAdFailedAll("全部请求失败或没有分配任何广告");
        }
    }

    /**
     * @return 是否准备好了，没准备好, show()无效
     */
    public boolean isAdReady() {
        if (mActivity.get() != null && adProvider != null) {
            return adProvider.getRewardAdProvider().isAdReady();
        } else {
            LogExt.loge("请先加载激励视频");
            return false;
        }
    }

    public void show() {
        GemCoreAd.mHandler.post(() -> {
            if (mActivity.get() != null && adProvider != null) {
                adProvider.getRewardAdProvider().showRewardAd(mActivity.get());
            } else {
                LogExt.loge(getClass().getSimpleName() + "：未初始化");
            }
        });
    }
}
