package com.norlalia.palmfactory.module.card.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.SignIn;
import com.norlalia.palmfactory.route.RouteUrl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The card holder reached as the app reaches it, and taps on what its screens and dialogs show. */
public final class Cards {

    private Cards() {
    }

    /**
     * Signs in, hosts the older mine page its route gives, and taps 名片夹 there; the location
     * permission it asks for is granted.
     */
    public static CardMainActivity holder(String phone, String password) {
        SignIn.home(phone, password);
        Fragment mine = (Fragment) ARouter.getInstance().build(RouteUrl.MAIN_TAB_MINE).navigation();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        host.findViewById(R.id.llCard).performClick();
        return next(host, CardMainActivity.class);
    }

    /** The group's detail, opened from the holder's groups page. */
    public static CardGroupDetailActivity group(CardMainActivity main, String name) {
        main.findViewById(R.id.rbBottomGroup).performClick();
        row(main, name).performClick();
        CardGroupDetailActivity detail = next(main, CardGroupDetailActivity.class);
        shows(detail, name);
        return detail;
    }

    /** The activity the screen starts next, which must be of the given class. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Activity next = Host.next(from, 3000);
        assertTrue(type + ": " + next, type.isInstance(next));
        return (T) next;
    }

    /** Hands the finished screen's result back to the screen that started it, as the system does. */
    public static void result(Activity parent, Activity child) {
        ShadowActivity shadow = shadowOf(child);
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Waits until the activity shows the text. */
    public static void shows(Activity activity, String text) {
        assertTrue(text + " in " + Host.texts(activity), Host.until(() -> Host.texts(activity).contains(text), 5000));
    }

    /** The list row (a RecyclerView's child) holding a text that starts with this. */
    public static View row(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertTrue(text + " in " + Host.texts(activity), view != null);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Waits until a showing dialog has a view whose text starts with this, and returns it. */
    public static View inDialog(String text) {
        View[] view = new View[1];
        assertTrue(text, Host.until(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                view[0] = dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
                if (view[0] != null) {
                    return true;
                }
            }
            return false;
        }, 5000));
        return view[0];
    }

    /** How many non-empty share pictures the app has kept in its folder. */
    public static int sharePictures() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "叮叮咚").listFiles();
        int count = 0;
        for (int i = 0; files != null && i < files.length; i++) {
            count += files[i].getName().startsWith("share-") && files[i].length() > 0 ? 1 : 0;
        }
        return count;
    }

    /** How many dialogs showed this text and have closed since. */
    public static int closed(String text) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            count += !dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null ? 1 : 0;
        }
        return count;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
