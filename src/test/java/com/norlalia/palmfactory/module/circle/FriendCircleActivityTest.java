/*
 * Tests the friend-circle materials screen against Host's server. circle() opens home through
 * Marketing.home, waits for a non-empty upload token and makes DownloadService bindable. It then
 * opens the screen and waits until a known newest post is listed. indexOf and row read the
 * screen's search list and bind a fresh adapter holder, so any post's row can be checked without
 * scrolling. served loads expected bytes from test resources for byte-by-byte comparison. publish
 * walks the publish screen through picking a file and submitting, hands its result back to the
 * list, and downloads the new post's URL to compare bytes.
 */
package com.norlalia.palmfactory.module.circle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.data.UserManager;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.module.circle.bean.FriendCircleListBean;
import com.norlalia.palmfactory.module.marketing.Marketing;
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity;
import com.norlalia.palmfactory.service.DownloadService;
import com.norlalia.palmfactory.utils.FileTools;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/** Friend-circle materials from the marketing tab: listed, saved, shared, and a new post published. */
@RunWith(RobolectricTestRunner.class)
public class FriendCircleActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        // Starts the shared server once for every test in the class.
        Host.server();
    }

    /** Signs in, waits for the upload token home fetches, and opens the materials. */
    private static FriendCircleActivity circle(String phone, String password) {
        HomeMainActivity home = Marketing.home(phone, password);
        // The token arrives after home opens, not with it, so it is polled for up to 5000 ms
        // before the screen that uses it is reached.
        assertTrue(Host.until(() -> !UserManager.Companion.getIns().getQiNiuToken().isEmpty(), 5000));
        // Called before the panel click, so the service can be bound from the moment the screen
        // starts.
        Host.bindable(DownloadService.class);
        home.findViewById(R.id.ll_friend_circle_panel).performClick();
        // Host.next waits up to 2000 ms for the activity started from home. The assertion message
        // prints it, so a wrong screen is named in the failure.
        Activity screen = Host.next(home, 2000);
        assertTrue(String.valueOf(screen), screen instanceof FriendCircleActivity);
        FriendCircleActivity circle = (FriendCircleActivity) screen;
        // The list fills asynchronously. Waiting for the newest known post ensures getSearchList
        // is populated before tests index into it.
        assertTrue(Host.until(() -> indexOf(circle, "新品五轴加工中心到厂，欢迎预约参观") >= 0, 5000));
        return circle;
    }

    /**
     * Linear scan by exact content equality. It returns the first matching position, or -1 when no
     * post matches, which the ordering test uses to prove a post is absent.
     */
    private static int indexOf(FriendCircleActivity screen, String content) {
        List<FriendCircleListBean> posts = screen.getSearchList();
        for (int i = 0; i < posts.size(); i++) {
            if (content.equals(posts.get(i).content)) {
                return i;
            }
        }
        return -1;
    }

    /** The row the list shows for the post with the content. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View row(FriendCircleActivity screen, String content) {
        RecyclerView list = screen.findViewById(R.id.rvContent);
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is created with the view type of position 0 and then bound to the post's
        // position. This matches the post's row only when that row uses the same type. The holder
        // is never attached to the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, indexOf(screen, content));
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static byte[] served(String name) throws Exception {
        // Reads from the classpath folder /server/files/. A missing resource gives a null stream,
        // and readAllBytes then throws.
        try (InputStream in = FriendCircleActivityTest.class.getResourceAsStream("/server/files/" + name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void listsTheCompanysPostsNewestFirstWithWhoSharedThem() {
        FriendCircleActivity screen = circle("13800138001", "sales123");
        // Two comparisons prove newest-first order across three posts. The -1 check proves that a
        // post outside this account's list is not shown.
        assertTrue(indexOf(screen, "新品五轴加工中心到厂，欢迎预约参观") < indexOf(screen, "华东展会现场两张"));
        assertTrue(indexOf(screen, "华东展会现场两张") < indexOf(screen, "生产线实拍视频"));
        assertEquals(-1, indexOf(screen, "便携超声义诊活动"));

        View video = row(screen, "生产线实拍视频");
        assertEquals("陈立", text(video, R.id.tv_publisher_name));
        // The share count is compared as displayed text, not as a number.
        assertEquals("1", text(video, R.id.tv_share_people_num));
        assertEquals(View.VISIBLE, video.findViewById(R.id.nice_video_player).getVisibility());
        // A post nobody has shared shows the not-shared prompt instead of a sharer.
        assertEquals(View.VISIBLE, row(screen, "华东展会现场两张").findViewById(R.id.tv_not_share_prompt_view).getVisibility());
    }

    @Test
    public void savesEachImageOfAPostOneAfterAnother() throws Exception {
        FriendCircleActivity screen = circle("13800138001", "sales123");
        // On an image post the share button saves the images. The success toast is awaited for up
        // to 5000 ms before any file is compared.
        row(screen, "华东展会现场两张").findViewById(R.id.tv_friend_share).performClick();

        assertTrue(Host.until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The saved name is the served name with its extension appended again. For example,
        // product.png is stored as product.png.png in the friend-circle folder that FileTools
        // gives.
        assertArrayEquals(served("product.png"), Files.readAllBytes(new File(FileTools.Companion.getFriendCircleFilePath("product.png.png")).toPath()));
        assertArrayEquals(served("circle.png"), Files.readAllBytes(new File(FileTools.Companion.getFriendCircleFilePath("circle.png.png")).toPath()));
    }

    @Test
    public void savesTheVideoOfAPost() throws Exception {
        FriendCircleActivity screen = circle("13800138001", "sales123");
        row(screen, "生产线实拍视频").findViewById(R.id.tv_friend_share).performClick();

        assertTrue(Host.until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertArrayEquals(served("intro.mp4"), Files.readAllBytes(new File(FileTools.Companion.getFriendCircleFilePath("intro.mp4.mp4")).toPath()));
    }

    @Test
    public void sharingAnImagePostRecordsTheSharer() {
        FriendCircleActivity screen = circle("13800138002", "zhoumin88");
        // This account sees a share count of 2 before sharing. After sharing and a refresh it must
        // see 3.
        assertEquals("2", text(row(screen, "新品五轴加工中心到厂，欢迎预约参观"), R.id.tv_share_people_num));
        row(screen, "新品五轴加工中心到厂，欢迎预约参观").findViewById(R.id.tv_friend_share).performClick();
        // Marketing.popup returns the view_wx_friend entry of the share popup that the share
        // button opened.
        Marketing.popup(R.id.view_wx_friend).performClick();
        assertTrue(Host.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 5000));

        ((SmartRefreshLayout) screen.findViewById(R.id.refreshLayout)).autoRefresh();
        assertTrue(Host.until(() -> "3".equals(text(row(screen, "新品五轴加工中心到厂，欢迎预约参观"), R.id.tv_share_people_num)), 5000));
    }

    /** Opens the publish screen from the materials' add button. */
    private static PublishFriendCircleActivity publishFrom(FriendCircleActivity screen) {
        // The add button is looked up with a layout resource id,
        // R.layout.include_right_image_button, used as a view id.
        screen.findViewById(R.layout.include_right_image_button).performClick();
        Activity publish = Host.next(screen, 2000);
        assertTrue(String.valueOf(publish), publish instanceof PublishFriendCircleActivity);
        return (PublishFriendCircleActivity) publish;
    }

    /** Picks the file through the add cell: the picker, then the system's content picker. */
    private static void pick(PublishFriendCircleActivity publish, File file) {
        RecyclerView grid = publish.findViewById(R.id.recycler);
        // The grid fills asynchronously. Its first child is the add cell that is clicked next.
        assertTrue(Host.until(() -> grid.getChildCount() > 0, 2000));
        grid.getChildAt(0).findViewById(R.id.iv_image).performClick();
        // Picking has two stages. The publish screen starts the app's picker for a result, and the
        // picker starts the system content picker. The file Uri goes back to the picker, whose
        // result code and intent are then forwarded to the publish screen under the original
        // request intent.
        Intent open = shadowOf(publish).getNextStartedActivityForResult().intent;
        Activity picker = Host.start(open);
        Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(publish).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Publishes the text with the file; returns the post the materials then show first. */
    private static FriendCircleListBean publish(String content, String resource, String name) throws Exception {
        FriendCircleActivity screen = circle("13800138001", "sales123");
        PublishFriendCircleActivity publish = publishFrom(screen);
        // The file is written to the publish screen's cache dir under the given name. Only the
        // name differs between the .mp4 and .3gp tests, which use the same bytes.
        File file = new File(publish.getCacheDir(), name);
        Files.write(file.toPath(), served(resource));
        ((TextView) publish.findViewById(R.id.et_publish_content)).setText(content);
        pick(publish, file);
        publish.findViewById(R.layout.include_right_text_button).performClick();

        // The screen finishes only after a successful publish. The 5000 ms wait covers the upload
        // and the post request.
        assertTrue(Host.until(publish::isFinishing, 5000));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // Robolectric does not deliver results between activities by itself. The publish screen's
        // result code is handed to the list with publish.getIntent() as the request and null data.
        shadowOf(screen).receiveResult(publish.getIntent(), shadowOf(publish).getResultCode(), null);
        // The list reloads on that result, and the new post must arrive at position 0.
        assertTrue(Host.until(() -> indexOf(screen, content) == 0, 5000));
        FriendCircleListBean post = screen.getSearchList().get(0);
        // Downloading the post's url and comparing it with the source bytes proves the file was
        // uploaded intact.
        try (InputStream in = new URL(post.url).openStream()) {
            assertArrayEquals(served(resource), in.readAllBytes());
        }
        return post;
    }

    @Test
    public void aPublishedImageIsUploadedAndThePostShowsFirst() throws Exception {
        // An image upload gives post type 1.
        assertEquals(1, publish("车间新到一批刀具", "circle.png", "tools.png").type);
    }

    @Test
    public void aPublishedVideoIsUploadedAsAVideoPost() throws Exception {
        // A video upload gives post type 2.
        assertEquals(2, publish("新产线调试视频", "intro.mp4", "line.mp4").type);
    }

    @Test
    public void aVideoInAnotherFormatIsAVideoPostToo() throws Exception {
        // Same bytes as the .mp4 case, but the file name ends in .3gp, and the post type must
        // still be 2.
        assertEquals(2, publish("装配线试运行视频", "intro.mp4", "line.3gp").type);
    }

    @Test
    public void aPostWithoutTextOrWithoutAnImageIsRefused() throws Exception {
        // The checks run in order. An empty text is refused first, then text with no picked file,
        // and the screen stays open after both.
        PublishFriendCircleActivity publish = publishFrom(circle("13800138001", "sales123"));
        publish.findViewById(R.layout.include_right_text_button).performClick();
        assertEquals("发布内容不能为空!", ShadowToast.getTextOfLatestToast());
        ((TextView) publish.findViewById(R.id.et_publish_content)).setText("只有文字");
        publish.findViewById(R.layout.include_right_text_button).performClick();
        assertEquals("请选择一个图片或者视频", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
    }
}
