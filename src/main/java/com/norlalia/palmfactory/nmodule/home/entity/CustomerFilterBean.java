/*
 * Holds the options for filtering customers (users, sources and phone choices), each with a
 * checked flag that records selection.
 */
package com.norlalia.palmfactory.nmodule.home.entity;

import java.io.Serializable;
import java.util.List;

public class CustomerFilterBean implements Serializable {
    public List<FilterUser> userList;
    public List<FilterSource> sourceList;


    public static class FilterUser implements Serializable {
        public String userid;
        public String username;
        public String headportrait;
        /**
         * Defaults to false, so each item starts unselected until code sets it.
         */
        public boolean checked;
    }

    public static class FilterSource implements Serializable {
        public String id;
        public String source;
        public boolean checked;
    }

    /**
     * The only option type built through a constructor; no list field of the outer class holds it,
     * so these items are created in code.
     */
    public static class FilterPhone implements Serializable {
        public String id;
        public String name;
        public boolean checked;

        public FilterPhone(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
