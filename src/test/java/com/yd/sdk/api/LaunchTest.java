/*
 * Checks the launch chain and its config-driven branches under Robolectric: the notice screen, the
 * agreement dialog, both splash activities, the game activity's setup and two AdHelper paths.
 * ShadowConfigReader is installed for the whole class. Its static OVERRIDES map is cleared both
 * before and after each test, so properties one test sets are gone when the next starts. Times are
 * taken from SystemClock.uptimeMillis, which moves only as the main looper is idled. That makes
 * the asserted delays exact up to the 100 ms rounding in startedAfter.
 */
package com.yd.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.oo.sdk.commonlibrary.DialogAgreement;
import com.priverex.ossdk.RGlobal;
import com.priverex.ossdk.SplashAd;
import com.zalbetia.gem.core.listener.BannerListener;
import com.zalbetia.gem.core.reverse.BannerRelease;
import com.zalbetia.gem.core.reverse.SplashReleaseActivity;
import com.zalbetia.gem.core.utils.IdentifierGetter;
import com.zentatia.game.GameMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowConfigReader.class, instrumentedPackages = "com.zalbetia.gem.core.utils")
public class LaunchTest {

    @Before
    @After
    public void resetConfig() {
        ShadowConfigReader.OVERRIDES.clear();
    }

    /**
     * The launcher screen inits the SDK before the splash screens run.
     */
    @Before
    public void initSdk() {
        // Runs for every test, so a test that changes provider overrides calls applicationInit
        // again after setting them.
        AdApi.applicationInit(RuntimeEnvironment.getApplication());
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Pops the next started activity's intent, so a second call returns the one after it, or
        // null if there is none.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Runs the main looper in 50 ms steps until the activity starts another, and gives that
     * activity's class and the time since start (from SystemClock.uptimeMillis).
     */
    private static String startedAfter(Activity activity, long start) {
        // 300 steps of 50 ms allow up to 15 s of looper time. The check comes before each step, so
        // an activity that has already started reports its time without idling.
        for (int i = 0; i < 300; i++) {
            String next = started(activity);
            if (next != null) {
                // Elapsed time is rounded down to a multiple of 100 ms: a start seen at 2530 ms
                // reads "after 2500".
                return next + " after " + (SystemClock.uptimeMillis() - start) / 100 * 100;
            }
            idleFor(50);
        }
        return null;
    }

    @Test
    public void launchShowsAgeImageThenSplashAfterTwoAndAHalfSeconds() {
        // age 16 must select the year_16 drawable as id_year_view's background, checked right
        // after create.
        ShadowConfigReader.OVERRIDES.setProperty("age", "16");
        long start = SystemClock.uptimeMillis();
        ActivityController<NoticeSplashActivity> controller = Robolectric.buildActivity(NoticeSplashActivity.class).create();
        NoticeSplashActivity notice = controller.get();
        View year = notice.findViewById(IdentifierGetter.getIDIndentifier(notice, "id_year_view"));
        assertEquals(IdentifierGetter.getDrawableIdentifier(notice, "year_16"), shadowOf(year.getBackground()).getCreatedFromResId());

        // Timed from before create: SplashActivity must start at 2500 ms and the notice activity
        // must be finishing.
        controller.start().resume().visible();
        assertEquals(SplashActivity.class.getName() + " after 2500", startedAfter(notice, start));
        assertTrue(notice.isFinishing());
    }

    @Test
    public void consentChannelAsksFirstAndRemembersAgreement() {
        // Channel m7723 shows the agreement dialog and starts nothing until agree is clicked.
        ShadowConfigReader.OVERRIDES.setProperty("channel", "m7723");
        NoticeSplashActivity notice = Robolectric.buildActivity(NoticeSplashActivity.class).setup().get();
        assertNull(started(notice));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The click closes the dialog and starts SplashActivity synchronously, without any looper
        // idle.
        dialog.findViewById(IdentifierGetter.getIDIndentifier(notice, "btn_agree")).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(SplashActivity.class.getName(), started(notice));

        Recorder recorder = new Recorder();
        // Once agreed, a further show reports agree to the listener at once and opens no new
        // dialog, so the latest dialog is still the first.
        DialogAgreement.show(notice, recorder.listener(DialogAgreement.AgreementListener.class));
        assertEquals("agree", String.join(",", recorder.calls));
        assertSame("no second dialog", dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void disagreeIsReportedThenProcessEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder();
        DialogAgreement.show(activity, recorder.listener(DialogAgreement.AgreementListener.class));
        // Disagree is reported to the listener, then the process's own pid is killed;
        // ShadowProcess records this instead of ending the JVM.
        ShadowDialog.getLatestDialog().findViewById(IdentifierGetter.getIDIndentifier(activity, "btn_disagree")).performClick();
        assertEquals("disagree", String.join(",", recorder.calls));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void splashAdDismissLeadsToGame() {
        long start = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the ad is requested after 1 s and dismisses itself 3 s later
        assertEquals(GameMainActivity.class.getName() + " after 4000", startedAfter(splash, start));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashAdFailureLeadsToGameAfterOneSecond() {
        // An empty standin.ad_splash makes the splash request fail. The game then starts at 2000
        // ms, one second after the 1 s request.
        ShadowConfigReader.OVERRIDES.setProperty("standin.ad_splash", "");
        long start = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(GameMainActivity.class.getName() + " after 2000", startedAfter(splash, start));
    }

    @Test
    public void splashFailingPerSourceThenInAllOpensTheGameOnce() {
        // All public traffic goes to bare, whose splash fails per source and then for all. Init
        // runs again after the overrides are set.
        ShadowConfigReader.OVERRIDES.setProperty("public_ratio", "bare:1");
        ShadowConfigReader.OVERRIDES.setProperty("provider.bare", AdHelperTest.BareProvider.class.getName());
        AdApi.applicationInit(RuntimeEnvironment.getApplication());
        // Each splash activity must start the game exactly once despite the two failure callbacks;
        // the second started() call must find no further intent.
        for (Class<? extends Activity> type : Arrays.asList(SplashActivity.class, SplashReleaseActivity.class)) {
            Activity splash = Robolectric.buildActivity(type).setup().get();
            // 5 s of looper time covers the request and any delayed jump.
            idleFor(5000);
            assertEquals(GameMainActivity.class.getName(), started(splash));
            assertNull(type.getSimpleName(), started(splash));
        }
    }

    @Test
    public void dismissWhilePausedWaitsForTheTenSecondTimeout() {
        long start = SystemClock.uptimeMillis();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Pausing at 1 s keeps the activity paused when the dismissal arrives.
        idleFor(1000);
        controller.pause();
        // the dismissal at 4 s only arms the jump; the timeout at 10 s makes it, 100 ms later
        assertEquals(GameMainActivity.class.getName() + " after 10100", startedAfter(controller.get(), start));
    }

    @Test
    public void channelM233SkipsTheAd() {
        // Channel m233 skips the ad: the game starts at 1100 ms and adContainer stays empty.
        ShadowConfigReader.OVERRIDES.setProperty("channel", "m233");
        long start = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(GameMainActivity.class.getName() + " after 1100", startedAfter(splash, start));
        View container = splash.findViewById(IdentifierGetter.getIDIndentifier(splash, "adContainer"));
        assertEquals(0, ((ViewGroup) container).getChildCount());
    }

    @Test
    public void releaseSplashRequestsAfterThreeSecondsThenLeadsToGame() {
        long start = SystemClock.uptimeMillis();
        SplashReleaseActivity splash = Robolectric.buildActivity(SplashReleaseActivity.class).setup().get();
        ViewGroup container = splash.findViewById(IdentifierGetter.getIDIndentifier(splash, "adContainer"));
        // Subtracts the time setup already took so the looper stands at 3.1 s, just past the 3 s
        // request, when the container is checked.
        idleFor(3100 - (SystemClock.uptimeMillis() - start));
        assertEquals(1, container.getChildCount());
        assertEquals(GameMainActivity.class.getName() + " after 6000", startedAfter(splash, start));
    }

    @Test
    public void gameInitRecordsActivityAndHandsItToAdHelper() throws Exception {
        GameMainActivity game = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        // After setup and one idle, RGlobal's static gameMainActivity and AdHelper's mActivity
        // must both refer to this activity through WeakReferences.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(game, weakField(RGlobal.class, null, "gameMainActivity"));
        assertSame(game, weakField(AdHelper.class, AdHelper.getInstance(), "mActivity"));
    }

    private static Object weakField(Class<?> type, Object owner, String name) throws Exception {
        // Reads a private field by reflection and unwraps its WeakReference; owner is null for a
        // static field. A collected referent gives null, and a field of another type gives a
        // ClassCastException.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return ((WeakReference<?>) field.get(owner)).get();
    }

    @Test
    public void bannerOverlayGoesTopWhenConfigured() {
        // banner_gravity top must set the overlay's window gravity to top, centered horizontally;
        // the newest window view is that overlay.
        ShadowConfigReader.OVERRIDES.setProperty("banner_gravity", "top");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new BannerRelease(activity, new Recorder().listener(BannerListener.class)).showBanner(null);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) views.get(views.size() - 1).getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
    }

    @Test
    public void rewardWithoutPlacementReportsFailToTheGame() {
        // An empty standin.ad_reward means the create-and-show pair must produce exactly two
        // OnRewardFail calls and nothing else.
        ShadowConfigReader.OVERRIDES.setProperty("standin.ad_reward", "");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder();
        AdHelper.getInstance().createReward(activity);
        AdHelper.getInstance().showRewardAd(recorder.listener(RewardLister.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("OnRewardFail", "OnRewardFail"), recorder.calls);
    }
}
