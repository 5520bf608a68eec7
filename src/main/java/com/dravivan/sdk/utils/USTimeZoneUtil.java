package com.dravivan.sdk.utils;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class USTimeZoneUtil {
    private static final String[] US_TIME_ZONES = {
            "America/New_York",           // Eastern Time
            "America/Detroit",            // Eastern Time (Michigan)
            "America/Kentucky/Louisville", // Eastern Time (Kentucky)
            "America/Kentucky/Monticello", // Eastern Time (Kentucky)
            "America/Indiana/Indianapolis",// Eastern Time (Indiana)
            "America/Chicago",            // Central Time
            "America/Indiana/Knox",       // Central Time (Indiana)
            "America/North_Dakota/Center",// Central Time (North Dakota)
            "America/Denver",             // Mountain Time
            "America/Phoenix",            // Mountain Time (Arizona)
            "America/Los_Angeles",        // Pacific Time
            "America/Anchorage",          // Alaska Time
            "Pacific/Honolulu",           // Hawaii-Aleutian Time
            "America/Juneau",             // Alaska Time (Juneau)
            "America/Sitka",              // Alaska Time (Sitka)
            "America/Metlakatla",         // Alaska Time (Metlakatla)
            "America/Adak",               // Hawaii-Aleutian Time (Adak)
            "Pacific/Samoa",              // Samoa Time
            "Pacific/Guam",               // Chamorro Standard Time (Guam/Saipan)
            "Pacific/Saipan",             // Chamorro Standard Time (Saipan)
            "Pacific/Pago_Pago",          // Samoa Time (American Samoa)
            "Pacific/Johnston",           // Hawaii-Aleutian Time (Johnston Atoll)
            "America/Puerto_Rico",        // Atlantic Time (Puerto Rico, US Virgin Islands)
            "America/Virgin"              // Atlantic Time (US Virgin Islands)
    };

    // Verify if the device's current time zone is a U.S. time zone
    public static boolean isInUSTimeZone() {
        String currentZoneID = TimeZone.getDefault().getID();
        for (String usZone : US_TIME_ZONES) {
            if (usZone.equals(currentZoneID)) {
                return true;
            }
        }
        return false;
    }

    // Estimate based on offset of current time zone and Daylight Saving Time
    public static boolean maybeInUSTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        int offset = tz.getOffset(Calendar.getInstance().getTimeInMillis());
        int offsetHours = offset / (1000 * 60 * 60);

        // Judging based on commonly used time zones in the U.S.
        return offsetHours <= -4 && offsetHours >= -11;
    }

    // Detect if the device is set to English (US) language and region
    public static boolean isEnglishUSLocale() {
        Locale locale = Locale.getDefault();
        return "US".equals(locale.getCountry()) && "en".equals(locale.getLanguage());
    }

    // Combined judgment
    public static boolean isLikelyInUS() {
        return isInUSTimeZone() || (maybeInUSTimeZone() && isEnglishUSLocale());
    }
}
