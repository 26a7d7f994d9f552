/*
 * A plain holder for one folder item: seven private fields, each with a getter that returns it as
 * is and a setter that replaces it, and no other logic, so every value stays null or 0 until it is
 * set.
 */
package com.norlalia.palmfactory.module.program.bean;

import java.io.Serializable;

/**
 * One collected item of a folder. businesstype 1, 2 and 5 open in-app pages by businessid;
 * other types are files downloaded from businesslink. It is Serializable because it is handed
 * to ShareHelper.
 */
public class CatalogDetailBean implements Serializable {

    /**
     * id and businessid are kept apart; nothing here derives one from the other.
     */
    private String id;
    private String businessid;
    private String businessname;
    private String businesslogo;
    private String businesslink;
    /**
     * createtime is plain text, so no date parsing or ordering happens in this class.
     */
    private String createtime;
    /**
     * An int, so an item whose type is never set reads as 0, which is none of 1, 2 and 5.
     */
    private int businesstype;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBusinessid() {
        return businessid;
    }

    public void setBusinessid(String businessid) {
        this.businessid = businessid;
    }

    public String getBusinessname() {
        return businessname;
    }

    public void setBusinessname(String businessname) {
        this.businessname = businessname;
    }

    public String getBusinesslogo() {
        return businesslogo;
    }

    public void setBusinesslogo(String businesslogo) {
        this.businesslogo = businesslogo;
    }

    public String getBusinesslink() {
        return businesslink;
    }

    public void setBusinesslink(String businesslink) {
        this.businesslink = businesslink;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getBusinesstype() {
        return businesstype;
    }

    public void setBusinesstype(int businesstype) {
        this.businesstype = businesstype;
    }
}
