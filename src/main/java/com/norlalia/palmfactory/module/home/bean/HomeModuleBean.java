/*
 * Holds an int showType and a list of module entries. Each entry has parent and child titles, an
 * icon image and an Android link, all strings behind getters and setters.
 */
package com.norlalia.palmfactory.module.home.bean;

import java.util.List;

public class HomeModuleBean {

    /**
     * Defaults to 0 when never set; this class gives the number no meaning of its own.
     */
    private int showType;
    private List<ModuleHomeBean> moduleHome;

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public List<ModuleHomeBean> getModuleHome() {
        return moduleHome;
    }

    public void setModuleHome(List<ModuleHomeBean> moduleHome) {
        this.moduleHome = moduleHome;
    }

    /**
     * One module entry; its setters store the given strings as they are, including null.
     */
    public static class ModuleHomeBean {

        private String sontitle;
        private String parenttitle;
        private String iconimg;
        /**
         * Only an Android link is kept here, unlike HomeTabBean, which also stores an iOS one.
         */
        private String androidlink;

        public String getAndroidlink() {
            return androidlink;
        }

        public void setAndroidlink(String androidlink) {
            this.androidlink = androidlink;
        }

        public String getSontitle() {
            return sontitle;
        }

        public void setSontitle(String sontitle) {
            this.sontitle = sontitle;
        }

        public String getParenttitle() {
            return parenttitle;
        }

        public void setParenttitle(String parenttitle) {
            this.parenttitle = parenttitle;
        }

        public String getIconimg() {
            return iconimg;
        }

        public void setIconimg(String iconimg) {
            this.iconimg = iconimg;
        }
    }
}
