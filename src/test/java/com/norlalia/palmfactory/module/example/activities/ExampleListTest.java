/*
 * Robolectric tests for the company-case screens reached from the mine tab's R.id.ll_company_case
 * entry. The list screen holds a ViewPager with one FragmentStatePagerAdapter page per case type.
 * page() reads a page's view so the tests can check each tab's rows. One test opens a case's
 * detail, where the top-right menu leads to the share sheet and the collect sheet. Another goes
 * from the list's search icon through the search and result screens back to a detail screen.
 */
package com.norlalia.palmfactory.module.example.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.module.home.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Company cases: a tab per case type, a case's detail with share and collect, and the case search. */
@RunWith(RobolectricTestRunner.class)
public class ExampleListTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    private static Activity list() {
        Activity list = Screens.fromMine(R.id.ll_company_case);
        assertTrue(String.valueOf(list), list instanceof ExampleListActivity);
        // Waiting for a case title means the list and its pages have loaded before tests read
        // them.
        Screens.shows(list, "变速箱壳体五轴加工方案");
        return list;
    }

    @Test
    public void eachCaseTypeHasATabListingItsCases() {
        ExampleListActivity list = (ExampleListActivity) list();
        assertTrue(Host.texts(list).contains("公司案例"));
        ViewPager pages = list.findViewById(R.id.vpContent);
        // Waiting for the second type's case makes sure both pages hold their rows before they are
        // read.
        Screens.shows(list, "航空结构件高精加工");
        List<String> first = Screens.texts(page(list, 0));
        assertTrue(first.contains("某汽车零部件厂自动化产线改造"));
        assertFalse(first.contains("航空结构件高精加工"));
        // Page 1 shows exactly one text, that type's single case, while page 0 holds the other
        // type's cases and not this one. Each tab therefore lists only its own type.
        assertEquals(Arrays.asList("航空结构件高精加工"), Screens.texts(page(list, 1)));

        Screens.tap(Screens.find(list.getWindow().getDecorView(), "航空航天"));
        // Tapping the tab label "航空航天" moves the pager to index 1, the page checked above.
        assertEquals(1, pages.getCurrentItem());
    }

    /** The view of the pager's page at the position. */
    private static View page(ExampleListActivity list, int position) {
        ViewPager pages = list.findViewById(R.id.vpContent);
        // The adapter is cast to FragmentStatePagerAdapter, and the fragment it gives for the
        // position supplies its root view.
        return ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(position).getView();
    }

    @Test
    public void aCaseShowsItsContentAndIsSharedAndCollected() {
        Activity detail = Screens.tapRow(list(), "某汽车零部件厂自动化产线改造");
        assertTrue(String.valueOf(detail), detail instanceof ExampleDetailActivity);
        Screens.shows(detail, "某汽车零部件厂自动化产线改造");
        // The case body is loaded into the WebView as data with a base URL. The shadow keeps the
        // last such call, whose HTML must hold "产能提升40%".
        assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.wbContent)).getLastLoadDataWithBaseURL().data.contains("产能提升40%"));

        detail.findViewById(R.id.qmui_right_img_more).performClick();
        Screens.tapInDialog("QQ");
        // Sharing to QQ records the share, which the toast "提交成功" reports.
        assertTrue(Host.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 5000));

        detail.findViewById(R.id.qmui_right_img_more).performClick();
        Screens.tapInDialog("收藏");
        Screens.tapInDialog("展会准备");
        Screens.tapInDialog("完成");
        // The case is collected into the existing folder "展会准备", confirmed in a dialog.
        Screens.dialogShows("收藏成功");
    }

    @Test
    public void searchesTheCasesAndOpensOne() {
        Activity list = list();
        list.findViewById(R.id.qmui_right_img_search).performClick();
        Activity search = Host.next(list, 2000);
        assertTrue(String.valueOf(search), search instanceof ExampleSearchActivity);
        // Screens.search types "加工" into the box, taps search and returns the result screen.
        Activity result = Screens.search(search, "加工");
        assertTrue(String.valueOf(result), result instanceof ExampleSearchResultActivity);
        Screens.shows(result, "航空结构件高精加工");
        assertTrue(Host.texts(result).contains("变速箱壳体五轴加工方案"));
        // Both matches hold "加工" in their titles, while a case whose title lacks it must not
        // appear.
        assertFalse(Host.texts(result).contains("县医院超声科设备升级"));

        Activity detail = Screens.tapRow(result, "航空结构件高精加工");
        assertTrue(String.valueOf(detail), detail instanceof ExampleDetailActivity);
        Screens.shows(detail, "航空结构件高精加工");
    }
}
