package com.norlalia.palmfactory.module.customer.entity;

import java.util.List;

/**
 * One node of the province / city / district tree; child holds the next level.
 */
public class ProviceBean {

    private String areaid;
    private String cname;
    private List<ProviceBean> child;

    public String getAreaid() {
        return areaid;
    }

    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public List<ProviceBean> getChild() {
        return child;
    }

    public void setChild(List<ProviceBean> child) {
        this.child = child;
    }

    /**
     * The area picker shows an item's toString(), so this returns the name.
     */
    @Override
    public String toString() {
        return cname;
    }
}
