/*
 * Keeps a reference-counted SQLite table of custom fonts, where each row holds a font id, a file
 * path or content URI string, and a count of current holders. addFont and removeFont both read the
 * current count through readCount, then insert, update or delete inside a transaction. getAllFonts
 * turns rows into CustomFont objects and deletes rows that throw while loading. Subclasses supply
 * getPackId, which getAllFonts and findMaxFontIdByPack call once per row to map a font id to its
 * pack.
 */
package data.fonts

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import com.ixlevia.telmelix.data.CustomFont
import com.ixlevia.telmelix.utils.FeatureFlags
import com.ixlevia.telmelix.utils.MediaUriUtils
import timber.log.Timber

abstract class FontDbHelper(context: Context) :
        SQLiteOpenHelper(context, "fonts.db", null, VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE fonts(_id INT PRIMARY KEY," +
                "path TEXT," +
                " uri TEXT," +
                " count INT" +
                ")")
    }

    /**
     * Only the step from version 1 to 2 is handled, adding the uri column that onCreate already
     * defines for new installs.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL("alter table fonts add column uri TEXT;")
        }
    }

    /**
     * Called for every row scanned by getAllFonts and findMaxFontIdByPack; in getAllFonts, an
     * exception thrown here marks that row for deletion.
     */
    abstract fun getPackId(fontId: Int): Int

    /**
     * Builds a single IN statement, e.g. ids [4, 9] give "DELETE FROM fonts WHERE _id IN (4,9)";
     * an empty list sends no statement, and SQL errors are only logged.
     */
    private fun deleteFonts(db: SQLiteDatabase, fontIds: List<Int>) {
        if (fontIds.isNotEmpty()) {
            try {
                val stringBuilder = StringBuilder()
                stringBuilder.append("DELETE FROM fonts WHERE ")
                stringBuilder.append("_id IN ")
                stringBuilder.append("(")
                stringBuilder.append(fontIds.joinToString(separator = ","))
                stringBuilder.append(")")
                db.execSQL(stringBuilder.toString())
            } catch (e: SQLException) {
                Timber.w(e)
            }
        }
    }

    /**
     * Returns -1 both when no row has this id and on SQLException, and callers treat -1 as "not
     * stored".
     */
    private fun readCount(db: SQLiteDatabase, fontId: Int): Int {
        var cursor: Cursor? = null
        return try {
            cursor = db.query("fonts", null, "_id = ?",
                    arrayOf(fontId.toString()), null, null, null)
            if (cursor.moveToNext()) cursor.getInt(cursor.getColumnIndex("count")) else -1
        } catch (e: SQLException) {
            -1
        } finally {
            cursor?.close()
        }
    }

    fun removeFont(font: CustomFont): Boolean {
        writableDatabase.use { db ->
            val newCount = readCount(db, font.id) - 1
            if (newCount < 0) {
                return false
            }

            db.beginTransaction()
            return try {
                // Only a deleted row counts as a removal; a decremented count returns false.
                val result = if (newCount == 0) {
                    db.delete("fonts", "_id = ?",
                            arrayOf(font.id.toString())) > 0
                } else {
                    val values = ContentValues().apply {
                        put("count", newCount)
                    }
                    db.update("fonts", values, "_id = ?", arrayOf(font.id.toString()))
                    false
                }
                db.setTransactionSuccessful()
                result
            } finally {
                db.endTransaction()
            }
        }
    }

    fun getUsageCount(font: CustomFont): Int {
        readableDatabase.use { db -> return readCount(db, font.id) }
    }

    /**
     * Opens the writable database because rows that fail to load are deleted during the same call.
     */
    fun getAllFonts(): List<CustomFont> {
        var cursor: Cursor? = null
        val result = ArrayList<CustomFont>()
        writableDatabase.run {
            try {
                cursor = query("fonts", null, null, null, null, null, null)
                val invalidIds = ArrayList<Int>()
                while (cursor!!.moveToNext()) {
                    val fontId = cursor!!.getInt(cursor!!.getColumnIndex("_id"))
                    val path = if (!cursor!!.isNull(cursor!!.getColumnIndex("path"))) {
                        cursor!!.getString(cursor!!.getColumnIndex("path"))
                    } else null

                    val fontUri = if (!cursor!!.isNull(cursor!!.getColumnIndex("uri"))) {
                        cursor!!.getString(cursor!!.getColumnIndex("uri"))
                    } else null

                    try {
                        val packId = getPackId(fontId)
                        // A stored path wins over a URI; URI rows load only when
                        // FeatureFlags.isAboveQ holds, and rows matching neither branch are
                        // skipped but kept in the table.
                        when {
                            path != null -> result.add(CustomFont(path, fontId, packId, false))
                            FeatureFlags.isAboveQ && fontUri != null -> {
                                val uri = Uri.parse(fontUri)
                                val index = CustomFont(fontId, packId, MediaUriUtils.getDisplayName(uri), uri)
                                result.add(index)
                            }
                        }

                    } catch (e: Exception) {
                        // Rows that fail to load are removed after the scan.
                        invalidIds.add(fontId)
                        Timber.w(e)
                    }
                }
                // Runs after the loop has finished reading the cursor, on the same database
                // handle.
                deleteFonts(this, invalidIds)
            } catch (e: SQLException) {
                Timber.w(e)
            } finally {
                cursor?.close()
            }
        }

        return result
    }

    /**
     * Returns null when no row maps to packId, since maxFontId then stays at -1.
     */
    fun findMaxFontIdByPack(packId: Int) : Int? {
        readableDatabase.use { db ->
            db.query("fonts", null, null, null, null, null, null)?.use { cursor ->
                var maxFontId = -1
                // Scans every row and asks getPackId for each, e.g. ids 3, 7, 9 in packs 1, 1, 2
                // give 7 for pack 1.
                while (cursor.moveToNext()) {
                    val fontId = cursor.getInt(cursor.getColumnIndex("_id"))
                    val fontPackId = getPackId(fontId)
                    if (fontPackId == packId) {
                        maxFontId = maxOf(maxFontId, fontId)
                    }
                }
                if (maxFontId > -1) return maxFontId
            }
            return null
        }
    }

    fun addFont(font: CustomFont) {
        writableDatabase.run {
            beginTransaction()
            try {
                val usageCount = readCount(this, font.id)
                // No row (-1) starts the count at 1 and takes the insert branch; an existing count
                // of 2 becomes 3 and only the count column is updated.
                val newCount = if (usageCount == -1) 1 else usageCount + 1
                val values = ContentValues().apply {
                    put("count", newCount)
                }
                if (newCount > 1) {
                    update("fonts", values, "_id = ?", arrayOf(font.id.toString()))
                } else {
                    values.put("_id", font.id)
                    values.put("path", font.path)
                    // The URI string is stored only when the flag holds and the font has one, so
                    // otherwise the row relies on path alone.
                    if (FeatureFlags.isAboveQ && font.uri != null) {
                        values.put("uri", font.uri.toString())
                    }
                    insert("fonts", null, values)
                }
                setTransactionSuccessful()
            } finally {
                endTransaction()
            }
        }
    }

    companion object {
        private const val VERSION = 2
    }
}
