// Stand-in for AndroidUtilCode's PermissionConstants: the permission groups PermissionUtils
// expands into the permissions the manifest declares.
package com.blankj.utilcode.constant;

import android.Manifest;

public final class PermissionConstants {

    public static final String PHONE = Manifest.permission_group.PHONE;
    public static final String LOCATION = Manifest.permission_group.LOCATION;
    public static final String MICROPHONE = Manifest.permission_group.MICROPHONE;

    private PermissionConstants() {
    }
}
