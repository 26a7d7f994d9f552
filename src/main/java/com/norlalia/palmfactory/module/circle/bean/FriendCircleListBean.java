package com.norlalia.palmfactory.module.circle.bean;

/**
 * One post of the friend circle. type 1 is a picture post whose url holds one or more picture urls
 * separated by commas (width and height size a single picture); any other type is a video at url
 * with its cover at image.
 */
public class FriendCircleListBean {
    public String id;
    public String username;
    public String headportrait;
    public String content;
    public String createtime;
    public int type;
    public String url;
    public String image;
    public int width;
    public int height;
    public int sharenum;
    public int customernum;
}
