// Stand-in for PictureSelector 2.x (com.luck.picture.lib): which media a gallery offers, and the
// kind of a picked item from its MIME type.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    /** Images and videos. */
    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    /** PictureConfig.TYPE_VIDEO for a video MIME type such as "video/mp4", else TYPE_IMAGE. */
    public static int pictureToVideo(String pictureType) {
        return pictureType != null && pictureType.startsWith("video") ? PictureConfig.TYPE_VIDEO : PictureConfig.TYPE_IMAGE;
    }
}
