// Stand-in for LiteOrm's AssignType: who gives a primary key its value.
package com.litesuits.orm.db.enums;

public enum AssignType {
    /** The code sets the key before saving. */
    BY_MYSELF,
    /** SQLite numbers the rows; insert writes the new id back into the bean. */
    AUTO_INCREMENT
}
