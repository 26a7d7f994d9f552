/*
 * Drives the marketing tab of the signed-in home screen against the server that Host.server sets
 * up once, before any test of the class runs. Each test signs in through Marketing.home, which
 * returns only after Screens.shows finds the first recent item's title. From there, one test
 * checks that the recent list holds five rows and grows to six after a pull-up at the scroll end.
 * Another checks that a tapped row opens an ArticleDetailActivity, and the last checks that the
 * customers button brings a visible CustomerFragment into home.
 */
package com.norlalia.palmfactory.module.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.NestedScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.MineTab;
import com.norlalia.palmfactory.module.home.Screens;
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity;
import com.norlalia.palmfactory.nmodule.home.fragment.CustomerFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The marketing tab: its recent items page by page, open their articles, and its button switches to the customers. */
@RunWith(RobolectricTestRunner.class)
public class MarketingFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    @Test
    public void recentItemsComeFiveAPageAndTheNextPageWhenPulledUpAtTheEnd() {
        HomeMainActivity home = Marketing.home("13800138001", "sales123");
        ListView recent = home.findViewById(R.id.recent_listView);
        // The first page holds five items. The sixth item's title must not be among home's texts
        // yet, so seeing it later proves that a second page was fetched.
        assertEquals(5, recent.getAdapter().getCount());
        assertFalse(Host.texts(home).contains("数控系统日常保养清单 详情>>>"));

        // The list sits two levels inside a NestedScrollView, and NestedScrollView.scrollTo clamps
        // this very large offset to the end of its content, where a pull-up asks for the next
        // page.
        NestedScrollView scroll = (NestedScrollView) recent.getParent().getParent();
        scroll.scrollTo(0, Integer.MAX_VALUE / 2);
        // The pull-up and the row count are checked in one condition, so the gesture is tried
        // again until the sixth row is in the adapter.
        assertTrue(Host.until(() -> MineTab.pullUp(home.findViewById(R.id.refreshLayout)) && recent.getAdapter().getCount() == 6, 5000));
        // Index 5 is the sixth row, the one that arrived with the second page.
        assertEquals("数控系统日常保养清单 详情>>>", Marketing.column(recent, R.id.tv_title_second).get(5));
    }

    @Test
    public void aRecentItemOpensItsArticle() {
        HomeMainActivity home = Marketing.home("13800138001", "sales123");
        Marketing.tapRow(home.findViewById(R.id.recent_listView), "智能制造补贴政策解读 详情>>>");
        Activity article = Host.next(home, 2000);
        assertTrue(String.valueOf(article), article instanceof ArticleDetailActivity);
        Screens.shows(article, "智能制造补贴政策解读");
        assertEquals("周敏", ((TextView) article.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void theCustomersButtonSwitchesHomeToTheCustomerTab() {
        HomeMainActivity home = Marketing.home("13800138001", "sales123");
        // tv_ai is the customers button. The customer-count text shows the switch, and the
        // fragment check then waits until a CustomerFragment among home's fragments is visible.
        home.findViewById(R.id.tv_ai).performClick();
        Screens.shows(home, "共3位客户");
        assertTrue(Host.until(() -> home.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof CustomerFragment && f.isVisible()), 2000));
    }
}
