package com.norlalia.palmfactory.module.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The files of an information centre folder (detailMap) and the user's collection folders
 * (slList).
 */
public class InfoFileBean {
    public List<DetailMapBean> detailMap;
    public List<SlListBean> slList;

    /**
     * One file. It is Serializable because it is handed to ShareHelper.
     */
    public static class DetailMapBean implements Serializable {
        public String id;
        public String dataname;
        public String datapath;
        public String datalogo;
        public String updatetime;
        public int showtype;
    }

    public static class SlListBean {
        public String id;
        public String name;

        /**
         * The folder picker shows an item's toString(), so this returns the name.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
