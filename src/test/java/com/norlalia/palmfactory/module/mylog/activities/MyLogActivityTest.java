/*
 * Tests MyLogActivity, which is started directly by an Intent after the mine tab is opened and
 * LoadService is made bindable. The outer list rvContent holds the day records, and inside the
 * first row an inner list, rvRecord, shows that day's entries. The entries helper reads them from
 * the adapter's data for day 0. In the first test, a user adds an image and a voice note, edits
 * the note's text and opens the image in the gallery. In the second, a leader picks a member and a
 * past day, then checks a read-only entry and the voice file downloaded for it.
 */
package com.norlalia.palmfactory.module.mylog.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.MineTab;
import com.norlalia.palmfactory.module.gallery.activities.GalleryActivity;
import com.norlalia.palmfactory.module.mylog.adapter.MyLogRecordAdapter;
import com.norlalia.palmfactory.module.mylog.bean.MyLogRecordBean;
import com.norlalia.palmfactory.service.LoadService;
import com.norlalia.palmfactory.utils.FileTools;
import com.norlalia.palmfactory.widget.voice.AudioRecorderButton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

/** The work log, reached by its manifest entry: a day's entries, adding them, and a team member's log. */
@RunWith(RobolectricTestRunner.class)
public class MyLogActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** The work log of the signed-in user, started as the system starts it from its manifest entry. */
    private static MyLogActivity myLog(String phone, String password, String name) {
        MineTab.open(phone, password, name);
        // LoadService is made bindable before the log starts.
        Host.bindable(LoadService.class);
        return (MyLogActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), MyLogActivity.class));
    }

    private static RecyclerView list(Activity log) {
        return log.findViewById(R.id.rvContent);
    }

    private static List<MyLogRecordBean> days(Activity log) {
        return ((MyLogRecordAdapter) list(log).getAdapter()).getDataSource();
    }

    /** The entries of the day's record, as the list shows them. */
    private static List<MyLogRecordBean.VcListBean> entries(Activity log) {
        // An empty day list gives no entries instead of an index error, which lets the waits below
        // poll from the start.
        return days(log).isEmpty() ? Collections.emptyList() : days(log).get(0).getVcList();
    }

    /** The bar below the list with the image and voice buttons (the list's last row has its own). */
    private static View bottomBar(Activity log) {
        // The bar is the second child of the list's grandparent, so this depends on the layout
        // keeping it at index 1.
        return ((ViewGroup) list(log).getParent().getParent()).getChildAt(1);
    }

    private static RecyclerView entryList(Activity log) {
        // The first day's row is waited for before its inner list is read.
        assertTrue(Host.until(() -> list(log).findViewHolderForAdapterPosition(0) != null, 5000));
        return list(log).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rvRecord);
    }

    @Test
    public void anImageThenAVoiceNoteGoInTodaysLogAndTheNoteIsEdited() throws Exception {
        MyLogActivity log = myLog("13800138002", "zhoumin88", "周敏");
        MineTab.shows(log, "暂无日志信息，快点填写吧");
        // For a user who is not a leader, tapping the title starts no screen. In the second test,
        // a leader doing the same gets the member list.
        MineTab.tap(log.findViewById(R.id.topBar), "我的日志");
        assertNull(shadowOf(log).getNextStartedActivity());

        log.findViewById(R.id.imgCard).performClick();
        File image = MineTab.pickImage(log);
        assertTrue(Host.until(() -> entries(log).size() == 1, 5000));
        // The new image entry's type is checked, then the bytes behind its card URL are compared
        // with the picked file.
        assertEquals(2, entries(log).get(0).getVctype());
        try (InputStream in = new URL(entries(log).get(0).getCard()).openStream()) {
            assertArrayEquals(Files.readAllBytes(image.toPath()), in.readAllBytes());
        }
        // Once an entry exists, the bar below the list is hidden, and the list's last row offers
        // the buttons instead.
        assertEquals(View.GONE, bottomBar(log).getVisibility());

        File note = new File(log.getCacheDir(), "plan.amr");
        Files.write(note.toPath(), "#!AMR\n plan".getBytes());
        assertTrue(Host.until(() -> list(log).findViewHolderForAdapterPosition(1) != null, 5000));
        // Outer position 1 is the row after the day record, and it carries its own recorder
        // button.
        AudioRecorderButton recorder = list(log).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgVoice);
        // Instead of a real recording, the button's private listener is read by reflection and
        // called with 4 seconds and the prepared file, just as a finished recording would call it.
        Field listener = AudioRecorderButton.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((AudioRecorderButton.AudioFinishRecordListener) listener.get(recorder)).onFinish(4, note.getPath(), "");
        assertTrue(Host.until(() -> entries(log).size() == 2, 5000));
        assertEquals(4, entries(log).get(1).getVoicetime());
        // A duration of 4 seconds is shown as 4''.
        MineTab.shows(log, "4''");

        RecyclerView rows = entryList(log);
        assertTrue(Host.until(() -> rows.getChildCount() == 2, 5000));
        EditText text = rows.getChildAt(1).findViewById(R.id.edtText);
        // The text is set while the field has focus and focus is then cleared. After that the
        // note's voicetext is expected on the server's entry.
        text.requestFocus();
        text.setText("下午整理报价单");
        text.clearFocus();
        assertTrue(Host.until(() -> entries(log).size() == 2 && "下午整理报价单".equals(entries(log).get(1).getVoicetext()), 5000));

        entryList(log).getChildAt(0).findViewById(R.id.imgCard).performClick();
        Activity gallery = Host.next(log, 3000);
        assertTrue(String.valueOf(gallery), gallery instanceof GalleryActivity);
        // The gallery receives the image entry's card URL under the selUrl extra.
        assertEquals(entries(log).get(0).getCard(), gallery.getIntent().getStringExtra("selUrl"));
    }

    @Test
    public void aLeaderReadsAMembersLogOfAPastDayAndItsVoiceNoteIsDownloaded() throws Exception {
        MyLogActivity log = myLog("13800138001", "sales123", "陈立");
        MineTab.tap(log.findViewById(R.id.topBar), "我的日志");
        Activity users = Host.next(log, 3000);
        assertTrue(String.valueOf(users), users instanceof MyLogUserListActivity);
        // Tapping the member in the user list and returning switches the log to that member, as
        // the title then shows.
        MineTab.tap(users.findViewById(R.id.rvContent), "周敏");
        MineTab.returnTo(log, users);
        MineTab.shows(log, "周敏的日志");

        log.findViewById(R.id.qmui_right_img_more).performClick();
        Activity calendar = Host.next(log, 3000);
        assertTrue(String.valueOf(calendar), calendar instanceof CalendarMyLogActivity);
        // Yesterday is picked on the calendar. The member's record for that day has two entries,
        // the first at the time checked below.
        MineTab.tapDay(calendar.findViewById(R.id.calendarView), LocalDate.now().minusDays(1));
        MineTab.returnTo(log, calendar);
        assertTrue(Host.until(() -> entries(log).size() == 2, 5000));
        MineTab.shows(log, "09:10");
        assertEquals(View.GONE, bottomBar(log).getVisibility());

        RecyclerView rows = entryList(log);
        assertTrue(Host.until(() -> rows.getChildCount() == 2, 5000));
        EditText text = rows.getChildAt(0).findViewById(R.id.edtText);
        assertEquals("上午拜访宁波客户", text.getText().toString().trim());
        // An entry in another member's log is shown read-only.
        assertFalse(text.isEnabled());
        String voice = entries(log).get(0).getVoice();
        // Registers the voice URL with ShadowMediaPlayer with a 1000 ms duration and no
        // preparation delay, so playback can be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(1000, 0));
        File saved = new File(FileTools.Companion.getVoiceFileCachePath("standup.amr"));
        // The cached file is deleted first, so a non-empty file afterwards proves a fresh
        // download.
        saved.delete();
        rows.getChildAt(0).findViewById(R.id.imgVoice).performClick();
        assertTrue(Host.until(() -> saved.length() > 0, 5000));
        try (InputStream in = new URL(voice).openStream()) {
            // The saved file must hold exactly the bytes the voice URL serves.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(saved.toPath()));
        }
    }
}
