/*
 * Holds a single ParentInfoBean and a list of ProductType2Bean entries, matching the sample in the
 * class comment. The outer two fields start null, while every String field of the nested classes
 * starts as "", so reading a nested field that was never set yields "" rather than null. No method
 * computes anything: each getter returns the stored reference and each setter replaces it.
 */
package com.norlalia.palmfactory.module.product.bean;

import java.util.List;

public class ProductClassifyDetailBean {

    /**
     * parentInfo : {"typename2":"底部色块上方文字（字段3）","typename":"色块文字（字段1）","typelogo2":"色块图片（字段1）","advertpath":"点击地址（字段2）","advertlogo":"街景名称"}
     * productType2 : [{"id":"2","typename":"类名2","typelogo":"类图片2"},{"id":"3","typename":"类名3","typelogo":"类的图片3"}]
     */

    private ParentInfoBean parentInfo;
    /**
     * The list returned by getProductType2 is this same object, so callers that add or remove
     * entries change the bean.
     */
    private List<ProductType2Bean> productType2;

    public ParentInfoBean getParentInfo() {
        return parentInfo;
    }

    public void setParentInfo(ParentInfoBean parentInfo) {
        this.parentInfo = parentInfo;
    }

    public List<ProductType2Bean> getProductType2() {
        return productType2;
    }

    public void setProductType2(List<ProductType2Bean> productType2) {
        this.productType2 = productType2;
    }

    public static class ParentInfoBean {
        /**
         * typename2 : 底部色块上方文字（字段3）
         * typename : 色块文字（字段1）
         * typelogo2 : 色块图片（字段1）
         * advertpath : 点击地址（字段2）
         * advertlogo : 街景名称
         */

        private String typename2 = "";
        /**
         * A setter passed null overwrites the "" default, so the empty-string guarantee holds only
         * until a setter is called with null.
         */
        private String typename = "";
        private String typelogo2 = "";
        /**
         * advertpath and advertlogo sit beside the type fields, but no method links them; each is
         * read and written on its own.
         */
        private String advertpath = "";
        private String advertlogo = "";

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

        public String getAdvertpath() {
            return advertpath;
        }

        public void setAdvertpath(String advertpath) {
            this.advertpath = advertpath;
        }

        public String getAdvertlogo() {
            return advertlogo;
        }

        public void setAdvertlogo(String advertlogo) {
            this.advertlogo = advertlogo;
        }
    }

    /**
     * id is kept as a String even though the sample shows digits, so any numeric use needs parsing
     * by the caller.
     */
    public static class ProductType2Bean {
        /**
         * id : 2
         * typename : 类名2
         * typelogo : 类图片2
         */

        private String id = "";
        private String typename = "";
        private String typelogo = "";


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
}
