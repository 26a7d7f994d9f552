package com.norlalia.palmfactory.module.example.bean;

import java.util.List;

/**
 * One example search hit; title marks the matched text with <span></span>.
 */
public class ExampleSearchBean {
    public String eid;
    public String title;
    public String logo;
    public List<LabelListBean> labelList;

    /**
     * A tag of the hit. A tag that matched the query has its name wrapped in <span></span>.
     */
    public static class LabelListBean {
        public String name;
    }
}
