// Stand-in for AndroidUtilCode's ToastUtils: shows a short Toast on the main thread, replacing
// the one still showing.
package com.blankj.utilcode.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

public final class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast toast;

    private ToastUtils() {
    }

    /** A null text shows "null" rather than failing. */
    public static void showShort(CharSequence text) {
        show(text == null ? "null" : text);
    }

    public static void showShort(@StringRes int resId) {
        show(Utils.getApp().getText(resId));
    }

    private static void show(final CharSequence text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
