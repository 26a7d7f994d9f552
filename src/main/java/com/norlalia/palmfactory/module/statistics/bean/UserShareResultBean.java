package com.norlalia.palmfactory.module.statistics.bean;

import java.util.List;

/**
 * One page of a member's shares in a time range. Here the page count is named totalCount.
 */
public class UserShareResultBean {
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
        public int totalCount;

        /**
         * One share; id opens its visitors, type is 1 Email, 2 WeChat friend, 3 moments.
         */
        public static class ListBean {
            public String id;
            public String theme;
            public String logo;
            public int viewnum;
            public String createtime;
            public String username;
            public int type;
        }
    }
}
