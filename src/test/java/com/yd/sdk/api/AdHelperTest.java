/*
 * Checks the ad helpers under Robolectric. Each test calls AdHelper or a gem core helper against a
 * plain Activity, then compares the callbacks a Recorder caught, the GemCoreAd log lines, or the
 * views left in the window. setUp initialises AdApi with the application and clears the log, so
 * log checks see only their own test's lines. Posted work runs only when the main looper is idled,
 * so most steps idle before asserting. BareProvider is plugged in through ShadowConfigReader
 * overrides as a network with only a splash format, to drive the failure paths.
 */
package com.yd.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.zalbetia.gem.core.helper.AdHelperBanner;
import com.zalbetia.gem.core.helper.AdHelperFullVideo;
import com.zalbetia.gem.core.helper.AdHelperInter;
import com.zalbetia.gem.core.helper.AdHelperNativeBanner;
import com.zalbetia.gem.core.helper.AdHelperReward;
import com.zalbetia.gem.core.helper.AdHelperSplash;
import com.zalbetia.gem.core.listener.BannerListener;
import com.zalbetia.gem.core.listener.FullVideoListener;
import com.zalbetia.gem.core.listener.InterListener;
import com.zalbetia.gem.core.listener.RewardListener;
import com.zalbetia.gem.core.listener.SplashListener;
import com.zalbetia.gem.core.provider.IBannerAdProvider;
import com.zalbetia.gem.core.provider.IBaseAdProvider;
import com.zalbetia.gem.core.provider.IFullVideoAdProvider;
import com.zalbetia.gem.core.provider.IInterAdProvider;
import com.zalbetia.gem.core.provider.INativeBannerAdProvider;
import com.zalbetia.gem.core.provider.IRewardAdProvider;
import com.zalbetia.gem.core.provider.ISplashAdProvider;
import com.zalbetia.gem.core.reverse.BannerRelease;
import com.zalbetia.gem.core.utils.DispatchUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {

    private Activity activity;
    /**
     * Shared by every listener a test makes, so one list holds all their calls in the order they
     * arrived.
     */
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        AdApi.applicationInit(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Drops lines logged during init and activity setup so log() returns only what the test
        // itself caused.
        ShadowLog.clear();
    }

    /**
     * An ad network (provider type "bare" in the test config) with no ad format but a splash,
     * whose request fails for its one source and then for all.
     */
    public static class BareProvider implements IBaseAdProvider {
        /**
         * Every format getter except the splash one returns null, which is the case the
         * unloaded-helper test relies on.
         */
        public IBannerAdProvider getBannerAdProvider() { return null; }
        public INativeBannerAdProvider getNativeBannerAdProvider() { return null; }
        public IInterAdProvider getInterAdProvider() { return null; }
        public IFullVideoAdProvider getFullVideoAdProvider() { return null; }
        public IRewardAdProvider getRewardAdProvider() { return null; }

        public ISplashAdProvider getSplashAdProvider() {
            // The splash request fails synchronously: first for its one source, then for all, so
            // both failure callbacks arrive before the call returns.
            return (activity, type, alias, container, listener) -> {
                listener.onAdFailed(type, "no fill");
                listener.onAdFailedAll("no fill");
            };
        }
    }

    static void idle() {
        // Runs every task now due on the main looper, including tasks those tasks post, without
        // moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> log() {
        // Keeps only GemCoreAd messages, in logging order, so indexOf and subList can reason about
        // sequence.
        return ShadowLog.getLogsForTag("GemCoreAd").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * The first view in the tree under root that is a Button: the stand-in banner's close control.
     */
    static Button findButton(View root) {
        // Searches depth first in child order and returns the first Button met; null means there
        // is no Button anywhere under root.
        if (root instanceof Button) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void bannerShowsExposesAndCloses() {
        // The banner is shown by posted work, so calls is checked only after idle.
        AdHelper.getInstance().showBanner(activity, recorder.listener(BannerLister.class));
        idle();
        assertEquals(Arrays.asList("showBanner"), recorder.calls);

        // Clicking the close button calls back synchronously: closeBanner is recorded without
        // idling.
        findButton(activity.getWindow().getDecorView()).performClick();
        assertEquals(Arrays.asList("showBanner", "closeBanner"), recorder.calls);
        assertTrue(log().contains("onAdDismissed:standin"));

        // A second banner with no listener, then hideBanner; afterwards the decor view must hold
        // no Button at all.
        AdHelper.getInstance().showBanner(activity, null);
        idle();
        AdHelper.getInstance().hideBanner();
        idle();
        assertEquals("hideBanner removes the placeholder", null, findButton(activity.getWindow().getDecorView()));
    }

    @Test
    public void interstitialLoadsThenShowsAndReloadsOnClose() {
        AdHelper.getInstance().createInter(activity);
        idle();
        // createInter alone starts a request for the standin source.
        assertTrue(log().contains("onAdStartRequest:standin"));

        AdHelper.getInstance().showInsertAd();
        idle();
        List<String> log = log();
        assertTrue(log.contains("onAdExposure:standin"));
        // Only lines after the dismissal are searched, so finding the dispatch line for standin
        // there proves a new load began after close, not just the first one.
        int close = log.indexOf("onAdDismissed:standin");
        assertTrue("reloaded after close", log.subList(close, log.size()).contains("分配到的渠道插屏广告为：standin"));
    }

    @Test
    public void rewardedVideoReachesTheGamesListener() {
        AdHelper.getInstance().createReward(activity);
        RewardLister lister = recorder.listener(RewardLister.class);
        AdHelper.getInstance().showRewardAd(lister);
        idle();
        // the first show found the preload not run yet and only loaded
        assertEquals(Arrays.asList(), recorder.calls);

        // The second show finds the ad loaded and plays it through: show, complete, then close,
        // with no click recorded.
        AdHelper.getInstance().showRewardAd(lister);
        idle();
        assertEquals(Arrays.asList("onRewardShow", "onRewardComplete", "OnRewardClose"), recorder.calls);
        assertTrue(log().contains("onAdRewardVerify:standin"));
    }

    @Test
    public void fullScreenVideoLoadsThenPlays() {
        AdHelper.getInstance().createFull(activity);
        idle();
        // With a null listener, only the log shows that the ad was cached, shown, played to the
        // end and dismissed.
        AdHelper.getInstance().showFullRewardAd(null);
        idle();
        List<String> log = log();
        assertTrue(log.contains("onAdVideoCached:standin"));
        assertTrue(log.contains("onAdShow:standin"));
        assertTrue(log.contains("onAdVideoComplete:standin"));
        assertTrue(log.contains("onAdDismissed:standin"));
    }

    @Test
    public void nativeBannerShowsAndDestroys() {
        FrameLayout container = new FrameLayout(activity);
        // With no weight map and no provider named, the request goes to standin. It runs without
        // an idle, so the native banner loads and exposes synchronously.
        AdHelperNativeBanner.INSTANCE.show(activity, "ad_native_banner", null, null, container,
                recorder.listener(BannerListener.class));
        assertEquals(Arrays.asList("onAdStartRequest:standin", "onAdLoaded:standin", "onAdExpose:standin"), recorder.calls);
        // Exactly one view is added to the container; destroy must remove it.
        assertEquals(1, container.getChildCount());

        AdHelperNativeBanner.INSTANCE.destroy();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void splashExposesThenDismissesItself() {
        FrameLayout container = new FrameLayout(activity);
        AdHelperSplash.INSTANCE.show(activity, "ad_splash", null, null, container, recorder.listener(SplashListener.class));
        idle();
        assertEquals(Arrays.asList("onAdStartRequest:standin", "onAdLoad:standin", "onAdExposure:standin"), recorder.calls);
        // A click on the shown view is reported without dismissing. The splash closes on its own
        // after 3 s of looper time and leaves the container empty.
        container.getChildAt(0).performClick();
        assertTrue(recorder.calls.contains("onAdClicked:standin"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("onAdDismissed:standin", recorder.calls.get(recorder.calls.size() - 1));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void bannerReleaseShowsAgainSixtySecondsAfterClose() {
        // BannerRelease adds its overlay to the activity's window manager rather than to a
        // container, so the newest window view is the overlay.
        BannerRelease release = new BannerRelease(activity, recorder.listener(BannerListener.class));
        release.showBanner(null);
        idle();
        assertTrue(recorder.calls.contains("onAdExpose:standin"));
        List<View> views = windowViews();
        View overlay = views.get(views.size() - 1);
        // The overlay's first child group holds a TextView labelled with the placement name.
        assertEquals("AD ad_banner", ((android.widget.TextView) ((ViewGroup) ((ViewGroup) overlay).getChildAt(0)).getChildAt(0)).getText());

        findButton(overlay).performClick();
        idle();
        assertTrue(recorder.calls.contains("onAdClose:standin"));
        assertFalse("the closed overlay leaves the window", windowViews().contains(overlay));
        recorder.calls.clear();

        // Closed at time t, nothing shows by t+59 s, and the banner appears again once the 60th
        // second passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(Arrays.asList(), recorder.calls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(recorder.calls.contains("onAdExpose:standin"));

        // closed again, then destroyed by its owner: no show follows
        findButton(windowViews().get(windowViews().size() - 1)).performClick();
        // destroy after the second close cancels the pending re-show, so nothing is recorded in
        // the 61 s that follow.
        release.destroy();
        recorder.calls.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(Arrays.asList(), recorder.calls);
    }

    private List<View> windowViews() {
        // The window manager's shadow lists the views added through it in order; the last one is
        // the most recent overlay.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    @Config(shadows = ShadowConfigReader.class, instrumentedPackages = "com.zalbetia.gem.core.utils")
    public void networkWithoutTheFormatLeavesHelpersUnloaded() {
        // Maps provider type bare to BareProvider. OVERRIDES is static, so it is cleared once the
        // loads have run, letting later reads see the normal config.
        ShadowConfigReader.OVERRIDES.setProperty("provider.bare", BareProvider.class.getName());
        AdHelperInter inter = new AdHelperInter(activity, "ad_inter", null, recorder.listener(InterListener.class));
        AdHelperFullVideo full = new AdHelperFullVideo(activity, "ad_full_video", null, recorder.listener(FullVideoListener.class));
        AdHelperReward reward = new AdHelperReward(activity, "ad_reward", null, recorder.listener(RewardListener.class));
        // Loading from bare finds no inter, full video or reward provider, so none of the three
        // helpers becomes ready.
        inter.load("bare");
        full.load("bare");
        reward.load("bare");
        idle();
        ShadowConfigReader.OVERRIDES.clear();
        assertFalse(inter.isAdReady());
        assertFalse(full.isAdReady());
        assertFalse(reward.isAdReady());
        // Shows on unready helpers and the destroy must add no calls. Exactly two onAdFailed:bare
        // entries are expected for the three loads.
        inter.show();
        full.show();
        reward.show();
        inter.destroy();
        idle();
        assertEquals(Arrays.asList("onAdFailed:bare", "onAdFailed:bare"), recorder.calls);
    }

    @Test
    public void providerChoiceBranches() {
        LinkedHashMap<String, Integer> unused = new LinkedHashMap<>();
        unused.put("standin", 0);
        BannerListener banner = recorder.listener(BannerListener.class);
        // A map whose only weight is 0 yields no provider, so only the failed-all call with its
        // message is recorded.
        AdHelperBanner.INSTANCE.show(activity, "ad_banner", unused, null, new FrameLayout(activity), banner);
        // No map but a provider named nope: that request fails for nope.
        AdHelperBanner.INSTANCE.show(activity, "ad_banner", null, "nope", new FrameLayout(activity), banner);
        LinkedHashMap<String, Integer> other = new LinkedHashMap<>();
        other.put("nope", 1);
        // The named provider wins over the map: standin is used even though the map weights only
        // nope.
        AdHelperBanner.INSTANCE.show(activity, "ad_banner", other, "standin", new FrameLayout(activity), banner);
        idle();
        assertEquals(Arrays.asList(
                "onAdFailedAll:全部请求失败或没有分配任何广告",
                "onAdFailed:nope",
                "onAdStartRequest:standin", "onAdLoaded:standin", "onAdExpose:standin"), recorder.calls);

        LinkedHashMap<String, Integer> weighted = new LinkedHashMap<>();
        weighted.put("never", 0);
        weighted.put("always", 3);
        weighted.put("none", 0);
        // Weights 0, 3, 0 mean only the nonzero entry can be drawn, so all 20 draws give always;
        // an empty map gives null.
        for (int i = 0; i < 20; i++) {
            assertEquals("always", DispatchUtil.getAdProvider("ad_banner", weighted));
        }
        assertEquals(null, DispatchUtil.getAdProvider("ad_banner", new LinkedHashMap<>()));
    }

    @Test
    public void interstitialBeforeLoadAndAfterDestroy() {
        AdHelperInter inter = new AdHelperInter(activity, "ad_inter", null, recorder.listener(InterListener.class));
        assertFalse(inter.isAdReady());
        // load(null) picks standin, as the recorded calls show, and the helper is ready once the
        // looper runs.
        inter.load(null);
        idle();
        assertTrue(inter.isAdReady());

        // After destroy, show adds no calls and the helper reports not ready again.
        inter.destroy();
        inter.show();
        idle();
        assertFalse(inter.isAdReady());
        assertEquals(Arrays.asList("onAdStartRequest:standin", "onAdLoaded:standin"), recorder.calls);
    }
}
