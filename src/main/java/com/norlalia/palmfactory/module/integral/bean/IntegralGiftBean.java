/*
 * Carries one gift record as private fields behind plain getters and setters, with no validation,
 * parsing or derived values. Each getter returns exactly what its setter last stored. Unset String
 * fields read as null and unset int fields as 0, so a caller cannot tell a missing number from a
 * real zero.
 */
package com.norlalia.palmfactory.module.integral.bean;

/**
 * Does not implement Serializable, so it cannot be put into an Intent or Bundle as a Serializable
 * extra as it stands.
 */
public class IntegralGiftBean {

    private String giftid;
    /**
     * The count fields are plain ints with no range checks, so a negative value passed to a setter
     * is stored as given.
     */
    private int exchnum30;
    private int isrecommend;
    private int exchnum;
    private String intro;
    private int numlimit;
    private String companyid;
    private String title;
    private String cover;
    /**
     * Start and end dates stay raw strings; nothing here parses or compares them, so format and
     * ordering checks belong to the caller.
     */
    private String startdate;
    private int priority;
    private int inventorynum;
    private String enddate;
    private int inte;

    public String getGiftid() {
        return giftid;
    }

    public void setGiftid(String giftid) {
        this.giftid = giftid;
    }

    public int getExchnum30() {
        return exchnum30;
    }

    public void setExchnum30(int exchnum30) {
        this.exchnum30 = exchnum30;
    }

    public int getIsrecommend() {
        return isrecommend;
    }

    public void setIsrecommend(int isrecommend) {
        this.isrecommend = isrecommend;
    }

    public int getExchnum() {
        return exchnum;
    }

    public void setExchnum(int exchnum) {
        this.exchnum = exchnum;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getNumlimit() {
        return numlimit;
    }

    public void setNumlimit(int numlimit) {
        this.numlimit = numlimit;
    }

    public String getCompanyid() {
        return companyid;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getInventorynum() {
        return inventorynum;
    }

    public void setInventorynum(int inventorynum) {
        this.inventorynum = inventorynum;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public int getInte() {
        return inte;
    }

    public void setInte(int inte) {
        this.inte = inte;
    }
}
