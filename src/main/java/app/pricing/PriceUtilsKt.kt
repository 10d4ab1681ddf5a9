package app.pricing

import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * Formats a price value by rounding down to 2 decimal places
 */
fun formatPrice(price: Float): String {
    // Truncates instead of rounding, for example 4.999 gives "4.99" and 5.0 gives "5". The
    // separator follows the default locale.
    return DecimalFormat("#.##").apply {
        roundingMode = RoundingMode.DOWN
    }.format(price)
}

/**
 * Calculates the discount percentage
 */
fun discountPercent(monthlyPrice: Float, fullPrice: Float, months: Int): Float {
    val monthlyRate = monthlyPrice * months
    // Example: monthly 10, full 90, 12 months gives (120 - 90) / 120 * 100 = 25. A zero monthly
    // price or zero months yields NaN or Infinity.
    return 100 * (monthlyRate - fullPrice) / monthlyRate
}

/**
 * Formats price with currency symbol
 */
fun formatPriceWithCurrency(price: String, currency: String): String {
    // "$" and "£" go in front with no space ("$4.99"). Any other symbol goes after a space ("4.99
    // €").
    return when (currency) {
        "$", "£" -> currency + price
        else -> "$price $currency"
    }
}

/**
 * Extracts currency symbol from formatted price string
 */
fun extractCurrency(priceWithCurrency: String): String {
    return priceWithCurrency.replace("\\d+(([,.])\\d{1,2})?".toRegex(), "").trim()
}

/**
 * Normalizes price string by removing non-numeric characters except decimal separators
 */
fun normalizePrice(priceWithCurrency: String): String {
    var price = priceWithCurrency.replace("[^\\d([.,])]".toRegex(), "")
    if (price.contains(",") && price.contains(".")) {
        // "1,299.99" becomes "1 299.99".
        price = price.replace(",", " ").trim()
    }
    return price.trim()
}
