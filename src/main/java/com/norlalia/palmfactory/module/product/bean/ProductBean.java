/*
 * Serializable row type for the LiteOrm table SaveProductTable, keyed by the String pid; both
 * constructors fill the listing fields, and the second also sets detailJson.
 */
package com.norlalia.palmfactory.module.product.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

@Table("SaveProductTable")
public class ProductBean implements Serializable {
    /**
     * BY_MYSELF means LiteOrm takes the key from this field as the caller set it, so pid must be
     * filled before saving, and beans sharing a pid share one key.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    public String pid = "";
    public String productlogo ="";//图标
    public String price ="";
    public String introduction ="";//简介
    public String productname ="";
    public String productname2 ="";
    public String detailJson ="";
    public int producttype;
    public String saveTime ="";
    public boolean isSel = false;
    /**
     * Fields not passed here keep their "" initialisers, so detailJson, price and saveTime read as
     * "" rather than null.
     */
    public ProductBean(String pid, String productlogo, int producttype, String introduction, String productname) {
        this.pid = pid;
        this.productlogo = productlogo;
        this.producttype = producttype;
        this.introduction = introduction;
        this.productname = productname;

    }

    public ProductBean(String pid, String productlogo, int producttype, String introduction, String productname, String detailJson) {
        this.pid = pid;
        this.productlogo = productlogo;
        this.producttype = producttype;
        this.introduction = introduction;
        this.productname = productname;
        this.detailJson = detailJson;
    }
}
