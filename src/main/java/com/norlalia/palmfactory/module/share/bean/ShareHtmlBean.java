/*
 * Wraps a single emailStr string behind a getter and setter; it stays null until set.
 */
package com.norlalia.palmfactory.module.share.bean;

public class ShareHtmlBean {
    private String emailStr;

    public String getEmailStr() {
        return emailStr;
    }

    public void setEmailStr(String emailStr) {
        this.emailStr = emailStr;
    }
}
