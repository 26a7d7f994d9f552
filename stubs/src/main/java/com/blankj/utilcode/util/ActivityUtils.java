// Stand-in for AndroidUtilCode's ActivityUtils: starts activities from the activity on top.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class ActivityUtils {

    private ActivityUtils() {
    }

    /** The activity on top (the last created or resumed that is not finishing), or null. */
    public static Activity getTopActivity() {
        for (Activity activity : Utils.ACTIVITIES) {
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /** Starts clz with the extras, from the top activity (or the application, in a new task). */
    public static void startActivity(Bundle extras, Class<? extends Activity> clz) {
        Activity top = getTopActivity();
        Context context = top != null ? top : Utils.getApp();
        Intent intent = new Intent(context, clz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (top == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
