/*
 * Holds the result of an upgrade check, a flag plus an APK string, behind plain accessors with no
 * checks.
 */
package com.norlalia.palmfactory.module.main.bean;

public class VersionBean {

    private boolean upgrade;
    private String APK;

    public boolean isUpgrade() {
        return upgrade;
    }

    public void setUpgrade(boolean upgrade) {
        this.upgrade = upgrade;
    }

    public String getAPK() {
        return APK;
    }

    public void setAPK(String APK) {
        this.APK = APK;
    }
}
