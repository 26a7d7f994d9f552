/*
 * Wraps one client detail record: identity, source and position strings, plus two label lists that
 * share the CustomerLabel type. Each label carries client and company ids.
 */
package com.norlalia.palmfactory.module.customer.entity;

import java.io.Serializable;
import java.util.List;

public class ClientDetailResultBean implements Serializable {
    public ClientDetailBean clientDetail;

    /**
     * Both label lists stay null until filled, so readers must check before iterating.
     */
    public static class ClientDetailBean implements Serializable{
        public List<CustomerLabel> customList;
        public String headportrait;
        public String id;
        public List<CustomerLabel> likeList;
        public String position;
        public String source;
        public String username;
    }

    public static class CustomerLabel implements Serializable{
        public String clientid;
        public String companyid;
        public String id;
        public String name;
    }

}
