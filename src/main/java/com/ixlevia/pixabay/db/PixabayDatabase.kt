/*
 * Defines the Room database that stores Tag and RecentImageEntity rows, exposes their DAOs, and
 * keeps one shared instance built lazily by getDatabase. The 2-to-3 migration rebuilds the
 * recent-image table with a search_query column.
 */
package com.ixlevia.pixabay.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.ixlevia.ai.colorize.constants.ColorizeStringConstants
import app.storage.RecentImageDao
import app.storage.RecentImageEntity
import com.ixlevia.pixabay.Tag
import app.storage.TagDao

@Database(entities = [Tag::class, RecentImageEntity::class], version = 3, exportSchema = false)
abstract class PixabayDatabase : RoomDatabase() {
    abstract val imageDao: TagDao
    abstract val recentImageDao: RecentImageDao

    companion object {
        /**
         * Volatile so a thread reading INSTANCE outside the lock sees a fully published instance.
         */
        @Volatile
        private var INSTANCE: PixabayDatabase? = null

        class Migration2To3 : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `recent_image_new` (" +
                        "`id` INTEGER PRIMARY KEY NOT NULL, " +
                        "`preview_url` TEXT NOT NULL, " +
                        "`image_url` TEXT NOT NULL, " +
                        "`search_query` TEXT NOT NULL, " +
                        "`modified` INTEGER NOT NULL)",
                )
                // Copies old rows across, filling search_query with an empty string since the old
                // table has no such column.
                database.execSQL(
                    "INSERT INTO `recent_image_new` " +
                        "(`id`, `preview_url`, `image_url`, " +
                        "`search_query`, `modified`) " +
                        "SELECT `id`, `preview_url`, `image_url`, " +
                        "'', `modified` FROM `recent_image`",
                )
                // The old table is dropped only after its rows have been copied.
                database.execSQL("DROP TABLE `recent_image`")
                database.execSQL(ColorizeStringConstants.recentImageRenameSql)
            }
        }

        fun getDatabase(context: Context): PixabayDatabase {
            return INSTANCE ?: synchronized(this) {
                // Checks again inside the lock so threads racing past the first check build only
                // one database.
                INSTANCE ?: Room.databaseBuilder(context.applicationContext, PixabayDatabase::class.java, "pixabay-gallery.db")
                    .addMigrations(Migration2To3())
                    .build()
                    .apply { INSTANCE = this }
            }
        }
    }
}
