// Stands in for SQLCipher's net.sqlcipher.database.SQLiteDatabase: hands on to android.database.sqlite; the key is accepted but nothing is encrypted.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;

public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password) {
        try {
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
        } catch (android.database.SQLException e) {
            throw wrap(e);
        }
    }

    public void execSQL(String sql) {
        try {
            db.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw wrap(e);
        }
    }

    public Cursor rawQuery(String sql, String[] args) {
        try {
            Cursor cursor = db.rawQuery(sql, args);
            // Android's cursor defers running the query to its first fill, so counting now makes a
            // failing query throw inside this try and come out as SQLiteException.
            cursor.getCount();
            return cursor;
        } catch (android.database.SQLException e) {
            throw wrap(e);
        }
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        try {
            return db.insertOrThrow(table, nullColumnHack, values);
        } catch (android.database.SQLException e) {
            throw wrap(e);
        }
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        try {
            return db.update(table, values, where, args);
        } catch (android.database.SQLException e) {
            throw wrap(e);
        }
    }

    public int delete(String table, String where, String[] args) {
        try {
            return db.delete(table, where, args);
        } catch (android.database.SQLException e) {
            throw wrap(e);
        }
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }

    private static SQLiteException wrap(android.database.SQLException e) {
        return new SQLiteException(e.getMessage(), e);
    }
}
