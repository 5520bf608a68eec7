/*
 * Shows a banner ad in a transparent overlay attached directly to the held activity's window, and
 * shows it again one minute after it is closed. showBanner builds the overlay once, places it at
 * the top or bottom from a placement setting, and hands it to AdHelperBanner, which sends every
 * callback on to the caller's listener. On close, destroy empties and removes the overlay, and a
 * delayed handler message calls showBanner again with the last provider type, which builds a new
 * overlay. The activity is held weakly, so showBanner first checks that it still exists.
 */
package com.zalbetia.gem.core.reverse;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zalbetia.gem.core.helper.AdHelperBanner;
import com.zalbetia.gem.core.listener.BannerListener;
import com.zalbetia.gem.core.utils.PlacementIdUtil;

import java.lang.ref.WeakReference;

public class BannerRelease {

    /**
     * Wait in milliseconds between a close and the next show: 60000 ms is one minute.
     */
    private static final long DELAY_MILLIS = 60000;

    private final WeakReference<Activity> mActivity;
    /**
     * Runs on the main looper, so the re-show touches views on the UI thread. Only message 1 does
     * anything: it re-runs showBanner with the provider type saved by the previous call. Returning
     * true marks every message as handled.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
        switch (msg.what) {
            case 1:
                showBanner(this.adProviderType);
                break;
            default:
                break;
        }

        return true;
    });
    private FrameLayout frameLayout;
    /**
     * Saved on each showBanner call so that the delayed re-show repeats the same provider choice,
     * which may be null.
     */
    private String adProviderType;
    private final BannerListener listener;

    public BannerRelease(Activity activity, BannerListener bannerListener) {
        this.mActivity = new WeakReference<>(activity);
        this.listener = bannerListener;
    }

    public void showBanner(String adProviderType) {
        //检查是否已经初始化
        if (mActivity.get() == null) {
            // Reports the failure under the ad name "ad_banner" rather than a provider type,
            // because no request was made.
            listener.onAdFailed("ad_banner", "未初始化");
            return;
        }
        this.adProviderType = adProviderType;
        // The overlay is built only when none exists. After destroy sets it to null, the next call
        // builds and attaches a fresh one.
        if (frameLayout == null) {
            frameLayout = new FrameLayout(mActivity.get().getApplicationContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER;
            frameLayout.setBackgroundColor(Color.TRANSPARENT);
            frameLayout.setLayoutParams(params);

            WindowManager windowManager = (WindowManager) mActivity.get().getSystemService(Context.WINDOW_SERVICE);

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Any value other than "top", including a missing setting, puts the banner at the
            // bottom.
            if ("top".equals(PlacementIdUtil.getPlacements(mActivity.get(), "banner_gravity"))) {
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            } else {
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            // Not focusable and not touch-modal, so touches outside the banner and key input still
            // reach the activity underneath.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            windowManager.addView(frameLayout, layoutParams);
        }

        AdHelperBanner.INSTANCE.show(mActivity.get(), "ad_banner", null, adProviderType, frameLayout, new BannerListener() {
            @Override
            public void onAdLoaded(String providerType) {
                listener.onAdLoaded(providerType);
            }

            @Override
            public void onAdClicked(String providerType) {
                listener.onAdClicked(providerType);
            }

            @Override
            public void onAdExpose(String providerType) {
                listener.onAdExpose(providerType);
            }

            @Override
            public void onAdClose(String providerType) {
                // The caller is notified first, then the ad and overlay are torn down. Clearing
                // any pending message before posting a new one means repeated closes leave exactly
                // one re-show scheduled, 60 s after the last close.
                listener.onAdClose(providerType);
                destroy();
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, DELAY_MILLIS);
            }

            @Override
            public void onAdStartRequest(String providerType) {
                listener.onAdStartRequest(providerType);
            }

            @Override
            public void onAdFailedAll(String failedMsg) {
                listener.onAdFailedAll(failedMsg);
            }

            @Override
            public void onAdFailed(String providerType, String failedMsg) {
                listener.onAdFailed(providerType, failedMsg);
            }
        });
    }

    /**
     * Releases the helper's banner, cancels a scheduled re-show, and empties the overlay and takes
     * it off the window. onAdClose schedules its re-show after calling this.
     */
    public void destroy() {
        AdHelperBanner.INSTANCE.destroy();
        mHandler.removeMessages(1);
        if (frameLayout != null) {
            frameLayout.removeAllViews();
            // No parent once the window manager has already dropped it with its activity.
            if (frameLayout.getParent() != null) {
                ((WindowManager) frameLayout.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(frameLayout);
            }
            frameLayout = null;
        }
    }

}
