/*
 * Converts between dates and text with SimpleDateFormat in the Chinese locale, using "yyyy-MM-dd
 * HH:mm:ss" when the pattern is null. A new formatter is made on each call, so no instance is
 * shared between calls.
 */
package com.jh.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** Parses the text with the pattern (the default one when null); null for empty or bad text. */
    public static Date dealString2Date(String text, String pattern) {
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            return format(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getDateToString(String pattern, Date date) {
        return format(pattern).format(date);
    }

    /**
     * A null date gives an empty string instead of formatted text.
     */
    public static String dealDate2String(Date date, String pattern) {
        return date == null ? "" : format(pattern).format(date);
    }

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern, Locale.CHINA);
    }
}
