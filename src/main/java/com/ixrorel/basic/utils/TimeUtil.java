/*
 * Formats timestamps as relative Chinese phrases, dates and durations, and parses dates. Both
 * relative formatters accept seconds or milliseconds through toMillis and compare against the
 * current clock in the default time zone.
 */
package com.ixrorel.basic.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具
 */
public class TimeUtil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * 秒级时间戳转为毫秒（小于 1e11 视为秒）
     */
    private static long toMillis(long time) {
        // Values below 100,000,000,000 are taken as seconds, so 5,000,000,000 becomes
        // 5,000,000,000,000 ms; larger values pass unchanged.
        return time < 100000000000L ? time * 1000 : time;
    }

    /**
     * 消息时间：刚刚 / x分钟前 / x小时前 / 昨天 HH:mm / MM-dd HH:mm / yyyy-MM-dd
     */
    public static String getNewDate(long time) {
        long millis = toMillis(time);
        long now = System.currentTimeMillis();
        long diff = now - millis;
        // A future time gives a negative diff and so also shows "刚刚".
        if (diff < MINUTE)
            return "刚刚";
        if (diff < HOUR)
            return diff / MINUTE + "分钟前";
        Calendar today = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        // The checks run in order, so a same-day time reaching here is at least an hour old; 150
        // minutes ago gives "2小时前".
        if (sameDay(today, then))
            return diff / HOUR + "小时前";
        Calendar yesterday = Calendar.getInstance();
        // add rolls over month and year ends, so yesterday is still found on the first day of a
        // year.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(yesterday, then))
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(millis));
        // Older times in the current calendar year omit the year; earlier years show only the
        // date.
        if (today.get(Calendar.YEAR) == then.get(Calendar.YEAR))
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /**
     * 多久以前：刚刚 / x分钟前 / x小时前 / x天前 / yyyy-MM-dd
     */
    public static String dateAgo(long time) {
        long millis = toMillis(time);
        long diff = System.currentTimeMillis() - millis;
        if (diff < MINUTE)
            return "刚刚";
        if (diff < HOUR)
            return diff / MINUTE + "分钟前";
        if (diff < DAY)
            return diff / HOUR + "小时前";
        // Counts whole 24-hour periods, so 47 hours gives "1天前"; from 30 days on, the full date is
        // shown.
        if (diff < 30 * DAY)
            return diff / DAY + "天前";
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /**
     * 日期（生日）：yyyy-MM-dd
     */
    public static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /**
     * 解析 yyyy-MM-dd，失败返回 0
     */
    public static long parse(String date) {
        if (date == null || date.length() == 0)
            return 0;
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
            // The result is midnight of that day in the default time zone; text after a valid date
            // is ignored.
            return d == null ? 0 : d.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 时长（秒）：mm:ss，超过一小时为 h:mm:ss
     */
    public static String formatDuration(long seconds) {
        if (seconds < 0)
            seconds = 0;
        // 3725 seconds gives 1:02:05, 125 gives 02:05, and a negative input is clamped to 00:00.
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0)
            return String.format(Locale.CHINA, "%d:%02d:%02d", h, m, s);
        return String.format(Locale.CHINA, "%02d:%02d", m, s);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Both year and day of year must match, because day of year alone repeats every year.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
