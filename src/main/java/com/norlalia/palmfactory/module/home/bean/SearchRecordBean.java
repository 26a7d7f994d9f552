/*
 * LiteOrm entity keyed by its own text.
 */
package com.norlalia.palmfactory.module.home.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("SearchRecordTable")
public class SearchRecordBean {
    /**
     * BY_MYSELF means the caller supplies the key, so each distinct value maps to one row.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    public String value;

    public SearchRecordBean(String value) {
        this.value = value;
    }
}
