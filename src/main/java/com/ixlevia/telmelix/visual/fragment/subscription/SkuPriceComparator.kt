/*
 * Orders SKU details by priceMicros, lowest first; both arguments must be non-null or the !!
 * throws.
 */
package com.ixlevia.telmelix.visual.fragment.subscription

import com.ixlevia.telmelix.billing.db.SkuDetails

import java.util.Comparator

class SkuPriceComparator : Comparator<SkuDetails?> {
    override fun compare(sku1: SkuDetails?, sku2: SkuDetails?): Int {
        return compareValues(sku1!!.priceMicros, sku2!!.priceMicros)
    }
}
