/*
 * Covers the user's cloud drive on the older mine page, which opens SolutionMainActivity from the
 * upload entry. cloudDrive() opens it and waits for the title and the newest upload, so each test
 * sees a loaded list. The tests check that uploads are ordered newest first, that a docx opens in
 * the TBS reader, that a delete needs confirmation, and that the search screen filters by name and
 * updates its count.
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
import com.norlalia.palmfactory.module.tbs.activities.TbsReaderActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My cloud drive from the older mine page: the user's uploads, opening, deleting and searching them. */
@RunWith(RobolectricTestRunner.class)
public class MySolutionTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    private static Activity cloudDrive() {
        // The same activity class also serves collections; the entry tapped decides which list it
        // shows.
        Activity main = DataScreens.fromOlderMine(R.id.slMyUpload);
        assertTrue(String.valueOf(main), main instanceof SolutionMainActivity);
        Screens.shows(main, "我的云盘");
        Screens.shows(main, "现场照片.png");
        return main;
    }

    @Test
    public void listsTheUploadsNewestFirstAndOneOpens() {
        Activity main = cloudDrive();
        // The first name is already shown by cloudDrive(); if the second were missing, indexOf
        // would return -1 and this assertion would fail.
        assertTrue(Host.texts(main).indexOf("现场照片.png") < Host.texts(main).indexOf("方案报价.docx"));
        // A file the user did not upload must not appear in their drive.
        assertFalse(Host.texts(main).contains("公司介绍.pdf"));
        Activity reader = Screens.tapRow(main, "方案报价.docx");
        assertTrue(String.valueOf(reader), reader instanceof TbsReaderActivity);
    }

    @Test
    public void anUploadIsDeletedWithItsConfirmation() {
        Activity main = cloudDrive();
        // Each row has its own delete action, so it is reached through that row's named file.
        DataScreens.rowAction(main, "旧版报价.docx", R.id.flDelete);
        Screens.dialogShows("是否删除此文件？");
        Screens.tapInDialog("确定");
        // The row vanishes only after the server answers, hence the 5000 wait, and the other
        // upload must remain.
        assertTrue(Host.until(() -> !Host.texts(main).contains("旧版报价.docx"), 5000));
        assertTrue(Host.texts(main).contains("现场照片.png"));
    }

    @Test
    public void searchFindsTheUploadsNamedWithTheWord() {
        Activity main = cloudDrive();
        main.findViewById(R.id.flSearch).performClick();
        Activity search = Host.next(main, 2000);
        assertTrue(String.valueOf(search), search instanceof SolutionSearchMainActivity);
        Screens.shows(search, "我的云盘");
        EditText word = search.findViewById(R.id.edtSearch);
        word.setText("照片");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.shows(search, "现场照片.png");
        assertFalse(Host.texts(search).contains("方案报价.docx"));
        // The count label shows only the matches, here one file.
        assertEquals("1个文件", ((TextView) search.findViewById(R.id.tvCount)).getText().toString());
    }
}
