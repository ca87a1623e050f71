// Stands in for the ORM library's dk.pridenex.sugarcipherlib.SugarDb (opens the database named by manifest meta-data DATABASE).
package dk.pridenex.sugarcipherlib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;

import dk.pridenex.sugarcipherlib.util.ContextUtil;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SugarDb {
    public static String DB_KEY;

    private static SQLiteDatabase db;
    private static File file;
    private static final Map<String, Set<String>> columns = new ConcurrentHashMap<>();

    /** Reopens when the file was deleted (MainActivity deletes it after a failed migration). */
    static synchronized SQLiteDatabase getDB() {
        // Sugar ORM's helper creates and upgrades the record tables when it opens the database,
        // but here the file is opened as it stands and no table is made.
        if (db == null || !db.isOpen() || !file.exists()) {
            close();
            Context context = ContextUtil.getContext();
            file = context.getDatabasePath(databaseName(context));
            file.getParentFile().mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(file, DB_KEY);
        }
        return db;
    }

    static synchronized void close() {
        if (db != null && db.isOpen()) db.close();
        db = null;
        columns.clear();
    }

    /** Upper-case column names of a table, cached until the schema changes. */
    static Set<String> columns(String table) {
        Set<String> names = columns.get(table);
        if (names == null) {
            names = new HashSet<>();
            Cursor cursor = getDB().rawQuery("SELECT name FROM pragma_table_info(?)", new String[]{table});
            while (cursor.moveToNext()) names.add(cursor.getString(0).toUpperCase());
            cursor.close();
            columns.put(table, names);
        }
        return names;
    }

    static void schemaChanged() {
        columns.clear();
    }

    private static String databaseName(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.getString("DATABASE") != null) return metaData.getString("DATABASE");
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "sugar.db";
    }
}
