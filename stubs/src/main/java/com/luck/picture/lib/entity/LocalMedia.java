// Stand-in for PictureSelector 2.x (com.luck.picture.lib): one picked image or video.
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {

    /** A local file path, or a URL for media the app adds from its server. */
    private String path;
    /** The MIME type, e.g. "image/jpeg" or "video/mp4". */
    private String pictureType;
    /** PictureMimeType.ofImage() or ofVideo(). */
    private int mimeType;
    /** A cropped copy's path; the app also keeps a video's cover URL here. */
    private String cutPath;
    /** A video's length in milliseconds. */
    private long duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPictureType() {
        return pictureType;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }

    public int getMimeType() {
        return mimeType;
    }

    public void setMimeType(int mimeType) {
        this.mimeType = mimeType;
    }

    /** The picker compresses nothing, so there is no compressed copy. */
    public String getCompressPath() {
        return null;
    }

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
