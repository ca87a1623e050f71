// Stands in for the ORM library's dk.pridenex.sugarcipherlib.Migration (runs each keyed migration once per database).
package dk.pridenex.sugarcipherlib;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Migration {

    public void execute(String sql) throws SQLiteException {
        try {
            SugarDb.getDB().execSQL(sql);
        } finally {
            SugarDb.schemaChanged();
        }
    }

    /** Runs, in the map's order, each migration whose key is not yet recorded in SUGAR_MIGRATIONS, and records it. */
    public void migrate(LinkedHashMap<String, IMigration> migrations) {
        SQLiteDatabase db = SugarDb.getDB();
        db.execSQL("CREATE TABLE IF NOT EXISTS SUGAR_MIGRATIONS (MIGRATION_KEY TEXT PRIMARY KEY)");
        Set<String> done = new HashSet<>();
        Cursor cursor = db.rawQuery("SELECT MIGRATION_KEY FROM SUGAR_MIGRATIONS", null);
        while (cursor.moveToNext()) done.add(cursor.getString(0));
        cursor.close();
        for (Map.Entry<String, IMigration> entry : migrations.entrySet()) {
            if (done.contains(entry.getKey())) continue;
            db.beginTransaction();
            try {
                entry.getValue().up();
                ContentValues values = new ContentValues();
                values.put("MIGRATION_KEY", entry.getKey());
                db.insertOrThrow("SUGAR_MIGRATIONS", null, values);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                SugarDb.schemaChanged();
            }
        }
    }
}
