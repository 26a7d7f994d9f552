/*
 * Pairs two string identifiers through plain getters and setters. Both stay null until set, and
 * nothing here ties one value to the other.
 */
package com.norlalia.palmfactory.module.share.bean;

public class RecordShareBean {
    private String shareuserid;
    private String shareid;

    public String getShareuserid() {
        return shareuserid;
    }

    public void setShareuserid(String shareuserid) {
        this.shareuserid = shareuserid;
    }

    public String getShareid() {
        return shareid;
    }

    public void setShareid(String shareid) {
        this.shareid = shareid;
    }
}
