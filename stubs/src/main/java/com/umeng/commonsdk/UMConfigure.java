// Stand-in for Umeng's UMConfigure (analytics, not rebuilt): init accepts the settings and does
// nothing. The served jars' classes carry no stack map frames, so a current JVM refuses to load them.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    }
}
