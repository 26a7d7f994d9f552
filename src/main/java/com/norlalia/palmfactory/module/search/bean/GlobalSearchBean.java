package com.norlalia.palmfactory.module.search.bean;

import java.util.List;

/**
 * One global search hit. category "1" is a folder, "2" a file at path (extension type1), "3" to
 * "6" are detail pages opened by id. name marks the matched text with <span></span>.
 */
public class GlobalSearchBean {
    public String id;
    public String name;
    public String category;
    public String type1;
    public String logo;
    public String path;
    public String price;
    public List<LabelListBean> labelList;

    /**
     * A tag of the hit. A tag that matched the query has its name wrapped in <span></span>.
     */
    public static class LabelListBean {
        public String name;
    }
}
