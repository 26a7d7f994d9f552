// Stand-in for AndroidUtilCode's ServiceUtils: binds and unbinds the app's services through the
// application context.
package com.blankj.utilcode.util;

import android.content.Intent;
import android.content.ServiceConnection;

public final class ServiceUtils {

    private ServiceUtils() {
    }

    public static void bindService(Class<?> cls, ServiceConnection conn, int flags) {
        Utils.getApp().bindService(new Intent(Utils.getApp(), cls), conn, flags);
    }

    public static void unbindService(ServiceConnection conn) {
        Utils.getApp().unbindService(conn);
    }
}
