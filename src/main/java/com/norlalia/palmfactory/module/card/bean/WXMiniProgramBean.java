/*
 * Holds three text fields for a WeChat mini program share, with a getter and a setter each; unset
 * values are null and nothing is checked.
 */
package com.norlalia.palmfactory.module.card.bean;

/**
 * Parameters of a WeChat mini program share.
 */
public class WXMiniProgramBean {

    private String webpageUrl;
    private String userName;
    private String path;

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
