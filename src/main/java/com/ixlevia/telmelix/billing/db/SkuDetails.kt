/*
 * Room row for sku_details, keyed by sku, holding a display price string and a price in micros.
 */
package com.ixlevia.telmelix.billing.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "sku_details")
class SkuDetails(
  @PrimaryKey @ColumnInfo(name = "sku") val sku: String,
  @ColumnInfo(name = "price") val price: String,
  @ColumnInfo(name = "price_micros") val priceMicros: Long,
)
