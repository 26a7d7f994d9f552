/*
 * Opens the knowledge base through Marketing.open and reads its title and count columns from
 * wk_listView, as the company library tests do. The first test sorts the case library by shares
 * and then switches to the team library, which holds a single article. The second test opens that
 * article in ArticleDetailSimpleActivity, shares it through the popup's view_wx_circle entry, and
 * refreshes the list behind it to see the count of people who shared rise from 0 to 1.
 */
package com.norlalia.palmfactory.module.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.module.home.Screens;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The knowledge base from the marketing tab: the case and team libraries, sorted; an article read and shared. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeLibraryActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    private static Activity knowledge() {
        Activity screen = Marketing.open(R.id.view_knowledge_library);
        assertTrue(String.valueOf(screen), screen instanceof KnowledgeLibraryActivity);
        // Waiting for the newest case means the list has loaded before titles() reads it.
        Screens.shows(screen, "数控机床常见故障排查");
        return screen;
    }

    private static List<String> titles(Activity screen) {
        return Marketing.column(screen.findViewById(R.id.wk_listView), R.id.tv_title);
    }

    @Test
    public void listsTheCaseLibraryNewestFirstThenTheTeamsAndSortsByPeopleWhoShared() {
        Activity screen = knowledge();
        assertEquals(Arrays.asList("数控机床常见故障排查", "设备验收标准流程"), titles(screen));
        screen.findViewById(R.id.tv_filter).performClick();
        Marketing.tapRow(Marketing.popup(R.id.lv_filter), "分享次数");
        // Sorting by shares reverses the newest-first order of the two cases.
        assertTrue(Host.until(() -> titles(screen).equals(Arrays.asList("设备验收标准流程", "数控机床常见故障排查")), 5000));

        screen.findViewById(R.id.rb_group_library).performClick();
        assertTrue(Host.until(() -> titles(screen).equals(Collections.singletonList("大客户拜访话术")), 5000));
    }

    @Test
    public void anArticleIsReadAndItsShareRecorded() {
        Activity screen = knowledge();
        screen.findViewById(R.id.rb_group_library).performClick();
        ListView list = screen.findViewById(R.id.wk_listView);
        assertTrue(Host.until(() -> titles(screen).equals(Collections.singletonList("大客户拜访话术")), 5000));
        // The count column starts with the number of people who shared the article, which is 0
        // before this test shares it.
        assertTrue(Marketing.column(list, R.id.tv_count_info).get(0).startsWith("0 人已推广"));
        Marketing.tapRow(list, "大客户拜访话术");
        Activity article = Host.next(screen, 2000);
        assertTrue(String.valueOf(article), article instanceof ArticleDetailSimpleActivity);
        Screens.shows(article, "大客户拜访话术");
        String time = ((TextView) article.findViewById(R.id.tv_time)).getText().toString();
        // Here the time line starts with the company name and two spaces, where
        // ArticleDetailActivity shows a category.
        assertTrue(time, time.startsWith("星河智能装备有限公司  "));
        assertTrue(shadowOf((android.webkit.WebView) article.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("先问产能瓶颈"));

        article.findViewById(R.id.tv_share).performClick();
        Marketing.popup(R.id.view_wx_circle).performClick();
        assertTrue(Host.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        ((SmartRefreshLayout) screen.findViewById(R.id.refreshLayout)).autoRefresh();
        // The list screen, still behind the article, is refreshed, and its only row must now count
        // one person who shared.
        assertTrue(Host.until(() -> Marketing.column(list, R.id.tv_count_info).get(0).startsWith("1 人已推广"), 5000));
    }
}
