package com.norlalia.palmfactory.utils;

import com.norlalia.palmfactory.module.statistics.bean.CalendarBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date helpers for the statistics screens. Dates travel as "yyyy-MM-dd" strings, as the date
 * picker and the server give them.
 */
public class DateUtil {
    private static final String YMD = "yyyy-MM-dd";
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    public static String getCurrentYMDTime() {
        return format(YMD).format(new Date());
    }

    /** The date n days before date, e.g. ("2020-03-01", 1) gives "2020-02-29". */
    public static String getLastDays(String date, int n) {
        return addDays(date, -n);
    }

    /** The date n days after date. */
    public static String getNextDays(String date, int n) {
        return addDays(date, n);
    }

    private static String addDays(String date, int n) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getDateByStr(date));
        calendar.add(Calendar.DAY_OF_MONTH, n);
        return format(YMD).format(calendar.getTime());
    }

    /** Parses a "yyyy-MM-dd" date; text in any other form gives null. */
    public static Date getDateByStr(String date) {
        try {
            return format(YMD).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** "2020-03-05" gives "03-05", an axis label; null gives "". */
    public static String getMMdd(String date) {
        return date == null ? "" : formatDateByStr(date, YMD, "MM-dd");
    }

    /** The weekday of a "yyyy-MM-dd" date, e.g. "星期四". */
    public static String getWeek(String date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getDateByStr(date));
        return WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** Re-formats date from one pattern to another; text that does not parse is returned as is. */
    public static String formatDateByStr(String date, String fromPattern, String toPattern) {
        try {
            return format(toPattern).format(format(fromPattern).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * How long ago a "yyyy-MM-dd HH:mm:ss" time was: "刚刚", "5分钟前", "3小时前", "2天前", and the
     * plain date from 30 days on. Null gives "", and text that does not parse is returned as is.
     */
    public static String formatDateToDisplay(String time) {
        if (time == null) {
            return "";
        }
        Date date;
        try {
            date = format("yyyy-MM-dd HH:mm:ss").parse(time);
        } catch (ParseException e) {
            return time;
        }
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return format(YMD).format(date);
    }

    /**
     * Fills datas with the month grid of calendar's month, weeks starting on Sunday: the days of
     * the month (dayOfMonth 0, status "0") plus the days of the previous (dayOfMonth -1) and next
     * month (dayOfMonth 1) that complete the first and last week. calendar is not changed.
     */
    public static void genCalendarData(Calendar calendar, List<CalendarBean> datas) {
        SimpleDateFormat ymd = format(YMD);
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        int month = day.get(Calendar.MONTH);
        // Back to the Sunday that starts the first week.
        day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
        while (true) {
            int offset = Integer.compare(day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH),
                    calendar.get(Calendar.YEAR) * 12 + month);
            // Stop at the first Sunday after the month.
            if (offset > 0 && day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                break;
            }
            datas.add(new CalendarBean(offset == 0 ? "0" : "", String.valueOf(day.get(Calendar.DAY_OF_MONTH)),
                    ymd.format(day.getTime()), offset));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
}
