/*
 * Provides one shared Room database for purchases and SKU details, built lazily by getInstance
 * with double-checked locking on LOCK. Building it registers the version 1 to 2 migration and then
 * starts a background load of the SKU details DAO's in-memory price map.
 */
package com.ixlevia.telmelix.billing.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Database(
  entities = [Purchase::class, SkuDetails::class],
  version = 2,
  exportSchema = false
)
abstract class BillingDatabase : RoomDatabase() {
  abstract fun purchaseDao(): PurchaseDao
  abstract fun skuDetailsDao(): SkuDetailsCache

  companion object {
    @Volatile
    private var INSTANCE: BillingDatabase? = null

    private val LOCK = Any()

    /**
     * Passes the application context, so the singleton does not hold on to the context the caller
     * passed in.
     */
    private fun buildDatabase(context: Context): BillingDatabase {
      return Room.databaseBuilder(
        context.applicationContext,
        BillingDatabase::class.java, "billing.db"
      )
      .addMigrations(MIGRATION_1_2)
      .build()
    }

    /**
     * The first check skips the lock once INSTANCE is set, and the second check inside
     * synchronized stops two threads that both saw null from each building a database.
     */
    fun getInstance(context: Context): BillingDatabase =
      INSTANCE ?: synchronized(LOCK) {
        INSTANCE ?: buildDatabase(context).also {
          INSTANCE = it
          // Fill the in-memory price cache off the calling thread
          GlobalScope.launch(Dispatchers.Default) {
            it.skuDetailsDao().refreshCache()
          }
        }
      }

    /**
     * Adds price_micros to version 1 tables; the default of 0 is needed because SQLite requires
     * one when a NOT NULL column is added.
     */
    private val MIGRATION_1_2 = object : Migration(1, 2) {
      override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
          "ALTER TABLE sku_details ADD COLUMN price_micros INTEGER DEFAULT 0 not null"
        )
      }
    }
  }
}
