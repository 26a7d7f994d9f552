/*
 * Holds one product page: the product itself, three media lists, and the collection folders, each
 * a separate nested holder with private fields and getters and setters. Nothing is derived, and
 * unset lists read as null, so a reader checks them before iterating. ProductMapBean and the three
 * media item types implement Serializable; the root class and SlListBean do not.
 */
package com.norlalia.palmfactory.module.product.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A product with its pictures, files and videos, plus the user's collection folders. The three
 * media lists are ArrayLists of Serializable items because the detail pages get them in a Bundle.
 */
public class ProductDetailResultBean {

    private ProductMapBean productMap;
    /**
     * The getter returns this stored ArrayList itself, so a caller that adds to or removes from it
     * changes this bean's list too. The same holds for the file and video lists.
     */
    private ArrayList<ImgListBean> imgList;
    private ArrayList<FileListBean> fileList;
    private ArrayList<VideoListBean> videoList;
    /**
     * Declared as a plain List rather than an ArrayList, and its items are not Serializable,
     * unlike the three media lists.
     */
    private List<SlListBean> slList;

    public ProductMapBean getProductMap() {
        return productMap;
    }

    public void setProductMap(ProductMapBean productMap) {
        this.productMap = productMap;
    }

    public ArrayList<ImgListBean> getImgList() {
        return imgList;
    }

    public void setImgList(ArrayList<ImgListBean> imgList) {
        this.imgList = imgList;
    }

    public ArrayList<FileListBean> getFileList() {
        return fileList;
    }

    public void setFileList(ArrayList<FileListBean> fileList) {
        this.fileList = fileList;
    }

    public ArrayList<VideoListBean> getVideoList() {
        return videoList;
    }

    public void setVideoList(ArrayList<VideoListBean> videoList) {
        this.videoList = videoList;
    }

    public List<SlListBean> getSlList() {
        return slList;
    }

    public void setSlList(List<SlListBean> slList) {
        this.slList = slList;
    }

    /**
     * The product itself. Its fields read null, and showtype reads 0, until they are set.
     */
    public static class ProductMapBean implements Serializable {

        private String pid;
        private String productname;
        private String productname2;
        private String productlogo;
        /**
         * price is held as a String, so any arithmetic on it needs parsing first, and parsing
         * fails on text that is not a number.
         */
        private String price;
        private String introduction;
        private String productcontent;
        private int showtype;

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getProductname() {
            return productname;
        }

        public void setProductname(String productname) {
            this.productname = productname;
        }

        public String getProductname2() {
            return productname2;
        }

        public void setProductname2(String productname2) {
            this.productname2 = productname2;
        }

        public String getProductlogo() {
            return productlogo;
        }

        public void setProductlogo(String productlogo) {
            this.productlogo = productlogo;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getIntroduction() {
            return introduction;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

        public String getProductcontent() {
            return productcontent;
        }

        public void setProductcontent(String productcontent) {
            this.productcontent = productcontent;
        }

        public int getShowtype() {
            return showtype;
        }

        public void setShowtype(int showtype) {
            this.showtype = showtype;
        }
    }

    /**
     * One picture, reduced to its path alone.
     */
    public static class ImgListBean implements Serializable {

        private String filepath;

        public String getFilepath() {
            return filepath;
        }

        public void setFilepath(String filepath) {
            this.filepath = filepath;
        }
    }

    /**
     * One attached file, giving its id, its display name and its path separately.
     */
    public static class FileListBean implements Serializable {

        private String fileid;
        private String filename;
        private String filepath;

        public String getFileid() {
            return fileid;
        }

        public void setFileid(String fileid) {
            this.fileid = fileid;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getFilepath() {
            return filepath;
        }

        public void setFilepath(String filepath) {
            this.filepath = filepath;
        }
    }

    /**
     * One video, giving its path, its cover image and several text fields, all as Strings.
     */
    public static class VideoListBean implements Serializable {

        private String videoid;
        private String videoname;
        private String videopath;
        private String videotitle;
        private String videotitle2;
        private String videologo;

        public String getVideoid() {
            return videoid;
        }

        public void setVideoid(String videoid) {
            this.videoid = videoid;
        }

        public String getVideoname() {
            return videoname;
        }

        public void setVideoname(String videoname) {
            this.videoname = videoname;
        }

        public String getVideopath() {
            return videopath;
        }

        public void setVideopath(String videopath) {
            this.videopath = videopath;
        }

        public String getVideotitle() {
            return videotitle;
        }

        public void setVideotitle(String videotitle) {
            this.videotitle = videotitle;
        }

        public String getVideotitle2() {
            return videotitle2;
        }

        public void setVideotitle2(String videotitle2) {
            this.videotitle2 = videotitle2;
        }

        public String getVideologo() {
            return videologo;
        }

        public void setVideologo(String videologo) {
            this.videologo = videologo;
        }
    }

    /**
     * One collection folder. It has the same three fields as the folder types in the other detail
     * beans but is a distinct class, so a folder list cannot be reused across beans without
     * copying.
     */
    public static class SlListBean {

        private String id;
        private String name;
        /**
         * This is a primitive int, so an unset count reads 0 rather than null.
         */
        private int catalogcount;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCatalogcount() {
            return catalogcount;
        }

        public void setCatalogcount(int catalogcount) {
            this.catalogcount = catalogcount;
        }
    }
}
