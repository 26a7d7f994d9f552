/*
 * Opens the company library through Marketing.open and reads its lists as the title column of
 * wk_listView. library() and titles() are package-visible because ArticleDetailActivityTest opens
 * its articles through them. Sorting is picked from the lv_filter popup and the team tab is chosen
 * with rb_group_article. Each change is awaited as an exact list of titles, since the list reloads
 * after every change.
 */
package com.norlalia.palmfactory.module.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.MineTab;
import com.norlalia.palmfactory.module.home.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The company library from the marketing tab: hot and team articles, sorted, a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseLibraryActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    static Activity library() {
        Activity screen = Marketing.open(R.id.view_qywk);
        assertTrue(String.valueOf(screen), screen instanceof EnterpriseLibraryActivity);
        // Waiting for the first hot article means the list has loaded by the time a caller uses
        // it.
        Screens.shows(screen, "五轴数控加工中心产品手册");
        return screen;
    }

    static List<String> titles(Activity screen) {
        return Marketing.column(screen.findViewById(R.id.wk_listView), R.id.tv_title);
    }

    @Test
    public void listsTheHotArticlesNewestFirstThenTheTeamsArticles() {
        Activity screen = library();
        assertEquals(Arrays.asList("五轴数控加工中心产品手册", "工业机器人选型指南", "协作机器人安全规范要点"), titles(screen));

        // Switching tabs reloads the list, so the team order is awaited rather than read at once.
        screen.findViewById(R.id.rb_group_article).performClick();
        List<String> team = Arrays.asList("智能制造补贴政策解读", "某汽车零部件厂自动化产线改造案例", "数控系统日常保养清单");
        assertTrue(Host.until(() -> titles(screen).equals(team), 5000));
    }

    @Test
    public void sortsByCustomersGainedAndByPeopleWhoShared() {
        Activity screen = library();
        screen.findViewById(R.id.tv_filter).performClick();
        Marketing.tapRow(Marketing.popup(R.id.lv_filter), "获客人数");
        List<String> byCustomers = Arrays.asList("协作机器人安全规范要点", "工业机器人选型指南", "五轴数控加工中心产品手册");
        assertTrue(Host.until(() -> titles(screen).equals(byCustomers), 5000));
        // The filter label takes the text of the chosen sort option.
        assertEquals("获客人数", ((TextView) screen.findViewById(R.id.tv_filter)).getText().toString());

        screen.findViewById(R.id.tv_filter).performClick();
        Marketing.tapRow(Marketing.popup(R.id.lv_filter), "分享次数");
        List<String> byShares = Arrays.asList("工业机器人选型指南", "五轴数控加工中心产品手册", "协作机器人安全规范要点");
        assertTrue(Host.until(() -> titles(screen).equals(byShares), 5000));
    }

    @Test
    public void pullingUpPastTheLastPageAddsNothing() {
        Activity screen = library();
        ListView list = screen.findViewById(R.id.wk_listView);
        // Selecting row 2, the last of the three rows, moves the list to its end before pulling
        // up.
        list.setSelection(2);
        // The pull-up and the no-more-data toast must both hold in the same check.
        assertTrue(Host.until(() -> MineTab.pullUp(screen.findViewById(R.id.refreshLayout))
                && "暂无文库列表数据".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The count is still 3, so the empty page added no rows.
        assertEquals(3, list.getAdapter().getCount());
    }
}
