/*
 * Stores pack records in the ps_packages SQLite table and maps each row to and from a PSPackage.
 * open hands createTable to the AppCore executor, which opens the database, raises its version to
 * 6 and adds any optional columns that are missing. The has* flags record which optional columns
 * exist; insert uses them to decide what to write, while load and loadAll look up column indexes
 * and skip absent columns. The lock state is stored encrypted with the pack's sku and counts as
 * unlocked only when it decrypts to exactly "unlocked". Other calls depend on database, which is
 * assigned only once the background task has run.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import app.crypto.SecureStrings;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.PSPackage;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.packs.PackageInfo2;

import java.util.Vector;

import logging.Logger2;

public class PackageTable extends DatabaseTable<PackItem> {
    /**
     * The timestamp is taken once when the class is initialised, so rows that existed before the
     * column was added all get that same default.
     */
    private static final String addLastTimeUsedSql = "alter table ps_packages add column last_time_used long DEFAULT " + System.currentTimeMillis() + ";";
    /**
     * Set by createTable; stay false when the matching ALTER fails, and insert then leaves the
     * column out.
     */
    private boolean hasLastTimeUsed;
    private boolean hasWasInstalled;
    private boolean hasIsSimple;
    private boolean hasPath;

    /**
     * Limits the query to one row because only the column layout is needed; the column names are
     * available even when the table is empty.
     */
    private boolean hasColumn(String columnName) {
        Cursor cursor = database.query("ps_packages", null, null, null, null, null, null, "1");
        int columnIndex = cursor.getColumnIndex(columnName);
        cursor.close();

        return columnIndex > -1;
    }

    private void createTable(Context context) {
        database = context.openOrCreateDatabase("ps_packages", Context.MODE_PRIVATE, null);
        // The create statement already includes was_installed, so on a fresh table only
        // last_time_used, is_simple and path still need adding.
        database.execSQL("create table if not exists ps_packages(_id INTEGER PRIMARY KEY AUTOINCREMENT, pack_id int, url text, sku text, size int, install int, lock text, bytes_count int, was_installed int DEFAULT 0);");

        // The version is stored in the database, so upgraded is set only on the first open after a
        // version below 6.
        if (database.getVersion() < 6) {
            upgraded = true;
            database.setVersion(6);
        }

        // Add the columns that older versions of the table lack
        hasLastTimeUsed = hasColumn("last_time_used");
        // If the ALTER fails the flag stays false; later columns are still tried because
        // execSafely does not throw.
        if (!hasLastTimeUsed && execSafely(addLastTimeUsedSql)) {
            hasLastTimeUsed = true;
        }

        hasWasInstalled = hasColumn("was_installed");
        if (!hasWasInstalled && execSafely("alter table ps_packages add column was_installed int DEFAULT 0;")) {
            hasWasInstalled = true;
        }

        hasIsSimple = hasColumn("is_simple");
        if (!hasIsSimple && execSafely("alter table ps_packages add column is_simple int DEFAULT 0;")) {
            hasIsSimple = true;
        }

        hasPath = hasColumn("path");
        if (!hasPath && execSafely("alter table ps_packages add column path text DEFAULT '';")) {
            hasPath = true;
        }
    }

    /**
     * Turns an SQLException into a false result and a logged warning, so one failed ALTER does not
     * stop the rest of createTable.
     */
    private boolean execSafely(String sql) {
        boolean result = true;
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            result = false;
            Logger2.logWarning(e);
        }

        return result;
    }

    /**
     * Reads every row and builds one PSPackage per row with the same mapping as load:
     * was_installed sets downloaded, last_time_used sets size, is_simple sets selected, and path
     * sets description.
     */
    @Override
    public Vector<PackItem> loadAll() {
        Vector<PackItem> packs = new Vector<>();

        Cursor cursor = queryAll();
        int packIdIndex = cursor.getColumnIndex("pack_id");
        int skuIndex = cursor.getColumnIndex("sku");
        int installIndex = cursor.getColumnIndex("install");
        int lockIndex = cursor.getColumnIndex("lock");
        while (cursor.moveToNext()) {
            PackItem<PackageInfo2> pack = new PSPackage(cursor.getInt(packIdIndex), "", cursor.getString(skuIndex), 0);
            pack.setInstalled(cursor.getInt(installIndex) == 1);
            // Any decrypted value other than exactly "unlocked" marks the pack locked.
            pack.setLocked(!SecureStrings.decryptWithContext(PSApplication.getAppContext(), cursor.getString(lockIndex), pack.getSku()).equals("unlocked"));

            int wasInstalledIndex = cursor.getColumnIndex("was_installed");
            if (wasInstalledIndex != -1) {
                pack.setDownloaded(cursor.getInt(wasInstalledIndex) == 1);
            }

            int lastTimeUsedIndex = cursor.getColumnIndex("last_time_used");
            if (lastTimeUsedIndex != -1) {
                long lastTimeUsed = cursor.getLong(lastTimeUsedIndex);
                // A stored 0 becomes the current time, so a pack with no recorded use looks as if
                // it was used just now.
                if (lastTimeUsed == 0) {
                    lastTimeUsed = System.currentTimeMillis();
                }

                pack.setSize(lastTimeUsed);
            }

            int isSimpleIndex = cursor.getColumnIndex("is_simple");
            if (isSimpleIndex != -1) {
                pack.setSelected(cursor.getInt(isSimpleIndex) == 1);
            }

            int pathIndex = cursor.getColumnIndex("path");
            if (pathIndex != -1) {
                pack.setDescription(cursor.getString(pathIndex));
            }

            packs.addElement(pack);
        }
        cursor.close();

        return packs;
    }

    @Override
    public Cursor queryCursor(int arg) {
        String[] args = {String.valueOf(arg)};
        return database.query("ps_packages", null, "pack_id=?", args, null, null, null);
    }

    @Override
    public void open(Context context) {
        // Returns at once; database stays unassigned until the executor runs createTable.
        AppCore.getExecutor().execute(() -> createTable(context));
    }

    @Override
    public boolean isLocked(int id) {
        // Reports locked when the cursor is null, when no row matches, or when the first row's
        // lock value decrypts to anything but "unlocked"; only the first row is read.
        boolean isLocked;
        Cursor cursor = queryCursor(id);

        if (cursor == null) {
            return true;
        }
        int skuIndex = cursor.getColumnIndex("sku");
        int lockIndex = cursor.getColumnIndex("lock");
        if (cursor.moveToFirst()) {
            String sku = cursor.getString(skuIndex);
            String pin = cursor.getString(lockIndex);
            isLocked = !SecureStrings.decryptWithContext(PSApplication.getAppContext(), pin, sku).equals("unlocked");
        } else {
            isLocked = true;
        }
        cursor.close();

        return isLocked;
    }

    public Cursor queryAll() {
        return database.query("ps_packages", null, null, null, null, null, null);
    }

    /**
     * Returns null when no row matches the pack id. Column indexes are looked up once, before
     * moving the cursor, and optional fields are filled only when their column exists.
     */
    @Override
    public PackItem<?> load(int packId) {
        Cursor cursor = queryCursor(packId);
        PackItem<?> pack = null;

        if (cursor == null) {
            return null;
        }

        int packIdIndex = cursor.getColumnIndex("pack_id");
        int skuIndex = cursor.getColumnIndex("sku");
        int installIndex = cursor.getColumnIndex("install");
        int lockIndex = cursor.getColumnIndex("lock");
        int wasInstalledIndex = cursor.getColumnIndex("was_installed");
        int lastTimeUsedIndex = cursor.getColumnIndex("last_time_used");
        int isSimpleIndex = cursor.getColumnIndex("is_simple");
        int pathIndex = cursor.getColumnIndex("path");

        if (cursor.moveToFirst()) {
            pack = new PSPackage(cursor.getInt(packIdIndex), "", cursor.getString(skuIndex), 0);
            pack.setInstalled(cursor.getInt(installIndex) == 1);
            pack.setLocked(!SecureStrings.decryptWithContext(PSApplication.getAppContext(), cursor.getString(lockIndex), pack.getSku()).equals("unlocked"));

            if (wasInstalledIndex != -1) {
                pack.setDownloaded(cursor.getInt(wasInstalledIndex) == 1);
            }

            if (lastTimeUsedIndex != -1) {
                long lastTimeUsed = cursor.getLong(lastTimeUsedIndex);
                if (lastTimeUsed == 0) {
                    lastTimeUsed = System.currentTimeMillis();
                }

                pack.setSize(lastTimeUsed);
            }

            if (isSimpleIndex != -1) {
                pack.setSelected(cursor.getInt(isSimpleIndex) == 1);
            }

            if (pathIndex != -1) {
                pack.setDescription(cursor.getString(pathIndex));
            }
        }
        cursor.close();

        return pack;
    }

    @Override
    public void insert(PackItem pack) {
        try {
            int id = findId(pack.getPackId());

            ContentValues values = new ContentValues();
            values.put("pack_id", pack.getPackId());
            values.put("url", pack.getUrl());
            values.put("sku", pack.getSku());
            values.put("size", pack.getPrice());
            values.put("install", pack.isInstalled() ? 1 : 0);
            // Encrypts with the sku as key, the same value load and isLocked pass when decrypting.
            values.put("lock", SecureStrings.encryptWithContext(PSApplication.getAppContext(), pack.isLocked() ? "locked" : "unlocked", pack.getSku()));
            values.put("bytes_count", pack.getCount());

            if (hasWasInstalled) {
                values.put("was_installed", pack.isExternal() ? 1 : 0);
            }

            if (hasLastTimeUsed) {
                values.put("last_time_used", pack.getSize());
            }

            if (hasIsSimple) {
                values.put("is_simple", pack.isFree() ? 1 : 0);
            }

            if (hasPath) {
                values.put("path", pack.getDescription());
            }

            // Reuse the existing row id so the row is replaced instead of duplicated
            if (id != -1) {
                values.put(BaseColumns._ID, id);
            }
            // With _id present, the row holding that id is replaced. For example, a pack stored
            // under _id 5 gets _id 5 again and row 5 is overwritten. With -1 no _id is sent, and a
            // new row gets the next autoincrement id.
            database.insertWithOnConflict("ps_packages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }
}
