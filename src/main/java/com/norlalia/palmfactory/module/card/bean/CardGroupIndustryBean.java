package com.norlalia.palmfactory.module.card.bean;

import java.io.Serializable;

/**
 * Industry of a card group. It is Serializable because the picked industry is returned in an
 * Intent extra.
 */
public class CardGroupIndustryBean implements Serializable {

    private String dictid;
    private String name;

    public CardGroupIndustryBean(String dictid, String name) {
        this.dictid = dictid;
        this.name = name;
    }

    public String getDictid() {
        return dictid;
    }

    public void setDictid(String dictid) {
        this.dictid = dictid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
