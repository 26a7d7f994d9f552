/*
 * Holds the team introduction page as two independent lists, banners and teams, each item a plain
 * getter and setter holder with nothing computed. Unlike the home feed banners in
 * HomeListModuleBean, these carry no linktype, so skiptype alone picks where a banner leads.
 */
package com.norlalia.palmfactory.module.home.bean;

import java.util.List;

/**
 * Team introduction page: banners on top, teams below.
 */
public class TeamIntroduceBean {

    private List<BannerListBean> bannerList;
    private List<TeamListBean> teamList;

    public List<BannerListBean> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerListBean> bannerList) {
        this.bannerList = bannerList;
    }

    public List<TeamListBean> getTeamList() {
        return teamList;
    }

    public void setTeamList(List<TeamListBean> teamList) {
        this.teamList = teamList;
    }

    /**
     * skiptype 0 opens bannerurl, 1 a product, 2 a team, 3 an example (by skipid).
     */
    public static class BannerListBean {

        private String bannertxt;
        private String bannerimg;
        private String bannerurl;
        private String skipid;
        /**
         * skiptype is an int that defaults to 0, so a banner with no skiptype set opens bannerurl.
         * The codes differ from HomeListModuleBean.BannerListBean, where 2 means a company rather
         * than a team, so the two cannot share one mapping unchanged.
         */
        private int skiptype;

        public String getBannertxt() {
            return bannertxt;
        }

        public void setBannertxt(String bannertxt) {
            this.bannertxt = bannertxt;
        }

        public String getBannerimg() {
            return bannerimg;
        }

        public void setBannerimg(String bannerimg) {
            this.bannerimg = bannerimg;
        }

        public String getBannerurl() {
            return bannerurl;
        }

        public void setBannerurl(String bannerurl) {
            this.bannerurl = bannerurl;
        }

        public String getSkipid() {
            return skipid;
        }

        public void setSkipid(String skipid) {
            this.skipid = skipid;
        }

        public int getSkiptype() {
            return skiptype;
        }

        public void setSkiptype(int skiptype) {
            this.skiptype = skiptype;
        }
    }

    /**
     * One team in the list. It uses the same teamid field name as TeamDetailBean and
     * TeamSearchBean.
     */
    public static class TeamListBean {

        private String teamid;
        private String title;
        private String logo;
        private String introduction;
        /**
         * sharenum and collectionnum are stored counts that read 0 when unset. Nothing here
         * updates them after a share or a collect, so they change only when a new value is set.
         */
        private int sharenum;
        private int collectionnum;

        public String getTeamid() {
            return teamid;
        }

        public void setTeamid(String teamid) {
            this.teamid = teamid;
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

        public int getSharenum() {
            return sharenum;
        }

        public void setSharenum(int sharenum) {
            this.sharenum = sharenum;
        }

        public int getCollectionnum() {
            return collectionnum;
        }

        public void setCollectionnum(int collectionnum) {
            this.collectionnum = collectionnum;
        }
    }
}
