package com.norlalia.palmfactory.module.statistics.bean;

import java.util.List;

/**
 * Team statistics for one time range. The sequential values are ratios against the previous range
 * as text; a "-" in them means a fall. shareList is read at index 1 only.
 */
public class StatisticsTeamResultBean {
    public TimeMapBean timeMap;
    public RealDataBean realData;
    public boolean isShowVisiting;
    public VisitingListBean visitingList;
    public boolean isShowChannel;
    public List<ChannelListBean> channelList;
    public List<ShareListBean> shareList;

    /**
     * The range as "yyyy/MM/dd" dates.
     */
    public static class TimeMapBean {
        public String startTime;
        public String endTime;
    }

    public static class RealDataBean {
        public String newnum;
        public String sequential;
        public String newnumAverage;
        public String sequentialAverage;
        public String avgtime;
        public String avgsequential;
        public String avgtimeAverage;
        public String avgsequentialAverage;
    }

    /**
     * Visits per day and per member, counted in people and in hours.
     */
    public static class VisitingListBean {
        public List<PeopleTrendBean> peopleTrend;
        public List<TimeTrendBean> timeTrend;
        public List<PeopleRankBean> peopleRank;
        public List<TimeRankBean> timeRank;

        public static class PeopleTrendBean {
            public String date;
            public int count;
        }

        public static class TimeTrendBean {
            public String day;
            public double timelong;
        }

        /**
         * percentage is a fraction between 0 and 1.
         */
        public static class PeopleRankBean {
            public String username;
            public int count;
            public double percentage;
        }

        public static class TimeRankBean {
            public String realname;
            public String timelong;
            public double percentage;
        }
    }

    /**
     * Visitors per share channel: type "1" Email, "2" WeChat friend, "3" moments, and so on.
     */
    public static class ChannelListBean {
        public String type;
        public int count;
    }

    public static class ShareListBean {
        public int personNum;
        public String personAvg;
        public int shareNum;
    }
}
