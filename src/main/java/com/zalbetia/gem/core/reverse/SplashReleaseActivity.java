/*
 * Launch screen that waits three seconds, requests a splash ad into its container, and then starts
 * the game activity named by the game_main meta-data entry. Dismissal and failure both go through
 * actionHome. There, canJump, together with onPause and onResume, makes navigation happen only
 * while the screen is in front: a request that arrives while paused is held until the next
 * onResume. The screen closes at once when it is not the first activity in its task.
 */
package com.zalbetia.gem.core.reverse;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.zalbetia.gem.core.helper.AdHelperSplash;
import com.zalbetia.gem.core.listener.SplashListener;
import com.zalbetia.gem.core.utils.IdentifierGetter;
import com.zalbetia.gem.core.utils.LogExt;

public class SplashReleaseActivity extends Activity {

    private FrameLayout adContainer;

    /**
     * 只有在页面处于前台时才跳转，暂停后的首次跳转请求会被推迟到 onResume。
     */
    private boolean canJump = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishes when other activities sit beneath this one in its task, so the splash only runs
        // as the task's root screen.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        setContentView(IdentifierGetter.getLayoutIndentifier(this, "activity_splash"));
        adContainer = findViewById(IdentifierGetter.getIDIndentifier(this, "adContainer"));

        // The ad request starts 3000 ms after creation and is posted to the main looper.
        new Handler(Looper.getMainLooper()).postDelayed(SplashReleaseActivity.this::requestSplashAd, 3000);
    }

    private void requestSplashAd() {
        AdHelperSplash.INSTANCE.show(this, "ad_splash", null, null, adContainer, new SplashListener() {
            @Override
            public void onAdLoad(String providerType) {
                LogExt.logi("onAdStartRequest:" + providerType);
            }

            @Override
            public void onAdClicked(String providerType) {
                LogExt.logi("onAdClicked:" + providerType);
            }

            @Override
            public void onAdExposure(String providerType) {
                LogExt.logi("onAdExposure:" + providerType);
            }

            @Override
            public void onAdDismissed(String providerType) {
                LogExt.logi("onAdDismissed:" + providerType);
                actionHome(0L);
            }

            @Override
            public void onAdStartRequest(String providerType) {
                LogExt.logi("onAdStartRequest:" + providerType);
            }

            @Override
            public void onAdFailedAll(String failedMsg) {
                LogExt.loge("onAdFailedAll, msg:" + failedMsg);
                // Failures wait 1000 ms before leaving; a dismissal leaves at once.
                actionHome(1000L);
            }

            @Override
            public void onAdFailed(String providerType, String failedMsg) {
                LogExt.loge("onAdFailed:" + providerType + "，失败消息：" + failedMsg);
                actionHome(1000L);
            }
        });
    }

    /**
     * @param delayMillis 跳转前的延时毫秒数
     */
    private void actionHome(Long delayMillis) {
        // While paused, canJump is false, so the first call only arms it and returns. onResume
        // then sees true and calls again with a zero delay. While the screen is in front, canJump
        // is already true from onResume, so the call goes straight through.
        if (!canJump) {
            canJump = true;
            return;
        }

        // Posted through the container view so that the launch runs on the UI thread after the
        // given delay.
        adContainer.postDelayed(() -> {
            // An earlier posted run has already started the game.
            if (isFinishing()) {
                return;
            }
            // 启动 meta-data 中 game_main 指定的游戏 activity。
            try {
                PackageManager packageManager = getPackageManager();
                ApplicationInfo info = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                if (info == null || info.metaData == null) {
                    LogExt.loge("请配置游戏启动类");
                    return;
                }
                // String.valueOf turns a missing game_main entry into the text "null" instead of a
                // null value.
                String gameMain = String.valueOf(info.metaData.getString("game_main"));

                ComponentName componentName = new ComponentName(getPackageName(), gameMain);
                Intent intent = new Intent();
                // The MAIN action and LAUNCHER category are set, and the explicit component
                // chooses the exact class to start.
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(componentName);
                startActivity(intent);
                // Finishing the splash keeps Back from returning to it after the game starts.
                finish();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }, delayMillis);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (canJump) {
            actionHome(0L);
        }

        // Set after the check, so the first resume never navigates by itself but arms later
        // dismissals to leave at once.
        canJump = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause so that a dismissal or failure while the screen is hidden is deferred
        // to onResume.
        canJump = false;
    }
}
