/*
 * Walks the app's launch chain under Robolectric. It starts at NoticeSplashActivity and builds
 * each activity the current screen starts, until a GameMainActivity is reached. Time passes only
 * as the main looper is idled, so every wait is simulated. On the game screen it asks AdHelper for
 * a banner, then creates an interstitial, a rewarded ad and a full-screen ad and shows each twice.
 * It idles after every call so posted callbacks run and print. The one assertion checks only that
 * the screen in use is still the game activity.
 */
package com.priverex.ossdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.yd.sdk.api.AdHelper;
import com.yd.sdk.api.BannerLister;
import com.yd.sdk.api.NoticeSplashActivity;
import com.yd.sdk.api.RewardLister;
import com.zentatia.game.GameMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: runs the app under Robolectric from its launcher as a user would, with the config the
 * app ships, until the game's activity runs, then makes the game's ad calls on it. It prints each
 * screen it reaches and each callback the game hears. Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static void say(String line) {
        System.out.println("[app] " + line);
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task due by then; idle(0)
        // runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void run() {
        Activity screen = Robolectric.buildActivity(NoticeSplashActivity.class).setup().get();
        say("screen: " + screen.getClass().getName());
        while (!(screen instanceof GameMainActivity)) {
            Intent next = null;
            // Polls in 100 ms steps for up to 15 s of looper time. If nothing starts, next stays
            // null and classOf throws on it, which ends the run.
            for (int waited = 0; next == null && waited < 15000; waited += 100) {
                idle(100);
                next = shadowOf(screen).getNextStartedActivity();
            }
            // The started Intent is handed to the new activity, so it sees whatever extras the
            // previous screen put there.
            screen = Robolectric.buildActivity(classOf(next), next).setup().get();
            say("screen: " + screen.getClass().getName());
        }
        // Runs the tasks the game activity posted during setup before any ad call is made.
        idle(0);
        Activity game = screen;
        AdHelper ads = AdHelper.getInstance();

        ads.showBanner(game, new BannerLister() {
            @Override
            public void showBanner() {
                say("banner: showBanner");
            }

            @Override
            public void closeBanner() {
                say("banner: closeBanner");
            }
        });
        idle(0);

        // Each ad type is created before it is shown. The second show of each pair can find an ad
        // that the first show's request loaded.
        ads.createInter(game);
        for (int i = 1; i <= 2; i++) {
            say("showInsertAd #" + i);
            ads.showInsertAd();
            idle(0);
        }

        ads.createReward(game);
        RewardLister reward = new RewardLister() {
            @Override
            public void onRewardShow() {
                say("reward: onRewardShow");
            }

            @Override
            public void onRewardClick() {
                say("reward: onRewardClick");
            }

            @Override
            public void onRewardComplete() {
                say("reward: onRewardComplete");
            }

            @Override
            public void OnRewardClose() {
                say("reward: OnRewardClose");
            }

            @Override
            public void OnRewardFail() {
                say("reward: OnRewardFail");
            }
        };
        for (int i = 1; i <= 2; i++) {
            say("showRewardAd #" + i);
            ads.showRewardAd(reward);
            idle(0);
        }

        ads.createFull(game);
        for (int i = 1; i <= 2; i++) {
            say("showFullRewardAd #" + i);
            // No listener is passed, so these shows print only their own markers and no game-side
            // callbacks.
            ads.showFullRewardAd(null);
            idle(0);
        }
        assertEquals(GameMainActivity.class, game.getClass());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Turns the component class name in the Intent back into a Class so Robolectric can
            // build it; a name not on the classpath becomes an IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
