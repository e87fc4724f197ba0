/*
 * Formats and parses UTC timestamps in the ISO 8601 shape with milliseconds, and also parses them
 * without milliseconds.
 */
package com.ibm.mce.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ISO 8601 dates in UTC, as the server reads and writes them.
 */
public class Iso8601 {
    public static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String FORMAT_NO_MILLIS = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Each call builds a new formatter because SimpleDateFormat is not thread-safe; Locale.US
     * keeps the digits ASCII on any device locale.
     */
    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    public static String toString(Date date) {
        return date == null ? null : format(FORMAT).format(date);
    }

    /**
     * For log lines: null gives "null".
     */
    public static String toPrintableString(Date date) {
        return date == null ? "null" : toString(date);
    }

    public static Date toDate(String value) throws ParseException {
        if (value == null) {
            return null;
        }
        try {
            // A value without the fraction fails here and is retried without it, and if that fails
            // too its ParseException reaches the caller. The Z is a literal, so numeric offsets
            // are rejected.
            return format(FORMAT).parse(value);
        } catch (ParseException e) {
            return format(FORMAT_NO_MILLIS).parse(value);
        }
    }
}
