package com.norlalia.palmfactory.module.mine;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlalia.palmfactory.data.http.Retrofits;
import com.norlalia.palmfactory.host.Host;
import com.norlalia.palmfactory.module.login.bean.UserInfoBean;
import com.norlalia.palmfactory.nmodule.home.HomeMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The mine tab (the home screen's tab 3), the screens it opens and the pickers they use. */
public final class MineTab {

    private MineTab() {
    }

    /** Signs in and shows the mine tab, once it shows the user's name from the server. */
    public static HomeMainActivity open(String phone, String password, String name) {
        return com.norlalia.palmfactory.host.MineTab.open(phone, password, name);
    }

    /** Taps the view with the id and returns the screen it opens. */
    public static Activity tap(Activity from, int id) {
        from.findViewById(id).performClick();
        return Host.next(from, 2000);
    }

    /** Taps the shown view with the text, or the nearest of its parents that takes taps (a list row). */
    public static void tap(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        assertTrue(text + " in " + Host.texts(screen), view != null);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Sets an edit field's text as typing does. */
    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The signed-in user as the server now holds it. */
    public static UserInfoBean me() {
        return Retrofits.api().getMyUserInfo().blockingFirst().data;
    }

    /** A new small PNG of side pixels square in the screen's cache directory. */
    public static File png(Activity screen, String name, int side) throws IOException {
        File file = new File(screen.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Taps the view that opens a picker (PictureSelector or Matisse) and picks the file in the
     * system's content picker it asks; the picker's answer goes back to the screen.
     */
    public static void pick(Activity screen, View opener, File file) {
        opener.performClick();
        com.norlalia.palmfactory.host.MineTab.pick(screen, file);
    }
}
