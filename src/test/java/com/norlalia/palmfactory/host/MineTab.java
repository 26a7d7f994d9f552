package com.norlalia.palmfactory.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.norlalia.palmfactory.data.UserManager;

import com.norlalia.palmfactory.nmodule.home.HomeMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/** The home screen's mine tab, and what its screens are shown and given. */
public final class MineTab {

    private MineTab() {
    }

    /** Signs in (whoever used the phone before signed out) and opens the mine tab, once it shows the user's name. */
    public static HomeMainActivity open(String phone, String password, String name) {
        UserManager.Companion.getIns().logout();
        HomeMainActivity home = SignIn.home(phone, password);
        ((ViewGroup) ((ViewGroup) home.findViewById(com.norlalia.palmfactory.R.id.tb_title)).getChildAt(0)).getChildAt(3).performClick();
        shows(home, name);
        return home;
    }

    /** Waits until the activity shows the text. */
    public static void shows(Activity activity, String text) {
        assertTrue(text + " in " + Host.texts(activity), Host.until(() -> Host.texts(activity).contains(text), 5000));
    }

    /**
     * Answers the picker that the screen has just asked for (Matisse, then the system's content
     * picker) with a new small PNG, as the user picking it would; returns the file.
     */
    public static File pickImage(Activity screen) throws IOException {
        File image = new File(screen.getCacheDir(), "photo" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(screen, image);
        return image;
    }

    /** Answers the picker that the screen has just asked for (PictureSelector or Matisse, then the system's content picker) with the file. */
    public static void pick(Activity screen, File file) {
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity picker = Host.start(open);
        Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(screen).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The shown view under root holding a TextView with exactly this text (the TextView itself, or the list row around it), or null. */
    public static View find(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return root instanceof RecyclerView ? ((ViewGroup) root).getChildAt(i) : found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing the text (in a list, its row), once it is shown. */
    public static void tap(View root, String text) {
        assertTrue(text, Host.until(() -> find(root, text) != null, 5000));
        find(root, text).performClick();
    }

    /** Touches the view at x, y (in its own coordinates) and lets go. */
    public static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Drags up across the refresh layout, as the user pulls a list up at its end; true. */
    public static boolean pullUp(View refreshLayout) {
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 600, 0));
        for (int y = 580; y >= 0; y -= 20) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 0, 0));
        return true;
    }

    /** Taps the day in the calendar's month grid (7 columns, 6 rows from the Sunday before the 1st), paging to its month first. */
    public static void tapDay(CalendarView calendar, LocalDate day) {
        View month = calendar.getChildAt(1);
        month.draw(new Canvas(Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888))); // shown before it is tapped
        Calendar selected = calendar.getSelectedCalendar();
        LocalDate first = LocalDate.of(selected.getYear(), selected.getMonth(), 1);
        while (!first.equals(day.withDayOfMonth(1))) {
            boolean back = day.isBefore(first);
            month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, back ? 10 : month.getWidth() - 10, 50, 0));
            month.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, back ? month.getWidth() - 10 : 10, 50, 0));
            first = first.plusMonths(back ? -1 : 1);
        }
        int cell = (int) ChronoUnit.DAYS.between(first.minusDays(first.getDayOfWeek().getValue() % 7), day);
        touch(month, (cell % 7 + 0.5f) * month.getWidth() / 7, (cell / 7 + 0.5f) * month.getHeight() / 6);
    }

    /**
     * Starts the activity that from has asked for, its intent passed through a Parcel as the
     * system passes it (so that the started screen gets copies of the extras, not the caller's own).
     */
    public static Activity nextCopied(Activity from) {
        assertTrue(Host.until(() -> shadowOf(from).peekNextStartedActivity() != null, 3000));
        Parcel parcel = Parcel.obtain();
        shadowOf(from).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Host.start(copy);
    }

    /** Hands the result the activity set to the one that started it for that result. */
    public static void returnTo(Activity caller, Activity callee) {
        Intent asked = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(asked, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }
}
