package com.norlalia.palmfactory.module.approval.bean;

import java.io.Serializable;

/**
 * A member who can be picked as approver or whose log is viewed. It is Serializable because
 * the picked user travels back in an Intent extra.
 */
public class ApprovalUserBean implements Serializable {

    private String userid;
    private String username;
    private String headportrait;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHeadportrait() {
        return headportrait;
    }

    public void setHeadportrait(String headportrait) {
        this.headportrait = headportrait;
    }
}
