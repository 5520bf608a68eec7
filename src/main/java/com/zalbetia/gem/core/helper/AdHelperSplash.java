/*
 * Shows splash ads through one shared instance, with the selection flow of AdHelperBanner: show
 * posts to GemCoreAd.mHandler, uses the public provider ratio when no ratio map is given, then the
 * caller's adProviderType or one picked by DispatchUtil, and relays the provider's callbacks.
 */
package com.zalbetia.gem.core.helper;

import android.app.Activity;
import android.view.ViewGroup;

import com.zalbetia.gem.core.GemCoreAd;
import com.zalbetia.gem.core.config.AdProviderLoader;
import com.zalbetia.gem.core.listener.SplashListener;
import com.zalbetia.gem.core.provider.IBaseAdProvider;
import com.zalbetia.gem.core.provider.ISplashAdProvider;
import com.zalbetia.gem.core.utils.DispatchUtil;
import com.zalbetia.gem.core.utils.LogExt;
import com.zalbetia.gem.core.utils.StringUtil;

import java.util.LinkedHashMap;

/**
 * Keeps no state between requests, so one shared instance can serve every splash request; the only
 * inherited member it uses is cancelTimer.
 */
public final class AdHelperSplash extends BaseHelper {

    /**
     * The one instance; the private constructor means no other can be made.
     */
    public final static AdHelperSplash INSTANCE = new AdHelperSplash();

    private AdHelperSplash() {
    }

    /**
     * @param alias          开屏广告类型的别名
     * @param adProviderType 开屏广告类型，传null或者""，就按照配置的比例分配广告平台
     * @param container      展示开屏广告的容器
     */
    public void show(
            Activity mActivity,
            String alias,
            LinkedHashMap<String, Integer> ratioMap,
            String adProviderType,
            ViewGroup container,
            SplashListener splashListener
    ) {
        // realShow runs later on the main looper, so show returns before any provider work starts,
        // and ratioMap is read only when the post runs.
        GemCoreAd.mHandler.post(() -> {
            //未传比例时使用公共比例
            if (ratioMap == null || ratioMap.isEmpty()) {
                // A null or empty map falls back to the ratio GemCoreAd.init parsed, e.g.
                // public_ratio "a:3,b:1" gives {a=3, b=1} and so picks a about three times in
                // four.
                realShow(mActivity, alias, GemCoreAd.INSTANCE.getPublicProviderRatio(), adProviderType, container, splashListener);
            } else {
                realShow(mActivity, alias, ratioMap, adProviderType, container, splashListener);
            }
        });
    }

    private void realShow(
            Activity mActivity,
            String alias,
            LinkedHashMap<String, Integer> ratioMap,
            String adProviderType,
            ViewGroup container,
            SplashListener splashListener
    ) {
        String mAdProviderType;

        //按比例计算当前开屏平台
        if (StringUtil.isNotEmpty(adProviderType)) {
            // A given type skips the draw, so it is used even when ratioMap gives it weight 0 or
            // leaves it out.
            mAdProviderType = adProviderType;
        } else {
            // Null when the map is empty or every weight is 0; that leads to onAdFailedAll below.
            mAdProviderType = DispatchUtil.getAdProvider(alias, ratioMap);
        }

        if (StringUtil.isNotEmpty(mAdProviderType)) {
            LogExt.logd("分配到的渠道开屏广告为：" + mAdProviderType);
            // Providers are cached per type, so repeated splashes of one type reuse one instance;
            // null means no class is configured or it could not be built.
            IBaseAdProvider adProvider = AdProviderLoader.loadAdProvider(mAdProviderType);

            if (adProvider == null) {
                // Only this one type has failed; no other type is tried.
                splashListener.onAdFailed(mAdProviderType, "开屏未初始化");
                return;
            }

            // A network without a splash format returns null here.
            ISplashAdProvider splashAdProvider = adProvider.getSplashAdProvider();

            if (splashAdProvider == null) {
                splashListener.onAdFailed(mAdProviderType, "未获取到此类型广告");
                return;
            }

            // From here on the provider alone reports to splashListener; this helper makes no
            // further callback.
            splashAdProvider.showSplashAd(mActivity, mAdProviderType, alias, container, splashListener);
        } else {
            // Stops a waiting timer, if one runs, before the final failure.
            cancelTimer();
            splashListener.onAdFailedAll("全部请求失败或没有分配任何广告");
        }
    }
}
