/*
 * Serializable data holder pairing a list of coded actions, each with a count and a share, with a
 * list of per-day counts.
 */
package com.norlalia.palmfactory.module.customer.entity;

import java.io.Serializable;
import java.util.List;

public class AIAnalyzeBean implements Serializable {

    public List<ActionBean> behaviorList;

    public List<ActiveBean> livenessList;


    public static class ActionBean implements Serializable {
        public String code;
        public String name;
        public String describe;
        /**
         * The count is kept as a String here, unlike the int count in ActiveBean.
         */
        public String num;
        public float percentage;        //行为占比(行为次数/总行为次数)
    }

    public static class ActiveBean implements Serializable {
        public String day;
        public int num;
    }


}
