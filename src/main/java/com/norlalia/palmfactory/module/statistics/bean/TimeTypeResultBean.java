package com.norlalia.palmfactory.module.statistics.bean;

import java.util.List;

/**
 * The time ranges statistics can be filtered by; code is sent back as the "code" query value.
 */
public class TimeTypeResultBean {
    public List<TimeTypeBean> list;

    public static class TimeTypeBean {
        public String code;
        public String name;
    }
}
