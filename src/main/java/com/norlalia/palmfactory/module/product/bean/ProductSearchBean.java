package com.norlalia.palmfactory.module.product.bean;

import java.util.List;

/**
 * One product search hit; productname marks the matched text with <span></span>.
 */
public class ProductSearchBean {

    private String pid;
    private String productname;
    private String productlogo;
    private String price;
    private List<LabelListBean> labelList;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getProductlogo() {
        return productlogo;
    }

    public void setProductlogo(String productlogo) {
        this.productlogo = productlogo;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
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
