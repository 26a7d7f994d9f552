package com.norlalia.palmfactory.module.data;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.host.SignIn;
import com.norlalia.palmfactory.module.home.Screens;
import com.norlalia.palmfactory.module.mine.fragments.MineLatestFragment;
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity;
import com.norlalia.palmfactory.route.RouteUrl;
import com.norlalia.palmfactory.service.DownloadService;
import com.norlalia.palmfactory.service.LoadService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Reaching the data centre, the collections, the cloud drive and the offline files as 吴浩, a member
 * whose collection folders and uploads only these tests change.
 */
public final class DataScreens {

    private DataScreens() {
    }

    /** Signs in and taps the mine tab's data centre entry; returns the data centre. */
    public static Activity dataCentre() {
        Host.bindable(LoadService.class);
        HomeMainActivity home = SignIn.home("13800138003", "wuhao2024");
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tb_title)).getChildAt(0)).getChildAt(3).performClick();
        assertTrue(Host.until(() -> home.findViewById(R.id.slInfoCenter) != null && home.findViewById(R.id.slInfoCenter).isShown(), 5000));
        home.findViewById(R.id.slInfoCenter).performClick();
        return Host.next(home, 2000);
    }

    /** Signs in, hosts the older mine page its route gives, taps its entry and returns the screen it opens. */
    public static Activity fromOlderMine(int entry) {
        SignIn.home("13800138003", "wuhao2024");
        return olderMine(entry);
    }

    /** The same, signed in already; the services the screens bind to are there to be bound. */
    public static Activity olderMine(int entry) {
        Host.bindable(LoadService.class);
        Host.bindable(DownloadService.class);
        Object routed = ARouter.getInstance().build(RouteUrl.MAIN_TAB_MINE).navigation();
        assertTrue(String.valueOf(routed), routed instanceof MineLatestFragment);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, (Fragment) routed).commitNow();
        host.findViewById(entry).performClick();
        return Host.next(host, 2000);
    }

    /** Opens the swipe actions of the list row that shows the text and taps the action. */
    public static void rowAction(Activity screen, String text, int action) {
        Screens.shows(screen, text);
        View row = Screens.find(screen.getWindow().getDecorView(), text);
        while (row.findViewById(action) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(action).performClick();
    }

    /** Taps what shows the text in the dialogs still showing, the latest first (a sheet under a loading tip). */
    public static void tapInDialogs(String text) {
        View[] v = new View[1];
        assertTrue(text, Host.until(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0 && v[0] == null; i--) {
                v[0] = shown.get(i).isShowing() ? Screens.find(shown.get(i).getWindow().getDecorView(), text) : null;
            }
            return v[0] != null;
        }, 5000));
        Screens.tap(v[0]);
    }

    /** The first view of the class within v (v itself included), or null. */
    public static <T extends View> T first(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = first(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
