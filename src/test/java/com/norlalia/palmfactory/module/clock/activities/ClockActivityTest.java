/*
 * Tests the clock-in screen opened through MineTab. clock() grants location and microphone
 * permissions on the application, makes LoadService bindable, and opens the screen from the mine
 * tab. position() feeds a GPS fix through the shadow LocationManager. When an address is given, it
 * first primes the shadow Geocoder, reached by reflection through the screen's locationClient
 * field. clockIn waits until that address is displayed, presses the button, and waits for the
 * adapter's data source to grow by one. footer, photo and voice steps then act on the last record.
 */
package com.norlalia.palmfactory.module.clock.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;
import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.MineTab;
import com.norlalia.palmfactory.module.clock.adapter.ClockRecordAdapter;
import com.norlalia.palmfactory.module.clock.bean.ClockRecordBean;
import com.norlalia.palmfactory.module.gallery.activities.GalleryActivity;
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity;
import com.norlalia.palmfactory.service.LoadService;
import com.norlalia.palmfactory.widget.voice.AudioRecorderButton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Clock-in from the mine tab: the GPS position and its address, photos, voice notes and whose day is shown. */
@RunWith(RobolectricTestRunner.class)
public class ClockActivityTest {

    /**
     * The address the geocoder is primed with. clockIn waits for it on tvLocation to know the fix
     * has been resolved before clicking.
     */
    private static final String ADDRESS = "杭州市滨江区江南大道1000号";

    @BeforeClass
    public static void server() throws Exception {
        // Starts the shared server once before all tests.
        Host.server();
    }

    /** The clock screen, opened from the mine tab of the team leader once location and microphone are granted. */
    private static ClockActivity clock() {
        // Granted before the screen opens, so its permission checks already pass when it starts
        // locating.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO);
        Host.bindable(LoadService.class);
        HomeMainActivity home = MineTab.open("13800138001", "sales123", "陈立");
        home.findViewById(R.id.llClock1).performClick();
        Activity clock = Host.next(home, 3000);
        assertTrue(String.valueOf(clock), clock instanceof ClockActivity);
        return (ClockActivity) clock;
    }

    /** The GPS gives this position, for which Android's geocoder finds the address (none when null). */
    private static void position(ClockActivity clock, double lat, double lng, String address) throws Exception {
        // With null no geocoder result is set, which lets a test send a fix that resolves to no
        // address.
        if (address != null) {
            Address found = new Address(Locale.CHINA);
            found.setAddressLine(0, address);
            // The geocoder is two reflective steps away: the activity's locationClient field, then
            // that object's geocoder field. Renaming either field breaks this with
            // NoSuchFieldException.
            shadowOf((Geocoder) field(field(clock, "locationClient"), "geocoder")).setFromLocation(Collections.singletonList(found));
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) clock.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, not its superclasses, so the
        // field must be declared there.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static RecyclerView list(Activity clock) {
        return clock.findViewById(R.id.rvContent);
    }

    private static List<ClockRecordBean> records(Activity clock) {
        // Returns the adapter's own list, so its size and items follow the records the screen
        // adds.
        return ((ClockRecordAdapter) list(clock).getAdapter()).getDataSource();
    }

    /** Signs in or out with the button, where the GPS puts the phone; returns the new record. */
    private static ClockRecordBean clockIn(ClockActivity clock) throws Exception {
        position(clock, 30.2084, 120.2101, ADDRESS);
        TextView location = clock.findViewById(R.id.tvLocation);
        assertTrue(Host.until(() -> ADDRESS.equals(location.getText().toString()), 5000));
        // The size is taken before the click, so the new record is read at index before, the first
        // added position.
        int before = records(clock).size();
        clock.findViewById(R.id.btnClock).performClick();
        assertTrue(Host.until(() -> records(clock).size() == before + 1, 5000));
        return records(clock).get(before);
    }

    /** The row below the records, with the photo and voice buttons. */
    private static View footer(ClockActivity clock) {
        // The footer sits at adapter position records.size(), one past the last record (with 3
        // records it is position 3). It is polled because the holder exists only after layout.
        assertTrue(Host.until(() -> list(clock).findViewHolderForAdapterPosition(records(clock).size()) != null, 5000));
        return list(clock).findViewHolderForAdapterPosition(records(clock).size()).itemView;
    }

    @Test
    public void signsInAndOutWhereTheGpsPutsThePhone() throws Exception {
        ClockActivity clock = clock();
        TextView button = clock.findViewById(R.id.btnClock);
        String first = button.getText().toString();

        ClockRecordBean record = clockIn(clock);
        // The button's first label decides the type: "签到" gives ckintype 1, any other label gives
        // 2.
        assertEquals("签到".equals(first) ? 1 : 2, record.getCkintype());
        assertEquals(ADDRESS, record.getAddress());
        assertEquals(120.2101, record.getLng(), 1e-6);
        assertEquals(30.2084, record.getLat(), 1e-6);
        // The row shows the record's time followed by the label the button had.
        MineTab.shows(clock, record.getCkintime() + first);
        assertEquals("签到".equals(first) ? "签退" : "签到", button.getText().toString());

        // The second clock-in flips the type: 3 - 1 = 2 and 3 - 2 = 1.
        assertEquals(3 - record.getCkintype(), clockIn(clock).getCkintype());
    }

    @Test
    public void withoutAFixOrItsAddressNoClockIsSent() throws Exception {
        ClockActivity clock = clock();
        int before = records(clock).size();
        // Before any fix, pressing the button only gives the locating toast.
        clock.findViewById(R.id.btnClock).performClick();
        assertEquals("正在定位中", ShadowToast.getTextOfLatestToast());

        position(clock, 22.54, 113.947, null);
        // The click is repeated inside the poll until the fix has arrived and its missing address
        // produces the other toast.
        assertTrue(Host.until(() -> {
            clock.findViewById(R.id.btnClock).performClick();
            return "无法获取位置信息".equals(ShadowToast.getTextOfLatestToast());
        }, 5000));
        // A never-true condition waits 300 ms, giving any late request time to add a record before
        // the count is compared.
        Host.until(() -> false, 300);
        assertEquals(before, records(clock).size());
    }

    @Test
    public void aPhotoGoesOnTheLatestRecordAndOpensInTheGallery() throws Exception {
        ClockActivity clock = clock();
        clockIn(clock);
        footer(clock).findViewById(R.id.imgCard).performClick();
        File photo = MineTab.pickImage(clock);

        // The photo attaches to the last record, so the check polls until that record's card list
        // is non-empty.
        assertTrue(Host.until(() -> !records(clock).get(records(clock).size() - 1).getCardList().isEmpty(), 5000));
        String url = records(clock).get(records(clock).size() - 1).getCardList().get(0).getCard();
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
        RecyclerView cards = list(clock).findViewHolderForAdapterPosition(records(clock).size() - 1).itemView.findViewById(R.id.rvCard);
        assertTrue(Host.until(() -> cards.getChildCount() == 1, 5000));
        cards.getChildAt(0).findViewById(R.id.imgCard).performClick();
        Activity gallery = Host.next(clock, 3000);
        assertTrue(String.valueOf(gallery), gallery instanceof GalleryActivity);
        // The gallery receives the clicked url as selUrl, and imgList must contain it too.
        assertEquals(url, gallery.getIntent().getStringExtra("selUrl"));
        assertTrue(((ArrayList<?>) gallery.getIntent().getSerializableExtra("imgList")).contains(url));
    }

    @Test
    public void aVoiceNoteIsUploadedAndItsTextEdited() throws Exception {
        ClockActivity clock = clock();
        clockIn(clock);
        File note = new File(clock.getCacheDir(), "note.amr");
        // The file starts with the AMR header text. Its bytes only need to come back unchanged
        // from the upload.
        Files.write(note.toPath(), "#!AMR\n voice".getBytes());
        AudioRecorderButton recorder = footer(clock).findViewById(R.id.imgVoice);
        ((AudioRecorderButton.AudioFinishRecordListener) field(recorder, "listener")).onFinish(3, note.getPath(), "客户在会议室");

        assertTrue(Host.until(() -> !records(clock).get(records(clock).size() - 1).getVideoList().isEmpty(), 5000));
        ClockRecordBean.VideoListBean voice = records(clock).get(records(clock).size() - 1).getVideoList().get(0);
        assertEquals(3, voice.getVoicetime());
        try (InputStream in = new URL(voice.getVoice()).openStream()) {
            assertArrayEquals("#!AMR\n voice".getBytes(), in.readAllBytes());
        }
        // A 3-second duration is displayed as 3''.
        MineTab.shows(clock, "3''");

        RecyclerView voices = list(clock).findViewHolderForAdapterPosition(records(clock).size() - 1).itemView.findViewById(R.id.rvVoice);
        assertTrue(Host.until(() -> voices.getChildCount() == 1, 5000));
        EditText text = voices.getChildAt(0).findViewById(R.id.edtText);
        // The text is changed between gaining and losing focus. The record is expected to take the
        // new voicetext once focus is cleared.
        text.requestFocus();
        text.setText("客户改约到明天");
        text.clearFocus();
        assertTrue(Host.until(() -> "客户改约到明天".equals(records(clock).get(records(clock).size() - 1).getVideoList().get(0).getVoicetext()), 5000));
    }

    @Test
    public void showsAColleaguesRecordsOfADayPickedInTheCalendar() throws Exception {
        ClockActivity clock = clock();
        // Tapping "打卡" in the top bar opens the list of users whose records can be viewed.
        MineTab.tap(clock.findViewById(R.id.topBar), "打卡");
        Activity users = Host.next(clock, 3000);
        assertTrue(String.valueOf(users), users instanceof ClockSelUserListActivity);
        MineTab.shows(users, "周敏");
        MineTab.tap(users.findViewById(R.id.rvContent), "周敏");
        MineTab.returnTo(clock, users);
        MineTab.shows(clock, "周敏");
        // When another user's day is shown, the clock-in panel llClock is hidden.
        assertTrue(Host.until(() -> clock.findViewById(R.id.llClock).getVisibility() == View.GONE, 5000));

        clock.findViewById(R.id.qmui_right_img_more).performClick();
        Activity calendar = Host.next(clock, 3000);
        assertTrue(String.valueOf(calendar), calendar instanceof CalendarActivity);
        // Tomorrow is tapped first and leaves no result, so a future day is not accepted.
        // Yesterday is tapped next and its result returns to the clock screen.
        MineTab.tapDay(calendar.findViewById(R.id.calendarView), LocalDate.now().plusDays(1));
        assertNull(shadowOf(calendar).getResultIntent());
        MineTab.tapDay(calendar.findViewById(R.id.calendarView), LocalDate.now().minusDays(1));
        MineTab.returnTo(clock, calendar);

        MineTab.shows(clock, "08:40签到");
        MineTab.shows(clock, "17:30签退");
        String day = ((TextView) clock.findViewById(R.id.tvSelData)).getText().toString();
        // The label starts with "昨天 ", then the unpadded month value, "月", the unpadded day of
        // month, "日" and a space.
        assertTrue(day, day.startsWith("昨天 " + LocalDate.now().minusDays(1).getMonthValue() + "月" + LocalDate.now().minusDays(1).getDayOfMonth() + "日 "));
    }
}
