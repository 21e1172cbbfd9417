package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the LitePal library (not served here): a small ORM over Android's SQLite, by
 * reflection. Each model class has a table named after it, with a column per field; the field
 * named "id" holds the row id. Conditions are SQL with "?" placeholders, their values go to
 * SQLite as parameters.
 */
public class DataSupport {
    /**
     * The name is fixed here, while LitePal takes the database name and version from litepal.xml.
     */
    private static final String DB_NAME = "litepal.db";
    private static Helper helper;

    public boolean save() {
        long id = getId(this);
        if (id > 0 && update(id) > 0) {
            return true;
        }
        long row = db(getClass()).insert(table(getClass()), null, values(this));
        if (row < 0) {
            return false;
        }
        setId(this, row);
        return true;
    }

    /** Writes every field, default values included, to the row with this id. */
    public int update(long id) {
        // LitePal's update skips fields still at their default value (0, false, null) unless
        // setToDefault names them; this stub writes them all, so a zero or false field overwrites
        // what is stored.
        return db(getClass()).update(table(getClass()), values(this), "id=?",
                new String[]{String.valueOf(id)});
    }

    /** Updates the rows that match the conditions with this object's fields, or saves it when none do. */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        List<? extends DataSupport> found = where(conditions).find(getClass());
        if (found.isEmpty()) {
            return save();
        }
        for (DataSupport item : found) {
            update(getId(item));
        }
        setId(this, getId(found.get(0)));
        return true;
    }

    public int delete() {
        long id = getId(this);
        if (id <= 0) {
            return 0;
        }
        setId(this, 0);
        // Only this row is deleted, while LitePal's delete also removes rows of associated models
        // that hold a foreign key to it.
        return db(getClass()).delete(table(getClass()), "id=?", new String[]{String.valueOf(id)});
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new Query().find(modelClass);
    }

    public static Query where(String... conditions) {
        return new Query().where(conditions);
    }

    public static Query order(String column) {
        return new Query().order(column);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions == null || conditions.length == 0 ? null : conditions[0];
        return db(modelClass).delete(table(modelClass), where, args(conditions));
    }

    /** A query built by chaining where() and order(), run by find(). */
    public static class Query {
        private String[] conditions;
        private String order;

        public Query where(String... conditions) {
            this.conditions = conditions;
            return this;
        }

        public Query order(String column) {
            order = column;
            return this;
        }

        public <T> List<T> find(Class<T> modelClass) {
            String where = conditions == null || conditions.length == 0 ? null : conditions[0];
            List<T> list = new ArrayList<>();
            try (Cursor cursor = db(modelClass).query(table(modelClass), null, where,
                    args(conditions), null, null, order)) {
                while (cursor.moveToNext()) {
                    T item = modelClass.getDeclaredConstructor().newInstance();
                    setId(item, cursor.getLong(cursor.getColumnIndex("id")));
                    for (Field field : fields(modelClass)) {
                        read(cursor, cursor.getColumnIndex(field.getName()), field, item);
                    }
                    list.add(item);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return list;
        }
    }

    private static class Helper extends SQLiteOpenHelper {
        final Context context;
        final Set<Class<?>> tables = new HashSet<>();

        Helper(Context context) {
            super(context, DB_NAME, null, 1);
            this.context = context;
        }

        /**
         * onCreate and onUpgrade do nothing and the version stays 1; tables are made in db()
         * instead, and a table that exists already gets no new columns, whereas LitePal creates
         * tables from its mapping list and upgrades them when the version in litepal.xml rises.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /** Opens the database of the current application and creates the model's table on first use. */
    private static synchronized SQLiteDatabase db(Class<?> modelClass) {
        Context context = LitePalApplication.getContext();
        if (helper == null || helper.context != context) {
            helper = new Helper(context);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (helper.tables.add(modelClass)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(table(modelClass)).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields(modelClass)) {
                sql.append(", \"").append(field.getName()).append("\" ").append(sqlType(field.getType()));
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    private static String table(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    private static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }

    /** The stored fields: instance fields of a storable type, "id" aside. */
    private static List<Field> fields(Class<?> modelClass) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = modelClass; c != DataSupport.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || "id".equals(field.getName()) || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                list.add(field);
            }
        }
        return list;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class || type == short.class || type == byte.class
                || type == boolean.class || type == Integer.class || type == Long.class
                || type == Short.class || type == Byte.class || type == Boolean.class) {
            return "INTEGER";
        } else if (type == float.class || type == double.class || type == Float.class
                || type == Double.class) {
            return "REAL";
        } else if (type == String.class) {
            return "TEXT";
        } else if (type == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static ContentValues values(Object item) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(item.getClass())) {
                Object value = field.get(item);
                String name = field.getName();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else if (value instanceof byte[]) {
                    values.put(name, (byte[]) value);
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static void read(Cursor cursor, int index, Field field, Object item)
            throws IllegalAccessException {
        if (index < 0 || cursor.isNull(index)) {
            return;
        }
        Class<?> type = field.getType();
        if (type == String.class) {
            field.set(item, cursor.getString(index));
        } else if (type == byte[].class) {
            field.set(item, cursor.getBlob(index));
        } else if (type == int.class || type == Integer.class) {
            field.set(item, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(item, cursor.getLong(index));
        } else if (type == short.class || type == Short.class) {
            field.set(item, cursor.getShort(index));
        } else if (type == byte.class || type == Byte.class) {
            field.set(item, (byte) cursor.getInt(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(item, cursor.getInt(index) != 0);
        } else if (type == float.class || type == Float.class) {
            field.set(item, cursor.getFloat(index));
        } else if (type == double.class || type == Double.class) {
            field.set(item, cursor.getDouble(index));
        }
    }

    private static Field idField(Class<?> modelClass) {
        for (Class<?> c = modelClass; c != DataSupport.class && c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField("id");
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    private static long getId(Object item) {
        Field field = idField(item.getClass());
        try {
            return field == null ? 0 : ((Number) field.get(item)).longValue();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setId(Object item, long id) {
        Field field = idField(item.getClass());
        if (field == null) {
            return;
        }
        try {
            if (field.getType() == int.class || field.getType() == Integer.class) {
                field.set(item, (int) id);
            } else {
                field.set(item, id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
