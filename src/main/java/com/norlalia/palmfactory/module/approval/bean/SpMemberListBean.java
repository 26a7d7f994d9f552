/*
 * Describes one entry in the spMemberList carried by the leave and claim detail beans. It is a
 * plain mutable holder with getters and setters and no checks.
 */
package com.norlalia.palmfactory.module.approval.bean;

public class SpMemberListBean {
    private String spid;
    private String spuserid;
    private String moduleid;
    /**
     * Stored separately from spstatus, and nothing here keeps the two consistent.
     */
    private String spstatusname;
    private String realname;
    private int spstatus;
    /**
     * This class only stores the value; it never sorts or compares entries by it.
     */
    private int sppriority;
    private String sptime;
    /**
     * Kept as a String here, while the leave and claim detail beans hold sqtime as a long.
     */
    private String sqtime;


    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getSqtime() {
        return sqtime;
    }

    public void setSqtime(String sqtime) {
        this.sqtime = sqtime;
    }

    public String getSpid() {
        return spid;
    }

    public void setSpid(String spid) {
        this.spid = spid;
    }

    public String getSpuserid() {
        return spuserid;
    }

    public void setSpuserid(String spuserid) {
        this.spuserid = spuserid;
    }

    public String getSpstatusname() {
        return spstatusname;
    }

    public void setSpstatusname(String spstatusname) {
        this.spstatusname = spstatusname;
    }

    public String getModuleid() {
        return moduleid;
    }

    public void setModuleid(String moduleid) {
        this.moduleid = moduleid;
    }

    public int getSppriority() {
        return sppriority;
    }

    public void setSppriority(int sppriority) {
        this.sppriority = sppriority;
    }

    public int getSpstatus() {
        return spstatus;
    }

    public void setSpstatus(int spstatus) {
        this.spstatus = spstatus;
    }

    public String getSptime() {
        return sptime;
    }

    public void setSptime(String sptime) {
        this.sptime = sptime;
    }
}
