/*
 * Sends feedback from the settings screen, both with a picked image and in the refused cases.
 * feedback() signs in, waits until the home screen holds an upload token, then goes through the
 * mine tab and settings to the feedback screen. Uploads are observed by reading the activity's
 * private uploadList through reflection. The image is then fetched from its URL and compared byte
 * for byte with the picked file.
 */
package com.norlalia.palmfactory.module.setting.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.data.UserManager;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.MineTab;
import com.norlalia.palmfactory.host.SignIn;
import com.norlalia.palmfactory.module.circle.bean.ImageUploadBean;
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/**
 * Feedback: images go up through UploadFileManager (Qiniu) with the token the home screen fetched,
 * then the text and their URLs are sent.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackUploadTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** The feedback screen, from the mine tab's settings, once home has the upload token. */
    private static FeedBackActivity feedback() {
        HomeMainActivity home = SignIn.home("13800138003", "wuhao2024");
        // Picking and uploading an image needs the token, so its absence here would fail every
        // test later on.
        assertTrue(Host.until(() -> !UserManager.Companion.getIns().getQiNiuToken().isEmpty(), 5000));
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tb_title)).getChildAt(0)).getChildAt(3).performClick();
        // The result of this wait is not asserted; it only lets the mine page load its profile
        // before the settings panel is tapped.
        Host.until(() -> Host.texts(home).contains("吴浩"), 5000);
        home.findViewById(R.id.ll_setting_panel).performClick();
        Activity setting = Host.next(home, 1000);
        setting.findViewById(R.id.clFeedback).performClick();
        return (FeedBackActivity) Host.next(setting, 1000);
    }

    /** Picks a new PNG through the gallery: the picker, then the system's content picker; returns the file. */
    private static File pickImage(Activity screen) throws Exception {
        screen.findViewById(R.id.iv_image).performClick();
        // The image is chosen through MineTab's shared gallery flow, which returns the picked PNG.
        return MineTab.pickImage(screen);
    }

    private static void send(FeedBackActivity screen, String text) {
        ((TextView) screen.findViewById(R.id.edtContent)).setText(text);
        screen.findViewById(R.id.btnComplete).performClick();
    }

    @SuppressWarnings("unchecked")
    private static List<ImageUploadBean> uploaded(FeedBackActivity screen) throws Exception {
        // The field's current list object is returned, so later additions to it show up while
        // polling, though a list set later in its place would not.
        Field field = FeedBackActivity.class.getDeclaredField("uploadList");
        field.setAccessible(true);
        return (List<ImageUploadBean>) field.get(screen);
    }

    @Test
    public void feedbackIsSentWithAPickedImageServedAtTheUrlTheScreenBuilds() throws Exception {
        FeedBackActivity screen = feedback();
        File image = pickImage(screen);
        send(screen, "扫码后名片页打不开");

        List<ImageUploadBean> uploads = uploaded(screen);
        // The list fills only once the upload has finished, so it is polled before it is read.
        assertTrue(Host.until(() -> !uploads.isEmpty(), 5000));
        String url = uploads.get(0).imageUrl;
        assertTrue(url, url.startsWith(UserManager.Companion.getIns().getQiNiuDomain()));
        // The image is fetched from the built URL, which shows the screen's address really serves
        // the uploaded bytes.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(image.toPath()), in.readAllBytes());
        }
        assertTrue(Host.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After a successful send the screen finishes itself.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptyTextIsRefused() {
        FeedBackActivity screen = feedback();
        // Text made only of spaces counts as empty, and the refusal is synchronous, so no wait is
        // needed.
        send(screen, "  ");

        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anUploadTokenTheServerDidNotIssueIsRefused() throws Exception {
        FeedBackActivity screen = feedback();
        // The token the home screen fetched is replaced with one the server never issued, so the
        // upload that follows is rejected.
        UserManager.Companion.getIns().setQiNiuToken("local-upload-key:forged");
        pickImage(screen);
        send(screen, "扫码后名片页打不开");

        assertTrue(Host.until(() -> "bad token".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A rejected upload adds nothing to the list.
        assertTrue(uploaded(screen).isEmpty());
    }
}
