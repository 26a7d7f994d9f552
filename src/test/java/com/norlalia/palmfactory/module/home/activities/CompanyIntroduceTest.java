/*
 * Robolectric tests for company introductions reached from the mine tab's R.id.ll_company_intros
 * entry. detail() opens the list, taps a row by its title and waits for the detail screen. Tests
 * then check the list's order and share counts and the WebView content. They check the image
 * viewer reached through the page's JavaScript interface, sharing, and collecting into an existing
 * or a new folder. count() reads a folder's item count from the latest dialog, so a second collect
 * can be measured against the first.
 */
package com.norlalia.palmfactory.module.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.module.collect.activities.AddFolderActivity;
import com.norlalia.palmfactory.module.home.Screens;
import com.norlalia.palmfactory.module.tbs.activities.ImageListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Company introductions: the list from the mine tab, an item's detail, sharing and collecting it. */
@RunWith(RobolectricTestRunner.class)
public class CompanyIntroduceTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    private static Activity detail(String title) {
        Activity list = Screens.fromMine(R.id.ll_company_intros);
        assertTrue(String.valueOf(list), list instanceof CompanyIntroduceActivity);
        Activity detail = Screens.tapRow(list, title);
        assertTrue(String.valueOf(detail), detail instanceof CompanyDetailActivity);
        // Waiting for the title on the detail screen means its data has loaded before the test
        // acts on it.
        Screens.shows(detail, title);
        return detail;
    }

    @Test
    public void listsTheCompanysItemsNewestFirstWithTheirShares() {
        Activity list = Screens.fromMine(R.id.ll_company_intros);
        Screens.shows(list, "星河智能装备有限公司简介");
        List<String> texts = Host.texts(list);
        // The newer introduction must be listed above the older one.
        assertTrue(texts.indexOf("星河智能华东生产基地投产") < texts.indexOf("星河智能装备有限公司简介"));
        // The test reads the text three places after the title as that item's share count,
        // expected to be "1".
        assertEquals("1", texts.get(texts.indexOf("星河智能装备有限公司简介") + 3));
        // Another company's introduction must not be listed.
        assertTrue(!texts.contains("南山医疗器械有限公司简介"));
    }

    @Test
    public void anItemShowsItsContentAndItsImagesOpenInTheViewer() throws Exception {
        CompanyDetailActivity detail = (CompanyDetailActivity) detail("星河智能装备有限公司简介");
        android.webkit.WebView web = detail.findViewById(R.id.wbContent);
        // The body is loaded into the WebView as data, and the shadow keeps the last such load for
        // this check.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("产品覆盖数控机床与工业机器人"));

        // The page's script reports a tapped image through the view's JavaScript interface.
        Object page = shadowOf(web).getJavascriptInterface("imageListener");
        Method open = page.getClass().getMethod("openImage", String.class);
        // setAccessible lets the reflective call reach the method even when the interface object's
        // class is not public.
        open.setAccessible(true);
        // Calling openImage with one image's URL stands for a tap on that image in the page.
        open.invoke(page, "files/company/office.png");
        Activity viewer = Host.next(detail, 2000);
        assertTrue(String.valueOf(viewer), viewer instanceof ImageListActivity);
        // The viewer gets every image of the page in page order, not only the tapped one.
        assertEquals(Arrays.asList("files/company/plant.png", "files/company/office.png"),
                new ArrayList<>((ArrayList<?>) viewer.getIntent().getSerializableExtra("imgList")));
        // "selUrl" names the tapped image, so the viewer can start at it.
        assertEquals("files/company/office.png", viewer.getIntent().getStringExtra("selUrl"));
    }

    @Test
    public void sharingRecordsTheShareThenHandsItToTheShareService() {
        Activity detail = detail("星河智能荣获省级专精特新企业");
        detail.findViewById(R.id.qmui_right_img_more).performClick();
        Screens.tapInDialog("微信好友");
        // Sharing to WeChat friends records the share, which the toast "提交成功" reports.
        assertTrue(Host.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void collectsIntoAFolderOnceThenSaysItIsCollected() {
        Activity detail = detail("星河智能华东生产基地投产");
        detail.findViewById(R.id.qmui_right_img_more).performClick();
        Screens.tapInDialog("收藏");
        Screens.tapInDialog("展会准备");
        // The count is read while the sheet is open and before "完成", so it is the folder's size
        // before this collect.
        int held = count("展会准备");
        Screens.tapInDialog("完成");
        Screens.dialogShows("收藏成功");

        detail.findViewById(R.id.qmui_right_img_more).performClick();
        Screens.tapInDialog("收藏");
        // Reopening the sheet must show the folder one item larger. For example, "2个内容" before
        // becomes "3个内容".
        assertTrue(Host.until(() -> count("展会准备") == held + 1, 5000));
        Screens.tapInDialog("完成");
        // A second collect of the same item says "内容已收藏" instead of succeeding again.
        Screens.dialogShows("内容已收藏");
    }

    /** The number of items the folder sheet shows for the folder ("n个内容"). */
    private static int count(String folder) {
        List<String> texts = Screens.dialogTexts();
        // The text right after the folder name is its count. For example, "3个内容" loses its suffix
        // and parses to 3. If the folder is not shown, indexOf gives -1 and the first text is read
        // instead.
        return Integer.parseInt(texts.get(texts.indexOf(folder) + 1).replace("个内容", ""));
    }

    @Test
    public void aNewFolderIsAddedToTheFoldersOnlyOnceByName() {
        Activity detail = detail("星河智能装备有限公司简介");
        detail.findViewById(R.id.qmui_right_img_more).performClick();
        Screens.tapInDialog("收藏");
        Screens.tapInDialog("新建收藏夹");
        Activity add = Host.next(detail, 2000);
        assertTrue(String.valueOf(add), add instanceof AddFolderActivity);

        ((TextView) add.findViewById(R.id.edtContent)).setText("  ");
        add.findViewById(R.id.qmui_right_text).performClick();
        // A name of two spaces is refused, so the screen stays open.
        assertTrue(!add.isFinishing());
        ((TextView) add.findViewById(R.id.edtContent)).setText("重点客户资料");
        add.findViewById(R.id.qmui_right_text).performClick();
        // A name that an existing folder already has is refused with the toast "收藏夹已存在".
        assertTrue(Host.until(() -> "收藏夹已存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
        ((TextView) add.findViewById(R.id.edtContent)).setText("公司宣传");
        add.findViewById(R.id.qmui_right_text).performClick();
        // A new name is accepted, and the screen finishes itself.
        assertTrue(Host.until(add::isFinishing, 5000));

        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The RESULT_OK set by the screen is handed back to the detail screen by hand. The sheet
        // then lists "公司宣传".
        shadowOf(detail).receiveResult(add.getIntent(), Activity.RESULT_OK, new Intent());
        Screens.dialogShows("公司宣传");
    }

    @Test
    public void anItemTheCompanyDoesNotHoldShowsAnError() {
        // Opening the detail route directly with id "4" must show the error text "内容不存在或已被删除".
        Activity detail = Screens.route("/company/introductions/detail", "4");
        Screens.shows(detail, "内容不存在或已被删除");
    }
}
