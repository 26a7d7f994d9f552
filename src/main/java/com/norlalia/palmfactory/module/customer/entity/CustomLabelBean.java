/*
 * Serializable holder of two label lists that share the nested LabelBean type. LabelBean adds a
 * clickable flag and a numeric label type.
 */
package com.norlalia.palmfactory.module.customer.entity;

import java.io.Serializable;
import java.util.List;

public class CustomLabelBean implements Serializable {

    public List<LabelBean> customList;

    public List<LabelBean> likeList;




    public static class LabelBean implements Serializable {

        public String id;
        public String name;

        public boolean clickable = true;            //标签是否可点击
        public int labelType;                          //标签类型 1-意向标签，2-紧急标签，6-关键字;


        /**
         * The no-arg constructor leaves id and name null and labelType 0, while clickable starts
         * true.
         */
        public LabelBean() {
        }

        public LabelBean(String labelId, String name) {
            this.id = labelId;
            this.name = name;
        }
    }
}
