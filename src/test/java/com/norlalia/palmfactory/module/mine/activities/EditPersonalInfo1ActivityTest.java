/*
 * Tests EditPersonalInfo1Activity, which is started directly by an Intent after a test user signs
 * in. The crop helper walks the image chain by hand through Robolectric shadows. The edit link
 * starts a picker for a result, the picker asks the system content picker and then uCrop, and each
 * result is delivered back in the reverse order. The save test compares the bytes the server
 * serves for the avatar and the background with the files written as crop output. Each save test
 * writes the changed fields back in a finally block, so later tests see the card as it was.
 */
package com.norlalia.palmfactory.module.mine.activities;

import static com.norlalia.palmfactory.module.mine.MineTab.me;
import static com.norlalia.palmfactory.module.mine.MineTab.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.data.http.Retrofits;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.SignIn;
import com.norlalia.palmfactory.module.login.bean.UserInfoBean;
import com.norlalia.palmfactory.module.mine.MineTab;
import com.yalantis.ucrop.UCrop;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The other card editor, reached by its manifest entry: fields, and an avatar cropped then uploaded. */
@RunWith(RobolectricTestRunner.class)
public class EditPersonalInfo1ActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    private static Activity editor() {
        // Signs in through SignIn.home before the editor is started directly, so it opens for that
        // user without going through a tab.
        SignIn.home("13800138002", "zhoumin88");
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), EditPersonalInfo1Activity.class));
    }

    /**
     * Taps the "edit" link, picks an image in the system picker, and crops it: the crop screen
     * (uCrop) writes its output where the picker asked and reports it. Returns the cropped file.
     */
    private static File crop(Activity screen, int link) throws Exception {
        screen.findViewById(link).performClick();
        // The edit link starts the picker for a result. Its Intent is kept so that the picker's
        // final result can be delivered to the editor under it.
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity picker = Host.start(open);
        // The picker in turn asks the system content picker. That answer is faked with a 16-pixel
        // PNG from the cache directory.
        Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(MineTab.png(screen, "picked.png", 16))));
        // Once the picked image is back, the picker starts uCrop, and that Intent carries the
        // output URI the crop must write to.
        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The avatar gets an 8-pixel image and the background a 12-pixel one. The two files
        // therefore differ, and each served image can be matched to its own upload.
        File cropped = MineTab.png(screen, "cropped-" + link + ".png", link == R.id.tvEditAvatar ? 8 : 12);
        // uCrop does not run here, so its output is produced by copying the prepared file to the
        // URI the picker named. REPLACE_EXISTING covers a file already at that path.
        Files.copy(cropped.toPath(), new File(output.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The crop result goes back to the picker with the same output URI, the form in which
        // uCrop reports it.
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // The picker's own result code and Intent then go to the editor, after which the success
        // toasts below show the upload happened.
        shadowOf(screen).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return cropped;
    }

    /**
     * Reads every byte a stored URL serves, for comparison with a local file.
     */
    private static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void theCardIsSavedWithACroppedAvatarAndBackground() throws Exception {
        Activity screen = editor();
        // The card is read before any change, so the finally block can write the position, avatar
        // and background back.
        UserInfoBean before = me();
        try {
            File avatar = crop(screen, R.id.tvEditAvatar);
            // Each upload is awaited through its own success toast before the next crop starts, so
            // the two toasts are checked one after the other.
            assertTrue(Host.until(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
            File background = crop(screen, R.id.tvEditBackImg);
            assertTrue(Host.until(() -> "背景图上传成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
            type(screen, R.id.edtPosition, "区域经理");
            screen.findViewById(R.id.btnSave).performClick();

            // The editor finishing marks the save as done. Only then is the card read back from
            // the server.
            assertTrue(Host.until(screen::isFinishing, 5000));
            UserInfoBean after = me();
            assertEquals("区域经理", after.getPosition());
            // The served avatar and background must be byte for byte the files given as crop
            // output.
            assertArrayEquals(Files.readAllBytes(avatar.toPath()), served(after.getHeadportrait()));
            assertArrayEquals(Files.readAllBytes(background.toPath()), served(after.getBackimg()));
        } finally {
            Map<String, Object> fields = new HashMap<>();
            fields.put("position", before.getPosition());
            fields.put("headportrait", before.getHeadportrait());
            fields.put("backimg", before.getBackimg());
            Retrofits.api().updateMyInfo(fields).blockingFirst();
        }
    }

    @Test
    public void aSaveWithoutANewBackgroundKeepsTheSavedOne() {
        Activity screen = editor();
        UserInfoBean before = me();
        try {
            type(screen, R.id.edtPosition, "大区经理");
            screen.findViewById(R.id.btnSave).performClick();

            assertTrue(Host.until(screen::isFinishing, 5000));
            assertEquals("大区经理", me().getPosition());
            // This precondition pins the starting background to the preset image, so the equality
            // below shows that a save without a new background leaves it untouched.
            assertTrue(before.getBackimg().endsWith("/product.png"));
            assertEquals(before.getBackimg(), me().getBackimg());
        } finally {
            // Only the position changed here, so only the position is written back.
            Map<String, Object> fields = new HashMap<>();
            fields.put("position", before.getPosition());
            Retrofits.api().updateMyInfo(fields).blockingFirst();
        }
    }

    @Test
    public void anEmptyNameIsRefused() {
        Activity screen = editor();
        // Only spaces are typed. The refusal shows that a name of blanks counts as empty.
        type(screen, R.id.edtUserName, "  ");
        screen.findViewById(R.id.btnSave).performClick();

        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        // A refused save leaves the editor open.
        assertFalse(screen.isFinishing());
    }
}
