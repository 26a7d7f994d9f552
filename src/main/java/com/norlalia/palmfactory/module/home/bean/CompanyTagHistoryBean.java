/*
 * LiteOrm entity keeping one history string per row in CompanyTagHistoryTable.
 */
package com.norlalia.palmfactory.module.home.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

@Table("CompanyTagHistoryTable")
public class CompanyTagHistoryBean implements Serializable {
    /**
     * The ORM assigns this auto-incremented key on insert; a new object starts with id 0.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    public long id;
    public String value;

    public CompanyTagHistoryBean(String value) {
        this.value = value;
    }
}
