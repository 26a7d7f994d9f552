/*
 * Describes one article entry; selected is a mutable flag kept beside the data and is false by
 * default.
 */
package com.norlalia.palmfactory.module.marketing.bean;

import java.io.Serializable;

public class ArticleMoreBean implements Serializable {
    public String id;
    public String title;
    public String createtime;
    public String img;

    public boolean selected;
}
