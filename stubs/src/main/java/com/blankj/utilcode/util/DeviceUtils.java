// Stand-in for AndroidUtilCode's DeviceUtils: the device's Android ID, model and SDK level.
package com.blankj.utilcode.util;

import android.os.Build;
import android.provider.Settings;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static String getAndroidID() {
        String id = Settings.Secure.getString(Utils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** Build.MODEL without spaces. */
    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL.replaceAll("\\s", "");
    }

    public static int getSDKVersionCode() {
        return Build.VERSION.SDK_INT;
    }
}
