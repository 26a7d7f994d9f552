/*
 * Robolectric tests for the data centre reached from the mine tab: listing its folders and a
 * folder's files, opening, collecting and sharing them. Most tests start at
 * DataScreens.dataCentre() and reach the "产品资料" folder through productFolder(). Once the
 * class-wide Host.server() has started, each test drives the screens by tapping shown text through
 * Screens. Results come back as new screens from Host.next, as toasts, or as dialog texts, each
 * waited for with Host.until. Collecting needs the new-folder screen's result handed back by hand
 * with receiveResult.
 */
package com.norlalia.palmfactory.module.data.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.module.collect.activities.AddFolderActivity;
import com.norlalia.palmfactory.module.data.DataScreens;
import com.norlalia.palmfactory.module.home.Screens;
import com.norlalia.palmfactory.module.tbs.activities.ImageListActivity;
import com.norlalia.palmfactory.module.tbs.activities.PDFActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The data centre from the mine tab: its folders, a folder's files, opening, collecting and sharing them. */
@RunWith(RobolectricTestRunner.class)
public class InfoCentreTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** The data centre's folder "产品资料", opened from the top as a user does. */
    private static Activity productFolder() {
        // Delegates to the overload below, starting from a freshly opened top screen.
        return productFolder(DataScreens.dataCentre());
    }

    private static Activity productFolder(Activity top) {
        Activity folder = Screens.tapRow(top, "产品资料");
        // The folder opens in the same activity class as the top screen, and waiting for
        // "产品目录.pdf" gives callers a screen whose rows have loaded.
        assertTrue(String.valueOf(folder), folder instanceof InfoCentreActivity);
        Screens.shows(folder, "产品目录.pdf");
        return folder;
    }

    @Test
    public void listsTheCompanysFoldersNewestFirstAndOpensOneByItsRoute() {
        Activity top = DataScreens.dataCentre();
        assertTrue(String.valueOf(top), top instanceof InfoCentreActivity);
        Screens.shows(top, "资料中心");
        Screens.shows(top, "产品资料");
        List<String> texts = Host.texts(top);
        // A lower index is shown higher. "展会资料" must come before "产品资料", the newest-first order
        // the test name names.
        assertTrue(texts.indexOf("展会资料") < texts.indexOf("产品资料"));

        Activity folder = productFolder(top);
        texts = Host.texts(folder);
        assertTrue(texts.contains("产品资料"));
        // Inside the folder the same order holds: "报价单.docx" is listed above "产品目录.pdf".
        assertTrue(texts.indexOf("报价单.docx") < texts.indexOf("产品目录.pdf"));
        assertTrue(texts.contains("XH-V5 五轴加工中心样本.pdf"));
        // This file's name resembles a listed one, but it must not appear in this folder.
        assertFalse(texts.contains("NS-U1 产品目录.pdf"));
    }

    @Test
    public void aFileDownloadsThenOpensInItsViewer() throws Exception {
        Activity folder = productFolder();
        Screens.tap(Screens.find(folder.getWindow().getDecorView(), "产品目录.pdf"));
        // The wait is longer than elsewhere because the first tap downloads the file before the
        // viewer starts.
        Activity viewer = Host.next(folder, 5000);
        assertTrue(String.valueOf(viewer), viewer instanceof PDFActivity);
        String path = viewer.getIntent().getStringExtra("path");
        try (InputStream served = getClass().getResourceAsStream("/server/files/catalogue.pdf")) {
            // The saved file at the viewer's "path" extra must equal, byte for byte, the test
            // resource /server/files/catalogue.pdf.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(path).toPath()));
        }

        // Once saved, it opens from the saved copy.
        Screens.tap(Screens.find(folder.getWindow().getDecorView(), "产品目录.pdf"));
        // The second tap must hand the viewer the same path as the first download.
        assertEquals(path, shadowOf(folder).getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void aFileTheStoreDoesNotHoldFailsToLoad() {
        Activity folder = productFolder();
        Screens.tap(Screens.find(folder.getWindow().getDecorView(), "XH-V5 五轴加工中心样本.pdf"));
        // The file is listed in the folder, but opening it ends in a dialog showing "加载失败".
        Screens.dialogShows("加载失败");
    }

    @Test
    public void anImageOpensInTheImageViewer() {
        // Images live in the "展会资料" folder, so this test starts there rather than at
        // productFolder().
        Activity folder = Screens.tapRow(DataScreens.dataCentre(), "展会资料");
        Activity viewer = Screens.tapRow(folder, "展台效果图.png");
        assertTrue(String.valueOf(viewer), viewer instanceof ImageListActivity);
        List<?> images = (List<?>) viewer.getIntent().getSerializableExtra("imgList");
        assertEquals(1, images.size());
        // The viewer gets a one-item "imgList" holding the tapped image. Its string form ends with
        // "/files/product.png", although the row shows "展台效果图.png".
        assertTrue(String.valueOf(images), String.valueOf(images.get(0)).endsWith("/files/product.png"));
    }

    @Test
    public void collectsAFileIntoANewFolderOnce() {
        Activity folder = productFolder();
        DataScreens.rowAction(folder, "报价单.docx", R.id.flMore);
        Screens.tapInDialog("收藏");
        Screens.tapInDialog("新建收藏夹");
        // "新建收藏夹" in the folder sheet opens the AddFolderActivity screen.
        Activity add = Host.next(folder, 2000);
        assertTrue(String.valueOf(add), add instanceof AddFolderActivity);
        ((TextView) add.findViewById(R.id.edtContent)).setText("报价资料");
        add.findViewById(R.id.qmui_right_text).performClick();
        // The screen finishing itself after the save is the sign that the new name was accepted.
        assertTrue(Host.until(add::isFinishing, 5000));
        // Robolectric does not carry the closed screen's result back by itself, so RESULT_OK is
        // handed to the folder screen here, with add's own intent as the request.
        shadowOf(folder).receiveResult(add.getIntent(), Activity.RESULT_OK, new Intent());

        // The new folder comes last in the sheet's list.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            RecyclerView folders = d.getWindow().getDecorView().findViewById(R.id.rvFolderContent);
            if (folders != null) {
                // The sheet is looked for in every shown dialog. More than 3 items means the new
                // folder has joined the list.
                assertTrue(Host.until(() -> folders.getAdapter().getItemCount() > 3, 5000));
                // Scrolling to the last item lays it out as shown, which Screens.find needs before
                // the new folder's name can be tapped.
                folders.scrollToPosition(folders.getAdapter().getItemCount() - 1);
            }
        }
        DataScreens.tapInDialogs("报价资料");
        DataScreens.tapInDialogs("完成");
        // The first collect into the new folder ends with the toast "收藏成功".
        assertTrue(Host.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 5000));

        DataScreens.rowAction(folder, "报价单.docx", R.id.flMore);
        Screens.tapInDialog("收藏");
        DataScreens.tapInDialogs("完成");
        // Collecting the same file again, with no folder picked, gives "内容已收藏" instead, so a file
        // is collected only once.
        assertTrue(Host.until(() -> "内容已收藏".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** After a sub-folder's screen has been open and closed, the top screen's swipe still collects. */
    @Test
    public void collectsAWholeFolderOnce() {
        Activity top = DataScreens.dataCentre();
        // The sub-folder is opened and closed with back before the top screen acts, the case the
        // Javadoc describes.
        productFolder(top).onBackPressed();
        DataScreens.rowAction(top, "展会资料", R.id.flMore);
        Screens.tapInDialog("收藏");
        Screens.dialogShows("收藏成功");

        DataScreens.rowAction(top, "展会资料", R.id.flMore);
        Screens.tapInDialog("收藏");
        // Collecting the same folder a second time gives a dialog naming "展会资料" as an existing
        // folder instead of success.
        Screens.dialogShows("收藏夹“展会资料”已存在");
    }

    @Test
    public void sharingRecordsTheShareUnlessTheFileMayNotBeShared() {
        Activity folder = Screens.tapRow(DataScreens.dataCentre(), "展会资料");
        DataScreens.rowAction(folder, "展台效果图.png", R.id.flMore);
        Screens.tapInDialog("微信好友");
        // Sharing the image records the share, which the toast "提交成功" reports.
        assertTrue(Host.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 5000));

        DataScreens.rowAction(folder, "宣传视频.mp4", R.id.flMore);
        Screens.tapInDialog("微信好友");
        // The video is refused with "该内容暂不支持分享" instead of being recorded.
        assertTrue(Host.until(() -> "该内容暂不支持分享".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void aFolderOfAnotherCompanyShowsAnError() {
        Activity top = DataScreens.dataCentre();
        // This route is opened directly with id "3" and a known folder title, skipping the list,
        // and must land on the error text "资料不存在或已被删除".
        ARouter.getInstance().build("/data/datacentre").withString("id", "3").withString("title", "产品资料").navigation();
        Screens.shows(Host.next(top, 2000), "资料不存在或已被删除");
    }
}
