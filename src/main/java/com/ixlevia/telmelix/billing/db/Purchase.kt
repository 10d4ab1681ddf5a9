/*
 * Room row for the purchases table, one per sku, with an integer purchase state.
 */
package com.ixlevia.telmelix.billing.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "purchases")
class Purchase(
  @PrimaryKey @ColumnInfo(name = "sku") val sku: String,
  @ColumnInfo(name = "purchase_state") val purchaseState: Int
)
