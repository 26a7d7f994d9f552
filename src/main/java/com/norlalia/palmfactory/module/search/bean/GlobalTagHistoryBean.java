/*
 * Stores one history value as a row of GlobalTagHistoryTable through LiteOrm annotations, keyed by
 * a long id.
 */
package com.norlalia.palmfactory.module.search.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

@Table("GlobalTagHistoryTable")
public class GlobalTagHistoryBean implements Serializable {

    /**
     * AUTO_INCREMENT has the database assign the key on insert rather than the caller.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    public long id;


    public String value;

    public GlobalTagHistoryBean(String value) {
        this.value = value;
    }
}
