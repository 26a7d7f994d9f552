/*
 * Holds one customer's profile fields and two lists of labels, each label a nested Serializable
 * holder.
 */
package com.norlalia.palmfactory.nmodule.home.entity;

import java.io.Serializable;
import java.util.List;

public class CustomerBean implements Serializable {

    public String id;
    public int type;
    public String headportrait;
    public String username;
    public String position;
    public String phone;
    public String source;
    public String calltime;
    public String followtime;
    public String labelnum;
    public String createtime;

    /**
     * Both lists use the same label type and stay null when absent, so check them before
     * iterating.
     */
    public List<CustomerLabelBean> likeList;
    public List<CustomerLabelBean> customList;

    public static class CustomerLabelBean implements Serializable {

        public String id;
        public String name;
        /**
         * An int, so a label without a type reads 0.
         */
        public int labelType;
        public String companyid;
        public String clientid;
    }

}
