/*
 * Shares a file from a data folder's row, signed in as the reader. Choosing a channel in the share
 * sheet submits a share record, and a toast reports the outcome. The second test takes the same
 * path for a file the server flags as not shareable and expects a refusal instead.
 */
package com.norlalia.palmfactory.module.data.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.SignIn;
import com.norlalia.palmfactory.module.data.DataScreens;
import com.norlalia.palmfactory.module.home.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A data folder's file, shared from its row, reaches the share record, unless the server marks it not shareable. */
@RunWith(RobolectricTestRunner.class)
public class InfoCatalogDetailShareTest {

    @BeforeClass
    public static void server() throws Exception {
        // Starts the test server once for the class, before any test signs in.
        Host.server();
    }

    @Test
    public void aFileIsSharedFromItsRow() {
        // The services the screens bind to must be bindable before the folder starts.
        Screens.bindServices();
        Activity home = SignIn.home("13800138001", "sales123");
        // The folder is started directly with its id and the title it shows.
        Activity folder = Host.start(new Intent(home, InfoCatalogDetailActivity.class).putExtra("id", "1").putExtra("title", "产品资料"));
        Screens.shows(folder, "XH-V5 五轴加工中心样本.pdf");
        // findViewById returns the first share button in the tree, so the first row is shared.
        folder.findViewById(R.id.flShare).performClick();
        // Picking a channel in the share sheet is what submits the share record.
        Screens.tapInDialog("微信好友");
        assertTrue(Host.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** A file the server marks not shareable (showtype 0) is refused, as the data centre's row refuses it. */
    @Test
    public void aFileThatMayNotBeSharedIsRefused() {
        Screens.bindServices();
        Activity home = SignIn.home("13800138001", "sales123");
        // Folder 6 holds the file marked not shareable.
        Activity folder = Host.start(new Intent(home, InfoCatalogDetailActivity.class).putExtra("id", "6").putExtra("title", "展会资料"));
        // The row is matched by text, because the target file need not be the first row.
        DataScreens.rowAction(folder, "宣传视频.mp4", R.id.flShare);
        Screens.tapInDialog("微信好友");
        assertTrue(Host.until(() -> "该内容暂不支持分享".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
