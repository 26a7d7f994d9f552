package com.norlalia.palmfactory.utils;

import android.app.Activity;
import android.content.Intent;

import com.norlalia.palmfactory.module.tbs.activities.ImageListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the full-screen image viewer (ImageListActivity) on a list of image URLs.
 */
public class ImagePreviewUtils {

    public static void lookBigMutilImage(Activity activity, List<String> urls) {
        lookBigMutilImage(activity, urls, 0);
    }

    /** Opens on urls[startIndex]; an index outside the list opens on the first image. */
    public static void lookBigMutilImage(Activity activity, List<String> urls, int startIndex) {
        if (startIndex < 0 || startIndex >= urls.size()) {
            startIndex = 0;
        }
        Intent intent = new Intent(activity, ImageListActivity.class);
        intent.putExtra("imgList", new ArrayList<>(urls));
        intent.putExtra("selUrl", urls.get(startIndex));
        activity.startActivity(intent);
    }
}
