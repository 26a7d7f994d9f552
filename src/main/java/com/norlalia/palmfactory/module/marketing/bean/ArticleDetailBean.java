/*
 * Pairs an article's data with its author's header details as two public nested objects, both null
 * until assigned. Both nested classes are static and Serializable, so the whole bean can be
 * serialized together.
 */
package com.norlalia.palmfactory.module.marketing.bean;

import java.io.Serializable;

public class ArticleDetailBean implements Serializable {

    public ArticleInfo libraryDetail;
    public UserHeadInfo userDetail;

    public static class UserHeadInfo implements Serializable {
        public String companyname;
        public String username;
        public String rolename;
        public String headportrait;
    }

    public static class ArticleInfo implements Serializable {
        public String id;
        public String title;
        public String content;
        public String createtime;

        public String img;

        public String libraryname;
    }
}
