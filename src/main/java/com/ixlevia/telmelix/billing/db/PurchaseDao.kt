/*
 * Room DAO for purchases: inserts and updates replace rows with the same sku, and the query
 * returns only rows among the given skus whose purchase_state is 2.
 */
package com.ixlevia.telmelix.billing.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface PurchaseDao {
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun insertPurchases(purchases: List<Purchase>)

  @Update(onConflict = OnConflictStrategy.REPLACE)
  fun updatePurchases(purchases: List<Purchase>)

  @Query("SELECT * FROM purchases WHERE sku IN (:skuList) and purchase_state = 2")
  fun queryPurchases(skuList: List<String?>): List<Purchase>
}
