package com.norlalia.palmfactory.module.statistics.fragments;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.SignIn;
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Reaching the statistics screens and working their lists and pop-ups as a user does. */
final class StatisticsScreens {

    private StatisticsScreens() {
    }

    /** The home screen on its statistics tab (tab 2). */
    static HomeMainActivity statisticsTab(String phone, String password) {
        HomeMainActivity home = SignIn.home(phone, password);
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tb_title)).getChildAt(0)).getChildAt(2).performClick();
        assertTrue(Host.until(() -> subTab(home) != null, 5000));
        return home;
    }

    /** The view of the sub-tab the statistics tab shows, or null. */
    static View subTab(HomeMainActivity home) {
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (tab instanceof StatisticsFragment && tab.isVisible()) {
                for (Fragment sub : tab.getChildFragmentManager().getFragments()) {
                    if (sub.isVisible()) {
                        return sub.getView();
                    }
                }
            }
        }
        return null;
    }

    /** Waits until the activity shows the text. */
    static void shows(Activity activity, String text) {
        assertTrue(text + " in " + Host.texts(activity), Host.until(() -> Host.texts(activity).contains(text), 5000));
    }

    /** The texts shown after the given one, up to count of them. */
    static List<String> after(Activity activity, String text, int count) {
        List<String> texts = Host.texts(activity);
        int at = texts.indexOf(text);
        assertTrue(text + " in " + texts, at >= 0);
        return texts.subList(at + 1, Math.min(at + 1 + count, texts.size()));
    }

    /** The shown TextView under root whose text is exactly this, or null. */
    static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view under root with the id (screens keep hidden pages with the same ids), or null. */
    @SuppressWarnings("unchecked")
    static <T extends View> T shown(View root, int id) {
        if (!root.isShown()) {
            return null;
        }
        if (root.getId() == id) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the shown view with the id has the text. */
    static void showsIn(View root, int id, String text) {
        assertTrue(text, Host.until(() -> {
            TextView view = shown(root, id);
            return view != null && text.equals(view.getText().toString());
        }, 5000));
    }

    /** True when the activity shows the first text before the second. */
    static boolean before(Activity activity, String first, String second) {
        List<String> texts = Host.texts(activity);
        return texts.contains(first) && texts.indexOf(first) < texts.indexOf(second);
    }

    /** Taps the view showing the text, or the nearest of its parents that takes taps (a row). */
    static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Taps the row of the list that shows the text. */
    static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, text) != null) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    /** The content of the pop-up shown last, laid out at a phone's size. */
    static View popup() {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 1080, content.getMeasuredHeight());
        return content;
    }

    /** Picks the user in the statistics tab's filter at the top right. */
    static void pickUser(HomeMainActivity home, String name) {
        home.findViewById(R.id.view_user_filter).performClick();
        tapRow(popup().findViewById(R.id.lv_filter), name);
    }

    /** Picks the period in the period menu (cbTimeType) of the screen under root. */
    static void pickPeriod(View root, String name) {
        root.findViewById(R.id.cbTimeType).performClick();
        tap(popup(), name);
    }
}
