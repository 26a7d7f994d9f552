package com.norlalia.palmfactory.module.marketing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.SignIn;
import com.norlalia.palmfactory.module.home.Screens;
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Reaching the screens of the marketing tab, and what a user does on their lists and pop-ups. */
public final class Marketing {

    private Marketing() {
    }

    /** Signs in; home opens on the marketing tab, shown once its recent items have come. */
    public static HomeMainActivity home(String phone, String password) {
        HomeMainActivity home = SignIn.home(phone, password);
        Screens.shows(home, "五轴数控加工中心产品手册 详情>>>");
        return home;
    }

    /** Signs in as the team leader and taps the marketing tab's entry (e.g. R.id.view_qywk); returns the screen it opens. */
    public static Activity open(int entry) {
        HomeMainActivity home = home("13800138001", "sales123");
        home.findViewById(entry).performClick();
        return Host.next(home, 2000);
    }

    /** The texts the list's rows show in the view with the id, in list order. */
    public static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Taps the row of the list that shows the text. */
    public static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (holds(row, text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    /** True when the view or one inside it has the text, shown or not. */
    private static boolean holds(View v, String text) {
        boolean held = v instanceof TextView && text.equals(((TextView) v).getText().toString());
        for (int i = 0; !held && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            held = holds(((ViewGroup) v).getChildAt(i), text);
        }
        return held;
    }

    /** Taps the view with the id in the pop-up window shown last (the share or filter pop-up). */
    public static <T extends View> T popup(int id) {
        T view = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
        assertNotNull(view);
        return view;
    }
}
