/*
 * Base class that wraps one SQLiteDatabase and forwards insert, delete, query, update and raw SQL
 * straight to it, so DAO subclasses work with table names and clauses instead of the connection.
 * Each subclass supplies cursorToEntity to map a row.
 */
package com.dravavel.fleetsafetypro.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class DbContentProvider {

    /**
     * Set once in the constructor; the same connection is shared by every DAO built in
     * Database.open().
     */
    public SQLiteDatabase mDb;

    public DbContentProvider(SQLiteDatabase db) {
        mDb = db;
    }

    // Funcion generica para insertar filas en la tabla que le pase por parametro
    public long insert(String table, ContentValues contentValues) {
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        return mDb.insert(table, null, contentValues);
    }

    /**
     * Returns the number of rows removed; a null whereClause removes every row.
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        return mDb.delete(table, whereClause, whereArgs);
    }

    public Cursor query(String table, String[] columns, String whereClause,
                        String[] whereArgs, String orderBy) {
        return mDb
                .query(table, columns, whereClause, whereArgs, null, null, orderBy);
    }

    public Cursor query(String table, String[] columns, String whereClause,
                        String[] whereArgs, String orderBy, String limit) {
        return mDb.query(table, columns, whereClause, whereArgs, null, null,
                orderBy, limit);
    }

    public Cursor query(String table, String[] columns, String where,
                        String[] whereArgs, String groupBy, String having, String orderBy,
                        String limit) {
        // The only overload that passes grouping and a limit through.
        return mDb
                .query(table, columns, where, whereArgs, groupBy, having, orderBy,
                        limit);
    }

    public int update(String table, ContentValues contentValues,
                      String whereClause, String[] whereArgs) {
        return mDb.update(table, contentValues, whereClause, whereArgs);
    }

    public Cursor rawQuery(String query, String[] selectionArgs) {
        // Runs the SQL text unchanged; any values concatenated into it are not bound as arguments.
        return mDb.rawQuery(query, selectionArgs);
    }

    /**
     * Maps the cursor's current row; T is inferred from the call site.
     */
    protected abstract <T> T cursorToEntity(Cursor cursor);

}
