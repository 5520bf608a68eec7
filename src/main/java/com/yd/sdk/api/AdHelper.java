/*
 * Wraps the ad library's banner, interstitial, rewarded-video and full-screen-video helpers behind
 * one eagerly created singleton and logs every library callback. Each full-screen format follows
 * the same order: a create method builds the library helper with a fixed placement key and starts
 * a preload, a show method plays the ad if one is ready and otherwise only starts another load,
 * and the close callback reloads so the next show can succeed. Banner and reward events are passed
 * on to caller-supplied listener interfaces.
 */
package com.yd.sdk.api;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.zalbetia.gem.core.helper.AdHelperBanner;
import com.zalbetia.gem.core.helper.AdHelperFullVideo;
import com.zalbetia.gem.core.helper.AdHelperInter;
import com.zalbetia.gem.core.helper.AdHelperReward;
import com.zalbetia.gem.core.listener.BannerListener;
import com.zalbetia.gem.core.listener.FullVideoListener;
import com.zalbetia.gem.core.listener.InterListener;
import com.zalbetia.gem.core.listener.RewardListener;
import com.zalbetia.gem.core.utils.LogExt;

import java.lang.ref.WeakReference;

public class AdHelper {

    /**
     * Built when the class loads, so getInstance never returns null and every caller shares the
     * same helpers and listener.
     */
    private static AdHelper adHelper = new AdHelper();
    private WeakReference<Activity> mActivity;
    private AdHelperInter adHelperInter;
    private AdHelperReward adHelperReward;
    private AdHelperFullVideo adHelperFullVideo;
    /**
     * Holds the listener from the latest showRewardAd call; the reward callbacks read it, and it
     * stays set across later ads until another call replaces it.
     */
    private RewardLister rewardLister;

    private AdHelper() {
    }

    public static AdHelper getInstance() {
        return adHelper;
    }

    public void init(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    /**
     * Every call adds a new container to the activity, so calling it repeatedly stacks containers
     * rather than reusing one.
     */
    public void showBanner(Activity activity, BannerLister bannerLister) {
        FrameLayout adContainer = new FrameLayout(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the wrap-content container at the bottom edge, centred horizontally.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        adContainer.removeAllViews();
        // addContentView layers the container over the activity's existing content view instead of
        // replacing it.
        activity.addContentView(adContainer, layoutParams);

        // The banner goes into the container just added; the caller's listener hears only exposure
        // and close, while load, click, request and failure events are just logged.
        AdHelperBanner.INSTANCE.show(activity, "ad_banner", null, null, adContainer, new BannerListener() {
            @Override
            public void onAdLoaded(@NonNull String s) {
                LogExt.logi("onAdStartRequest:" + s);
            }

            @Override
            public void onAdClicked(@NonNull String s) {
                LogExt.logi("onAdClicked:" + s);
            }

            @Override
            public void onAdExpose(@NonNull String s) {
                LogExt.logi("onAdExposure:" + s);
                if (bannerLister != null) {
                    bannerLister.showBanner();
                }
            }

            @Override
            public void onAdClose(@NonNull String s) {
                LogExt.logi("onAdDismissed:" + s);
                if (bannerLister != null) {
                    bannerLister.closeBanner();
                }
            }

            @Override
            public void onAdStartRequest(@NonNull String s) {
                LogExt.logi("onAdStartRequest:" + s);
            }

            @Override
            public void onAdFailedAll(@NonNull String s) {
                LogExt.loge("onAdFailedAll, msg:" + s);
            }

            @Override
            public void onAdFailed(@NonNull String s, @NonNull String s1) {
                LogExt.loge("onAdFailed:" + s + "，失败消息：" + s1);
            }
        });
    }

    /**
     * Tears the banner down through the library's shared banner helper; the containers added by
     * showBanner are left in the layout.
     */
    public void hideBanner() {
        AdHelperBanner.INSTANCE.destroy();
    }


    /**
     * Must run before showInsertAd, because adHelperInter is assigned only here; calling it again
     * replaces the helper and its listener.
     */
    public void createInter(Activity activity) {
        adHelperInter = new AdHelperInter(activity, "ad_inter", null, new InterListener() {
            @Override
            public void onAdLoaded(@NonNull String s) {
                LogExt.logi("onAdStartRequest:" + s);
            }

            @Override
            public void onAdClicked(@NonNull String s) {
                LogExt.logi("onAdClicked:" + s);
            }

            @Override
            public void onAdExpose(@NonNull String s) {
                LogExt.logi("onAdExposure:" + s);
            }

            @Override
            public void onAdClose(@NonNull String s) {
                LogExt.logi("onAdDismissed:" + s);
                // Reloads right after the ad closes, so an ad is usually cached by the next
                // showInsertAd call.
                adHelperInter.load(null);
            }

            @Override
            public void onAdStartRequest(@NonNull String s) {
                LogExt.logi("onAdStartRequest:" + s);
            }

            @Override
            public void onAdFailedAll(@NonNull String s) {
                LogExt.loge("onAdFailedAll, msg:" + s);
            }

            @Override
            public void onAdFailed(@NonNull String s, @NonNull String s1) {
                LogExt.loge("onAdFailed:" + s + "，失败消息：" + s1);
            }
        });
        // Preloads immediately, so the first show can find an ad ready.
        adHelperInter.load(null);
    }

    /**
     * If no ad is cached yet, nothing is shown on this call: it only starts a load, and the caller
     * has to call again later to show it.
     */
    public void showInsertAd() {
        if (adHelperInter.isAdReady()) {
            adHelperInter.show();
        } else {
            adHelperInter.load(null);
        }
    }

    /**
     * Must run before showRewardAd; every reward event reads rewardLister when it fires, so a
     * listener set later still receives events from this helper.
     */
    public void createReward(Activity activity) {
        adHelperReward = new AdHelperReward(activity, "ad_reward", null, new RewardListener() {
            @Override
            public void onAdLoaded(@NonNull String s) {
                LogExt.logi("onAdStartRequest:" + s);
            }

            @Override
            public void onAdClicked(@NonNull String s) {
                LogExt.logi("onAdClicked:" + s);
                // Click, show, completion, close and failure are forwarded; expose, video-cached
                // and reward-verify are only logged.
                if (rewardLister != null) {
                    rewardLister.onRewardClick();
                }
            }

            @Override
            public void onAdShow(@NonNull String s) {
                LogExt.logi("onAdShow:" + s);
                if (rewardLister != null) {
                    rewardLister.onRewardShow();
                }
            }

            @Override
            public void onAdExpose(@NonNull String s) {
                LogExt.logi("onAdExpose:" + s);
            }

            @Override
            public void onAdVideoCached(@NonNull String s) {
                LogExt.logi("onAdVideoCached:" + s);
            }

            @Override
            public void onAdRewardVerify(@NonNull String s) {
                LogExt.logi("onAdRewardVerify:" + s);
            }

            @Override
            public void onAdVideoComplete(@NonNull String s) {
                LogExt.logi("onAdVideoComplete:" + s);
                if (rewardLister != null) {
                    rewardLister.onRewardComplete();
                }
            }

            @Override
            public void onAdClose(@NonNull String s) {
                LogExt.logi("onAdDismissed:" + s);
                // The reload starts before the caller hears OnRewardClose, so a new ad is already
                // loading when the caller reacts.
                adHelperReward.load(null);
                if (rewardLister != null) {
                    rewardLister.OnRewardClose();
                }
            }

            @Override
            public void onAdStartRequest(@NonNull String s) {
                LogExt.logi("onAdStartRequest:" + s);
            }

            @Override
            public void onAdFailedAll(@NonNull String s) {
                LogExt.loge("onAdFailedAll, msg:" + s);
            }

            @Override
            public void onAdFailed(@NonNull String s, @NonNull String s1) {
                LogExt.loge("onAdFailed:" + s + "，失败消息：" + s1);
                // Only this failure callback reports to the listener; onAdFailedAll above just
                // logs.
                if (rewardLister != null) {
                    rewardLister.OnRewardFail();
                }
            }
        });
        adHelperReward.load(null);
    }


    /**
     * The listener is stored before the readiness check, so it also receives events for the load
     * started when no ad is ready.
     */
    public void showRewardAd(RewardLister rewardLister) {
        this.rewardLister = rewardLister;
        if (adHelperReward.isAdReady()) {
            adHelperReward.show();
        } else {
            adHelperReward.load(null);
        }

    }

    /**
     * Must run before showFullRewardAd, since adHelperFullVideo is assigned only here; all of its
     * callbacks only log except close, which reloads.
     */
    public void createFull(Activity activity) {
        adHelperFullVideo = new AdHelperFullVideo(activity, "ad_full_video", null, new FullVideoListener() {
            @Override
            public void onAdLoaded(@NonNull String s) {
                LogExt.logi("onAdStartRequest:" + s);
            }

            @Override
            public void onAdClicked(@NonNull String s) {
                LogExt.logi("onAdClicked:" + s);
            }

            @Override
            public void onAdShow(@NonNull String s) {
                LogExt.logi("onAdShow:" + s);
            }

            @Override
            public void onAdVideoCached(@NonNull String s) {
                LogExt.logi("onAdVideoCached:" + s);
            }

            @Override
            public void onAdVideoComplete(@NonNull String s) {
                LogExt.logi("onAdVideoComplete:" + s);
            }

            @Override
            public void onAdClose(@NonNull String s) {
                LogExt.logi("onAdDismissed:" + s);
                adHelperFullVideo.load(null);
            }

            @Override
            public void onAdStartRequest(@NonNull String s) {
                LogExt.logi("onAdStartRequest:" + s);
            }

            @Override
            public void onAdFailedAll(@NonNull String s) {
                LogExt.loge("onAdFailedAll, msg:" + s);
            }

            @Override
            public void onAdFailed(@NonNull String s, @NonNull String s1) {
                LogExt.loge("onAdFailed:" + s + "，失败消息：" + s1);
            }
        });
        adHelperFullVideo.load(null);
    }

    /**
     * 全屏视频
     */
    public void showFullRewardAd(FullScreenLister fullScreenLister) {
        // The listener argument is not read here; as with the other formats, a missing ad only
        // starts a load.
        if (adHelperFullVideo.isAdReady()) {
            adHelperFullVideo.show();
        } else {
            adHelperFullVideo.load(null);
        }
    }

}
