package com.norlalia.palmfactory.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.norlalia.palmfactory.BuildConfig;

import java.io.File;

/**
 * Taking a photo with the system camera into a file of our choosing.
 */
public class MediaUtil {

    /** A new photo path under DCIM/Camera, named by the current time. */
    public static String getImgFilePath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                + "/Camera/IMG_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Opens the camera to write its photo to path; the result comes back to activity with
     * requestCode and carries no path, so the caller keeps it.
     */
    public static void takePhoto(Activity activity, int requestCode, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, BuildConfig.AUTHORITIES, file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
