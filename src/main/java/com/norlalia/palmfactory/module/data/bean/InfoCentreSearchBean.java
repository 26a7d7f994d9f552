package com.norlalia.palmfactory.module.data.bean;

import java.util.List;

/**
 * One information centre search hit, a folder (category "1") or a file. name marks the matched
 * text with <span></span>.
 */
public class InfoCentreSearchBean {
    public String id;
    public String name;
    public String category;
    public String type1;
    public String logo;
    public String datapath;
    public List<LabelListBean> labelList;

    /**
     * A tag of the hit. A tag that matched the query has its name wrapped in <span></span>.
     */
    public static class LabelListBean {
        public String name;
    }
}
