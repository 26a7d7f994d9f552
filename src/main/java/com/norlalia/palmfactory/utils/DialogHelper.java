/*
 * Shows two permission dialogs over whatever activity is on top, found through ActivityUtils, so
 * permission callbacks that hold no Context can call them. The rationale dialog passes the user's
 * choice back to PermissionUtils through the ShouldRequest handle. The settings dialog instead
 * sends the user to this app's page in the system settings. Both do nothing when there is no live
 * activity on top.
 */
package com.norlalia.palmfactory.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PermissionUtils;

/**
 * Permission dialogs, shown over the activity on top, so callers need no Context.
 */
public class DialogHelper {

    /**
     * Explains why a permission is needed; "去授权" asks for it again, "取消" gives up.
     */
    public static void showRationaleDialog(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
        Activity activity = ActivityUtils.getTopActivity();
        // A null or finishing activity has no window to hold the dialog, so nothing is shown and
        // shouldRequest gets no answer.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Not cancelable, so back or an outside touch cannot close it and one of the two buttons
        // always answers.
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("此功能需要相应权限，是否授予？")
                .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Lets PermissionUtils ask the system for the permission once more.
                        shouldRequest.again(true);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Answers the request with no second prompt.
                        shouldRequest.again(false);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * For a permission denied for good: offers to open this app's page in the system settings.
     */
    public static void showOpenAppSettingDialog() {
        final Activity activity = ActivityUtils.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("权限已被拒绝，请在设置中开启相应权限")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A "package:" Uri with this app's name opens its details page, where its
                        // permissions can be switched on.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .show();
    }
}
