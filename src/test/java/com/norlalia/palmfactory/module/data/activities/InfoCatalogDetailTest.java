/*
 * Opens one data-centre folder directly with its id and a title, after signing in as the member
 * whose data these tests change. The tests cover four things: listing files and opening one in the
 * PDF viewer, downloading a file twice, collecting a file into a chosen collection folder twice,
 * and a folder the server refuses. Row actions are reached through DataScreens.rowAction, and
 * dialogs are read through Screens helpers.
 */
package com.norlalia.palmfactory.module.data.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.contrarywind.view.WheelView;
import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.SignIn;
import com.norlalia.palmfactory.module.data.DataScreens;
import com.norlalia.palmfactory.module.home.Screens;
import com.norlalia.palmfactory.module.tbs.activities.PDFActivity;
import com.norlalia.palmfactory.service.DownloadService;
import com.norlalia.palmfactory.service.LoadService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The files of one data-centre folder, reached by the screen's manifest entry with the folder's id and title. */
@RunWith(RobolectricTestRunner.class)
public class InfoCatalogDetailTest {

    @BeforeClass
    public static void server() throws Exception {
        // Starts the test server once for the class, before any test signs in.
        Host.server();
    }

    private static Activity folder(String id) {
        // Signing in comes first, so the folder request is sent with a session.
        SignIn.home("13800138003", "wuhao2024");
        // The row actions bind to these services, so they are made bindable before the screen
        // starts.
        Host.bindable(LoadService.class);
        Host.bindable(DownloadService.class);
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), InfoCatalogDetailActivity.class)
                .putExtra("id", id).putExtra("title", "产品资料"));
    }

    @Test
    public void listsTheFolderFilesAndOneOpens() {
        Activity folder = folder("1");
        // The header counts the folder's files, three for folder 1.
        Screens.shows(folder, "3个文件");
        assertTrue(Host.texts(folder).contains("报价单.docx"));
        // The title extra is shown on the screen.
        assertTrue(Host.texts(folder).contains("产品资料"));
        Activity viewer = Screens.tapRow(folder, "产品目录.pdf");
        assertTrue(String.valueOf(viewer), viewer instanceof PDFActivity);
    }

    @Test
    public void aFileIsDownloadedOnceAndMarkedDownloaded() {
        Activity folder = folder("1");
        DataScreens.rowAction(folder, "报价单.docx", R.id.flDownload);
        // The first download reports success in a dialog, and then the row is marked downloaded.
        Screens.dialogShows("下载成功");
        Screens.shows(folder, "已下载");
        DataScreens.rowAction(folder, "报价单.docx", R.id.flDownload);
        // A second download of the same file only toasts that it is already downloaded.
        assertTrue(Host.until(() -> "已下载".equals(ShadowToast.getTextOfLatestToast()), 2000));
    }

    @Test
    public void aFileIsCollectedIntoTheChosenFolderOnce() {
        Activity folder = folder("1");
        // Runs twice. The first pass collects the file, and the second must be told it is already
        // collected.
        for (int i = 0; i < 2; i++) {
            DataScreens.rowAction(folder, "产品目录.pdf", R.id.flCollection);
            Screens.dialogShows("请选择文件夹");
            // The folder picker is the first WheelView in the latest dialog.
            WheelView folders = DataScreens.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WheelView.class);
            folders.setCurrentItem(1); // 待整理
            Screens.tapInDialog("确定");
            String said = i == 0 ? "收藏成功" : "内容已收藏";
            assertTrue(said, Host.until(() -> said.equals(ShadowToast.getTextOfLatestToast()), 5000));
        }
    }

    @Test
    public void aFolderOfAnotherCompanyShowsAnError() {
        // Folder 3 belongs to another company, so the screen shows the server's error instead of
        // files.
        Screens.shows(folder("3"), "资料不存在或已被删除");
    }
}
