package com.oo.sdk.config;

import com.dravivan.sdk.utils.USTimeZoneUtil;
import com.galdelia.android.userprofile.UserProfileData;
import com.galdelia.android.utils.AppSetIdProvider;
import com.oo.sdk.standin.AdConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

/**
 * The example: calls the SDK's libraries as a game would and prints what each returned. The
 * remote ad config comes from the stand-in config server on this machine (stubs/). Run it with:
 * mvn test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    private static void say(String line) {
        System.out.println("[example] " + line);
    }

    @Test
    public void run() throws Exception {
        // The server must be up before load runs. stop() in the finally block releases the
        // loopback port even if a read in between throws.
        AdConfigServer server = new AdConfigServer(Paths.get("stubs/adconfig-data.json"), "127.0.0.1", 80);
        try {
            BmobMgr ads = BmobMgr.getInstance();
            BmobMgrTest.load("1001");
            say("city open for reward: " + ads.isCityOpenReward());
            say("banner " + ads.isOpenBanner() + ", splash " + ads.isOpenSplash() + ", insert " + ads.isOpenInsert()
                    + ", full screen " + ads.isOpenFullScreen() + ", timing ad " + ads.isOpenTimingAd());
            say("timing time " + ads.getTimingTime() + " ms, cool time " + ads.getCoolTime() + " ms");
        } finally {
            server.stop();
        }

        UserProfileData profile = new UserProfileData();
        // Steps run in this order: the session opens, takes one 4.99 usd purchase and 0.02 of
        // standin ad revenue, then is paused and ended before the profile is printed as a map and
        // as JSON.
        profile.resumeOrStartSession(30_000L);
        profile.recordIAPTransaction("gem_pack", "usd", 4.99);
        profile.recordILRDRevenue("standin", 0.02);
        profile.pauseSession();
        profile.endSession();
        say("profile: " + profile.toScalarMap());
        say("profile json: " + profile.toJson());

        AppSetIdProvider appSet = new AppSetIdProvider(RuntimeEnvironment.getApplication());
        say("AppSet id " + appSet.getAppSetId() + ", scope " + appSet.getAppSetIdScope());

        say("US time zone: " + USTimeZoneUtil.isInUSTimeZone() + ", likely in US: " + USTimeZoneUtil.isLikelyInUS());
    }
}
