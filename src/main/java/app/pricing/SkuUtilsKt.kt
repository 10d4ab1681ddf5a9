package app.pricing

import com.ixlevia.telmelix.R

/**
 * Gets the number of bonus days for a given SKU
 */
fun getBonusDays(sku: String): Int {
    // Unknown SKUs fall back to the one-month values in all three functions, so a new SKU must be
    // added to each of them.
    return when (sku) {
        "vipsubscription_monthly_3m" -> 7
        "vipsubscription_monthly_12m" -> 27
        else -> 3
    }
}

/**
 * Gets the number of months for a given SKU
 */
fun getMonthCount(sku: String): Int {
    return when (sku) {
        "vipsubscription_monthly_3m" -> 3
        "vipsubscription_monthly_12m" -> 12
        else -> 1
    }
}

/**
 * Gets the title resource ID for a given SKU
 */
fun getTitleResId(sku: String): Int {
    return when (sku) {
        "vipsubscription_monthly_3m" -> R.string.plan_as_trio
        "vipsubscription_monthly_12m" -> R.string.plan_as_year
        else -> R.string.plan_as_one_day
    }
}
