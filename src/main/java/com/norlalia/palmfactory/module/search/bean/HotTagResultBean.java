package com.norlalia.palmfactory.module.search.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The recommended search tags, grouped by kind.
 */
public class HotTagResultBean {
    public List<TypeListBean> typeList;

    public static class TypeListBean {
        public String name;
        public List<LabelListBean> labelList;

        /**
         * One tag; parentid names its group, and only one tag per group can be picked. It is
         * Serializable because picked tags go to the result screens in an Intent extra.
         */
        public static class LabelListBean implements Serializable {
            public String id;
            public String name;
            public String parentid;
        }
    }
}
