package com.norlalia.palmfactory.module.statistics.bean;

import java.util.List;

/**
 * Team share overview (browseMap), visitors per channel and one page of shares per member (data).
 */
public class TeamShareResultBean {
    public BrowseMapBean browseMap;
    public boolean isShowChannel;
    public List<ChannelListBean> channelList;
    public DataBean data;

    public static class BrowseMapBean {
        public int personNum;
        public String personAvg;
        public int shareNum;
    }

    /**
     * type "1" Email, "2" WeChat friend, "3" moments, and so on.
     */
    public static class ChannelListBean {
        public String type;
        public int count;
    }

    public static class DataBean {
        public List<ListBean> list;
        public int currentPage;
        public int totalPage;

        public static class ListBean {
            public String headportrait;
            public String realname;
            public String deptname;
            public String sharecount;
        }
    }
}
