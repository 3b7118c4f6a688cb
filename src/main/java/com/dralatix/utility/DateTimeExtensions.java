package com.dralatix.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateTimeExtensions {

    private DateTimeExtensions() {}

    /**
     * Formats a time given in seconds since the epoch with a SimpleDateFormat pattern.
     */
    public static String formatTime(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(seconds * 1000));
    }
}
