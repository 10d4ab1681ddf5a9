/*
 * Base class for SQLite-backed tables keyed by a pack id. A subclass assigns database in open()
 * and supplies queryCursor, which exists and findId use to find rows. A subclass may set the
 * upgraded flag while opening. insertAll runs the subclass insert for each item inside one
 * transaction.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.List;
import java.util.Vector;

import logging.Logger2;

public abstract class DatabaseTable<T> {
    protected SQLiteDatabase database;
    protected boolean upgraded;

    public boolean isUpgraded() {
        return upgraded;
    }

    public abstract void open(Context context);

    public abstract boolean isLocked(int packId);

    public abstract Cursor queryCursor(int packId);

    public boolean isDatabaseOpen() {
        return database != null && database.isOpen();
    }

    public abstract T load(int packId);

    public abstract Vector<T> loadAll();

    /**
     * True only when the cursor has at least one row; a null cursor gives false.
     */
    public boolean exists(int packId) {
        boolean exists = false;
        Cursor cursor = queryCursor(packId);
        if (cursor != null) {
            exists = cursor.moveToFirst();
            cursor.close();
        }
        return exists;
    }

    /**
     * Returns the _ID of the first matching row, or -1 when the cursor is null or empty.
     */
    public int findId(int packId) {
        Cursor cursor = queryCursor(packId);
        int result = -1;
        if (cursor != null) {
            int idIndex = cursor.getColumnIndex(BaseColumns._ID);
            if (cursor.moveToFirst()) {
                result = cursor.getInt(idIndex);
            }
            cursor.close();
        }
        return result;
    }

    public abstract void insert(T item);

    /**
     * An empty list returns before touching database. If any insert throws, the transaction is
     * never marked successful, so endTransaction rolls back the whole batch.
     */
    public void insertAll(List<T> items) {
        if (items.isEmpty()) {
            return;
        }

        try {
            database.beginTransaction();

            for (T item : items) {
                insert(item);
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.logException(e);
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }
    }
}
