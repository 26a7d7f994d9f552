// Stand-in for LiteOrm: stores beans annotated with @Table/@PrimaryKey in SQLite, one column per
// field (found by reflection), and reads, inserts and deletes them. Values always go in as bound
// parameters.
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.enums.AssignType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiteOrm {

    private static final String TAG = "LiteOrm";

    private final SQLiteOpenHelper helper;
    /** Mapping of each bean class used so far; its table exists once it is here. */
    private final Map<Class<?>, Entity> entities = new HashMap<>();
    private boolean debugged;

    private LiteOrm(Context context, String dbName) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created when a bean class is first used.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The beans here hold no other beans, so a cascade instance stores each one flat. */
    public static LiteOrm newCascadeInstance(Context context, String dbName) {
        return new LiteOrm(context, dbName);
    }

    /** true logs each SQL statement. */
    public void setDebugged(boolean debugged) {
        this.debugged = debugged;
    }

    public <T> ArrayList<T> query(Class<T> claxx) {
        return query(new QueryBuilder<>(claxx));
    }

    public <T> ArrayList<T> query(QueryBuilder<T> builder) {
        Entity entity = entity(builder.getQueryClass());
        String sql = "SELECT * FROM " + entity.table + builder.createTail();
        log(sql);
        ArrayList<T> list = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, builder.getWhereBuilder().getArgs());
        try {
            while (cursor.moveToNext()) {
                list.add(builder.getQueryClass().cast(entity.read(cursor)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Inserts the bean; an auto-increment key gets the new row id. Returns the row id, or -1. */
    public long insert(Object bean) {
        Entity entity = entity(bean.getClass());
        ContentValues values = entity.values(bean);
        log("INSERT INTO " + entity.table + " " + values.keySet());
        long rowId = helper.getWritableDatabase().insert(entity.table, null, values);
        if (rowId != -1 && entity.autoIncrement) {
            entity.set(entity.key, bean, rowId);
        }
        return rowId;
    }

    /** Deletes every row of the bean's table. */
    public int delete(Class<?> claxx) {
        Entity entity = entity(claxx);
        log("DELETE FROM " + entity.table);
        return helper.getWritableDatabase().delete(entity.table, null, null);
    }

    /** Deletes the rows with the primary keys of the given beans. */
    public int delete(Collection<?> beans) {
        int count = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Object bean : beans) {
                Entity entity = entity(bean.getClass());
                log("DELETE FROM " + entity.table + " WHERE " + entity.key.getName() + " = ?");
                count += db.delete(entity.table, entity.key.getName() + " = ?",
                        new String[]{String.valueOf(entity.get(entity.key, bean))});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    public int delete(WhereBuilder where) {
        Entity entity = entity(where.getTableClass());
        log("DELETE FROM " + entity.table + " WHERE " + where.getWhere());
        return helper.getWritableDatabase().delete(entity.table, where.getWhere(), where.getArgs());
    }

    private void log(String sql) {
        if (debugged) {
            Log.d(TAG, sql);
        }
    }

    /** The mapping of the class, creating its table the first time. */
    private synchronized Entity entity(Class<?> claxx) {
        Entity entity = entities.get(claxx);
        if (entity == null) {
            entity = new Entity(claxx);
            String sql = entity.createSql();
            log(sql);
            helper.getWritableDatabase().execSQL(sql);
            entities.put(claxx, entity);
        }
        return entity;
    }

    /** A bean class seen as a table: its name, its columns (fields) and its primary key. */
    private static final class Entity {
        final Class<?> claxx;
        final String table;
        final List<Field> fields = new ArrayList<>();
        Field key;
        boolean autoIncrement;

        Entity(Class<?> claxx) {
            this.claxx = claxx;
            Table annotation = claxx.getAnnotation(Table.class);
            table = annotation != null ? annotation.value() : claxx.getSimpleName();
            for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                    PrimaryKey primaryKey = field.getAnnotation(PrimaryKey.class);
                    if (primaryKey != null) {
                        key = field;
                        autoIncrement = primaryKey.value() == AssignType.AUTO_INCREMENT;
                    }
                }
            }
            if (key == null) {
                throw new IllegalArgumentException(claxx.getName() + " has no @PrimaryKey field");
            }
        }

        String createSql() {
            // With IF NOT EXISTS, a table made by an earlier run keeps its old columns, so a field
            // added to the bean later gets no column and inserting such a bean fails
            // (SQLiteDatabase.insert then returns -1); LiteOrm itself adds a missing column when
            // it meets a new field.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
            for (int i = 0; i < fields.size(); i++) {
                Field field = fields.get(i);
                sql.append(i == 0 ? "" : ", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
                if (field == key) {
                    sql.append(autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
            }
            return sql.append(')').toString();
        }

        /** The bean's fields as column values; an unset (0) auto-increment key is left to SQLite. */
        ContentValues values(Object bean) {
            ContentValues values = new ContentValues();
            for (Field field : fields) {
                Object value = get(field, bean);
                if (field == key && autoIncrement && (value == null || ((Number) value).longValue() == 0)) {
                    continue;
                }
                String column = field.getName();
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    // Any other type, such as a list or another object, goes in as its toString
                    // text and read skips it, so that field keeps what the constructor gave it;
                    // LiteOrm stores serializable objects as a BLOB and restores them.
                    values.put(column, value.toString());
                }
            }
            return values;
        }

        /** A new bean filled from the cursor's current row. */
        Object read(Cursor cursor) {
            Object bean = newInstance();
            for (Field field : fields) {
                int index = cursor.getColumnIndex(field.getName());
                if (index == -1) {
                    continue;
                }
                Class<?> type = field.getType();
                Object value;
                if (cursor.isNull(index)) {
                    if (type.isPrimitive()) {
                        continue;
                    }
                    value = null;
                } else if (type == String.class) {
                    value = cursor.getString(index);
                } else if (type == long.class || type == Long.class) {
                    value = cursor.getLong(index);
                } else if (type == int.class || type == Integer.class) {
                    value = cursor.getInt(index);
                } else if (type == boolean.class || type == Boolean.class) {
                    value = cursor.getInt(index) != 0;
                } else if (type == double.class || type == Double.class) {
                    value = cursor.getDouble(index);
                } else if (type == float.class || type == Float.class) {
                    value = cursor.getFloat(index);
                } else {
                    continue;
                }
                set(field, bean, value);
            }
            return bean;
        }

        /** Through the first constructor, with null, 0 or false for its arguments. */
        private Object newInstance() {
            try {
                Constructor<?> constructor = claxx.getDeclaredConstructors()[0];
                Class<?>[] types = constructor.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == boolean.class) {
                        args[i] = false;
                    } else if (types[i] == char.class) {
                        args[i] = '\0';
                    } else if (types[i].isPrimitive()) {
                        args[i] = convert(0L, types[i]);
                    }
                }
                constructor.setAccessible(true);
                return constructor.newInstance(args);
            } catch (Exception e) {
                throw new RuntimeException("cannot create " + claxx.getName(), e);
            }
        }

        Object get(Field field, Object bean) {
            try {
                return field.get(bean);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        void set(Field field, Object bean, Object value) {
            try {
                field.set(bean, value instanceof Number ? convert((Number) value, field.getType()) : value);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        private static Object convert(Number n, Class<?> type) {
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == short.class || type == Short.class) return n.shortValue();
            if (type == byte.class || type == Byte.class) return n.byteValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == float.class || type == Float.class) return n.floatValue();
            return n;
        }

        private static String sqlType(Class<?> type) {
            if (type == String.class) {
                return "TEXT";
            }
            if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
                return "REAL";
            }
            return "INTEGER";
        }
    }
}
