/*
 * Covers the collections list that SolutionMainActivity shows from the older mine page's program
 * entry: folder order, a folder's contents, and creating and deleting folders and items.
 * collections() opens the list and waits for a known folder. confirm() checks the expected
 * question and taps its confirm button, because every delete goes through such a dialog. The
 * search test checks both the empty-word toast and the result count label.
 */
package com.norlalia.palmfactory.module.program.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.module.data.DataScreens;
import com.norlalia.palmfactory.module.home.Screens;
import com.norlalia.palmfactory.module.product.activities.ProductDetailMainActivity;
import com.norlalia.palmfactory.module.tbs.activities.PDFActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My collections from the older mine page: the folders, what one holds, adding, deleting and searching. */
@RunWith(RobolectricTestRunner.class)
public class SolutionMainTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    private static Activity collections() {
        Activity main = DataScreens.fromOlderMine(R.id.slProgram);
        assertTrue(String.valueOf(main), main instanceof SolutionMainActivity);
        Screens.shows(main, "我的收藏");
        // Waiting for a known folder name ensures the server's list has loaded before rows are
        // tapped.
        Screens.shows(main, "客户方案");
        return main;
    }

    private static void confirm(String question) {
        Screens.dialogShows(question);
        Screens.tapInDialog("确定");
    }

    @Test
    public void listsTheFoldersAndOneOpensWithWhatItHolds() {
        Activity main = collections();
        // The newer or unsorted folder is expected above the customer-plan folder.
        assertTrue(Host.texts(main).indexOf("待整理") < Host.texts(main).indexOf("客户方案"));
        Activity folder = Screens.tapRow(main, "客户方案");
        assertTrue(String.valueOf(folder), folder instanceof CatalogDetailActivity);
        Screens.shows(folder, "XH-V5 五轴加工中心");
        // Inside a folder, products are listed before files.
        assertTrue(Host.texts(folder).indexOf("XH-V5 五轴加工中心") < Host.texts(folder).indexOf("产品目录.pdf"));

        Activity viewer = Screens.tapRow(folder, "产品目录.pdf");
        assertTrue(String.valueOf(viewer), viewer instanceof PDFActivity);
        // The folder screen is still current after the viewer opens, so tapping another of its
        // rows works.
        Activity product = Screens.tapRow(folder, "XH-V5 五轴加工中心");
        assertTrue(String.valueOf(product), product instanceof ProductDetailMainActivity);
    }

    @Test
    public void aNewFolderNeedsANameAndIsDeletedWithItsConfirmation() {
        Activity main = collections();
        main.findViewById(R.id.tvAdd).performClick();
        // Creating with an empty name only raises a toast and leaves the dialog open, which is why
        // its EditText can be found next.
        Screens.tapInDialog("新建");
        assertTrue(Host.until(() -> "文件夹名称不能为空".equals(ShadowToast.getTextOfLatestToast()), 2000));
        // The name field is the first EditText in the latest dialog's view tree.
        EditText name = DataScreens.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        name.setText("投标文件");
        Screens.tapInDialog("新建");
        Screens.shows(main, "投标文件");

        DataScreens.rowAction(main, "投标文件", R.id.flDelete);
        // Deleting a folder asks a question different from the one asked for a file.
        confirm("是否删除此文件夹？");
        assertTrue(Host.until(() -> !Host.texts(main).contains("投标文件"), 5000));
        assertTrue(Host.texts(main).contains("客户方案"));
    }

    @Test
    public void anItemIsDeletedFromItsFolder() {
        Activity folder = Screens.tapRow(collections(), "样品资料");
        DataScreens.rowAction(folder, "报价单.docx", R.id.flDelete);
        confirm("是否删除此文件？");
        assertTrue(Host.until(() -> !Host.texts(folder).contains("报价单.docx"), 5000));
        assertTrue(Host.texts(folder).contains("展台效果图.png"));
        // The folder held two items, so after one is deleted its count reads one file.
        assertTrue(Host.texts(folder).contains("1个文件"));
    }

    @Test
    public void searchFindsTheFoldersNamedWithTheWord() {
        Activity main = collections();
        main.findViewById(R.id.flSearch).performClick();
        Activity search = Host.next(main, 2000);
        assertTrue(String.valueOf(search), search instanceof SolutionSearchMainActivity);
        EditText word = search.findViewById(R.id.edtSearch);
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Host.until(() -> "请输入名称进行搜索".equals(ShadowToast.getTextOfLatestToast()), 2000));

        word.setText("客户");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.shows(search, "客户方案");
        assertFalse(Host.texts(search).contains("待整理"));
        // The search screen counts matching folders in this label, here one.
        assertEquals("解决方案（1）", ((TextView) search.findViewById(R.id.tvCount)).getText().toString());
    }
}
