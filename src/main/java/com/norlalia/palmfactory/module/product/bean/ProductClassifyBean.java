/*
 * Nested data holder made of a single PushInfoBean plus four lists (top banners, first-level
 * product types, centre banners and push entries), each element type a static nested class.
 * Everything is a private field behind a getter/setter pair with no logic, so in this code state
 * changes only through the setters. BannerTopListBean and BannerCenterListBean declare the same
 * eight fields but are distinct types, so a list of one cannot be passed where the other is
 * expected.
 */
package com.norlalia.palmfactory.module.product.bean;

import java.util.List;

public class ProductClassifyBean {

    /**
     * Unlike the four list fields this holds one object; like them, it is null until its setter
     * runs.
     */
    private PushInfoBean pushInfo;
    /**
     * Getters return these list references directly rather than copies, so edits to a returned
     * list change this bean's state.
     */
    private List<BannerTopListBean> bannerTopList;
    private List<ProductType1Bean> productType1;
    private List<BannerCenterListBean> bannerCenterList;
    private List<PushListBean> pushList;

    public PushInfoBean getPushInfo() {
        return pushInfo;
    }

    public void setPushInfo(PushInfoBean pushInfo) {
        this.pushInfo = pushInfo;
    }

    public List<PushListBean> getPushList() {
        return pushList;
    }

    public void setPushList(List<PushListBean> pushList) {
        this.pushList = pushList;
    }

    public List<BannerTopListBean> getBannerTopList() {
        return bannerTopList;
    }

    public void setBannerTopList(List<BannerTopListBean> bannerTopList) {
        this.bannerTopList = bannerTopList;
    }

    public List<ProductType1Bean> getProductType1() {
        return productType1;
    }

    public void setProductType1(List<ProductType1Bean> productType1) {
        this.productType1 = productType1;
    }

    public List<BannerCenterListBean> getBannerCenterList() {
        return bannerCenterList;
    }

    public void setBannerCenterList(List<BannerCenterListBean> bannerCenterList) {
        this.bannerCenterList = bannerCenterList;
    }

    /**
     * Carries id, typename, typename2 and typelogo2 but has no typelogo field, unlike
     * ProductType1Bean, so code moving between the two must not expect getTypelogo here.
     */
    public static class PushInfoBean {
        private String id;
        private String typelogo2;
        private String typename;
        private String typename2;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTypename2() {
            return typename2;
        }

        public void setTypename2(String typename2) {
            this.typename2 = typename2;
        }

        public String getTypename() {
            return typename;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }

        public String getTypelogo2() {
            return typelogo2;
        }

        public void setTypelogo2(String typelogo2) {
            this.typelogo2 = typelogo2;
        }
    }

    /**
     * Eight fields describe one banner; the getters and setters are listed in a different order
     * from the fields, but each pair matches its field by name.
     */
    public static class BannerTopListBean {
        private String bannerid;
        private int linktype;
        private String bannertxt;
        /**
         * skiptype, bannersort and linktype are ints and read as 0 when never set, so a stored 0
         * cannot be told apart from a missing value.
         */
        private int skiptype;
        /**
         * Stored as given; nothing in this class sorts bannerTopList by this value, so any
         * ordering must be done by the caller.
         */
        private int bannersort;
        private String bannerurl;
        private String bannerimg;
        /**
         * skipid is a String while skiptype is an int; the two are set independently, and nothing
         * ties one to the other.
         */
        private String skipid;

        public String getBannertxt() {
            return bannertxt;
        }

        public void setBannertxt(String bannertxt) {
            this.bannertxt = bannertxt;
        }

        public int getSkiptype() {
            return skiptype;
        }

        public void setSkiptype(int skiptype) {
            this.skiptype = skiptype;
        }

        public int getBannersort() {
            return bannersort;
        }

        public void setBannersort(int bannersort) {
            this.bannersort = bannersort;
        }

        public String getSkipid() {
            return skipid;
        }

        public void setSkipid(String skipid) {
            this.skipid = skipid;
        }

        public String getBannerurl() {
            return bannerurl;
        }

        public void setBannerurl(String bannerurl) {
            this.bannerurl = bannerurl;
        }

        public String getBannerid() {
            return bannerid;
        }

        public void setBannerid(String bannerid) {
            this.bannerid = bannerid;
        }

        public String getBannerimg() {
            return bannerimg;
        }

        public void setBannerimg(String bannerimg) {
            this.bannerimg = bannerimg;
        }

        public int getLinktype() {
            return linktype;
        }

        public void setLinktype(int linktype) {
            this.linktype = linktype;
        }
    }

    /**
     * Smallest element type here: an id, a name and a logo String, all null until set.
     */
    public static class ProductType1Bean {
        /**
         * id is a String, not a number, so comparisons must use equals rather than ==.
         */
        private String id;
        private String typename;
        private String typelogo;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTypename() {
            return typename;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }

        public String getTypelogo() {
            return typelogo;
        }

        public void setTypelogo(String typelogo) {
            this.typelogo = typelogo;
        }
    }

    /**
     * Field-for-field copy of BannerTopListBean with its own getters and setters; a change to one
     * class's fields is not carried into the other, so both must be edited together to stay alike.
     */
    public static class BannerCenterListBean {
        private String bannerid;
        private int linktype;
        private String bannertxt;
        /**
         * As in the top banner type, these int fields default to 0 when unset.
         */
        private int skiptype;
        private int bannersort;
        private String bannerurl;
        private String bannerimg;
        private String skipid;

        public String getBannertxt() {
            return bannertxt;
        }

        public void setBannertxt(String bannertxt) {
            this.bannertxt = bannertxt;
        }

        public int getSkiptype() {
            return skiptype;
        }

        public void setSkiptype(int skiptype) {
            this.skiptype = skiptype;
        }

        public int getBannersort() {
            return bannersort;
        }

        public void setBannersort(int bannersort) {
            this.bannersort = bannersort;
        }

        public String getSkipid() {
            return skipid;
        }

        public void setSkipid(String skipid) {
            this.skipid = skipid;
        }

        public String getBannerurl() {
            return bannerurl;
        }

        public void setBannerurl(String bannerurl) {
            this.bannerurl = bannerurl;
        }

        public String getBannerid() {
            return bannerid;
        }

        public void setBannerid(String bannerid) {
            this.bannerid = bannerid;
        }

        public String getBannerimg() {
            return bannerimg;
        }

        public void setBannerimg(String bannerimg) {
            this.bannerimg = bannerimg;
        }

        public int getLinktype() {
            return linktype;
        }

        public void setLinktype(int linktype) {
            this.linktype = linktype;
        }
    }

    /**
     * Shares skipid and linktype with the banner types but has no skiptype or bannersort, so push
     * entries carry no ordering value of their own.
     */
    public static class PushListBean {
        private String logo;
        private String title;
        /**
         * pushid and pushpath are separate Strings; this class neither builds one from the other
         * nor checks that either is present.
         */
        private String pushid;
        private String pushpath;
        private String skipid;
        /**
         * This int linktype defaults to 0 when absent, the same as in both banner types.
         */
        private int linktype;


        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPushid() {
            return pushid;
        }

        public void setPushid(String pushid) {
            this.pushid = pushid;
        }

        public String getPushpath() {
            return pushpath;
        }

        public void setPushpath(String pushpath) {
            this.pushpath = pushpath;
        }

        public String getSkipid() {
            return skipid;
        }

        public void setSkipid(String skipid) {
            this.skipid = skipid;
        }

        public int getLinktype() {
            return linktype;
        }

        public void setLinktype(int linktype) {
            this.linktype = linktype;
        }
    }

}
