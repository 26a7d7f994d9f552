/*
 * Groups the data of the folder list: a folder count wrapped in its own object and the list of
 * folders, each with its name, last update time and item count. All classes are plain holders with
 * getters and setters and no logic, so unset parts read as null or 0. Only the folder class is
 * Serializable.
 */
package com.norlalia.palmfactory.module.program.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The user's solution folders and their count.
 */
public class SolutionCatalogBean {

    /**
     * The count is one level down, read as getCatalogNum().getCatalognum() after a null check on
     * the wrapper.
     */
    private CatalogNumBean catalogNum;
    /**
     * Set separately from catalogNum, so nothing keeps the list length and the count equal.
     */
    private List<CatalogListBean> catalogList;

    public CatalogNumBean getCatalogNum() {
        return catalogNum;
    }

    public void setCatalogNum(CatalogNumBean catalogNum) {
        this.catalogNum = catalogNum;
    }

    public List<CatalogListBean> getCatalogList() {
        return catalogList;
    }

    public void setCatalogList(List<CatalogListBean> catalogList) {
        this.catalogList = catalogList;
    }

    public static class CatalogNumBean {

        private int catalognum;

        public int getCatalognum() {
            return catalognum;
        }

        public void setCatalognum(int catalognum) {
            this.catalognum = catalognum;
        }
    }

    /**
     * Serializable because it is handed to ShareHelper.
     */
    public static class CatalogListBean implements Serializable {

        private String id;
        private String name;
        /**
         * Kept as text; no date parsing or ordering happens here.
         */
        private String updatetime;
        /**
         * An int, so a folder whose count is never set reads as 0.
         */
        private int catalogcount;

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

        public String getUpdatetime() {
            return updatetime;
        }

        public void setUpdatetime(String updatetime) {
            this.updatetime = updatetime;
        }

        public int getCatalogcount() {
            return catalogcount;
        }

        public void setCatalogcount(int catalogcount) {
            this.catalogcount = catalogcount;
        }
    }
}
