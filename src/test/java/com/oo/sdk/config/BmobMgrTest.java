package com.oo.sdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.oo.sdk.standin.AdConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * BmobMgr against the stand-in config server on this machine; the test JVM's hosts file points
 * the config and city host names at 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class BmobMgrTest {

    private final BmobMgr mgr = BmobMgr.getInstance();
    private AdConfigServer server;

    @Before
    public void setUp() throws Exception {
        server = new AdConfigServer(Paths.get("stubs/adconfig-data.json"), "127.0.0.1", 80);
        // the manager is a process-wide singleton: start each test from its first state
        set("tbAdConfig", null);
        set("mcityName", "北京市，厦门市");
        // Clearing the logs keeps awaitLog from matching lines left by an earlier test.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        // Stopping the server frees port 80 for the next test's server.
        server.stop();
    }

    private void set(String name, Object value) throws Exception {
        // Reflection reaches the private fields, so renaming them in BmobMgr breaks this setup.
        Field field = BmobMgr.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(mgr, value);
    }

    /**
     * Loads the config of gameId and waits until both the config and the city answers are in.
     */
    static void load(String gameId) throws InterruptedException {
        BmobMgr.getInstance().loadConfig(gameId);
        awaitLog("response:");
        // The city lookup logs separately from the config response, so the wait needs both lines.
        awaitLog("通过爱奇艺接口获取");
    }

    private static void awaitLog(String part) throws InterruptedException {
        // Up to 500 rounds of about 10 ms each, so roughly 5 seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            // Running the main looper's queued work each round lets work posted to the main thread
            // finish and log before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowLog.getLogsForTag("ydgame").stream().anyMatch(item -> item.msg.contains(part))) {
                return;
            }
            Thread.sleep(10);
        }
        fail("no log line with " + part);
    }

    @Test
    public void defaultsBeforeAnyConfig() {
        assertEquals(0, mgr.getTimingTime());
        // 180000 ms, three minutes, is the cool time before any config; the later tests compare
        // against these defaults.
        assertEquals(180000, mgr.getCoolTime());
        assertFalse(mgr.isOpenBanner());
        assertTrue(mgr.isOpenSplash());
        assertTrue(mgr.isOpenFullScreen());
        assertFalse(mgr.isOpenTimingAd());
        assertFalse(mgr.isOpenInsert());
        assertTrue(mgr.isCityOpenReward());
    }

    @Test
    public void loadConfigInShieldedCity() throws Exception {
        load("1001");
        assertFalse("127.0.0.1 is 上海市, shielded by game 1001", mgr.isCityOpenReward());
        // For game 1001: 300000 ms, five minutes, of timing and 240000 ms, four minutes, of cool
        // time.
        assertEquals(300000, mgr.getTimingTime());
        assertEquals(240000, mgr.getCoolTime());
        assertFalse(mgr.isOpenFullScreen());
        assertFalse(mgr.isOpenTimingAd());
        assertTrue(mgr.isOpenBanner());
        assertTrue(mgr.isOpenSplash());
        assertFalse(mgr.isOpenInsert());
    }

    @Test
    public void loadConfigInCityNotShielded() throws Exception {
        load("1002");
        assertTrue(mgr.isCityOpenReward());
        // For game 1002: 120000 ms, two minutes, of timing and 60000 ms, one minute, of cool time.
        assertEquals(120000, mgr.getTimingTime());
        assertEquals(60000, mgr.getCoolTime());
        assertTrue(mgr.isOpenFullScreen());
        assertTrue(mgr.isOpenTimingAd());
        assertFalse(mgr.isOpenBanner());
        assertFalse(mgr.isOpenSplash());
        assertTrue(mgr.isOpenInsert());
    }

    @Test
    public void unknownGameIdLeavesDefaults() throws Exception {
        load("9999");
        // A game ID missing from the data logs a parse error and leaves the checked defaults
        // unchanged.
        assertTrue(ShadowLog.getLogsForTag("ydgame").stream().anyMatch(item -> item.msg.contains("后台数据解析异常")));
        assertEquals(180000, mgr.getCoolTime());
        assertFalse(mgr.isOpenBanner());
        assertTrue(mgr.isOpenSplash());
    }

    @Test
    public void hourWindowIncludesStartAndExcludesEnd() {
        // Date.getHours gives the local hour, so each window is built around the current hour.
        int hour = new Date().getHours();
        assertTrue(mgr.getTimeOpen(hour + "," + (hour + 1)));
        assertFalse(mgr.getTimeOpen((hour - 1) + "," + hour));
        assertFalse(mgr.getTimeOpen((hour + 1) + "," + (hour + 2)));
        assertFalse("a window over midnight never opens", mgr.getTimeOpen("22,6"));
        // A single number or non-numbers give false rather than an exception.
        assertFalse(mgr.getTimeOpen("8"));
        assertFalse(mgr.getTimeOpen("a,b"));
    }

    @Test
    public void randomPicksByWeight() {
        for (int i = 0; i < 50; i++) {
            // A weight of 0 is never picked: the one positive weight always wins, and all zeros
            // give index 0.
            assertEquals(1, mgr.random(Arrays.asList(0, 1, 0)));
            assertEquals(0, mgr.random(Arrays.asList(0, 0)));
        }
        // An empty list also gives 0, which DispatchUtil then treats as no pick.
        assertEquals(0, mgr.random(Collections.emptyList()));
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            seen.add(mgr.random(Arrays.asList(1, 3)));
        }
        // With weights 1 and 3, missing index 0 in all 200 draws has chance (3/4)^200, so both
        // indices are expected to appear.
        assertEquals(new HashSet<>(Arrays.asList(0, 1)), seen);
    }
}
