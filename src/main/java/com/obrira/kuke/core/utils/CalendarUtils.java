/*
 * Formats dates with fixed patterns in the China locale, returning "" for a null date, and
 * compares dates by calendar day. Day arithmetic goes through startOfDay, which moves a date to
 * local midnight in the default time zone.
 */
package com.obrira.kuke.core.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具; 格式化方法对 null 返回 ""
 */
public final class CalendarUtils {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private CalendarUtils() {
    }

    public static SimpleDateFormat getSimpleDateFormat(String pattern) {
        // A new instance on each call, so no SimpleDateFormat, which is not thread-safe, is ever
        // shared between callers.
        return new SimpleDateFormat(pattern, Locale.CHINA);
    }

    private static String format(String pattern, Date date) {
        return date == null ? "" : getSimpleDateFormat(pattern).format(date);
    }

    /** yyyy-MM-dd */
    public static String formatDate(Date date) {
        return format("yyyy-MM-dd", date);
    }

    /** yyyy-MM-dd HH:mm */
    public static String formatDateTimeNotSecond(Date date) {
        return format("yyyy-MM-dd HH:mm", date);
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String formatTime(Date date) {
        return format("yyyy-MM-dd HH:mm:ss", date);
    }

    public static int getYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * 两个日期相差的天数 (按日历日, to 在 from 之后为正)
     */
    public static int daysBetween(Date from, Date to) {
        // Both ends are moved to midnight first, so late evening to early morning of the next day
        // counts as 1 even when under an hour apart. Rounding absorbs 23- or 25-hour days around a
        // daylight-saving switch, where the raw quotient would be 0.958 or 1.042.
        return (int) Math.round((startOfDay(to) - startOfDay(from)) / (double) DAY_MILLIS);
    }

    /**
     * 该日零点的毫秒数
     */
    public static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
