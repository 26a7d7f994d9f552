package com.norlalia.palmfactory.module.statistics.bean;

/**
 * Not Serializable, unlike every other bean shown in this package, so it cannot be written with
 * Java serialization.
 */
public class RealTimeDataBean {
    /**
     * The share and view totals are strings that stay null when unset, while the two new-person
     * counts are ints.
     */
    private String shareday; //今天分享次数
    private String viewday; //今天浏览次数
    private String shareweek; //本周分享次数
    /**
     * An int field reads 0 when never set, so a missing count and a real zero look the same.
     */
    private int newsharenum; //本周新增分享人数
    private int newviewnum; //本周新增浏览人数
    private String viewweek; //本周浏览次数

    public String getShareday() {
        return shareday;
    }

    public void setShareday(String shareday) {
        this.shareday = shareday;
    }

    public String getViewday() {
        return viewday;
    }

    public void setViewday(String viewday) {
        this.viewday = viewday;
    }

    public String getShareweek() {
        return shareweek;
    }

    public void setShareweek(String shareweek) {
        this.shareweek = shareweek;
    }

    public int getNewsharenum() {
        return newsharenum;
    }

    public void setNewsharenum(int newsharenum) {
        this.newsharenum = newsharenum;
    }

    public int getNewviewnum() {
        return newviewnum;
    }

    public void setNewviewnum(int newviewnum) {
        this.newviewnum = newviewnum;
    }

    public String getViewweek() {
        return viewweek;
    }

    public void setViewweek(String viewweek) {
        this.viewweek = viewweek;
    }
}
