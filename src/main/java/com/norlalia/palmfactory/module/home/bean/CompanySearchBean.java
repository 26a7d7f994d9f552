package com.norlalia.palmfactory.module.home.bean;

import java.util.List;

/**
 * One company news search hit; title marks the matched text with <span></span>.
 */
public class CompanySearchBean {

    private String newsid;
    private String title;
    private String logo;
    private List<LabelListBean> labelList;

    public String getNewsid() {
        return newsid;
    }

    public void setNewsid(String newsid) {
        this.newsid = newsid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public List<LabelListBean> getLabelList() {
        return labelList;
    }

    public void setLabelList(List<LabelListBean> labelList) {
        this.labelList = labelList;
    }

    /**
     * A tag of the hit. A tag that matched the query has its name wrapped in <span></span>.
     */
    public static class LabelListBean {

        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
