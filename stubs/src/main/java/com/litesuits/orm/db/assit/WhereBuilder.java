// Stand-in for LiteOrm's WhereBuilder: a WHERE clause with its values bound as parameters.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WhereBuilder {

    private final Class<?> tableClass;
    private final StringBuilder clause = new StringBuilder();
    private final List<Object> args = new ArrayList<>();

    public WhereBuilder(Class<?> tableClass) {
        this.tableClass = tableClass;
    }

    public static WhereBuilder create(Class<?> tableClass) {
        return new WhereBuilder(tableClass);
    }

    /** Adds a condition with '?' placeholders for the values, ANDed with any before it. */
    public WhereBuilder where(String where, Object... whereArgs) {
        if (clause.length() > 0) {
            clause.append(" AND ");
        }
        clause.append('(').append(where).append(')');
        if (whereArgs != null) {
            Collections.addAll(args, whereArgs);
        }
        return this;
    }

    /** Adds "column = value". */
    public WhereBuilder equals(String column, Object value) {
        return where(column + " = ?", value);
    }

    public Class<?> getTableClass() {
        return tableClass;
    }

    /** The clause, or null when there is no condition. */
    public String getWhere() {
        return clause.length() == 0 ? null : clause.toString();
    }

    /** The values as strings, as SQLite binds them; SQLite converts them for numeric columns. */
    public String[] getArgs() {
        String[] out = new String[args.size()];
        for (int i = 0; i < out.length; i++) {
            Object arg = args.get(i);
            out[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg);
        }
        return out;
    }
}
