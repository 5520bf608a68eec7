/*
 * Shows the launch splash ad, then opens the game's main activity, whose class name comes from the
 * manifest meta-data entry "game_main". One second after creation it requests the ad, or for one
 * channel skips it, while a ten-second timer forces the move if nothing else has done it. The ad
 * callbacks, the timer and onResume all go through actionHome, which uses the canJump flag: a call
 * while the flag is clear only sets it, so the move happens only once the ad has finished and the
 * activity is back in the foreground.
 */
package com.yd.sdk.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.zalbetia.gem.core.helper.AdHelperSplash;
import com.zalbetia.gem.core.listener.SplashListener;
import com.zalbetia.gem.core.utils.IdentifierGetter;
import com.zalbetia.gem.core.utils.LogExt;
import com.zalbetia.gem.core.utils.PlacementIdUtil;

public class SplashActivity extends Activity {
    /**
     * Set by onResume and by a skipped actionHome call, cleared by onPause.
     */
    private boolean canJump = false;
    FrameLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) {
            finish();
            return;
        }
        setContentView(IdentifierGetter.getLayoutIndentifier(SplashActivity.this, "activity_splash_release"));
        adContainer = findViewById(IdentifierGetter.getIDIndentifier(SplashActivity.this, "adContainer"));

        // The one-second delay means onResume has already run and set canJump, so an early
        // actionHome call navigates instead of only setting the flag.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            String channel = PlacementIdUtil.getOtherPlacements(SplashActivity.this).get("channel");
            // For this channel no ad is requested and the app moves home after 100 ms.
            if ("m233".equals(channel)) {
                actionHome(100L);
            } else {
                requestSplashAd();
            }
        }, 1000);

        //开屏超时，10s后自动销毁闪屏界面
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Fallback after ten seconds: if nothing has finished the activity, it tries to move
            // home, which only sets the flag if canJump is currently clear.
            if (!isFinishing()) {
                actionHome(100L);
                LogExt.logd("开屏显示失败,自动关闭闪屏界面");
            }
        }, 10000);
    }


    /**
     * 请求开屏广告
     */
    private void requestSplashAd() {
        // The ad renders into adContainer from the layout; dismissal moves home at once, while a
        // failure waits one second first.
        AdHelperSplash.INSTANCE.show(this, "ad_splash", null, null, adContainer, new SplashListener() {
            @Override
            public void onAdLoad(@NonNull String s) {
                LogExt.logi("onAdStartRequest:" + s);
            }

            @Override
            public void onAdClicked(@NonNull String s) {
                LogExt.logi("onAdClicked:" + s);
            }

            @Override
            public void onAdExposure(@NonNull String s) {
                LogExt.logi("onAdExposure:" + s);
            }


            @Override
            public void onAdDismissed(@NonNull String s) {
                LogExt.logi("onAdDismissed:" + s);
                actionHome(0L);
            }

            @Override
            public void onAdStartRequest(@NonNull String s) {
                LogExt.logi("onAdStartRequest:" + s);
            }

            @Override
            public void onAdFailedAll(@NonNull String s) {
                LogExt.loge("onAdFailedAll, msg:" + s);
                actionHome(1000L);
            }

            @Override
            public void onAdFailed(@NonNull String s, @NonNull String s1) {
                LogExt.loge("onAdFailed:" + s + "，失败消息：" + s1);
                actionHome(1000L);
            }

        });
    }

    /**
     * 开启主页面
     */
    private void actionHome(Long delayMillis) {
        //第一次调用只置位标记，之后的调用才跳转
        if (!canJump) {
            canJump = true;
            return;
        }
        // Each call that gets this far posts its own navigation, after the given delay, on the
        // main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // An earlier posted run has already opened the main activity.
                if (isFinishing()) {
                    return;
                }
                //移除开屏容器
                if (adContainer != null) {
                    LogExt.logd("闪屏容器销毁");
                    adContainer.removeAllViews();
                    adContainer = null;
                }
                try {
                    // GET_META_DATA is required; without it info.metaData would not be filled from
                    // the manifest.
                    ApplicationInfo info = getPackageManager().getApplicationInfo(
                            getPackageName(), PackageManager.GET_META_DATA
                    );//获取应用信息
                    if (info == null) {
                        return;
                    }
                    // The "game_main" value must be a fully qualified activity class name inside
                    // this package, because it is used as the component class.
                    String gameMain = String.valueOf(info.metaData.getString("game_main"));
                    ComponentName comp = new ComponentName(getPackageName(), gameMain);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_MAIN);
                    // The intent is explicit through its component, so the action and category
                    // only mark it as a launcher-style start of the main activity.
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(comp);
                    startActivity(intent);
                    // Finishing removes the splash from the back stack once the main activity
                    // starts.
                    finish();

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }, delayMillis);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Example: the user taps the ad, onPause clears canJump, dismissal then calls
        // actionHome(0), which only sets the flag, and on return this branch sees canJump set and
        // moves home at once.
        if (canJump) {
            actionHome(0L);
        }
        canJump = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag while paused means callbacks that arrive in the background only set
        // the flag, and onResume performs the move later.
        canJump = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
