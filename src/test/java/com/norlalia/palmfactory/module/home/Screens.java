package com.norlalia.palmfactory.module.home;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.SignIn;
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity;
import com.norlalia.palmfactory.service.DownloadService;
import com.norlalia.palmfactory.service.LoadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reaching the content screens from the mine tab, and what a user does on them. */
public final class Screens {

    private Screens() {
    }

    /** Signs in as the team leader and taps the mine tab's entry (e.g. R.id.ll_company_intros); returns the screen it opens. */
    public static Activity fromMine(int entry) {
        HomeMainActivity home = SignIn.home("13800138001", "sales123");
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tb_title)).getChildAt(0)).getChildAt(3).performClick();
        assertTrue(Host.until(() -> home.findViewById(entry) != null && home.findViewById(entry).isShown(), 5000));
        home.findViewById(entry).performClick();
        return Host.next(home, 2000);
    }

    /** Gives the file services' binders to the screens that bind them, as Android does when they start. */
    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> cls : Arrays.asList(LoadService.class, DownloadService.class)) {
            Intent intent = new Intent(app, cls);
            Service service = Robolectric.buildService(cls, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), service.onBind(intent));
        }
    }

    /** Signs in as the team leader and opens the ARouter path with the id, as the app's lists do. */
    public static Activity route(String path, String id) {
        return route(SignIn.home("13800138001", "sales123"), path, id);
    }

    /** Opens the ARouter path with the id from the screen, as the app's lists do. */
    public static Activity route(Activity from, String path, String id) {
        ARouter.getInstance().build(path).withString("id", id).navigation();
        return Host.next(from, 2000);
    }

    /** Waits until the screen shows the text. */
    public static void shows(Activity screen, String text) {
        assertTrue(text + " in " + Host.texts(screen), Host.until(() -> Host.texts(screen).contains(text), 5000));
    }

    /** Types the word in a search screen's box, taps 搜索 and returns the screen it opens (null if none). */
    public static Activity search(Activity screen, String word) {
        ((TextView) screen.findViewById(R.id.edtContent)).setText(word);
        screen.findViewById(R.id.tvSearch).performClick();
        return Host.next(screen, 2000);
    }

    /** Taps the list row that shows the text and returns the screen it opens (null if none). */
    public static Activity tapRow(Activity screen, String text) {
        shows(screen, text);
        tap(find(screen.getWindow().getDecorView(), text));
        return Host.next(screen, 2000);
    }

    /** The shown view whose text is the text, or null. */
    public static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until a dialog shown since the test began (a tip, a sheet) shows the text. */
    public static void dialogShows(String text) {
        assertTrue(text, Host.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (find(d.getWindow().getDecorView(), text) != null) {
                    return true;
                }
            }
            return false;
        }, 5000));
    }

    /** The texts the latest dialog shows, in layout order. */
    public static List<String> dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The texts the view shows, in layout order. */
    public static List<String> texts(View v) {
        List<String> texts = new ArrayList<>();
        collect(v, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (v instanceof TextView && v.isShown()) {
            texts.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    /** Taps the item of the latest dialog (the share sheet, the folder sheet) that shows the text. */
    public static void tapInDialog(String text) {
        View[] v = new View[1];
        assertTrue(text, Host.until(() -> (v[0] = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) != null, 5000));
        tap(v[0]);
    }

    /** Taps the view, or the nearest view holding it that reacts to taps (a list row). */
    public static void tap(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}
