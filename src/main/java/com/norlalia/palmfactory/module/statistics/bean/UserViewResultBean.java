package com.norlalia.palmfactory.module.statistics.bean;

import java.util.List;

/**
 * One page of the visitors of a member's shares in a time range.
 */
public class UserViewResultBean {
    public TimeMapBean timeMap;
    public DataBean data;

    /**
     * The range as "yyyy/MM/dd" dates.
     */
    public static class TimeMapBean {
        public String startTime;
        public String endTime;
    }

    public static class DataBean {
        public List<ListBean> list;
        public int currentPage;
        public int totalPage;

        /**
         * One visit: the visitor (vname, vheadportrait), the sharing member (username), the shared
         * item (theme) and the time spent viewing it.
         */
        public static class ListBean {
            public String vname;
            public String vheadportrait;
            public String username;
            public String theme;
            public String createtime;
            public String time;
        }
    }
}
