/*
 * Data holder for a page made of two lists, banner entries and news entries. Each entry is a
 * nested type with private fields behind plain getters and setters. No getter or setter checks or
 * copies its argument, so null lists and null strings pass through unchanged and callers must
 * handle them. Counts, sort order and jump or link kinds are ints, which default to 0 when a value
 * is never set.
 */
package com.norlalia.palmfactory.module.home.bean;

import java.util.List;

public class CompanyIntroduceBean {


    /**
     * Banner entries; this holds whatever list the setter was given, or null until then.
     */
    private List<BannerListBean> bannerList;
    /**
     * News entries, read and written through getCNewsList and setCNewsList.
     */
    private List<CNewsListBean> cNewsList;

    public List<BannerListBean> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerListBean> bannerList) {
        this.bannerList = bannerList;
    }

    public List<CNewsListBean> getCNewsList() {
        return cNewsList;
    }

    public void setCNewsList(List<CNewsListBean> cNewsList) {
        this.cNewsList = cNewsList;
    }

    /**
     * One banner: text, image, url and id strings, plus three int fields for order and the kind of
     * jump or link.
     */
    public static class BannerListBean {
        private String bannertxt;
        private int skiptype;
        /**
         * Kept as an int; nothing here sorts by it, so ordering is left to callers.
         */
        private int bannersort;
        /**
         * Stored as a String, separate from the int skiptype beside it.
         */
        private String skipid;
        private String bannerurl;
        private String bannerid;
        private String bannerimg;
        private int linktype;

        public String getBannertxt() {
            return bannertxt;
        }

        public void setBannertxt(String bannertxt) {
            this.bannertxt = bannertxt;
        }

        public int getSkiptype() {
            return skiptype;
        }

        public void setSkiptype(int skiptype) {
            this.skiptype = skiptype;
        }

        public int getBannersort() {
            return bannersort;
        }

        public void setBannersort(int bannersort) {
            this.bannersort = bannersort;
        }

        public String getSkipid() {
            return skipid;
        }

        public void setSkipid(String skipid) {
            this.skipid = skipid;
        }

        public String getBannerurl() {
            return bannerurl;
        }

        public void setBannerurl(String bannerurl) {
            this.bannerurl = bannerurl;
        }

        public String getBannerid() {
            return bannerid;
        }

        public void setBannerid(String bannerid) {
            this.bannerid = bannerid;
        }

        public String getBannerimg() {
            return bannerimg;
        }

        public void setBannerimg(String bannerimg) {
            this.bannerimg = bannerimg;
        }

        public int getLinktype() {
            return linktype;
        }

        public void setLinktype(int linktype) {
            this.linktype = linktype;
        }
    }

    /**
     * One news entry: id, title, logo, introduction and publish time as strings, and collection
     * and share counts as ints.
     */
    public static class CNewsListBean {
        /**
         * Int counter that defaults to 0 when never set.
         */
        private int collectionnum;
        private String logo;
        private String title;
        /**
         * The publish time is a raw String; no parsing or format check happens here.
         */
        private String publishtime;
        private int sharenum;
        private String newsid;
        private String introduction;

        public int getCollectionnum() {
            return collectionnum;
        }

        public void setCollectionnum(int collectionnum) {
            this.collectionnum = collectionnum;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPublishtime() {
            return publishtime;
        }

        public void setPublishtime(String publishtime) {
            this.publishtime = publishtime;
        }

        public int getSharenum() {
            return sharenum;
        }

        public void setSharenum(int sharenum) {
            this.sharenum = sharenum;
        }

        public String getNewsid() {
            return newsid;
        }

        public void setNewsid(String newsid) {
            this.newsid = newsid;
        }

        public String getIntroduction() {
            return introduction;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }
    }
}
