package com.norlalia.palmfactory.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;

public class VideoUtils {
  /**
   * Returns null when the file cannot be read or has no frame.
   */
  public static Bitmap createVideoThumbnail(String filePath) {
    Bitmap bitmap = null;

    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try{
      retriever.setDataSource(filePath, new HashMap<String, String>());
      bitmap = retriever.getFrameAtTime();
    } catch (RuntimeException ex) {
      // Assume this is a corrupt video file.
    } finally {
      // The retriever is released in finally, so native resources are freed on failure too.
      try {
        retriever.release();
      } catch (Exception ex) { // release() also declares IOException from API 29 on
        // Ignore failures while cleaning up.
      }
    }
    return bitmap;
  }
}
