/*
 * Display data for one subscription plan: a title resource id, formatted per-month and total price
 * strings, and the numeric price.
 */
package com.ixlevia.telmelix.visual.fragment.subscription

data class SubscriptionDetailsSkuUi(
    val title: Int,
    val pricePerMonth: String,
    val totalPrice: String,
    val price: Float
)
