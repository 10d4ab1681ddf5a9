/*
 * Creates one shared Room database, stored in operation_usage.db, and exposes operationUsageDao as
 * a BannerCollection. Callers use getDatabase, which double-checks a volatile field under a lock,
 * so concurrent first calls build only one instance.
 */
package com.ixlevia.telmelix.data.operationusage.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.banner.store.BannerCollection

abstract class OperationUsageDatabase : RoomDatabase() {

    abstract val operationUsageDao: BannerCollection

    companion object {

        @Volatile
        private var INSTANCE: OperationUsageDatabase? = null
        private val LOCK = Any()

        private fun buildDatabase(context: Context): OperationUsageDatabase {
            return Room.databaseBuilder(
                context.applicationContext,
                OperationUsageDatabase::class.java,
                "operation_usage.db"
            ).build()
        }

        fun getDatabase(context: Context): OperationUsageDatabase =
            INSTANCE ?: synchronized(LOCK) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
    }
}
