/*
 * Holds one response about uploads: a count wrapper, a list of uploaded entries and a list of
 * id-name pairs, each reached through plain getters and setters. Neither the outer class nor
 * UploadNumBean or SlListBean is Serializable, so of these types only UploadListBean instances can
 * go through Java serialization on their own. SlListBean's toString returns its name, so any view
 * that renders items through toString shows the name.
 */
package com.norlalia.palmfactory.module.program.bean;

import java.io.Serializable;
import java.util.List;

public class MyUploadBean {
    /**
     * Held as an object rather than a bare int, so it stays null until set and must be checked
     * before its count is read.
     */
    private UploadNumBean uploadNum;
    /**
     * Stays null when never set, so check it before iterating.
     */
    private List<UploadListBean> uploadList;
    private List<SlListBean> slList;

    public UploadNumBean getUploadNum() {
        return uploadNum;
    }

    public void setUploadNum(UploadNumBean uploadNum) {
        this.uploadNum = uploadNum;
    }

    public List<UploadListBean> getUploadList() {
        return uploadList;
    }

    public void setUploadList(List<UploadListBean> uploadList) {
        this.uploadList = uploadList;
    }

    public List<SlListBean> getSlList() {
        return slList;
    }

    public void setSlList(List<SlListBean> slList) {
        this.slList = slList;
    }

    public static class UploadNumBean {
        /**
         * Primitive int, so it reads 0 when never set.
         */
        private int uploadNum;

        public int getUploadNum() {
            return uploadNum;
        }

        public void setUploadNum(int uploadNum) {
            this.uploadNum = uploadNum;
        }
    }

    public static class UploadListBean implements Serializable {
        private String id;
        private String uplogo;
        private String upname;
        private String uppath;
        private String uploadtime;
        /**
         * Reads 0 when never set, so an unset value cannot be told from a real 0.
         */
        private int showtype;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUplogo() {
            return uplogo;
        }

        public void setUplogo(String uplogo) {
            this.uplogo = uplogo;
        }

        public String getUpname() {
            return upname;
        }

        public void setUpname(String upname) {
            this.upname = upname;
        }

        public String getUppath() {
            return uppath;
        }

        public void setUppath(String uppath) {
            this.uppath = uppath;
        }

        public String getUploadtime() {
            return uploadtime;
        }

        public void setUploadtime(String uploadtime) {
            this.uploadtime = uploadtime;
        }

        public int getShowtype() {
            return showtype;
        }

        public void setShowtype(int showtype) {
            this.showtype = showtype;
        }
    }

    public static class SlListBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Returns name unchanged, which is null when no name was set.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
