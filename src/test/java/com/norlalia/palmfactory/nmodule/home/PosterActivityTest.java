/*
 * Opens the poster screen from the marketing tab and checks its paging and its saving. posters()
 * reaches PosterActivity through Marketing.open and waits until two pages are loaded, which both
 * tests need before acting. A save is checked three ways: the toast text, a single PNG in the DCIM
 * poster folder, and the newest gallery entry's title matching that file.
 */
package com.norlalia.palmfactory.nmodule.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.module.marketing.Marketing;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The posters from the marketing tab: one a page, switched in turn, and the shown one saved. */
@RunWith(RobolectricTestRunner.class)
public class PosterActivityTest {

    /**
     * Started once for the class so that the poster list can load.
     */
    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    private static PosterActivity posters() {
        Activity screen = Marketing.open(R.id.view_poster);
        // The message names whichever activity opened, if it is not the poster screen.
        assertTrue(String.valueOf(screen), screen instanceof PosterActivity);
        PosterActivity posters = (PosterActivity) screen;
        // The switch test's wrap from page 2 back to 1 depends on the total being exactly 2.
        assertTrue(Host.until(() -> posters.getTotalPage() == 2, 5000));
        return posters;
    }

    @Test
    public void switchesToTheNextPosterAndAfterTheLastBackToTheFirst() {
        PosterActivity posters = posters();
        // Pages count from 1. A click moves to the next page, and from the last page (2) it gives
        // 1.
        assertEquals(1, posters.getCurrentPage());
        posters.findViewById(R.id.tv_switch_poster).performClick();
        assertTrue(Host.until(() -> posters.getCurrentPage() == 2, 5000));
        posters.findViewById(R.id.tv_switch_poster).performClick();
        assertTrue(Host.until(() -> posters.getCurrentPage() == 1, 5000));
    }

    @Test
    public void savesTheShownPosterAsAnImage() {
        PosterActivity posters = posters();
        // Both storage permissions are granted before the click, since the image goes to shared
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        posters.findViewById(R.id.tv_save_image).performClick();

        assertTrue(Host.until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Exactly one file must be under DCIM/poster after a single click.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "poster").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png") && saved[0].length() > 0);
        // The gallery's last image row is taken as the one just added, and its title must be the
        // saved file's name.
        try (Cursor gallery = posters.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.TITLE}, null, null, null)) {
            assertTrue(gallery.moveToLast());
            assertEquals(saved[0].getName(), gallery.getString(0));
        }
    }
}
