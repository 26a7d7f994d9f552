package com.norlalia.palmfactory.module.statistics.bean;

import java.util.List;

/**
 * Team visit overview (realMap) and one page of visits per member (data).
 */
public class TeamAccessResultBean {
    public RealMapBean realMap;
    public DataBean data;

    /**
     * The sequential values are ratios against the previous range as text; a "-" means a fall.
     */
    public static class RealMapBean {
        public String newnum;
        public String sequential;
        public String newnumAverage;
        public String sequentialAverage;
        public String avgtime;
        public String avgsequential;
        public String avgtimeAverage;
        public String avgsequentialAverage;
    }

    public static class DataBean {
        public List<ListBean> list;
        public int currentPage;
        public int totalPage;

        public static class ListBean {
            public String headportrait;
            public String realname;
            public int custcount;
            public String timelong;
        }
    }
}
