package com.norlalia.palmfactory.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a rendered view (the poster) as an image in the phone's gallery.
 */
public class BitmapUtils {

    /** A new file path under DCIM/poster, named by the current time. */
    public static String createImagePath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                + "/poster/poster-" + System.currentTimeMillis() + ".png";
    }

    /**
     * Draws view as it is now on a white background and writes it as a PNG to path.
     */
    public static File screenShot(View view, String path) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                throw new IOException("Could not write " + path);
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
        return file;
    }

    /** Adds the image of the file to the media store and has the media scanner index the file. */
    public static void saveFile(Context context, File file) {
        if (file == null) {
            return;
        }
        MediaStore.Images.Media.insertImage(context.getContentResolver(), BitmapFactory.decodeFile(file.getPath()), file.getName(), "");
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
