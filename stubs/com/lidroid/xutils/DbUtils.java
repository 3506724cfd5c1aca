// Stand-in for xUtils 2, written for this project: saves and queries plain objects in SQLite.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One table per class (full class name, dots as '_'), one column per non-static field, created on
 * first use. Field types: String, int/Integer, long/Long, boolean/Boolean (0/1), Date (epoch ms).
 * An @Id field of int/long type is the INTEGER PRIMARY KEY AUTOINCREMENT and is set back by save().
 */
public class DbUtils {

    private static final List<String> OPS = Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=", "LIKE");

    private final SQLiteDatabase db;
    private final Set<Class<?>> created = new HashSet<>();

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;

        public DaoConfig(Context context) {
            this.context = context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }
    }

    private DbUtils(DaoConfig config) {
        db = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
        // The stored version is overwritten without a check; on a version change the library calls
        // its upgrade listener or, with none set, drops every table.
        db.setVersion(config.dbVersion);
    }

    public static DbUtils create(DaoConfig config) {
        return new DbUtils(config);
    }

    public void save(Object entity) throws DbException {
        createTable(entity.getClass());
        try {
            ContentValues values = new ContentValues();
            Field newId = null;     // 自增主键, 插入后写回
            for (Field f : fields(entity.getClass())) {
                Object v = f.get(entity);
                if (isAutoId(f) && (v == null || ((Number) v).longValue() == 0)) {
                    newId = f;
                    continue;
                }
                put(values, f.getName(), v);
            }
            long rowId = db.insertOrThrow(table(entity.getClass()), null, values);
            // In this stub save() writes the new row id back into the entity; in the library only
            // saveBindingId does that, and save leaves the field unset.
            if (newId != null) {
                Class<?> t = newId.getType();
                newId.set(entity, t == int.class || t == Integer.class ? (Object) (int) rowId : (Object) rowId);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<?> type = selector.getEntityType();
        // Because the table is created here, a class never saved gives an empty list; the
        // library's findAll returns null when the table does not exist.
        createTable(type);
        List<Field> fields = fields(type);
        Set<String> columns = new HashSet<>();
        for (Field f : fields) columns.add(f.getName());

        StringBuilder sql = new StringBuilder("SELECT * FROM \"" + table(type) + "\"");
        List<String> args = new ArrayList<>();
        boolean first = true;
        for (Object[] w : selector.getWheres()) {
            String col = (String) w[0];
            String op = ((String) w[1]).trim().toUpperCase();
            // The library's WhereBuilder also accepts IN and BETWEEN conditions; this stub throws
            // DbException for them.
            if (!columns.contains(col) || !OPS.contains(op)) throw new DbException("bad condition: " + col + " " + op);
            sql.append(first ? " WHERE " : " AND ");
            first = false;
            if (w[2] == null) {
                sql.append('"').append(col).append(op.equals("=") ? "\" IS NULL" : "\" IS NOT NULL");
            } else {
                sql.append('"').append(col).append("\" ").append(op).append(" ?");
                args.add(String.valueOf(toSql(w[2])));
            }
        }
        if (selector.getOrderBy() != null) {
            if (!columns.contains(selector.getOrderBy())) throw new DbException("bad column: " + selector.getOrderBy());
            sql.append(" ORDER BY \"").append(selector.getOrderBy()).append('"');
        }

        List<T> list = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql.toString(), args.toArray(new String[0]))) {
            while (c.moveToNext()) {
                Constructor<?> ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
                Object entity = ctor.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i < 0 || c.isNull(i)) continue;
                    f.set(entity, read(c, i, f.getType()));
                }
                list.add((T) entity);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return list;
    }

    private void createTable(Class<?> type) throws DbException {
        if (created.contains(type)) return;
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table(type) + "\" (");
        List<Field> fields = fields(type);
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            if (i > 0) sql.append(", ");
            sql.append('"').append(f.getName()).append("\" ");
            if (isAutoId(f)) sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
            else if (f.getType() == String.class) sql.append("TEXT");
            else sql.append("INTEGER");
        }
        db.execSQL(sql.append(')').toString());
        created.add(type);
    }

    private static String table(Class<?> type) {
        return type.getName().replace('.', '_').replace('$', '_');
    }

    private static List<Field> fields(Class<?> type) throws DbException {
        List<Field> list = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) || f.isSynthetic()) continue;
            Class<?> t = f.getType();
            if (t != String.class && t != int.class && t != Integer.class && t != long.class && t != Long.class
                    && t != boolean.class && t != Boolean.class && t != Date.class) {
                // The library's column converters also handle types such as float, double and
                // byte[]; this stub throws for any type outside its list.
                throw new DbException("unsupported field type: " + f);
            }
            f.setAccessible(true);
            list.add(f);
        }
        return list;
    }

    private static boolean isAutoId(Field f) {
        Class<?> t = f.getType();
        // Only an @Id annotation marks the key here; the library also takes a field named id or
        // _id when no field carries @Id.
        return f.isAnnotationPresent(Id.class)
                && (t == int.class || t == Integer.class || t == long.class || t == Long.class);
    }

    // boolean -> 0/1, Date -> epoch ms
    private static Object toSql(Object v) {
        if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
        if (v instanceof Date) return ((Date) v).getTime();
        return v;
    }

    private static void put(ContentValues values, String column, Object v) {
        v = toSql(v);
        if (v == null) values.putNull(column);
        else if (v instanceof String) values.put(column, (String) v);
        else values.put(column, ((Number) v).longValue());
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        return new Date(c.getLong(i));
    }
}
