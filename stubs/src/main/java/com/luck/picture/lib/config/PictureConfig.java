// Stand-in for PictureSelector 2.x (com.luck.picture.lib): picker constants.
package com.luck.picture.lib.config;

public final class PictureConfig {

    /** Media kinds, as PictureMimeType.pictureToVideo gives them. */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    /** Selection modes. */
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;

    /** The request code the app uses for a pick. */
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
