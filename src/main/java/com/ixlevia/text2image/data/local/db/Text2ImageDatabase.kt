package com.ixlevia.text2image.data.local.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.aitext.PromptEntity
import app.aitext.Text2ImageEntity
import app.aitext.Text2StickerEntity

/**
 * The text-to-image history on the device: generated images and stickers (one row a generation
 * uid, a new row with the same uid replaces the old one) and the prompts typed, by kind ("image",
 * "sticker", "negative"). Every read that a screen watches is a LiveData that is loaded again after
 * each write to its table.
 */
class Text2ImageDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context, "text2image.db", null, 1) {

    companion object {
        @Volatile
        private var instance: Text2ImageDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): Text2ImageDatabase =
            instance ?: synchronized(this) {
                instance ?: Text2ImageDatabase(context.applicationContext).also { instance = it }
            }
    }

    private val imageDao = ImageDao()
    private val stickerDao = StickerDao()
    private val promptDao = PromptDao()

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE image (uid TEXT PRIMARY KEY, response_id TEXT, text TEXT, text_style TEXT, text_bg TEXT, image_path TEXT, model TEXT, width INTEGER, height INTEGER, flagged INTEGER, created INTEGER)")
        db.execSQL("CREATE TABLE sticker (uid TEXT PRIMARY KEY, response_id TEXT, text TEXT, text_style TEXT, image_path TEXT, model TEXT, flagged INTEGER, created INTEGER)")
        db.execSQL("CREATE TABLE prompt (text TEXT, tag TEXT, translated_text TEXT, created INTEGER, PRIMARY KEY (text, tag))")
    }

    /** The history is a cache of generations, so a new schema starts it afresh. */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS image")
        db.execSQL("DROP TABLE IF EXISTS sticker")
        db.execSQL("DROP TABLE IF EXISTS prompt")
        onCreate(db)
    }

    fun text2ImageDao() = imageDao

    fun text2StickerDao() = stickerDao

    fun promptDao() = promptDao

    private fun <T> query(sql: String, args: Array<String>, read: (Cursor) -> T): List<T> =
        readableDatabase.rawQuery(sql, args).use { cursor ->
            val rows = ArrayList<T>()
            while (cursor.moveToNext()) {
                rows.add(read(cursor))
            }
            rows
        }

    inner class ImageDao {
        private val all = MutableLiveData<List<Text2ImageEntity>>()

        private fun read(c: Cursor) = Text2ImageEntity(
            c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(0),
            c.getInt(7), c.getInt(8), c.getLong(10), c.getString(1), c.getInt(9) != 0
        )

        private fun load() = query("SELECT uid, response_id, text, text_style, text_bg, image_path, model, width, height, flagged, created FROM image ORDER BY created DESC", arrayOf(), ::read)

        fun insert(entity: Text2ImageEntity) {
            val values = ContentValues().apply {
                put("uid", entity.uid)
                put("response_id", entity.responseId)
                put("text", entity.text)
                put("text_style", entity.textStyle)
                put("text_bg", entity.textBg)
                put("image_path", entity.imagePath)
                put("model", entity.model)
                put("width", entity.width)
                put("height", entity.height)
                put("flagged", if (entity.isFlaggedAsInappropriate) 1 else 0)
                put("created", if (entity.id != 0L) entity.id else System.currentTimeMillis())
            }
            writableDatabase.insertWithOnConflict("image", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            all.postValue(load())
        }

        fun getAll(): LiveData<List<Text2ImageEntity>> {
            all.postValue(load())
            return all
        }

        fun findByUuid(uuid: String): Text2ImageEntity? =
            query("SELECT uid, response_id, text, text_style, text_bg, image_path, model, width, height, flagged, created FROM image WHERE uid = ?", arrayOf(uuid), ::read).firstOrNull()

        fun deleteAll() {
            writableDatabase.delete("image", null, null)
            all.postValue(emptyList())
        }
    }

    inner class StickerDao {
        private val all = MutableLiveData<List<Text2StickerEntity>>()

        private fun read(c: Cursor) = Text2StickerEntity(
            c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(0),
            c.getLong(7), c.getString(1), c.getInt(6) != 0
        )

        private fun load() = query("SELECT uid, response_id, text, text_style, image_path, model, flagged, created FROM sticker ORDER BY created DESC", arrayOf(), ::read)

        fun insert(entity: Text2StickerEntity) {
            val values = ContentValues().apply {
                put("uid", entity.uid)
                put("response_id", entity.responseId)
                put("text", entity.text)
                put("text_style", entity.textStyle)
                put("image_path", entity.imagePath)
                put("model", entity.model)
                put("flagged", if (entity.isFlaggedAsInappropriate) 1 else 0)
                put("created", if (entity.id != 0L) entity.id else System.currentTimeMillis())
            }
            writableDatabase.insertWithOnConflict("sticker", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            all.postValue(load())
        }

        fun getAll(): LiveData<List<Text2StickerEntity>> {
            all.postValue(load())
            return all
        }

        fun findByUuid(uuid: String): Text2StickerEntity? =
            query("SELECT uid, response_id, text, text_style, image_path, model, flagged, created FROM sticker WHERE uid = ?", arrayOf(uuid), ::read).firstOrNull()

        fun deleteAll() {
            writableDatabase.delete("sticker", null, null)
            all.postValue(emptyList())
        }
    }

    inner class PromptDao {
        private val byType = HashMap<String, MutableLiveData<List<PromptEntity>>>()

        private fun read(c: Cursor) = PromptEntity(c.getString(0), c.getString(1), c.getString(2))

        private fun load(tag: String) =
            query("SELECT text, translated_text, tag FROM prompt WHERE tag = ? ORDER BY created DESC", arrayOf(tag), ::read)

        /** A prompt typed again moves to the top of its kind. */
        fun insert(entity: PromptEntity) {
            val values = ContentValues().apply {
                put("text", entity.text)
                put("tag", entity.tag)
                put("translated_text", entity.translatedText)
                put("created", System.currentTimeMillis())
            }
            writableDatabase.insertWithOnConflict("prompt", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            byType[entity.tag]?.postValue(load(entity.tag))
        }

        fun getByType(tag: String): LiveData<List<PromptEntity>> {
            val data = synchronized(byType) { byType.getOrPut(tag) { MutableLiveData() } }
            data.postValue(load(tag))
            return data
        }

        fun findByText(text: String): PromptEntity? =
            query("SELECT text, translated_text, tag FROM prompt WHERE text = ? ORDER BY created DESC", arrayOf(text), ::read).firstOrNull()
    }
}
