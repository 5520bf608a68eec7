/*
 * Formats an epoch-millisecond timestamp with the given SimpleDateFormat pattern, using the
 * device's default locale and time zone.
 */
package com.zalbetia.gem.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {
    public static String convertTimestamp2Date(Long timestamp, String dateFormatString) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatString);
        Date date = new Date(timestamp);
        return sdf.format( date );
    }
}
