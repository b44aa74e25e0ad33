package com.braderio.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 时间工具类
 */
public class DateUtil {

    /**
     * Milliseconds of a time written in pattern (for example "yyyy-MM-dd HH:mm"), in the
     * device's time zone; 0 when the text does not match the pattern.
     */
    public static long parseTime(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static long parseMillis(String time, String pattern) {
        return parseTime(time, pattern);
    }

    /**
     * A short countdown, minutes:seconds:tenths, for example 90500 ms gives "01:30:5". Negative
     * values count as 0.
     */
    public static String formatTime(long millis) {
        long value = Math.max(0, millis);
        return String.format(Locale.CHINA, "%02d:%02d:%d", value / 60000, value / 1000 % 60, value / 100 % 10);
    }

    /**
     * A countdown in hours:minutes:seconds, for example 3723000 ms gives "01:02:03". Negative
     * values count as 0.
     */
    public static String getHomeTime(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
