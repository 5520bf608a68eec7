/*
 * Unit tests of UserProfileData: how sessions start, pause, resume and end against a timeout, how
 * purchases and ad revenue are tallied, and how the data is written out as a dictionary, a string
 * map and JSON and read back. Each test builds its own object, so no state carries between tests.
 * The timing tests use short sleeps and compare durations with each other rather than with exact
 * times.
 */
package com.galdelia.android.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

public class UserProfileDataTest {

    /**
     * One hour in milliseconds, passed as the resume timeout so a resume right after a pause falls
     * within it.
     */
    private static final long HOUR = 3_600_000L;

    @Test
    public void sessionStartsResumesWithinTimeoutAndEnds() {
        UserProfileData data = new UserProfileData();
        // With no session open, the first resume starts session 1 and sets the first session date.
        data.resumeOrStartSession(HOUR);
        assertEquals(1, data.getSessionCount());
        assertTrue(data.getFirstSessionDate() != null);

        data.pauseSession();
        data.resumeOrStartSession(HOUR);
        assertEquals("a resume within the timeout is the same session", 1, data.getSessionCount());
        // While a session is open, even paused, the scalar map is expected to carry its current
        // length.
        assertTrue(data.toScalarMap().containsKey("current_session_length"));

        data.endSession();
        // With a single finished session, the total session time equals that session's length.
        assertEquals(data.getLastSessionLength(), data.getTotalSessionTime());
        assertTrue(data.getLastSessionDate() != null);
        assertEquals(0L, data.getCurrentSessionDuration());
        assertFalse(data.toDictionary().containsKey("current_session_length"));
        assertNull("ending with no session open does nothing", data.endSession());

        data.pauseSession();
        data.resumeOrStartSession(HOUR);
        assertEquals("a pause after the end leaves nothing to resume", 2, data.getSessionCount());
    }

    @Test
    public void resumePastTimeoutEndsAtPauseAndStartsNewSession() throws Exception {
        UserProfileData data = new UserProfileData();
        data.resumeOrStartSession(HOUR);
        Long first = data.getFirstSessionDate();
        data.pauseSession();
        // The sleep puts the resume after the pause, so with a timeout of 0 it counts as past the
        // timeout.
        Thread.sleep(5);
        data.resumeOrStartSession(0);
        assertEquals(2, data.getSessionCount());
        // The first session date stays that of session 1; a new session does not reset it.
        assertEquals(first, data.getFirstSessionDate());
        assertTrue("the old session ends at its pause", data.getLastSessionDate() < System.currentTimeMillis());
        // The old session is measured only up to its pause, so its length stays under the 5 ms
        // slept after it.
        assertTrue(data.getLastSessionLength() < 5);
    }

    @Test
    public void pausedSessionStopsGrowing() throws Exception {
        UserProfileData data = new UserProfileData();
        data.resumeOrStartSession(HOUR);
        data.pauseSession();
        long paused = data.getCurrentSessionDuration();
        Thread.sleep(20);
        // The duration is frozen at the pause: 20 ms later it has not grown.
        assertEquals(paused, data.getCurrentSessionDuration());
        // With no sessions the average is 0 rather than an error.
        assertEquals(0L, new UserProfileData().getAverageSessionLength());
    }

    @Test
    public void purchasesAndAdRevenueAddUp() {
        UserProfileData data = new UserProfileData();
        // TRUE marks a product not bought before; the repeat of gems below, with its currency in
        // another case, gives FALSE.
        assertEquals(Boolean.TRUE, data.recordIAPTransaction("gems", "usd", 1.5));
        assertEquals(Boolean.FALSE, data.recordIAPTransaction("gems", "USD", 2.0));
        // A null product gives null, yet the count of 4 and the EUR total below show the purchase
        // is still counted.
        assertNull(data.recordIAPTransaction(null, "eur", 3.0));
        // A null currency still counts and records the product, but its 9.0 goes into no currency
        // total.
        assertEquals(Boolean.TRUE, data.recordIAPTransaction("coins", null, 9.0));
        assertEquals(4, data.getIapTransactionCount());
        // usd 1.5 and USD 2.0 add up to 3.5 under one upper-cased key.
        assertEquals(Map.of("USD", 3.5, "EUR", 3.0), data.getIapRevenueByCurrency());
        // Product IDs come back sorted and each only once.
        assertEquals(Arrays.asList("coins", "gems"), data.getPurchasedProductIDs());

        data.recordILRDRevenue("admob", 0.25);
        data.recordILRDRevenue("Admob", 0.5);
        assertNull(data.recordILRDRevenue("", 1.0));
        // The empty network name gives null, yet its 1.0 still counts: 0.25 + 0.5 + 1.0 = 1.75.
        assertEquals(1.75, data.getTotalILRDRevenueUSD(), 1e-9);
        // Network names keep their case, so admob and Admob are separate entries, and the empty
        // name gets none.
        assertEquals(Map.of("admob", 0.25, "Admob", 0.5), data.getIlrdRevenueByNetwork());
    }

    @Test
    public void mapsCarryTotalsAndOptionalParts() {
        UserProfileData data = new UserProfileData();
        Map<String, Object> empty = data.toDictionary();
        // An empty revenue map and an unset date are left out of the dictionary, not written as
        // empty.
        assertFalse(empty.containsKey("iap_revenue_by_currency"));
        assertFalse(empty.containsKey("first_session_date"));

        data.resumeOrStartSession(HOUR);
        data.endSession();
        data.recordIAPTransaction("gems", "usd", 1.0);
        Map<String, Object> dict = data.toDictionary();
        assertEquals(1, dict.get("session_count"));
        assertEquals(Map.of("USD", 1.0), dict.get("iap_revenue_by_currency"));
        // Dates are written in UTC ISO-8601 form to the second.
        assertTrue(((String) dict.get("first_session_date")).matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));

        Map<String, String> scalars = data.toScalarMap();
        // The scalar map gives every value as a string and leaves out nested maps.
        assertEquals("1", scalars.get("iap_transaction_count"));
        assertEquals("0.0", scalars.get("total_ilrd_revenue_usd"));
        assertFalse(scalars.containsKey("iap_revenue_by_currency"));
    }

    @Test
    public void jsonRoundTripAndBadInput() {
        UserProfileData data = new UserProfileData();
        data.resumeOrStartSession(HOUR);
        data.pauseSession();
        data.recordIAPTransaction("gems", "usd", 2.0);
        data.recordILRDRevenue("admob", 0.5);

        UserProfileData back = UserProfileData.fromJson(data.toJson());
        // The round trip keeps all the dictionary shows, and the paused session too, as the resume
        // below checks.
        assertEquals(data.toDictionary(), back.toDictionary());
        assertTrue(data.toJson().contains("\"session_count\":1"));
        back.resumeOrStartSession(HOUR);
        assertEquals("the restored pause resumes the same session", 1, back.getSessionCount());

        // Null, empty, the JSON literal null and malformed text each give a fresh empty object
        // rather than an exception.
        for (String bad : new String[]{null, "", "null", "{not json"}) {
            assertEquals(0, UserProfileData.fromJson(bad).getSessionCount());
        }
    }
}
