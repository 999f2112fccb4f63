/*
 * Turns a past instant into a short Chinese relative label. The day boundaries come from
 * CalendarUtils.startOfDay, compared as milliseconds.
 */
package com.obrira.kuke.utils;

import com.obrira.kuke.core.utils.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示
 */
public class TimeUtil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /**
     * 刚刚 (under a minute, or in the future), x分钟前, x小时前 (today), 昨天 HH:mm, else yyyy-MM-dd.
     */
    public static String formatDisplayTime(Date date) {
        long now = System.currentTimeMillis();
        long diff = now - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        }
        // For example, a diff of 59 minutes 59 seconds gives 59分钟前, and integer division drops the
        // seconds.
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        long dayStart = CalendarUtils.startOfDay(new Date(now));
        // A time after today's start but an hour or more ago gives whole hours: 08:00 seen at
        // 10:30 shows 2小时前.
        if (date.getTime() >= dayStart) {
            return diff / HOUR + "小时前";
        }
        // One millisecond before today's start falls in yesterday, so startOfDay of it is
        // yesterday's start.
        if (date.getTime() >= CalendarUtils.startOfDay(new Date(dayStart - 1))) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
