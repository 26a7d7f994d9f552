/*
 * Checks DateUtil's string-based day steps, labels, relative times and month grid. Every case uses
 * fixed dates except the relative times, which are built from the current clock.
 */
package com.norlalia.palmfactory.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlalia.palmfactory.module.statistics.bean.CalendarBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/** The dates the statistics screens step through, label and show. */
public class DateUtilTest {

    @Test
    public void daysAreCountedAcrossMonthsAndYears() {
        // One day back from 1 March 2020 lands on the leap day. 30 days back is 31 January (29
        // February days plus one), and 0 days gives the same date.
        assertEquals("2020-02-29", DateUtil.getLastDays("2020-03-01", 1));
        assertEquals("2020-01-31", DateUtil.getLastDays("2020-03-01", 30));
        assertEquals("2020-03-01", DateUtil.getLastDays("2020-03-01", 0));
        // One day forward from 31 December moves into the next year.
        assertEquals("2020-01-01", DateUtil.getNextDays("2019-12-31", 1));
        assertTrue(DateUtil.getDateByStr("2020-03-01").compareTo(DateUtil.getDateByStr("2020-02-29")) > 0);
    }

    @Test
    public void labelsAndWeekdays() {
        assertEquals("03-05", DateUtil.getMMdd("2020-03-05"));
        // A null date gives an empty label.
        assertEquals("", DateUtil.getMMdd(null));
        // 5 March 2020 fell on a Thursday.
        assertEquals("星期四", DateUtil.getWeek("2020-03-05"));
        assertEquals("03月05日", DateUtil.formatDateByStr("2020-03-05", "yyyy-MM-dd", "MM月dd日"));
    }

    @Test
    public void timesShowHowLongAgo() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        long now = System.currentTimeMillis();
        // A time formatted now shows as just now.
        assertEquals("刚刚", DateUtil.formatDateToDisplay(format.format(new Date(now))));
        // Each past time is 1000 ms older than the round amount. Dropping milliseconds in
        // formatting still leaves at least the full 5 minutes, 3 hours or 2 days.
        assertEquals("5分钟前", DateUtil.formatDateToDisplay(format.format(new Date(now - 5 * 60000 - 1000))));
        assertEquals("3小时前", DateUtil.formatDateToDisplay(format.format(new Date(now - 3 * 3600000L - 1000))));
        assertEquals("2天前", DateUtil.formatDateToDisplay(format.format(new Date(now - 2 * 86400000L - 1000))));
        // An old date shows as its date alone, without a time.
        assertEquals("2019-05-06", DateUtil.formatDateToDisplay("2019-05-06 10:00:00"));
    }

    @Test
    public void monthGridFillsWholeWeeksStartingOnSunday() {
        Calendar february = Calendar.getInstance();
        // The last check shows that building the grid leaves the caller's calendar on day 10.
        february.set(2020, Calendar.FEBRUARY, 10);
        List<CalendarBean> cells = new ArrayList<>();
        DateUtil.genCalendarData(february, cells);

        // 1 February 2020 is a Saturday and the 29th too: Sunday 26 January to Saturday 29 February.
        assertEquals(35, cells.size());
        assertEquals("2020-01-26", cells.get(0).dateStr);
        // Cells from January carry dayOfMonth -1 and February's cells 0, with showStr holding the
        // day number.
        assertEquals(-1, cells.get(0).dayOfMonth);
        // Index 6 is Saturday 1 February and index 34 is 29 February, making 5 rows of 7.
        assertEquals("2020-02-01", cells.get(6).dateStr);
        assertEquals("1", cells.get(6).showStr);
        assertEquals(0, cells.get(6).dayOfMonth);
        assertEquals("0", cells.get(6).status);
        assertEquals("2020-02-29", cells.get(34).dateStr);
        assertEquals(10, february.get(Calendar.DAY_OF_MONTH));
    }
}
