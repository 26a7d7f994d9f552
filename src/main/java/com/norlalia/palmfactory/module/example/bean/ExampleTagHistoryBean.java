/*
 * LiteOrm entity storing one search-history string per row in the table named by @Table.
 */
package com.norlalia.palmfactory.module.example.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/** 案例搜索历史记录标签实体 */
@Table("ExampleTagHistoryTable")
public class ExampleTagHistoryBean implements Serializable {
    /**
     * The ORM generates the id on insert, so equal values can be stored as separate rows.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    public long id;
    public String value;

    public ExampleTagHistoryBean(String value) {
        this.value = value;
    }
}
