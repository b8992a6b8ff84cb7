package com.obveren.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * Millis as "yyyy-MM-dd HH:mm:ss" in the default time zone.
     */
    public static String format(long millis) {
        // New per call; SimpleDateFormat instances must not be shared across threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
