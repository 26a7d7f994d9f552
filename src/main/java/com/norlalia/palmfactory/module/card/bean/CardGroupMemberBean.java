/*
 * Holds one member row of a card group as plain fields with a getter and a setter each; values are
 * returned as they were set.
 */
package com.norlalia.palmfactory.module.card.bean;

/**
 * One member row of a card group. isgroupowner is 1 for the group owner.
 */
public class CardGroupMemberBean {

    private String userid;
    private String cgid;
    private String realname;
    private String name;
    private String position;
    private String headportrait;
    /**
     * A primitive int, so a row whose owner flag was never set reads 0 and counts as not the
     * owner. The flag describes the row's member, unlike CardGroupMapBean's field of the same
     * name, which describes the viewer.
     */
    private int isgroupowner;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getCgid() {
        return cgid;
    }

    public void setCgid(String cgid) {
        this.cgid = cgid;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getHeadportrait() {
        return headportrait;
    }

    public void setHeadportrait(String headportrait) {
        this.headportrait = headportrait;
    }

    public int getIsgroupowner() {
        return isgroupowner;
    }

    public void setIsgroupowner(int isgroupowner) {
        this.isgroupowner = isgroupowner;
    }
}
