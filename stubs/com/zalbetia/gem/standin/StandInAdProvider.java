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

public class StandInAdProvider implements IBaseAdProvider, IBannerAdProvider, INativeBannerAdProvider, ISplashAdProvider {

    public static final long SPLASH_MILLIS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Inter inter = new Inter();
    private final FullVideo fullVideo = new FullVideo();
    private final Reward reward = new Reward();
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

    private static String placementId(Activity activity, String alias) {
        return PlacementIdUtil.getPlacements(activity, "standin." + alias);
    }

    private static String noPlacement(String alias) {
        return "no placement id for " + alias;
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
        if (!StringUtil.isNotEmpty(placementId(activity, alias))) {
            listener.onAdFailed(type, noPlacement(alias));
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
        if (!StringUtil.isNotEmpty(placementId(activity, alias))) {
            listener.onAdFailed(type, noPlacement(alias));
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

    private static final class Inter implements IInterAdProvider {
        private String type;
        private InterListener listener;
        private boolean ready;

        @Override
        public void requestInterAd(Activity activity, String type, String alias, InterListener listener) {
            this.type = type;
            this.listener = listener;
            ready = false;
            if (!StringUtil.isNotEmpty(placementId(activity, alias))) {
                listener.onAdFailed(type, noPlacement(alias));
                return;
            }
            listener.onAdStartRequest(type);
            ready = true;
            listener.onAdLoaded(type);
        }

        @Override
        public boolean isAdReady() {
            return ready;
        }

        @Override
        public void showInterAd(Activity activity) {
            if (!ready) {
                return;
            }
            ready = false;
            listener.onAdExpose(type);
            listener.onAdClose(type);
        }

        @Override
        public void destroyInterAd() {
            ready = false;
        }
    }

    private static final class FullVideo implements IFullVideoAdProvider {
        private String type;
        private FullVideoListener listener;
        private boolean ready;

        @Override
        public void requestFullVideoAd(Activity activity, String type, String alias, FullVideoListener listener) {
            this.type = type;
            this.listener = listener;
            ready = false;
            if (!StringUtil.isNotEmpty(placementId(activity, alias))) {
                listener.onAdFailed(type, noPlacement(alias));
                return;
            }
            listener.onAdStartRequest(type);
            ready = true;
            listener.onAdLoaded(type);
            listener.onAdVideoCached(type);
        }

        @Override
        public boolean isAdReady() {
            return ready;
        }

        @Override
        public void showFullVideoAd(Activity activity) {
            if (!ready) {
                return;
            }
            ready = false;
            listener.onAdShow(type);
            listener.onAdVideoComplete(type);
            listener.onAdClose(type);
        }
    }

    private static final class Reward implements IRewardAdProvider {
        private String type;
        private RewardListener listener;
        private boolean ready;

        @Override
        public void requestRewardAd(Activity activity, String type, String alias, RewardListener listener) {
            this.type = type;
            this.listener = listener;
            ready = false;
            if (!StringUtil.isNotEmpty(placementId(activity, alias))) {
                listener.onAdFailed(type, noPlacement(alias));
                return;
            }
            listener.onAdStartRequest(type);
            ready = true;
            listener.onAdLoaded(type);
            listener.onAdVideoCached(type);
        }

        @Override
        public boolean isAdReady() {
            return ready;
        }

        @Override
        public void showRewardAd(Activity activity) {
            if (!ready) {
                return;
            }
            ready = false;
            listener.onAdShow(type);
            listener.onAdExpose(type);
            listener.onAdVideoComplete(type);
            listener.onAdRewardVerify(type);
            listener.onAdClose(type);
        }
    }
}
