/*
 * Holds one company news article together with the collection folders the user can file it in.
 * Every field is private with a plain getter and setter, and nothing is checked or derived, so
 * object fields read as null and catalogcount as 0 until they are set.
 */
package com.norlalia.palmfactory.module.home.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A company news article plus the user's collection folders (slList). It is Serializable
 * because it is handed to ShareHelper.
 */
public class CompanyDetailBean implements Serializable {

    private String newsid;
    private String title;
    private String logo;
    private String introduction;
    private String content;
    private String publishtime;
    /**
     * The folders sit beside the article rather than inside it, so one object answers both needs;
     * the list is null when never set, so check it before iterating.
     */
    private List<SlListBean> slList;

    public String getNewsid() {
        return newsid;
    }

    public void setNewsid(String newsid) {
        this.newsid = newsid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPublishtime() {
        return publishtime;
    }

    public void setPublishtime(String publishtime) {
        this.publishtime = publishtime;
    }

    public List<SlListBean> getSlList() {
        return slList;
    }

    public void setSlList(List<SlListBean> slList) {
        this.slList = slList;
    }

    /**
     * One collection folder. It has the same three fields as ExampleDetailBean.SlListBean, but it
     * is a separate type, so a list of one cannot be passed as a list of the other without
     * copying.
     */
    public static class SlListBean {

        private String id;
        private String name;
        /**
         * This is a primitive int, so a folder whose count was never set reads 0 rather than null.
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
