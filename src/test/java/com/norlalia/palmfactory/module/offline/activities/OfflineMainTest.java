/*
 * Checks the offline-files screen reached from the older mine page after one data-centre file has
 * been downloaded. The offline() helper downloads that file, fakes the device storage through
 * ShadowStatFs and opens the screen, so each test starts with exactly one listed download. The
 * first test covers the capacity line and bar, opening the file and the two-step delete: enter
 * edit mode, select, confirm. The second test covers the separate search screen, including its
 * empty-word toast and a word that matches nothing.
 */
package com.norlalia.palmfactory.module.offline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.module.data.DataScreens;
import com.norlalia.palmfactory.module.home.Screens;
import com.norlalia.palmfactory.module.tbs.activities.PDFActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The files the data centre downloaded, from the older mine page: the storage bar, opening, deleting and searching them. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMainTest {

    /**
     * ShadowStatFs counts 4 KB blocks, so one GB is 1024 × 1024 / 4 = 262144 blocks, and 64 * GB
     * is 16777216 blocks.
     */
    private static final int GB = 1024 * 1024 / 4; // in the 4 KB blocks ShadowStatFs counts

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** Downloads a data-centre file as the user does, then opens the offline files with 64 GB of storage, 32 GB free. */
    private static Activity offline() {
        // The PDF must be opened once from the data centre first, because that download is what
        // gives the offline list its single row.
        Activity top = DataScreens.dataCentre();
        Activity folder = Screens.tapRow(top, "产品资料");
        assertTrue(Screens.tapRow(folder, "产品目录.pdf") instanceof PDFActivity);
        // The storage is registered before the offline screen opens, so its capacity line reads 64
        // GB total and 32 GB free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 64 * GB, 32 * GB, 32 * GB);
        Activity offline = DataScreens.olderMine(R.id.slOffline);
        assertTrue(String.valueOf(offline), offline instanceof OfflineMainActivity);
        Screens.shows(offline, "产品目录.pdf");
        return offline;
    }

    @Test
    public void showsTheStorageAndTheDownloadsWhichOpenAndAreDeleted() {
        Activity offline = offline();
        // With one download the count text reads "1个文件".
        assertTrue(Host.texts(offline).contains("1个文件"));
        assertEquals("总空间64GB/剩余32GB", ((TextView) offline.findViewById(R.id.tvCapacity)).getText().toString());
        Activity viewer = Screens.tapRow(offline, "产品目录.pdf");
        assertTrue(String.valueOf(viewer), viewer instanceof PDFActivity);

        // Tapping delete before selecting anything only raises the "choose something" toast, and
        // no dialog opens.
        offline.findViewById(R.id.tbEdit).performClick();
        offline.findViewById(R.id.tvDel).performClick();
        assertTrue(Host.until(() -> "请选择要删除的对象".equals(ShadowToast.getTextOfLatestToast()), 2000));
        // Select-all is what lets the second delete tap reach the confirmation dialog.
        offline.findViewById(R.id.tbAllSel).performClick();
        offline.findViewById(R.id.tvDel).performClick();
        Screens.dialogShows("是否删除所选项？");
        // The larger free figure is registered before confirming, so the refresh that follows the
        // deletion reads 40 GB free instead of the earlier 32.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 64 * GB, 40 * GB, 40 * GB);
        Screens.tapInDialog("确定");
        Screens.shows(offline, "暂无离线资料～");
        // Both the empty-state text and an adapter count of zero are checked, so a hidden row left
        // in the adapter would still fail.
        assertEquals(0, ((android.support.v7.widget.RecyclerView) offline.findViewById(R.id.rvContent)).getAdapter().getItemCount());
        assertEquals("总空间64GB/剩余40GB", ((TextView) offline.findViewById(R.id.tvCapacity)).getText().toString());
        // 62 matches 40 of 64 GB free: 40 × 100 / 64 = 62.5, shown with the fraction dropped.
        assertEquals(62, ((android.widget.ProgressBar) offline.findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void searchFindsTheDownloadsNamedWithTheWord() {
        Activity offline = offline();
        offline.findViewById(R.id.qmui_right_img_search).performClick();
        Activity search = Host.next(offline, 2000);
        assertTrue(String.valueOf(search), search instanceof OfflineSearchMainActivity);
        EditText word = search.findViewById(R.id.edtSearch);
        // Searching with the box still empty must give the toast, not a result list.
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Host.until(() -> "请输入需要检索内容".equals(ShadowToast.getTextOfLatestToast()), 2000));

        word.setText("目录");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.shows(search, "产品目录.pdf");
        assertTrue(Host.texts(search).contains("1个文件"));
        // A word no download name contains brings back the empty-state text.
        word.setText("报价");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.shows(search, "暂无离线资料～");
    }
}
