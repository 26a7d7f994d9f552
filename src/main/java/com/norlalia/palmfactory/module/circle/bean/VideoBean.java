/*
 * Groups four public strings for a video, read and written directly.
 */
package com.norlalia.palmfactory.module.circle.bean;

public class VideoBean {

    public String path;
    public String logo;
    public String duration;
    public String videoid;

}
