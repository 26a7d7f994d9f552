/*
 * Carries a single contact name string through a getter and setter; it stays null until set.
 */
package com.norlalia.palmfactory.module.setting.bean;

public class LinkUsBean {

    private String linkman;

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }
}
