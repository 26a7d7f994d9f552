/*
 * Tests EditPersonalInfoActivity as it is opened from the mine tab of the home screen, signing in
 * as a different user in each test. The edit helper waits for home's upload token and for the form
 * to show the user's name before returning the screen. The first test types every text field and
 * picks an avatar, a gallery picture and a video through MineTab.pick. It then saves and checks
 * each stored field and the bytes served for each upload. The second saves only a text change and
 * checks that the stored picture paths stay the same. Each test puts the text fields and the
 * avatar back through restore in its finally block.
 */
package com.norlalia.palmfactory.module.mine.activities;

import static com.norlalia.palmfactory.module.mine.MineTab.me;
import static com.norlalia.palmfactory.module.mine.MineTab.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.data.UserManager;
import com.norlalia.palmfactory.data.http.Retrofits;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.module.circle.bean.ImageBean;
import com.norlalia.palmfactory.module.login.bean.UserInfoBean;
import com.norlalia.palmfactory.module.mine.MineTab;
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Editing my card from the mine tab: the fields, an avatar, gallery pictures and a video go up
 * through the upload chain, then updateMyInfo saves them. Each test sets the card back.
 */
@RunWith(RobolectricTestRunner.class)
public class EditPersonalInfoActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** The edit screen opened from the mine tab, once home has the upload token and the form is filled. */
    private static EditPersonalInfoActivity edit(HomeMainActivity home, String name) {
        // Waits until home holds the upload token, so the uploads later in the test have it.
        assertTrue(Host.until(() -> !UserManager.Companion.getIns().getQiNiuToken().isEmpty(), 5000));
        EditPersonalInfoActivity screen = (EditPersonalInfoActivity) MineTab.tap(home, R.id.rl_mine_edit_info1);
        // Waits until the form shows the server's name before the screen is returned for typing.
        assertTrue(Host.until(() -> name.equals(((TextView) screen.findViewById(R.id.et_real_name)).getText().toString()), 5000));
        return screen;
    }

    /** The "add" cell that ends a picture or video list. */
    private static View addCell(EditPersonalInfoActivity screen, int list) {
        RecyclerView recycler = screen.findViewById(list);
        // The add cell is the adapter's last position. For example, two pictures plus the add cell
        // give a count of 3 and a last index of 2.
        int last = recycler.getAdapter().getItemCount() - 1;
        // A view holder exists only once the RecyclerView has laid out that position, so it is
        // waited for before its image view is read.
        assertTrue(Host.until(() -> recycler.findViewHolderForAdapterPosition(last) != null, 2000));
        return recycler.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.iv_image);
    }

    private static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Reduces images to their paths, so two lists compare by path alone.
     */
    private static List<String> paths(List<ImageBean> images) {
        List<String> paths = new ArrayList<>();
        images.forEach(image -> paths.add(image.path));
        return paths;
    }

    /** Sets the card's fields back as they were. */
    private static void restore(UserInfoBean card) {
        // Only these text fields and the avatar are written back. Pictures and videos are not part
        // of the map.
        Map<String, Object> fields = new HashMap<>();
        fields.put("username", card.getUsername());
        fields.put("position", card.getPosition());
        fields.put("email", card.getEmail());
        fields.put("weixin", card.getWeixin());
        fields.put("fixphone", card.getFixphone());
        fields.put("signname", card.getSignname());
        fields.put("headportrait", card.getHeadportrait());
        Retrofits.api().updateMyInfo(fields).blockingFirst();
    }

    @Test
    public void anEditedCardWithPicturesAndAVideoIsSavedAndShownOnTheMineTab() throws Exception {
        HomeMainActivity home = MineTab.open("13800138002", "zhoumin88", "周敏");
        EditPersonalInfoActivity screen = edit(home, "周敏");
        // Read after the form is filled but before any change, as the baseline for the counts and
        // for restore.
        UserInfoBean before = me();
        try {
            type(screen, R.id.et_real_name, "周敏华");
            type(screen, R.id.et_position_name, "大客户经理");
            type(screen, R.id.et_customer_mail, "zmh@xinghe.example");
            type(screen, R.id.et_customer_wechat, "zmh_xh");
            type(screen, R.id.et_fixed_phone, "0571-88861222");
            type(screen, R.id.et_person_info, "为客户定制产线");
            File avatar = MineTab.png(screen, "avatar.png", 8);
            MineTab.pick(screen, screen.findViewById(R.id.ll_take_photo_header), avatar);
            File picture = MineTab.png(screen, "line.png", 12);
            MineTab.pick(screen, addCell(screen, R.id.images_recycler), picture);
            File video = new File(screen.getCacheDir(), "clip.mp4");
            // The video is a short byte file written on the spot. These exact bytes are compared
            // later with what the server serves for the new video.
            Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            MineTab.pick(screen, addCell(screen, R.id.videos_recycler), video);
            screen.findViewById(R.id.btnSave).performClick();

            // The save runs the whole upload chain before updateMyInfo, which is why this wait is
            // longer than the others.
            assertTrue(Host.until(screen::isFinishing, 10000));
            assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
            // The mine tab must show the new name and position. On failure, the message lists the
            // texts home shows.
            assertTrue(Host.texts(home).toString(), Host.until(() -> Host.texts(home).contains("周敏华") && Host.texts(home).contains("大客户经理"), 5000));
            UserInfoBean after = me();
            assertEquals(Arrays.asList("zmh@xinghe.example", "zmh_xh", "0571-88861222", "为客户定制产线"),
                    Arrays.asList(after.getEmail(), after.getWeixin(), after.getFixphone(), after.getSignname()));
            assertArrayEquals(Files.readAllBytes(avatar.toPath()), served(after.getHeadportrait()));
            // The new picture is appended: the count grows by one, and the last entry serves the
            // uploaded file.
            assertEquals(before.getImage().size() + 1, after.getImage().size());
            assertArrayEquals(Files.readAllBytes(picture.toPath()), served(after.getImage().get(after.getImage().size() - 1).path));
            // The video follows the same rule as the picture, one more entry, with the last one
            // serving the written bytes.
            assertEquals(before.getVideo().size() + 1, after.getVideo().size());
            assertArrayEquals(Files.readAllBytes(video.toPath()), served(after.getVideo().get(after.getVideo().size() - 1).path));
        } finally {
            restore(before);
        }
    }

    @Test
    public void aCardWithPicturesSavesWithoutUploadingThemAgain() {
        HomeMainActivity home = MineTab.open("13800138001", "sales123", "陈立");
        EditPersonalInfoActivity screen = edit(home, "陈立");
        UserInfoBean before = me();
        RecyclerView pictures = screen.findViewById(R.id.images_recycler);
        // The server's pictures, then the "add" cell.
        assertTrue(Host.until(() -> pictures.getAdapter().getItemCount() == before.getImage().size() + 1, 2000));
        try {
            type(screen, R.id.et_person_info, "十年装备销售，服务华东");
            screen.findViewById(R.id.btnSave).performClick();

            assertTrue(Host.until(screen::isFinishing, 10000));
            UserInfoBean after = me();
            assertEquals("十年装备销售，服务华东", after.getSignname());
            // Equal paths show that the stored pictures were saved back as they were, not uploaded
            // again as new files.
            assertEquals(paths(before.getImage()), paths(after.getImage()));
        } finally {
            restore(before);
        }
    }
}
