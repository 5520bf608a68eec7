/*
 * Tests USTimeZoneUtil's guesses of a US user by setting the JVM's default time zone and locale,
 * which the tests expect it to read. A listed zone is expected to be enough on its own, while an
 * unlisted zone needs both an offset in the US range and the US locale.
 */
package com.dravivan.sdk.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;
import java.util.TimeZone;

public class USTimeZoneUtilTest {

    /**
     * Captured when JUnit builds the instance for a test, before the test body changes either
     * default.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private final Locale savedLocale = Locale.getDefault();

    @After
    public void restore() {
        // The defaults are process-wide, so without this restore one test's zone and locale would
        // leak into the next.
        TimeZone.setDefault(savedZone);
        Locale.setDefault(savedLocale);
    }

    private static void set(String zone, Locale locale) {
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        Locale.setDefault(locale);
    }

    @Test
    public void listedUsZoneIsUsWhateverTheLocale() {
        set("America/Chicago", Locale.CHINA);
        // A listed zone is enough: isLikelyInUS is expected true although the Chinese locale makes
        // isEnglishUSLocale false.
        assertTrue(USTimeZoneUtil.isInUSTimeZone());
        assertFalse(USTimeZoneUtil.isEnglishUSLocale());
        assertTrue(USTimeZoneUtil.isLikelyInUS());
    }

    @Test
    public void unlistedZoneNeedsUsOffsetAndUsLocale() {
        // Etc/GMT+5 is UTC-5 all year and is not in the list
        set("Etc/GMT+5", Locale.US);
        assertFalse(USTimeZoneUtil.isInUSTimeZone());
        // In Etc names the sign is reversed, so Etc/GMT+5 is UTC-5, inside the accepted range.
        assertTrue(USTimeZoneUtil.maybeInUSTimeZone());
        assertTrue(USTimeZoneUtil.isLikelyInUS());

        set("Etc/GMT+5", Locale.UK);
        // Same offset with a UK locale: the offset alone is not expected to suffice.
        assertFalse(USTimeZoneUtil.isLikelyInUS());

        set("Asia/Shanghai", Locale.US);
        // Asia/Shanghai is UTC+8, outside the range, so the US locale alone does not help.
        assertFalse(USTimeZoneUtil.maybeInUSTimeZone());
        assertFalse(USTimeZoneUtil.isLikelyInUS());
    }

    @Test
    public void offsetBoundsAreMinusFourToMinusEleven() {
        set("Etc/GMT+4", Locale.US);
        // Both ends, UTC-4 and UTC-11, count as inside; UTC-3 and UTC-12 are just outside.
        assertTrue(USTimeZoneUtil.maybeInUSTimeZone());
        set("Etc/GMT+11", Locale.US);
        assertTrue(USTimeZoneUtil.maybeInUSTimeZone());
        set("Etc/GMT+3", Locale.US);
        assertFalse(USTimeZoneUtil.maybeInUSTimeZone());
        set("Etc/GMT+12", Locale.US);
        assertFalse(USTimeZoneUtil.maybeInUSTimeZone());
    }
}
