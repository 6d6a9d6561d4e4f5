// Stand-in for xUtils3's DB manager: a small working replacement written for this app's calls.
package org.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

class DbManagerImpl implements DbManager {

    private final SQLiteOpenHelper helper;

    DbManagerImpl(Context context, DaoConfig config) {
        helper = new SQLiteOpenHelper(context.getApplicationContext() != null
                ? context.getApplicationContext() : context, config.getDbName(), null, config.getDbVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created on first use of an entity type.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    @Override
    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        try {
            Mapping m = mapping(entityType);
            SQLiteDatabase db = open(m);
            Cursor c = db.query(quote(m.table), null, quote(m.idColumn()) + "=?",
                    new String[]{String.valueOf(idValue)}, null, null, null, "1");
            try {
                return c.moveToFirst() ? read(m, entityType, c) : null;
            } finally {
                c.close();
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @Override
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        try {
            Mapping m = mapping(entityType);
            SQLiteDatabase db = open(m);
            Cursor c = db.query(quote(m.table), null, null, null, null, null, null);
            try {
                List<T> list = new ArrayList<T>();
                while (c.moveToNext()) {
                    list.add(read(m, entityType, c));
                }
                return list;
            } finally {
                c.close();
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @Override
    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        try {
            Mapping m = mapping(entityType);
            open(m).delete(quote(m.table), quote(m.idColumn()) + "=?", new String[]{String.valueOf(idValue)});
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @Override
    public void saveOrUpdate(Object entity) throws DbException {
        try {
            Mapping m = mapping(entity.getClass());
            ContentValues values = new ContentValues();
            for (int i = 0; i < m.fields.size(); i++) {
                Object v = m.fields.get(i).get(entity);
                values.put(m.columns.get(i).name(), v == null ? null : String.valueOf(v));
            }
            long row = open(m).insertWithOnConflict(quote(m.table), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (row == -1) {
                throw new DbException("saveOrUpdate failed for table " + m.table);
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Opens the database and creates the entity's table when it is missing. */
    private SQLiteDatabase open(Mapping m) {
        SQLiteDatabase db = helper.getWritableDatabase();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(m.table)).append(" (");
        for (int i = 0; i < m.columns.size(); i++) {
            Column col = m.columns.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            // Every column is stored as TEXT here, while xUtils3 picks the column type from the
            // field type, such as INTEGER for int fields.
            sql.append(quote(col.name())).append(" TEXT");
            if (col.isId()) {
                sql.append(" PRIMARY KEY");
            }
        }
        db.execSQL(sql.append(")").toString());
        return db;
    }

    private static <T> T read(Mapping m, Class<T> type, Cursor c) throws Exception {
        Constructor<T> ctor = type.getDeclaredConstructor();
        ctor.setAccessible(true);
        T entity = ctor.newInstance();
        for (int i = 0; i < m.fields.size(); i++) {
            int idx = c.getColumnIndex(m.columns.get(i).name());
            if (idx < 0 || c.isNull(idx)) {
                continue;
            }
            Field f = m.fields.get(i);
            f.set(entity, convert(f.getType(), c.getString(idx)));
        }
        return entity;
    }

    /**
     * Only String, int, long, boolean, double and float fields convert here, and others throw;
     * xUtils3 also maps types such as Date and byte[].
     */
    private static Object convert(Class<?> t, String s) {
        if (t == String.class) {
            return s;
        } else if (t == int.class || t == Integer.class) {
            return Integer.valueOf(s);
        } else if (t == long.class || t == Long.class) {
            return Long.valueOf(s);
        } else if (t == boolean.class || t == Boolean.class) {
            return Boolean.valueOf(s);
        } else if (t == double.class || t == Double.class) {
            return Double.valueOf(s);
        } else if (t == float.class || t == Float.class) {
            return Float.valueOf(s);
        }
        throw new IllegalArgumentException("unsupported column type " + t.getName());
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static Mapping mapping(Class<?> type) throws DbException {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new DbException("no @Table on " + type.getName());
        }
        Mapping m = new Mapping(table.name());
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column col = f.getAnnotation(Column.class);
                if (col != null && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    m.fields.add(f);
                    m.columns.add(col);
                }
            }
        }
        if (m.columns.isEmpty()) {
            throw new DbException("no @Column fields on " + type.getName());
        }
        return m;
    }

    private static class Mapping {
        final String table;
        final List<Field> fields = new ArrayList<Field>();
        final List<Column> columns = new ArrayList<Column>();

        Mapping(String table) {
            this.table = table;
        }

        String idColumn() throws DbException {
            for (Column col : columns) {
                if (col.isId()) {
                    return col.name();
                }
            }
            throw new DbException("no id column in table " + table);
        }
    }
}
