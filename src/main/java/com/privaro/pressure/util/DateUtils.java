/*
 * Supplies the date-time pattern of the DOWNLOADED time stamp and a regular expression that
 * matches what it formats. Locale.US keeps the digits ASCII, so that the expression matches.
 */
package com.privaro.pressure.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The time stamp format of the DOWNLOADED row, and a pattern that matches its output.
 */
public class DateUtils {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * A new instance per call, as SimpleDateFormat is not thread safe.
     */
    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US);
    }

    public static String getDateRegExp() {
        return "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";
    }
}
