/*
 * Room DAO for SKU details plus an in-memory map from sku to row; getPriceOrDefault reads only
 * that map, so it returns the default until refreshCache has loaded the table.
 */
package com.ixlevia.telmelix.billing.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
abstract class SkuDetailsCache {
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract fun insertAll(skuDetails: List<SkuDetails>)

  @Query("SELECT * FROM sku_details WHERE sku IN (:skuList)")
  abstract fun observeSkuDetails(skuList: List<String?>): LiveData<List<SkuDetails>>

  @Query("SELECT * FROM sku_details")
  abstract fun getAllSkuDetails(): List<SkuDetails>

  private val cache: MutableMap<String, SkuDetails> = mutableMapOf()

  fun refreshCache() {
    // putAll adds or overwrites entries and never removes skus that are no longer in the table.
    cache.putAll(getAllSkuDetails().associateBy { it.sku })
  }

  fun getPriceOrDefault(sku: String, default: String): String {
    return cache[sku]?.price ?: default
  }
}
