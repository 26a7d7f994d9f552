package com.norlalia.palmfactory.module.statistics.bean;

import java.util.List;

/**
 * One member's statistics for one time range. The sequential values are ratios against the
 * previous range as text; a "-" in them means a fall.
 */
public class StatisticsUserResultBean {
    public TimeMapBean timeMap;
    public RealDataBean realData;
    public boolean isShowTrend;
    public List<TrendListBean> trendList;
    public boolean isShowChannel;
    public List<ChannelListBean> channelList;
    public List<RankListBean> rankList;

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
        public String avgtime;
        public String avgsequential;
    }

    public static class TrendListBean {
        public String date;
        public int count;
    }

    /**
     * Visitors per share channel: type 1 Email, 2 WeChat friend, 3 moments, and so on.
     */
    public static class ChannelListBean {
        public int type;
        public int count;
    }

    /**
     * How one shared item was viewed.
     */
    public static class RankListBean {
        public String businessname;
        public int viewcount;
        public String time;
        public String avgtime;
    }
}
