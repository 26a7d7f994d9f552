/*
 * LiteOrm row holding one String value under an auto-incremented long id; nothing makes value
 * unique, so separate beans with the same value get separate rows.
 */
package com.norlalia.palmfactory.module.product.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

@Table("ProductTagHistoryTable")
public class ProductTagHistoryBean implements Serializable {
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    public long id;
    public String value;
    public ProductTagHistoryBean(String value) {
        this.value = value;
    }
}
