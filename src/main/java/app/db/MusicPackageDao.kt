/*
 * Stores music package records in a private SQLite database with one table, reading rows back into
 * MusicPackage objects and writing them with replace-on-conflict. open must run first: it
 * schedules table creation on a background executor, and that task is what assigns the database
 * field. open returns before that task runs, so the database and table may not exist yet right
 * after it. The install column feeds the installed flag and was_installed feeds the downloaded
 * flag.
 */
package app.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.MusicPackage

import java.util.Vector

object MusicPackageDao : DatabaseTable<MusicPackage>() {
    private fun createTable(context: Context) {
        val flags = Context.MODE_PRIVATE
        database = context.openOrCreateDatabase("music_packages", flags, null)
        // Creation is guarded by if not exists, so reopening keeps existing rows.
        database.execSQL(
            "create table if not exists music_packages(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "pack_id int, " +
                "url text, " +
                "size int, " +
                "install int, " +
                "bytes_count int, " +
                "path text," +
                "was_installed int DEFAULT 0);"
        )
    }

    override fun loadAll(): Vector<MusicPackage> {
        val list = Vector<MusicPackage>()
        val cursor = queryAll()
        val packIdColumnIndex = cursor.getColumnIndex("pack_id")
        val installColumnIndex = cursor.getColumnIndex("install")
        val isInstalledColumnIndex = cursor.getColumnIndex("was_installed")
        val pathColumnIndex = cursor.getColumnIndex("path")
        while (cursor.moveToNext()) {
            // Only pack_id, install, was_installed and path are read back; url, size and
            // bytes_count stay unread.
            val pack = MusicPackage(cursor.getInt(packIdColumnIndex), 0)
            pack.setInstalled(cursor.getInt(installColumnIndex) == 1)
            pack.setDownloaded(cursor.getInt(isInstalledColumnIndex) == 1)
            pack.setPath(cursor.getString(pathColumnIndex))
            list.addElement(pack)
        }
        cursor.close()
        return list
    }

    /**
     * No music package is ever reported locked.
     */
    override fun isLocked(packId: Int): Boolean = false

    override fun queryCursor(id: Int): Cursor? {
        val params = arrayOf(id.toString())
        // The null-aware call makes this return null when no database has been assigned yet.
        return database
            ?.query(
                "music_packages",
                null,
                "pack_id=?",
                params,
                null,
                null,
                null
            )
    }

    override fun open(context: Context) {
        AppCore.getExecutor().execute {
            createTable(context)
        }
    }

    fun queryAll(): Cursor = database.query("music_packages", null, null, null, null, null, null)

    override fun load(packId: Int): MusicPackage? {
        // Null comes back when there is no database or no row with this pack_id; with several
        // matching rows only the first is used.
        val cursor = queryCursor(packId) ?: return null
        var pack: MusicPackage? = null
        val packIdColumnIndex = cursor.getColumnIndex("pack_id")
        val installColumnIndex = cursor.getColumnIndex("install")
        val isInstalledColumnIndex = cursor.getColumnIndex("was_installed")
        val pathColumnIndex = cursor.getColumnIndex("path")
        if (cursor.moveToFirst()) {
            pack = MusicPackage(cursor.getInt(packIdColumnIndex), 0)
            pack.setInstalled(cursor.getInt(installColumnIndex) == 1)
            pack.setDownloaded(cursor.getInt(isInstalledColumnIndex) == 1)
            pack.setPath(cursor.getString(pathColumnIndex))
        }
        cursor.close()
        return pack
    }

    override fun insert(pack: MusicPackage) {
        try {
            val id = findId(pack.packId)
            val values = ContentValues()
            values.put("pack_id", pack.packId)
            values.put("url", pack.url)
            // The size column stores the package price.
            values.put("size", pack.price)
            values.put("install", if (pack.isInstalled) 1 else 0)
            if (pack.isInstalled) {
                // was_installed is put only when the package is installed; otherwise the written
                // row takes the column default 0.
                values.put("was_installed", 1)
            }
            values.put("bytes_count", pack.getCount())
            values.put("path", pack.url)
            // When findId gives something other than -1, that _id is written so CONFLICT_REPLACE
            // replaces that row instead of appending another with the same pack_id; when it gives
            // -1, _id is left out and SQLite assigns a new one.
            if (id != -1) {
                values.put("_id", id)
            }
            database.insertWithOnConflict("music_packages", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        } catch (ex: Exception) {
            // Failures to save are ignored.
        }
    }
}
