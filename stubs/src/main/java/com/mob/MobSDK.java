// Stand-in for MobSDK (the base of the share service, not rebuilt): init has nothing to set up.
package com.mob;

import android.content.Context;

public class MobSDK {

    public static void init(Context context) {
    }
}
