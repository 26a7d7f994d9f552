/*
 * Works the home screen's statistics tab against the seeded server, covering the in-time, customer
 * statistic, sign record and league sub-tabs. Each test signs in through
 * StatisticsScreens.statisticsTab and switches sub-tabs by tapping their views. Content is read
 * through subTab, which returns the view of the visible child fragment, and through shows or after
 * over Host.texts. The waits allow up to 5000 ms because lists fill only after the server answers.
 * The expected sentences and counts follow from the server's seeded visits, shares, customers and
 * clock-ins, so changing that data changes these numbers.
 */
package com.norlalia.palmfactory.module.statistics.fragments;

import static com.norlalia.palmfactory.module.statistics.fragments.StatisticsScreens.after;
import static com.norlalia.palmfactory.module.statistics.fragments.StatisticsScreens.pickUser;
import static com.norlalia.palmfactory.host.MineTab.pullUp;
import static com.norlalia.palmfactory.module.statistics.fragments.StatisticsScreens.shows;
import static com.norlalia.palmfactory.module.statistics.fragments.StatisticsScreens.statisticsTab;
import static com.norlalia.palmfactory.module.statistics.fragments.StatisticsScreens.subTab;
import static com.norlalia.palmfactory.module.statistics.fragments.StatisticsScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.module.customer.CustomerDetailActivity2;
import com.norlalia.palmfactory.module.customer.Customers;
import com.norlalia.palmfactory.module.statistics.bean.CalendarBean;
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity;
import com.norlalia.palmfactory.nmodule.home.entity.CustomerBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

/** The statistics tab's four sub-tabs, counted by the server from its visits, shares, customers and clock-ins. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    @Test
    public void inTimeShowsTheVisitsToWhatTheChosenMemberShared() {
        HomeMainActivity home = statisticsTab("13800138001", "sales123");
        // Waiting for the default member's visit first ensures the first load has finished before
        // the filter changes, so the later absence check cannot pass on a list that never loaded.
        shows(home, "在陈立分享的《五轴数控加工中心产品手册》上停留了86秒");

        // pickUser opens the top-right filter pop-up and taps the row with that name.
        pickUser(home, "周敏");

        shows(home, "在周敏分享的《智能制造补贴政策解读》上停留了15秒");
        assertTrue(Host.texts(home).contains("在周敏分享的《五轴数控加工中心产品手册》上停留了42秒"));
        // The earlier member's visit must be gone, which shows the list was replaced rather than
        // appended to.
        assertFalse(Host.texts(home).contains("在陈立分享的《五轴数控加工中心产品手册》上停留了86秒"));
    }

    @Test
    public void aMemberPickedOnCustomerStatisticIsShownInTimeToo() {
        HomeMainActivity home = statisticsTab("13800138001", "sales123");
        shows(home, "在陈立分享的《五轴数控加工中心产品手册》上停留了86秒");
        home.findViewById(R.id.view_customer_statistic).performClick();
        // The result is not asserted; this only waits until the customer statistic view exists
        // before the filter is used there.
        Host.until(() -> subTab(home) != null && subTab(home).findViewById(R.id.tv_zxll) != null, 5000);
        pickUser(home, "周敏");

        // Switching back to in time must keep the member picked on the other sub-tab.
        home.findViewById(R.id.view_intime_data).performClick();
        shows(home, "在周敏分享的《智能制造补贴政策解读》上停留了15秒");
        assertFalse(Host.texts(home).contains("在陈立分享的《五轴数控加工中心产品手册》上停留了86秒"));
    }

    @Test
    public void theStatisticsTabsComeBackWhenTheScreenIsRecreated() {
        HomeMainActivity home = statisticsTab("13800138001", "sales123");
        home.findViewById(R.id.view_customer_statistic).performClick();
        assertTrue(Host.until(() -> subTab(home) != null && subTab(home).findViewById(R.id.tv_zxll) != null, 5000));
        // As on a rotation, the system builds the fragments anew from their classes.
        home.recreate();
        // Idling the main looper runs the recreation; the test passes when rebuilding the
        // fragments throws nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inTimeLoadsTheNextPageWhenPulledUpAtItsEnd() {
        HomeMainActivity home = statisticsTab("13800138001", "sales123");
        shows(home, "刘建国");
        // The 30-day period's first page holds five visits; the wait below confirms that before
        // pulling.
        subTab(home).findViewById(R.id.tv_30_day).performClick();
        ListView feed = subTab(home).findViewById(R.id.list_view_in_time);
        assertTrue(Host.until(() -> feed.getAdapter().getCount() == 5, 5000));

        // Five a page: the sixth visit of the 30 days, twenty days ago, comes with the next page,
        // once the list is at its end and the last load has finished.
        View pull = subTab(home).findViewById(R.id.refreshLayout);
        // Selecting row 4, the last of five, puts the list at its end, which a pull-up needs
        // before it loads more.
        feed.setSelection(4);
        // pullUp is inside the wait so it is retried, since a pull made before the last load
        // finished does nothing.
        assertTrue(Host.until(() -> pullUp(pull) && feed.getAdapter().getCount() == 6, 5000));
        // Row 5 (the sixth) is built from the adapter because it may be off screen.
        View sixth = feed.getAdapter().getView(5, null, feed);
        assertEquals("在陈立分享的《某汽车零部件厂自动化产线改造案例》上停留了9秒",
                ((TextView) sixth.findViewById(R.id.tv_content)).getText().toString());

        feed.setSelection(5);
        // A pull at the sixth row gets the no-more-data toast, and the count stays at six.
        assertTrue(Host.until(() -> pullUp(pull) && "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(6, feed.getAdapter().getCount());
    }

    @Test
    public void inTimeOpensAVisitingCustomerButNotAnAnonymousVisitor() {
        HomeMainActivity home = statisticsTab("13800138001", "sales123");
        shows(home, "刘建国");
        ListView feed = subTab(home).findViewById(R.id.list_view_in_time);

        // Tapping the anonymous visitor's row only shows a toast; no activity starts.
        tapRow(feed, "访客");
        assertEquals("提示匿名用户无法查看详情", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        tapRow(feed, "刘建国");
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(CustomerDetailActivity2.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the customer as a serializable CustomerBean under "data"; "1"
        // is the seeded visiting customer's id.
        assertEquals("1", ((CustomerBean) detail.getSerializableExtra("data")).id);
    }

    @Test
    public void customerStatisticCountsTheChosenMembersWeek() {
        HomeMainActivity home = statisticsTab("13800138001", "sales123");
        home.findViewById(R.id.view_customer_statistic).performClick();
        Host.until(() -> subTab(home) != null && subTab(home).findViewById(R.id.tv_zxll) != null, 5000);
        pickUser(home, "吴浩");
        subTab(home).findViewById(R.id.tv_7_day).performClick();

        // 吴浩's one visitor (33 s) six days ago, his share a week ago, his two customers of today.
        shows(home, "官网咨询");
        // after returns 11 texts after the 30-day label; dropping the first three leaves four
        // value-label pairs: 1 new viewer, 1 visit, 33 s average, 1 share.
        assertEquals(Arrays.asList("1", "新增浏览(人)", "1", "访问次数", "33", "平均浏览(秒)", "1", "分享次数"),
                after(home, "近30天", 11).subList(3, 11));
        // Two customers from two sources give 50% each, with count 2 shown between them.
        assertEquals(Arrays.asList("50%", "2", "小程序分享", "50%"), after(home, "官网咨询", 4));
        List<Entry> days = ((LineDataSet) ((LineChart) subTab(home).findViewById(R.id.line_chart)).getData().getDataSetByIndex(0)).getValues();
        // The seven-day chart has 8 points, and the single visit appears as 1 at index 1.
        assertEquals(8, days.size());
        assertEquals(1f, days.get(1).getY(), 0f);
        // The share view is hidden for a single member; picking the team shows it again.
        assertEquals(View.GONE, subTab(home).findViewById(R.id.view_share).getVisibility());

        pickUser(home, "团队");
        assertTrue(Host.until(() -> subTab(home).findViewById(R.id.view_share).getVisibility() == View.VISIBLE, 5000));
        // On the team view, a member's name is followed by the department and the count.
        assertEquals(Arrays.asList("销售部", "1"), after(home, "吴浩", 2));
    }

    /** A customer added in the app has no source of the company's list; its row is named by how it came in. */
    @Test
    public void customerStatisticNamesTheSourceOfACustomerAddedInTheApp() {
        // Signs in as Customers.WRITER and adds a customer in the app before opening the
        // statistics tab, so the statistics count that customer.
        HomeMainActivity home = Customers.signIn(Customers.WRITER);
        Customers.add("来源统计客户");
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tb_title)).getChildAt(0)).getChildAt(2).performClick();
        assertTrue(Host.until(() -> subTab(home) != null, 5000));
        home.findViewById(R.id.view_customer_statistic).performClick();

        // The customer added in the app is grouped under the manual-add source label.
        shows(home, "手动添加");
    }

    @Test
    public void signRecordRanksTheMembersAndOpensOnesDaysAndMonth() {
        HomeMainActivity home = statisticsTab("13800138001", "sales123");
        home.findViewById(R.id.view_sign_record).performClick();

        // 周敏: two sign-ins, 8 h 50 min on the one day with a sign-out, which she left early,
        // and a day with no sign-out. 吴浩: one normal day of 9 h 32 min.
        shows(home, "吴浩");
        // Three numbers follow each name: sign-ins, hours, and irregular days. 8 h 50 min shows as
        // 8, and an early leave plus a missing sign-out give 2; 9 h 32 min on one normal day gives
        // 1, 9, 0.
        assertEquals(Arrays.asList("2", "8", "2"), after(home, "周敏", 3));
        assertEquals(Arrays.asList("1", "9", "0"), after(home, "吴浩", 3));

        tapRow(subTab(home).findViewById(R.id.list_view), "周敏");
        Activity record = Host.next(home, 3000);
        assertTrue(String.valueOf(record), record instanceof StatisticRecordActivity);
        // The record opens on today, which has no clock-in, so the empty image shows.
        assertTrue(Host.until(() -> record.findViewById(R.id.iv_no_data).isShown(), 5000));

        // tv_last_day steps back one day, to the day with both a sign-in and a sign-out.
        record.findViewById(R.id.tv_last_day).performClick();
        shows(record, "17:30签退");
        // After the sign-in time come the status, the address and the sign-out.
        assertEquals(Arrays.asList("正常", "杭州市滨江区江南大道1000号", "17:30签退"), after(record, "08:40签到", 3));

        record.findViewById(R.id.top_bar_calendar_view_btn).performClick();
        Activity month = Host.next(record, 3000);
        assertTrue(String.valueOf(month), month instanceof StatisticRecordMonthActivity);
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // When yesterday falls in the previous month, the grid is moved back a month so it holds
        // yesterday's cell.
        if (yesterday.getMonthValue() != LocalDate.now().getMonthValue()) {
            month.findViewById(R.id.tv_before_month).performClick();
        }
        GridView grid = month.findViewById(R.id.grid_view);
        // The grid's statuses come from the server, so the test polls until yesterday's cell reads
        // "4".
        assertTrue(Host.until(() -> "4".equals(status(grid, yesterday)), 5000));
        LocalDate noSignOut = LocalDate.now().minusDays(3);
        // Three days ago is in the shown grid only when it shares yesterday's month; otherwise
        // status finds no cell and null is expected.
        assertEquals(noSignOut.getMonth() == yesterday.getMonth() ? "2" : null, status(grid, noSignOut));
    }

    /** The status the month grid gives a day of its month, null for a day it does not hold. */
    private static String status(GridView grid, LocalDate day) {
        // Scans every cell; one matches only when its dayOfMonth is 0 and its dateStr equals
        // LocalDate.toString, in yyyy-MM-dd form.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            CalendarBean cell = (CalendarBean) grid.getAdapter().getItem(i);
            if (cell.dayOfMonth == 0 && cell.dateStr.equals(day.toString())) {
                return cell.status;
            }
        }
        // Null when no cell matches, including days outside the grid's month.
        return null;
    }

    @Test
    public void signRecordOfAnotherCompanyHoldsOnlyItsMembers() {
        // A member of another company; the sign record must list her with her counts and no one
        // from the first company.
        HomeMainActivity home = statisticsTab("13900139004", "xuting66");
        home.findViewById(R.id.view_sign_record).performClick();

        shows(home, "许婷");
        assertEquals(Arrays.asList("1", "9", "0"), after(home, "许婷", 3));
        assertFalse(Host.texts(home).contains("陈立"));
    }

    @Test
    public void leagueCountsEachMembersVisitsAndSharesInThePeriod() {
        HomeMainActivity home = statisticsTab("13800138001", "sales123");
        home.findViewById(R.id.view_union_statistic).performClick();

        shows(home, "吴浩");
        // Two counts follow each name, for the default period; switching to 30 days raises one
        // member's second count from 1 to 2.
        assertEquals(Arrays.asList("1次", "1次"), after(home, "吴浩", 2));
        assertEquals(Arrays.asList("2次", "2次"), after(home, "周敏", 2));

        subTab(home).findViewById(R.id.tv_30_day).performClick();
        // The list reloads from the server after the period changes, so the test waits for the new
        // counts.
        assertTrue(Host.until(() -> after(home, "吴浩", 2).equals(Arrays.asList("1次", "2次")), 5000));
    }
}
