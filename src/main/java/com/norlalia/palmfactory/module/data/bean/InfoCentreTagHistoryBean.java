/*
 * LiteOrm entity that maps one history string per row into the table named in @Table.
 */
package com.norlalia.palmfactory.module.data.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/** 信息中心历史搜索标签 */
@Table("EInfoCentreTagHistoryTable")
public class InfoCentreTagHistoryBean implements Serializable {

    /**
     * AUTO_INCREMENT lets the ORM assign the id on insert, so the constructor sets only value.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    public long id;
    public String value;

    public InfoCentreTagHistoryBean(String value) {
        this.value = value;
    }
}
