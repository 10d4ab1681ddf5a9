/*
 * Lazily builds one shared Room database for the analytics DAO and caches it in the companion
 * object, so every caller in the process gets the same instance.
 */
package com.ixlevia.telmelix.data.replace_background.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.database.AnalyticsCategoryDao

abstract class SolteRiaAnalyticsDatabase : RoomDatabase() {
    abstract fun getAnalyticsDao(): AnalyticsCategoryDao

    companion object {
        @Volatile
        private var instance: SolteRiaAnalyticsDatabase? = null

        fun getDatabase(context: Context): SolteRiaAnalyticsDatabase {
            // Unlocked read first, then a second check under the lock, so two threads that both
            // miss the cache still build only one database.
            return instance ?: synchronized(this) {
                val instance = this.instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    SolteRiaAnalyticsDatabase::class.java,
                    "replace-background-analytics.db"
                ).build()
                this.instance = instance
                instance
            }
        }
    }
}
