/*
 * Describes one recent item with its list of HeadBean entries. Unlike CompanyLibraryBean, its
 * customer and share counts are ints and default to 0 rather than null.
 */
package com.norlalia.palmfactory.module.marketing.bean;

import java.io.Serializable;
import java.util.List;

public class MarketingRecentBean implements Serializable {

    public List<HeadBean> headList;

    public String id;

    public String title;

    public String img;

    public int customernum;

    public int sharenum;

    public String createtime;

    public String headportrait;

    public String username;
}
