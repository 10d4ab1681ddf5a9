/*
 * Lazily builds and caches a single Room database for the recent-image and tag DAOs, with its own
 * file name. The first caller builds it under double-checked locking.
 */
package com.ixlevia.telmelix.data.replace_background.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.storage.RecentImageDao
import app.storage.TagDao

abstract class SolteRiaPixabayDatabase : RoomDatabase() {
    abstract fun getPixabayImageDao(): RecentImageDao
    abstract fun getPixabayCategoryDao(): TagDao

    companion object {
        @Volatile
        private var instance: SolteRiaPixabayDatabase? = null

        fun getDatabase(context: Context): SolteRiaPixabayDatabase {
            return instance ?: synchronized(this) {
                // This is a non-local return, so it returns the instance that another thread built
                // while this one waited, and skips building a second one.
                this.instance?.let { return it }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    SolteRiaPixabayDatabase::class.java,
                    "replace-background-pixabay.db"
                ).build()
                this.instance = instance
                instance
            }
        }
    }
}
