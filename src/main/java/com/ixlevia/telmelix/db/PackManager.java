package com.ixlevia.telmelix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.PackInfo;

import java.util.Vector;

/**
 * The packs database: for each pack the pack store registered, its address, sku, size and its
 * installed, once-installed, locked and download-progress state, which the store reads back at
 * start.
 */
public class PackManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "packs.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "packs";

    private static PackManager instance;

    public static synchronized PackManager getInstance() {
        if (instance == null) {
            instance = new PackManager(PSApplication.getInstance().getApplicationContext());
        }
        return instance;
    }

    private PackManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, url TEXT, sku TEXT, size INTEGER,"
                + " installed INTEGER, was_installed INTEGER, locked INTEGER, progress INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public synchronized void addPack(PackInfo pack) {
        ContentValues values = new ContentValues();
        values.put("id", pack.getId());
        values.put("url", pack.getUrl());
        values.put("sku", pack.getSku());
        values.put("size", pack.getSize());
        values.put("installed", pack.isInstalled() ? 1 : 0);
        values.put("was_installed", pack.wasInstalled() ? 1 : 0);
        values.put("locked", pack.isLocked() ? 1 : 0);
        values.put("progress", pack.getProgress());
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Writes the pack's state; a pack that was installed once stays marked so. */
    public synchronized void updatePack(int id, String url, String sku, int size, boolean installed, boolean locked, int progress) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("sku", sku);
        values.put("size", size);
        values.put("installed", installed ? 1 : 0);
        values.put("locked", locked ? 1 : 0);
        values.put("progress", progress);
        if (installed) {
            values.put("was_installed", 1);
        }
        SQLiteDatabase db = getWritableDatabase();
        if (db.update(TABLE, values, "id = ?", new String[]{String.valueOf(id)}) == 0) {
            values.put("id", id);
            db.insert(TABLE, null, values);
        }
    }

    public synchronized boolean hasPacks() {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null)) {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        }
    }

    public synchronized boolean hasPack(int id) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id FROM " + TABLE + " WHERE id = ?",
                new String[]{String.valueOf(id)})) {
            return cursor.moveToFirst();
        }
    }

    /** A pack the database doesn't hold counts as locked. */
    public synchronized boolean isPackLocked(int id) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT locked FROM " + TABLE + " WHERE id = ?",
                new String[]{String.valueOf(id)})) {
            return !cursor.moveToFirst() || cursor.getInt(0) != 0;
        }
    }

    public synchronized Vector<PackInfo> getPacks() {
        Vector<PackInfo> packs = new Vector<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT id, url, sku, size, installed, was_installed, locked, progress FROM " + TABLE, null)) {
            while (cursor.moveToNext()) {
                PackInfo pack = new PackInfo(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3));
                pack.setInstalled(cursor.getInt(4) != 0);
                pack.setWasInstalled(cursor.getInt(5) != 0);
                pack.setLocked(cursor.getInt(6) != 0);
                pack.setProgress(cursor.getInt(7));
                packs.add(pack);
            }
        }
        return packs;
    }
}
