/*
 * Groups the data of the collection screen: a count wrapped in its own object, the list of
 * collected items and the list of folders they can be moved to. The classes have no logic beyond
 * plain getters and setters, and each of the three parts stays null until set. Only the item class
 * is Serializable; the outer class and the other two nested classes are not.
 */
package com.norlalia.palmfactory.module.program.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The user's collected items, their count and the folders they can be moved to.
 */
public class MyCollectionBean {

    /**
     * The count sits one level down, so reading it takes getCollectionNum().getCollectionNum(),
     * with a null check on the outer object first.
     */
    private CollectionNumBean collectionNum;
    /**
     * Nothing ties the size of this list to the count; the two are set separately.
     */
    private List<CollectionListBean> collectionList;
    private List<SlListBean> slList;

    public CollectionNumBean getCollectionNum() {
        return collectionNum;
    }

    public void setCollectionNum(CollectionNumBean collectionNum) {
        this.collectionNum = collectionNum;
    }

    public List<CollectionListBean> getCollectionList() {
        return collectionList;
    }

    public void setCollectionList(List<CollectionListBean> collectionList) {
        this.collectionList = collectionList;
    }

    public List<SlListBean> getSlList() {
        return slList;
    }

    public void setSlList(List<SlListBean> slList) {
        this.slList = slList;
    }

    public static class CollectionNumBean {

        /**
         * An int, so a count that is never set reads as 0.
         */
        private int collectionNum;

        public int getCollectionNum() {
            return collectionNum;
        }

        public void setCollectionNum(int collectionNum) {
            this.collectionNum = collectionNum;
        }
    }

    /**
     * Serializable because it is handed to ShareHelper.
     */
    public static class CollectionListBean implements Serializable {

        /**
         * Holds the same fields as CatalogDetailBean except id.
         */
        private String businessid;
        private String businessname;
        private String businesslogo;
        private String businesslink;
        private String createtime;
        /**
         * An int; an item whose type is never set reads as 0.
         */
        private int businesstype;

        public String getBusinessid() {
            return businessid;
        }

        public void setBusinessid(String businessid) {
            this.businessid = businessid;
        }

        public String getBusinessname() {
            return businessname;
        }

        public void setBusinessname(String businessname) {
            this.businessname = businessname;
        }

        public String getBusinesslogo() {
            return businesslogo;
        }

        public void setBusinesslogo(String businesslogo) {
            this.businesslogo = businesslogo;
        }

        public String getBusinesslink() {
            return businesslink;
        }

        public void setBusinesslink(String businesslink) {
            this.businesslink = businesslink;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public int getBusinesstype() {
            return businesstype;
        }

        public void setBusinesstype(int businesstype) {
            this.businesstype = businesstype;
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
         * The folder picker shows an item's toString(), so this returns the name.
         */
        @Override
        public String toString() {
            // Returns null while name has not been set.
            return name;
        }
    }
}
