/*
 * Robolectric tests for team introductions reached from the mine tab's R.id.ll_group_intros entry.
 * list() opens the list and waits for a team row. The tests go on from there to a team's detail
 * with its WebView body, to sharing and collecting through the top-right menu, and to the search
 * screens. The search test types a word first, then taps a tag on the same search screen, which is
 * still open beneath the first result.
 */
package com.norlalia.palmfactory.module.home.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.module.home.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Team introductions: the list from the mine tab, a team's detail, sharing and collecting it, searching. */
@RunWith(RobolectricTestRunner.class)
public class TeamIntroduceTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    private static Activity list() {
        Activity list = Screens.fromMine(R.id.ll_group_intros);
        assertTrue(String.valueOf(list), list instanceof TeamIntroduceActivity);
        // Waiting for a team title means the list has loaded before tests read or tap it.
        Screens.shows(list, "售后技术服务团队");
        return list;
    }

    @Test
    public void listsTheCompanysTeamsAndOpensOne() {
        Activity list = list();
        assertTrue(Host.texts(list).contains("华东销售团队"));
        // Another company's team must not be listed.
        assertFalse(Host.texts(list).contains("南山市场团队"));
        Activity detail = Screens.tapRow(list, "华东销售团队");
        assertTrue(String.valueOf(detail), detail instanceof TeamDetailActivity);
        Screens.shows(detail, "华东销售团队");
        // The team's body goes into the WebView as data with a base URL, and the shadow's last
        // load must hold "负责华东区域".
        assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.wbContent)).getLastLoadDataWithBaseURL().data.contains("负责华东区域"));
    }

    @Test
    public void aTeamIsSharedAndCollected() {
        Activity detail = Screens.tapRow(list(), "售后技术服务团队");
        Screens.shows(detail, "售后技术服务团队");
        detail.findViewById(R.id.qmui_right_img_more).performClick();
        Screens.tapInDialog("朋友圈");
        // Sharing to 朋友圈 records the share, which the toast "提交成功" reports.
        assertTrue(Host.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 5000));

        detail.findViewById(R.id.qmui_right_img_more).performClick();
        Screens.tapInDialog("收藏");
        Screens.tapInDialog("重点客户资料");
        Screens.tapInDialog("完成");
        // The team is collected into the existing folder "重点客户资料", confirmed in a dialog.
        Screens.dialogShows("收藏成功");
    }

    @Test
    public void searchesTheTeamsByWordAndByTag() {
        Activity list = list();
        list.findViewById(R.id.qmui_right_img_search).performClick();
        Activity search = Host.next(list, 2000);
        assertTrue(String.valueOf(search), search instanceof TeamSearchActivity);
        Activity result = Screens.search(search, "售后");
        assertTrue(String.valueOf(result), result instanceof TeamSearchResultActivity);
        Screens.shows(result, "售后技术服务团队");
        // The word matches only the after-sales team, so the East China sales team is absent.
        assertFalse(Host.texts(result).contains("华东销售团队"));

        // The tag is tapped on the original search screen, still open beneath the first result,
        // and then submitted from there.
        Screens.tap(Screens.find(search.getWindow().getDecorView(), "汽车零部件"));
        search.findViewById(R.id.tvSearch).performClick();
        Activity byTag = Host.next(search, 2000);
        Screens.shows(byTag, "华东销售团队");
        // The tag finds only the team holding it.
        assertFalse(Host.texts(byTag).contains("售后技术服务团队"));
    }
}
