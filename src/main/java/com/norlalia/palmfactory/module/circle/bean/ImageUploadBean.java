package com.norlalia.palmfactory.module.circle.bean;

/**
 * A file already uploaded: its url and its type, "1" for a picture and "2" for a video.
 */
public class ImageUploadBean {
    public String imageUrl;
    public String type;
}
