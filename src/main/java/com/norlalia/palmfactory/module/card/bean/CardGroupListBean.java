/*
 * Plain data holder for one card group entry: a count, the cgid, name, remark, head portrait and
 * iscreateid, each with a getter and setter and no checks. Strings stay null until set and num
 * stays 0.
 */
package com.norlalia.palmfactory.module.card.bean;

public class CardGroupListBean {

    private int num;//数
    private String headportrait;
    private String cgid;
    /**
     * Kept as a String rather than a flag type, so its content is not checked here.
     */
    private String iscreateid;
    private String remark;
    private String cgname;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getCgname() {
        return cgname;
    }

    public void setCgname(String cgname) {
        this.cgname = cgname;
    }

    public String getIscreateid() {
        return iscreateid;
    }

    public void setIscreateid(String iscreateid) {
        this.iscreateid = iscreateid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getHeadportrait() {
        return headportrait;
    }

    public void setHeadportrait(String headportrait) {
        this.headportrait = headportrait;
    }

    public String getCgid() {
        return cgid;
    }

    public void setCgid(String cgid) {
        this.cgid = cgid;
    }
}
