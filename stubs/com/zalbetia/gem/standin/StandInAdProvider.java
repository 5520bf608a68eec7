/*
 * STAND-IN: a plain stand-in for an ad network, which cannot be had here. It is not a real ad
 * SDK: it serves no ads and makes no network calls. The app's config names it for the provider
 * type "standin" ("provider.standin"), and AdProviderLoader creates it by that name.
 *
 * A request for an alias that has a placement id in the config ("standin.<alias>") loads at once:
 * banner, native banner and splash put a plain placeholder view into the container and report
 * start request, loaded and exposure; a tap on the placeholder is a click, the banner's close
 * control reports close, and the splash dismisses itself after SPLASH_MILLIS. Interstitial, full
 * video and reward report loaded and become ready; show reports show / expose, then video
 * complete and reward verify where the format has them, then close. Without a placement id a
 * request reports onAdFailed(type, message).
 */
package com.zalbetia.gem.standin;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.zalbetia.gem.core.utils.PlacementIdUtil;
import com.zalbetia.gem.core.utils.StringUtil;

import java.util.function.BiConsumer;

public class StandInAdProvider implements IBaseAdProvider, IBannerAdProvider, INativeBannerAdProvider, ISplashAdProvider {

    public static final long SPLASH_MILLIS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FullScreen inter = new FullScreen();
    private final FullScreen fullVideo = new FullScreen();
    private final FullScreen reward = new FullScreen();
    private View banner;
    private View nativeBanner;

    @Override
    public IBannerAdProvider getBannerAdProvider() {
        return this;
    }

    @Override
    public INativeBannerAdProvider getNativeBannerAdProvider() {
        return this;
    }

    @Override
    public IInterAdProvider getInterAdProvider() {
        return inter;
    }

    @Override
    public IFullVideoAdProvider getFullVideoAdProvider() {
        return fullVideo;
    }

    @Override
    public IRewardAdProvider getRewardAdProvider() {
        return reward;
    }

    @Override
    public ISplashAdProvider getSplashAdProvider() {
        return this;
    }

    /**
     * Whether the config gives a placement id for the alias ("standin.<alias>"); reports
     * onAdFailed when it does not.
     */
    private static boolean hasPlacement(Activity activity, String type, String alias, BiConsumer<String, String> onAdFailed) {
        if (StringUtil.isNotEmpty(PlacementIdUtil.getPlacements(activity, "standin." + alias))) {
            return true;
        }
        onAdFailed.accept(type, "no placement id for " + alias);
        return false;
    }

    @Override
    public void showBannerAd(Activity activity, String type, String alias, ViewGroup container, BannerListener listener) {
        removeView(banner);
        banner = showBannerView(activity, type, alias, container, listener, Color.rgb(21, 101, 192));
    }

    @Override
    public void destroyBannerAd() {
        removeView(banner);
        banner = null;
    }

    @Override
    public void showNativeBannerAd(Activity activity, String type, String alias, ViewGroup container, BannerListener listener) {
        removeView(nativeBanner);
        nativeBanner = showBannerView(activity, type, alias, container, listener, Color.rgb(106, 27, 154));
    }

    @Override
    public void destroyNativeBannerAd() {
        removeView(nativeBanner);
        nativeBanner = null;
    }

    /**
     * A placeholder strip: a coloured "AD" label, which is the clickable ad, and a red close
     * control.
     */
    private View showBannerView(Activity activity, String type, String alias, ViewGroup container,
                                BannerListener listener, int color) {
        if (!hasPlacement(activity, type, alias, listener::onAdFailed)) {
            return null;
        }
        listener.onAdStartRequest(type);
        LinearLayout strip = new LinearLayout(activity);
        TextView ad = label(activity, "AD " + alias, color);
        ad.setOnClickListener(v -> listener.onAdClicked(type));
        Button close = new Button(activity);
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.rgb(198, 40, 40));
        close.setOnClickListener(v -> {
            removeView(strip);
            listener.onAdClose(type);
        });
        strip.addView(ad);
        strip.addView(close);
        container.addView(strip);
        listener.onAdLoaded(type);
        listener.onAdExpose(type);
        return strip;
    }

    @Override
    public void showSplashAd(Activity activity, String type, String alias, ViewGroup container, SplashListener listener) {
        if (!hasPlacement(activity, type, alias, listener::onAdFailed)) {
            return;
        }
        listener.onAdStartRequest(type);
        TextView splash = label(activity, "SPLASH AD", Color.rgb(46, 125, 50));
        splash.setOnClickListener(v -> listener.onAdClicked(type));
        container.addView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdLoad(type);
        listener.onAdExposure(type);
        handler.postDelayed(() -> {
            removeView(splash);
            listener.onAdDismissed(type);
        }, SPLASH_MILLIS);
    }

    private static TextView label(Activity activity, String text, int color) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setPadding(24, 16, 24, 16);
        return view;
    }

    private static void removeView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * One full-screen format (an instance each for interstitial, full video and reward): a
     * loaded ad is kept as the callbacks that showing it makes.
     */
    private static final class FullScreen implements IInterAdProvider, IFullVideoAdProvider, IRewardAdProvider {
        private Runnable show;

        @Override
        public void requestInterAd(Activity activity, String type, String alias, InterListener listener) {
            if (hasPlacement(activity, type, alias, listener::onAdFailed)) {
                listener.onAdStartRequest(type);
                show = () -> {
                    listener.onAdExpose(type);
                    listener.onAdClose(type);
                };
                listener.onAdLoaded(type);
            }
        }

        @Override
        public void requestFullVideoAd(Activity activity, String type, String alias, FullVideoListener listener) {
            if (hasPlacement(activity, type, alias, listener::onAdFailed)) {
                listener.onAdStartRequest(type);
                show = () -> {
                    listener.onAdShow(type);
                    listener.onAdVideoComplete(type);
                    listener.onAdClose(type);
                };
                listener.onAdLoaded(type);
                listener.onAdVideoCached(type);
            }
        }

        @Override
        public void requestRewardAd(Activity activity, String type, String alias, RewardListener listener) {
            if (hasPlacement(activity, type, alias, listener::onAdFailed)) {
                listener.onAdStartRequest(type);
                show = () -> {
                    listener.onAdShow(type);
                    listener.onAdExpose(type);
                    listener.onAdVideoComplete(type);
                    listener.onAdRewardVerify(type);
                    listener.onAdClose(type);
                };
                listener.onAdLoaded(type);
                listener.onAdVideoCached(type);
            }
        }

        /**
         * Drops the ad loaded before; without a placement id for the alias reports the failure.
         */
        private boolean hasPlacement(Activity activity, String type, String alias, BiConsumer<String, String> onAdFailed) {
            show = null;
            return StandInAdProvider.hasPlacement(activity, type, alias, onAdFailed);
        }

        @Override
        public boolean isAdReady() {
            return show != null;
        }

        private void showLoaded() {
            Runnable loaded = show;
            show = null;
            if (loaded != null) {
                loaded.run();
            }
        }

        @Override
        public void showInterAd(Activity activity) {
            showLoaded();
        }

        @Override
        public void showFullVideoAd(Activity activity) {
            showLoaded();
        }

        @Override
        public void showRewardAd(Activity activity) {
            showLoaded();
        }

        @Override
        public void destroyInterAd() {
            show = null;
        }
    }
}
