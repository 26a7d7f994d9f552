/*
 * Reaches ArticleDetailActivity the way a user does, from the company library opened by
 * EnterpriseLibraryActivityTest.library(). It checks the author block, the body in the web view,
 * sharing, and the pickers for attached products, articles and cases. open() returns the library
 * as well as the article, because the sharing test refreshes the library afterwards to see the
 * share counted. The last test instead starts the detail screen directly with an intent for
 * another company's article id, and expects the failure toast and an empty title.
 */
package com.norlalia.palmfactory.module.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.module.home.Screens;
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** A company-library article: read, shared, and with products, articles or cases attached to it. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** Opens the hot article from the company library; returns the library and the article. */
    private static Activity[] open(String title) {
        // library() waits until the list shows its first title, so the row for title can be
        // tapped.
        Activity library = EnterpriseLibraryActivityTest.library();
        Marketing.tapRow(library.findViewById(R.id.wk_listView), title);
        Activity article = Host.next(library, 2000);
        assertTrue(String.valueOf(article), article instanceof ArticleDetailActivity);
        Screens.shows(article, title);
        return new Activity[]{library, article};
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheArticleWithItsAuthor() {
        Activity article = open("工业机器人选型指南")[1];
        // Only the time of day is fixed; the date is matched by pattern, and two spaces separate
        // the category from the date.
        assertTrue(text(article, R.id.tv_time), text(article, R.id.tv_time).matches("产品资料  \\d{4}-\\d\\d-\\d\\d 11:45:00"));
        assertEquals(Arrays.asList("吴浩", "销售顾问", "星河智能装备有限公司"),
                Arrays.asList(text(article, R.id.tv_name), text(article, R.id.tv_identity), text(article, R.id.tv_company_name)));
        // The body is loaded as data with a base URL, so its HTML is read from the shadow's last
        // loadDataWithBaseURL call.
        assertTrue(shadowOf((android.webkit.WebView) article.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("按负载、臂展和节拍"));
    }

    @Test
    public void sharingRecordsTheShareAndTheLibraryCountsTheSharer() {
        Activity[] screens = open("协作机器人安全规范要点");
        screens[1].findViewById(R.id.tv_share).performClick();
        // Clicking the view_wx_friend entry of the share popup records the share, which the toast
        // then confirms.
        Marketing.popup(R.id.view_wx_friend).performClick();
        assertTrue(Host.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 5000));

        ((SmartRefreshLayout) screens[0].findViewById(R.id.refreshLayout)).autoRefresh();
        ListView list = screens[0].findViewById(R.id.wk_listView);
        // get(2) is this article's row, third in the newest-first hot list; the wait covers the
        // reload that autoRefresh starts.
        assertTrue(Host.until(() -> Marketing.column(list, R.id.tv_count_info).get(2).startsWith("2 人已推广"), 5000));
    }

    @Test
    public void attachesAtMostThreeProductsPickedFromTheirList() {
        Activity article = open("五轴数控加工中心产品手册")[1];
        article.findViewById(R.id.view_more_product_add).performClick();
        Activity add = Host.next(article, 2000);
        assertTrue(String.valueOf(add), add instanceof AddArticleActivity);
        Screens.shows(add, "XH-V850 立式加工中心");
        ListView products = add.findViewById(R.id.listView);
        // Four products are tapped but the count stays at 3, so the fourth tap is refused; the
        // expected list below is the first three in tap order.
        for (String name : new String[]{"XH-V7 五轴加工中心", "XH-R10 搬运机器人", "XH-V5 五轴加工中心", "XH-V850 立式加工中心"}) {
            Marketing.tapRow(products, name);
        }
        assertEquals("确定(3)", text(add, R.id.tv_ok));
        add.findViewById(R.id.tv_ok).performClick();
        assertTrue(add.isFinishing());

        // The picker's result code and intent are handed back to the article explicitly, so the
        // article receives what the picker returned.
        shadowOf(article).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals(Arrays.asList("XH-V7 五轴加工中心", "XH-R10 搬运机器人", "XH-V5 五轴加工中心"),
                Marketing.column(article.findViewById(R.id.lv_product), R.id.tv_title));
        // The count 3/3 shows the limit of three has been reached.
        assertEquals("(3/3)", text(article, R.id.tv_product_num));
    }

    @Test
    public void theArticleAndCasePickersListTheTeamsArticlesAndTheCases() {
        Activity article = open("五轴数控加工中心产品手册")[1];
        article.findViewById(R.id.view_more_article_add).performClick();
        Activity articles = Host.next(article, 2000);
        Screens.shows(articles, "智能制造补贴政策解读");
        List<String> titles = Marketing.column(articles.findViewById(R.id.listView), R.id.tv_title);
        // The article picker leaves out the article that is being edited.
        assertTrue(titles.toString(), !titles.contains("五轴数控加工中心产品手册"));

        // The case picker is opened from the same article screen, with no back step after the
        // article picker.
        article.findViewById(R.id.view_more_simple_add).performClick();
        Activity cases = Host.next(article, 2000);
        Screens.shows(cases, "航空结构件高精加工");
        Screens.shows(cases, "更多文案");
    }

    @Test
    public void anArticleOfAnotherCompanyIsNotShown() {
        HomeMainActivity home = Marketing.home("13800138001", "sales123");
        // An empty img extra goes with the id of an article outside this user's company.
        Activity article = Host.start(new Intent(home, ArticleDetailActivity.class).putExtra("articleId", "5").putExtra("img", ""));
        assertTrue(Host.until(() -> "获取详情失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The title stays empty because no details arrived.
        assertEquals("", text(article, R.id.tv_title));
    }
}
