// Stands in for the ORM library's dk.pridenex.sugarcipherlib.SugarRecord: maps a class to table UPPER_SNAKE(simple name), each stored field to column UPPER_SNAKE(field name).
package dk.pridenex.sugarcipherlib;

import android.content.ContentValues;
import android.database.Cursor;

import dk.pridenex.sugarcipherlib.annotation.Ignore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SugarRecord {

    /**
     * Sugar ORM also stores fields such as Calendar values, enums and references to other records,
     * but here a field of any type not listed is neither written nor read.
     */
    private static final List<Class<?>> TYPES = Arrays.asList(String.class, Long.class, long.class, Integer.class,
            int.class, Double.class, double.class, Float.class, float.class, Boolean.class, boolean.class,
            Date.class, byte[].class);

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long save() {
        return save(this);
    }

    public boolean delete() {
        if (id == null) return false;
        return SugarDb.getDB().delete(tableName(getClass()), "ID = ?", new String[]{id.toString()}) > 0;
    }

    /** Updates the row with the record's id, or inserts one (keeping a preset id) and sets the id. */
    public static long save(Object object) {
        SugarRecord record = (SugarRecord) object;
        String table = tableName(record.getClass());
        Set<String> columns = SugarDb.columns(table);
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(record.getClass())) {
                String column = columnName(field.getName());
                if (column.equals("ID") || !columns.contains(column)) continue;
                put(values, column, field.get(record));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // Sugar ORM saves with an insert that replaces a conflicting row, but here a set id is
        // first tried as an update, and a row is inserted only when none has that id.
        if (record.id != null && SugarDb.getDB().update(table, values, "ID = ?", new String[]{record.id.toString()}) > 0) {
            return record.id;
        }
        if (record.id != null) values.put("ID", record.id);
        record.id = SugarDb.getDB().insertOrThrow(table, null, values);
        return record.id;
    }

    public static <T> List<T> find(Class<T> type, String where, String... args) {
        return find(type, where, args, null, null, null);
    }

    /** For Kotlin callers that pass an array of arguments without spreading it. */
    public static <T> List<T> find(Class<T> type, String where, Object[] args) {
        return find(type, where, Arrays.copyOf(args, args.length, String[].class), null, null, null);
    }

    public static <T> List<T> find(Class<T> type, String where, String[] args, String groupBy, String orderBy, String limit) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(tableName(type));
        if (where != null && !where.isEmpty()) sql.append(" WHERE ").append(where);
        if (groupBy != null && !groupBy.isEmpty()) sql.append(" GROUP BY ").append(groupBy);
        if (orderBy != null && !orderBy.isEmpty()) sql.append(" ORDER BY ").append(orderBy);
        if (limit != null && !limit.isEmpty()) sql.append(" LIMIT ").append(limit);
        return findWithQuery(type, sql.toString(), args);
    }

    public static <T> List<T> findWithQuery(Class<T> type, String sql, String... args) {
        List<T> result = new ArrayList<>();
        Cursor cursor = SugarDb.getDB().rawQuery(sql, args);
        try {
            Map<String, Integer> index = new HashMap<>();
            String[] names = cursor.getColumnNames();
            for (int i = 0; i < names.length; i++) index.put(names[i].toUpperCase(), i);
            List<Field> fields = fields(type);
            while (cursor.moveToNext()) {
                T record = type.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    Integer i = index.get(columnName(field.getName()));
                    if (i != null && !cursor.isNull(i)) field.set(record, read(cursor, i, field.getType()));
                }
                result.add(record);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    public static <T> T findById(Class<T> type, Long id) {
        List<T> list = find(type, "ID = ?", String.valueOf(id));
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> List<T> listAll(Class<? extends T> type) {
        return new ArrayList<T>(find(type, null));
    }

    public static <T> T first(Class<T> type) {
        List<T> list = find(type, null, null, null, "ID ASC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> T last(Class<T> type) {
        List<T> list = find(type, null, null, null, "ID DESC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static long count(Class<?> type) {
        return count(type, null);
    }

    public static long count(Class<?> type, String where, String... args) {
        String sql = "SELECT COUNT(*) FROM " + tableName(type) + (where == null || where.isEmpty() ? "" : " WHERE " + where);
        Cursor cursor = SugarDb.getDB().rawQuery(sql, args);
        try {
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    public static int deleteAll(Class<?> type) {
        return SugarDb.getDB().delete(tableName(type), null, null);
    }

    static String tableName(Class<?> type) {
        return columnName(type.getSimpleName());
    }

    /** serverID -> SERVER_ID, threadUUID -> THREAD_UUID, isDraft -> IS_DRAFT, meetingPlace2 -> MEETING_PLACE2. */
    static String columnName(String name) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (i > 0 && Character.isUpperCase(c)) {
                char previous = name.charAt(i - 1);
                boolean nextLower = i + 1 < name.length() && Character.isLowerCase(name.charAt(i + 1));
                if (Character.isLowerCase(previous) || Character.isDigit(previous)
                        || (Character.isUpperCase(previous) && nextLower)) sb.append('_');
            }
            sb.append(Character.toUpperCase(c));
        }
        return sb.toString();
    }

    /** Stored fields of the class and its superclasses up to SugarRecord; a subclass field hides a same-named one above. */
    private static List<Field> fields(Class<?> type) {
        List<Field> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!seen.add(field.getName()) || Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isSynthetic() || field.isAnnotationPresent(Ignore.class)
                        || !TYPES.contains(field.getType())) continue;
                field.setAccessible(true);
                result.add(field);
            }
            if (c == SugarRecord.class) break;
        }
        return result;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) values.putNull(column);
        else if (value instanceof Boolean) values.put(column, (Boolean) value ? 1 : 0);
        else if (value instanceof Date) values.put(column, ((Date) value).getTime());
        else if (value instanceof byte[]) values.put(column, (byte[]) value);
        else if (value instanceof Long) values.put(column, (Long) value);
        else if (value instanceof Integer) values.put(column, (Integer) value);
        else if (value instanceof Double) values.put(column, (Double) value);
        else if (value instanceof Float) values.put(column, (Float) value);
        else values.put(column, value.toString());
    }

    private static Object read(Cursor cursor, int i, Class<?> type) {
        if (type == String.class) return cursor.getString(i);
        if (type == Long.class || type == long.class) return cursor.getLong(i);
        if (type == Integer.class || type == int.class) return cursor.getInt(i);
        if (type == Double.class || type == double.class) return cursor.getDouble(i);
        if (type == Float.class || type == float.class) return cursor.getFloat(i);
        if (type == Boolean.class || type == boolean.class) return cursor.getInt(i) != 0;
        if (type == Date.class) return new Date(cursor.getLong(i));
        return cursor.getBlob(i);
    }
}
