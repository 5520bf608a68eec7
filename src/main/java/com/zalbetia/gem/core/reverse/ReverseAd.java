/*
 * Coordinates banner, interstitial, full-screen video and reward ads for one activity, gating each
 * behind switches and cool-downs from the remote AdConfig.bean. init must run before any load or
 * show; until then every helper is null and the calls do nothing. Banner, interstitial and
 * full-screen requests pass the default provider type when the configured city counts as shielded
 * or no config has arrived, and otherwise pass null. Both show timers start at construction, so
 * neither timed ad can appear within its first cool-down window.
 */
package com.zalbetia.gem.core.reverse;

import android.app.Activity;

import com.zalbetia.gem.core.GemCoreAd;
import com.zalbetia.gem.core.config.AdConfig;
import com.zalbetia.gem.core.listener.BannerListener;
import com.zalbetia.gem.core.listener.FullVideoListener;
import com.zalbetia.gem.core.listener.InterListener;
import com.zalbetia.gem.core.listener.RewardListener;

import java.lang.ref.WeakReference;

public class ReverseAd {
    /**
     * The configured cityShield value counts as shielded when it occurs anywhere in this fixed
     * text, as a substring match.
     */
    private static final String mcityName = "北京市，厦门市";
    private final BannerListener bannerListener;
    private final InterListener interListener;
    private final FullVideoListener fullVideoListener;
    private final RewardListener rewardListener;
    private BannerRelease bannerRelease;
    private InterRelease interRelease;
    private FullVideoRelease fullVideoRelease;
    private RewardRelease rewardRelease;

    // 全屏视频冷却计时起点
    private long lastFullVideoShowTime = 0;
    // 上一次播放插屏的时间
    private long lastInterShowTime = 0;

    private final WeakReference<Activity> mActivity;

    public ReverseAd(Activity activity, BannerListener bannerListener, InterListener interListener, FullVideoListener fullVideoListener, RewardListener rewardListener) {
        this.mActivity = new WeakReference<>(activity);

        this.bannerListener = bannerListener;
        this.interListener = interListener;
        this.fullVideoListener = fullVideoListener;
        this.rewardListener = rewardListener;

        // Starting both clocks now blocks early shows. For example, if the object is built at t=0,
        // showInter does nothing until at least t=60000 ms.
        lastInterShowTime = getCurrentTimeMill();
        lastFullVideoShowTime = getCurrentTimeMill();
    }

    /**
     * Reads the weak reference once for each helper. If the activity has already been collected,
     * every helper receives null, and BannerRelease then reports a failure on each show.
     */
    public void init() {
        bannerRelease = new BannerRelease(mActivity.get(), bannerListener);
        interRelease = new InterRelease(mActivity.get(), interListener);
        fullVideoRelease = new FullVideoRelease(mActivity.get(), fullVideoListener);
        rewardRelease = new RewardRelease(mActivity.get(), rewardListener);
    }

    public void showBanner() {

        // The config switch is checked before the helper exists, so a missing config or an off
        // switch returns here even after init.
        if (!isShowBanner()) {
            return;
        }

        if (bannerRelease == null) {
            return;
        }

        if (isShieldCity()) {
            bannerRelease.showBanner(GemCoreAd.defaultAdProviderType.type);
        } else {
            bannerRelease.showBanner(null);
        }
    }

    public void destroyBanner() {
        if (bannerRelease != null) {
            bannerRelease.destroy();
        }
    }

    public void loadInter() {
        if (interRelease == null) {
            return;
        }

        if (isShieldCity()) {
            interRelease.load(GemCoreAd.defaultAdProviderType.type);
        } else {
            interRelease.load(null);
        }
    }

    /**
     * The clock is reset on every call, whether or not the ad was shown. For example, built at 0
     * and called at 50 s, the call is skipped and the clock moves to 50 s, so the next show needs
     * a call at 110 s or later.
     */
    public void showInter() {

        if (isShowInter()) {
            if (interRelease != null) {
                interRelease.show();
            }
        }

        lastInterShowTime = getCurrentTimeMill();
    }

    public void destroyInter() {
        if (interRelease != null) {
            interRelease.destroy();
        }
    }

    public void loadFullVideo() {

        if (fullVideoRelease == null) {
            return;
        }

        if (isShieldCity()) {
            fullVideoRelease.load(GemCoreAd.defaultAdProviderType.type);
        } else {
            fullVideoRelease.load(null);
        }
    }

    /**
     * The cool-down is measured from lastFullVideoShowTime, set by the constructor and each show.
     */
    public void showFullVideo() {

        if (isShowFullVideo()) {
            if (fullVideoRelease != null) {
                fullVideoRelease.show();
                lastFullVideoShowTime = getCurrentTimeMill();
            }
        }

    }

    private void startTimiVideo() {
    }

    /**
     * Reward ads take no provider type and pass no config switch or timer.
     */
    public void loadReward() {
        if (rewardRelease != null) {
            rewardRelease.load();
        }
    }

    public void showReward() {
        if (rewardRelease != null) {
            rewardRelease.show();
        }
    }

    private boolean isShowBanner() {

        if (AdConfig.bean == null) {
            return false;
        }

        if (!AdConfig.parseTimeSwitch(AdConfig.bean.bannerSwitch)) {
            return false;
        }

        return true;
    }

    private boolean isShowInter() {

        if (AdConfig.bean == null) {
            return false;
        }

        if (!AdConfig.parseTimeSwitch(AdConfig.bean.insertSwitch)) {
            return false;
        }

        // A fixed one-minute gap, not taken from config.
        if ((getCurrentTimeMill() - lastInterShowTime) >= 60 * 1000) {
            return true;
        }

        return false;
    }

    private boolean isShowFullVideo() {

        if (AdConfig.bean == null) {
            return false;
        }

        if (!getFullVideoSwitch()) {
            return false;
        }

        // getCoolTime is compared against elapsed milliseconds. For example, a cool time of 30000
        // with 20000 ms elapsed returns false.
        if ((getCurrentTimeMill() - lastFullVideoShowTime) >= getCoolTime()) {
            return true;
        }

        return false;
    }

    private boolean isTimiVideo() {

        if (AdConfig.bean == null) {
            return false;
        }

        if (!getTimerFullVideoSwitch()) {
            return false;
        }

        return true;
    }

    /**
     * A missing config counts as shielded, so loads then fall back to the default provider type.
     */
    private boolean isShieldCity() {
        if (AdConfig.bean == null) {
            return true;
        }

        return mcityName.contains(AdConfig.bean.cityShield);
    }

    /**
     * Chooses the shielded or the unshielded cool-down by the same city test that selects the
     * provider type.
     */
    private long getCoolTime() {
        if (AdConfig.bean == null) {
            return 0;
        }

        if (isShieldCity()) {
            // 屏蔽地区
            return AdConfig.bean.shieldCityNoTimingVideoCoolTime.intValue();
        } else {
            return AdConfig.bean.noShieldCityNoTimingVideoCoolTime.intValue();
        }
    }

    private boolean getFullVideoSwitch() {
        if (AdConfig.bean == null) {
            return false;
        }

        if (isShieldCity()) {
            return AdConfig.parseTimeSwitch(AdConfig.bean.shieldCityFullscreenSwitch);
        } else {
            return AdConfig.parseTimeSwitch(AdConfig.bean.noShieldCityFullscreenSwitch);
        }
    }

    /**
     * Same shielded/unshielded split as getCoolTime, but reads the timing-video cool-down values.
     */
    private long getTimerCoolTime() {
        if (AdConfig.bean == null) {
            return 0;
        }

        if (isShieldCity()) {
            // 屏蔽地区
            return AdConfig.bean.shieldCityTimingVideoCoolTime.intValue();
        } else {
            return AdConfig.bean.noShieldCityTimingVideoCoolTime.intValue();
        }

    }

    private boolean getTimerFullVideoSwitch() {
        if (AdConfig.bean == null) {
            return false;
        }

        if (isShieldCity()) {
            return AdConfig.parseTimeSwitch(AdConfig.bean.shieldCityTimingSwitch);
        } else {
            return AdConfig.parseTimeSwitch(AdConfig.bean.noShieldCityTimingSwitch);
        }
    }

    private long getCurrentTimeMill() {
        return System.currentTimeMillis();
    }

}
