/*
 * Pairs a filter label with a checked flag; genFilterPopupWindow reads both to draw each row and
 * rewrites checked when a row is tapped.
 */
package com.norlalia.palmfactory.module.marketing.bean;

import java.io.Serializable;

public class FilterBean implements Serializable {

    public String filterName;

    public boolean checked;

    public FilterBean(){}

    public FilterBean(String filterName,boolean checked){
        this.checked = checked;
        this.filterName = filterName;
    }
}
