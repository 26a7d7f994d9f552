/*
 * Holds a list of tab entries, each with a name, normal and clicked image strings, Android and iOS
 * link strings and a tabseek string. These are exposed through getters and setters that neither
 * check nor copy.
 */
package com.norlalia.palmfactory.module.home.bean;

import java.util.List;

public class HomeTabBean {

    /**
     * Null until setAppTab is called; the getter returns the stored list itself.
     */
    private List<AppTabBean> appTab;

    public List<AppTabBean> getAppTab() {
        return appTab;
    }

    public void setAppTab(List<AppTabBean> appTab) {
        this.appTab = appTab;
    }

    /**
     * One tab's display and link data; the getters follow a different order from the fields, but
     * each pairs with its own field.
     */
    public static class AppTabBean {
        private String tabclickimg;
        private String androidlink;
        private String tabimg;
        private String tabname;
        private String ioslink;
        /**
         * Stored as a raw String; nothing here parses or converts it.
         */
        private String tabseek;

        public String getIoslink() {
            return ioslink;
        }

        public void setIoslink(String ioslink) {
            this.ioslink = ioslink;
        }

        public String getTabseek() {
            return tabseek;
        }

        public void setTabseek(String tabseek) {
            this.tabseek = tabseek;
        }

        public String getAndroidlink() {
            return androidlink;
        }

        public void setAndroidlink(String androidlink) {
            this.androidlink = androidlink;
        }

        public String getTabimg() {
            return tabimg;
        }

        public void setTabimg(String tabimg) {
            this.tabimg = tabimg;
        }

        public String getTabname() {
            return tabname;
        }

        public void setTabname(String tabname) {
            this.tabname = tabname;
        }

        public String getTabclickimg() {
            return tabclickimg;
        }

        public void setTabclickimg(String tabclickimg) {
            this.tabclickimg = tabclickimg;
        }
    }
}
