/*
 * Hosts the statistics fragment returned by the route in a bare FragmentActivity after sign-in,
 * then checks its team and member pages and the screens they open against the seeded server.
 * teamYesterday signs in as the leader, waits for the default week period, and switches to
 * yesterday. open taps a visible button and returns the activity it starts via Host.next. Lookups
 * go through shown and showsIn because the page keeps hidden views with the same ids. Screens
 * opened from the page are separate activities, with results passed back by hand.
 */
package com.norlalia.palmfactory.module.statistics.fragments;

import static com.norlalia.palmfactory.module.statistics.fragments.StatisticsScreens.after;
import static com.norlalia.palmfactory.module.statistics.fragments.StatisticsScreens.before;
import static com.norlalia.palmfactory.module.statistics.fragments.StatisticsScreens.pickPeriod;
import static com.norlalia.palmfactory.module.statistics.fragments.StatisticsScreens.shown;
import static com.norlalia.palmfactory.module.statistics.fragments.StatisticsScreens.shows;
import static com.norlalia.palmfactory.module.statistics.fragments.StatisticsScreens.showsIn;
import static com.norlalia.palmfactory.module.statistics.fragments.StatisticsScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.data.http.Retrofits;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.SignIn;
import com.norlalia.palmfactory.module.statistics.activities.SelUserListActivity;
import com.norlalia.palmfactory.module.statistics.activities.StatisticsDataActivity;
import com.norlalia.palmfactory.module.statistics.activities.TeamAccessActivity;
import com.norlalia.palmfactory.module.statistics.activities.TeamShareActivity;
import com.norlalia.palmfactory.module.statistics.activities.VisitorsRecordActivity;
import com.norlalia.palmfactory.route.RouteUrl;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The older statistics page, reached by its route /main/tab/statistics: the team or one member
 * over a period, counted by the server against the period before. Yesterday the team had one
 * visitor (刘建国, 42 s on 周敏's share, shared by 朋友圈) and 陈立 shared once; the day before,
 * one visitor of 15 s.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsMainFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** Signs in, then hosts the fragment the route gives, as the app's tab would. */
    private static FragmentActivity statisticsPage(String phone, String password) {
        SignIn.home(phone, password);
        // navigation() returns the object registered for the route; asserting its type fails early
        // if the route resolves to something else.
        Object routed = ARouter.getInstance().build(RouteUrl.MAIN_TAB_STATISTICS).navigation();
        assertTrue(String.valueOf(routed), routed instanceof StatisticsMainFragment);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist when this method returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, (Fragment) routed).commitNow();
        return host;
    }

    private static View root(Activity activity) {
        // The decor view includes the fragment added under android.R.id.content, so searches from
        // here reach its views.
        return activity.getWindow().getDecorView();
    }

    /** The leader's team page for yesterday. */
    private static Activity teamYesterday() {
        Activity host = statisticsPage("13800138001", "sales123");
        // Waiting for the title and the default period shows the page has loaded; the 42 s value
        // then confirms the switch to yesterday took effect.
        showsIn(root(host), R.id.tvTitle, "我的团队");
        showsIn(root(host), R.id.cbTimeType, "本周");
        pickPeriod(root(host), "昨日");
        showsIn(root(host), R.id.tvAccessTime, "42");
        return host;
    }

    /** Taps the shown button and returns the activity it starts. */
    private static Activity open(Activity host, int button) {
        shown(root(host), button).performClick();
        // Host.next waits up to 3000 ms for the activity the tap starts.
        return Host.next(host, 3000);
    }

    private static String text(Activity host, int id) {
        // If the view is not shown, shown returns null and this throws, failing the test at that
        // point.
        return ((TextView) shown(root(host), id)).getText().toString();
    }

    @Test
    public void theTeamPageCountsThePeriodAgainstTheOneBefore() {
        Activity host = teamYesterday();

        assertEquals("1", text(host, R.id.tvPeopleNum));
        // Comparing with the day before: 1 visitor against 1 gives 0%; 42 s against 15 s gives (42
        // - 15) / 15 = 180%.
        assertEquals("0%", text(host, R.id.tvPeopleNumRate));
        assertEquals("180%", text(host, R.id.tvAccessTimeRate));
        assertEquals("1", text(host, R.id.tvShareNum));
        List<PieEntry> channels = ((PieDataSet) ((PieChart) shown(root(host), R.id.pieChart)).getData().getDataSetByIndex(0)).getValues();
        assertEquals(1, channels.size());
        // The pie has one slice, labelled by the data of its entry with the sharing channel.
        assertEquals("朋友圈", channels.get(0).getData());
    }

    @Test
    public void dataDetailListsVisitorsAndSharesAndAShareOpensItsVisitors() {
        Activity data = open(teamYesterday(), R.id.tvDataDetail);
        assertTrue(String.valueOf(data), data instanceof StatisticsDataActivity);
        shows(data, "在周敏分享的《五轴数控加工中心产品手册》上停留了42秒");

        ((ViewPager) data.findViewById(R.id.vpContent)).setCurrentItem(1);
        // Page 1 of the pager lists shares; the sharer's line shows it has loaded.
        shows(data, "来自陈立");
        assertTrue(Host.texts(data).contains("1浏览"));
        // tap climbs from the title text to its nearest clickable parent row.
        tap(root(data), "五轴数控加工中心产品手册");

        Activity visitors = Host.next(data, 3000);
        assertTrue(String.valueOf(visitors), visitors instanceof VisitorsRecordActivity);
        // The visitors screen words each visit from the sharer's point of view.
        shows(visitors, "在你分享的《五轴数控加工中心产品手册》上停留了86秒可以和他约见面聊一聊");
        assertTrue(Host.texts(visitors).contains("孙丽华"));
    }

    /** With more than a page (10) of shares today, the newest comes first on the first page. */
    @Test
    public void dataDetailListsTheNewestShareFirst() throws Exception {
        Activity host = statisticsPage("13800138001", "sales123");
        Map<String, Object> share = new HashMap<>();
        share.put("businessid", "1");
        share.put("businesstype", 1);
        share.put("type", 2);
        // Ten older shares fill a page of 10; the eleventh would land on the second page if the
        // list were oldest first.
        for (int i = 0; i < 10; i++) {
            share.put("theme", "较早的分享" + i);
            Retrofits.api().recordShare(share).blockingFirst();
        }
        // The pause puts at least a second between the newest share's time and the others.
        Thread.sleep(1100);
        share.put("theme", "最新的分享");
        Retrofits.api().recordShare(share).blockingFirst();

        showsIn(root(host), R.id.cbTimeType, "本周");
        pickPeriod(root(host), "今日");
        Activity data = open(host, R.id.tvDataDetail);
        ((ViewPager) data.findViewById(R.id.vpContent)).setCurrentItem(1);
        shows(data, "最新的分享");
    }

    @Test
    public void teamAccessRanksMembersByVisitorsOrTimeEitherWay() {
        Activity access = open(teamYesterday(), R.id.tvAccessDetail);
        assertTrue(String.valueOf(access), access instanceof TeamAccessActivity);
        shows(access, "周敏");
        // After the member's name: 1 visitor and 42 s.
        assertEquals(Arrays.asList("1", "42"), after(access, "周敏", 2));
        assertTrue(before(access, "周敏", "吴浩"));

        // Tapping the visitor-count header reorders the rows; tapping the time header restores the
        // first order.
        access.findViewById(R.id.cbTitleAccessNum).performClick();
        assertTrue(Host.until(() -> before(access, "吴浩", "周敏"), 5000));

        access.findViewById(R.id.cbTitleAccessTime).performClick();
        assertTrue(Host.until(() -> before(access, "周敏", "吴浩"), 5000));
    }

    @Test
    public void teamShareCountsViewsAndRanksMembersByShares() {
        Activity share = open(teamYesterday(), R.id.tvShareDetail);
        assertTrue(String.valueOf(share), share instanceof TeamShareActivity);
        shows(share, "陈立");
        // After the viewers label: 1 viewer, then the average-time label and 42.
        assertEquals(Arrays.asList("1", "人均浏览时长", "42"), after(share, "浏览人数", 3));
        assertTrue(before(share, "吴浩", "陈立"));

        share.findViewById(R.id.cbTitleShareNum).performClick();
        assertTrue(Host.until(() -> before(share, "陈立", "吴浩"), 5000));
        // Sorted by shares, the sharer's name is followed by the department and the count 1.
        assertEquals(Arrays.asList("销售部", "1"), after(share, "陈立", 2));
    }

    @Test
    public void theLeaderPicksAMemberAndSeesTheirStatistics() {
        Activity host = teamYesterday();
        Activity pick = open(host, R.id.tvTitle);
        assertTrue(String.valueOf(pick), pick instanceof SelUserListActivity);
        shows(pick, "周敏");
        tap(root(pick), "周敏");
        // The pick screen finishes itself after the tap; receiveResult hands its result intent
        // back to the host so the page switches to that member.
        assertTrue(pick.isFinishing());
        shadowOf(host).receiveResult(pick.getIntent(), Activity.RESULT_OK, shadowOf(pick).getResultIntent());

        showsIn(root(host), R.id.tvTitle, "周敏");
        // The member's page shows the visit time and the shared item with 1, 42, 42 after it.
        showsIn(root(host), R.id.tvTimeNum, "42");
        shows(host, "五轴数控加工中心产品手册");
        assertEquals(Arrays.asList("1", "42", "42"), after(host, "五轴数控加工中心产品手册", 3));
        // A member's page hides the seven-day trend but shows the tvLeft detail button.
        assertEquals(View.GONE, host.findViewById(R.id.ll7DayTrend).getVisibility());
        assertNotNull(shown(root(host), R.id.tvLeft));
    }

    @Test
    public void aMemberSeesOnlyTheirOwnStatisticsAndTheirDetail() {
        // A plain member's page is titled as their own and defaults to today.
        Activity host = statisticsPage("13800138002", "zhoumin88");
        showsIn(root(host), R.id.tvTitle, "我的");
        showsIn(root(host), R.id.cbTimeType, "今日");
        // Nothing happened today, so the top-5 empty view shows; waiting for it ensures the first
        // load finished before the period changes.
        assertTrue(Host.until(() -> shown(root(host), R.id.tvTop5Empty) != null, 5000));
        pickPeriod(root(host), "昨日");
        showsIn(root(host), R.id.tvPeopleNum, "1");

        // A member opens the detail through tvLeft, and it shows only their own visits.
        Activity data = open(host, R.id.tvLeft);
        assertTrue(String.valueOf(data), data instanceof StatisticsDataActivity);
        shows(data, "在你分享的《五轴数控加工中心产品手册》上停留了42秒");
    }
}
