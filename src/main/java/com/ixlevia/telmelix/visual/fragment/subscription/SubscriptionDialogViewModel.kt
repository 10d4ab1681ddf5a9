/*
 * Exposes subscription offers as LiveData read from the billing database, turning each SKU's
 * details into a SubscriptionItem with a title resource, a per-month price text and a total price
 * text. The combined list is sorted by price, and when nothing is stored it is replaced by default
 * items priced from getTrialDays. The first time that fallback happens, loading is set to true.
 * Price strings are split by regexes into an amount and a currency, then joined with the currency
 * before or after the amount.
 */
package com.ixlevia.telmelix.visual.fragment.subscription

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map

import com.ixlevia.telmelix.billing.db.BillingDatabase
import com.ixlevia.telmelix.billing.db.SkuDetails
import com.ixlevia.telmelix.core.AppCore

import java.math.RoundingMode
import java.text.DecimalFormat

import jn.mN.WNnL

class SubscriptionDialogViewModel : ViewModel() {
    private val database = BillingDatabase.getInstance(AppCore.getAppContext())

    /**
     * Null means the list mapper has not yet seen an empty result; that mapper only moves it from
     * null to true.
     */
    val loading = MutableLiveData<Boolean?>(null)
    val monthDetails = database.skuDetailsDao().getSkuDetails("vipsubscription_month_2").map { it.toDetailsItem() }
    val threeMonthDetails = database.skuDetailsDao().getSkuDetails("vipsubscription_monthly_3m").map { it.toDetailsItem() }
    val twelveMonthDetails = database.skuDetailsDao().getSkuDetails("vipsubscription_monthly_12m").map { it.toDetailsItem() }
    val subDetailsList = database.skuDetailsDao().getSkuDetailsList(listOf("vipsubscription_month_2", "vipsubscription_monthly_3m", "vipsubscription_monthly_12m")).map { list ->
        if (!list.isNullOrEmpty()) {
            // SkuPriceComparator sorts by priceMicros, lowest first, and throws if any element is
            // null.
            list.sortedWith(SkuPriceComparator()).map { it.toDetailsItem() }
        } else {
            // Only a null value is replaced here, so a value set elsewhere is left untouched.
            if (loading.value == null) {
                loading.value = true
            }

            getFallbackDetails()
        }
    }

    // Items built from built-in default prices when no SKU details are stored
    private fun getFallbackDetails(): List<SubscriptionItem> {
        return listOf(
            "vipsubscription_month_2".toFallbackItem(),
            "vipsubscription_monthly_3m".toFallbackItem(),
            "vipsubscription_monthly_12m".toFallbackItem()
        )
    }

    private fun String.toFallbackItem(): SubscriptionItem {
        // The same number serves as the default price amount, for example 7 for the three-month
        // SKU.
        val trialDays = getTrialDays(this)
        val periodMonths = getPeriodMonths(this)
        val defaultPriceText = "$trialDays $"
        val currencyText = defaultPriceText.removeAmount()

        val titleRes = getTitleResId(this)
        // Example: the three-month SKU gives 7 / 3 = 2.333…, which is cut down to "2.33" and
        // joined as "$2.33".
        val periodPriceText = "${trialDays.toFloat() / periodMonths}".formatPrice()
            .joinPriceAndCurrency(currencyText)
        val priceText = "%.2f".format(trialDays.toFloat()).joinPriceAndCurrency(currencyText)

        return SubscriptionItem(titleRes, periodPriceText, priceText, trialDays.toFloat())
    }

    private fun String.joinPriceAndCurrency(currency: String): String {
        // Only "$" and "£" go before the amount; any other currency text follows it after a space.
        return if (currency == "$" || currency == "£") "$currency$this" else "$this $currency"
    }

    companion object PriceFormatter {

        private fun String.formatPrice(): String {
            val decimalFormat = DecimalFormat("#.##")
            // DOWN cuts off extra digits instead of rounding them, so 2.339 shows as 2.33.
            decimalFormat.roundingMode = RoundingMode.DOWN
            return decimalFormat.format(toFloat())
        }

        private fun getTrialDays(sku: String): Int = when (sku) {
            "vipsubscription_monthly_3m" -> 7
            "vipsubscription_monthly_12m" -> 27
            else -> 3
        }

        private fun getPeriodMonths(sku: String): Int = when (sku) {
            WNnL.vnarsvGRCLZDqJ -> 3
            "vipsubscription_monthly_12m" -> 12
            else -> 1
        }

        private fun getTitleResId(sku: String): Int = when (sku) {
            "vipsubscription_monthly_3m" -> 2132018908
            "vipsubscription_monthly_12m" -> 2132018948
            else -> 2132018338
        }

        private fun String.removeAmount(): String {
            // Removes a number with an optional comma or point and one or two decimals, leaving
            // the currency text; for example "7 $" becomes "$".
            return replace("\\d+(([,.])\\d{1,2})?".toRegex(), "").trim()
        }

        private fun String.parseAmount(): String {
            // Keeps digits and every character listed in the bracket class, including the dots and
            // commas.
            val regex = "[^\\d([.,])]".toRegex()
            val amount = this.replace(regex, "")
            // When both separators appear, each comma is turned into a space.
            return if (amount.contains(",") && amount.contains(".")) {
                amount.replace(",", " ").trim()
            } else {
                amount.trim()
            }
        }
    }

    private fun SkuDetails?.toDetailsItem(): SubscriptionItem {
        // Null details give an empty id, which every when branch treats like the one-month SKU.
        val sku = this?.id ?: ""
        val trialDays = getTrialDays(sku)
        val periodMonths = getPeriodMonths(sku)
        // Amounts are in millionths of a unit; missing details default to trialDays whole units,
        // for example 3 becomes 3000000.
        val priceMicros = this?.priceAMicros ?: (trialDays * 1000000).toLong()
        val priceExtraWithoutTax = priceMicros.toFloat() / 1000000
        val defaultPriceText = this?.priceA ?: "$trialDays $"
        val currencyText = defaultPriceText.removeAmount()

        val titleRes = getTitleResId(sku)
        val periodPriceText = "${priceExtraWithoutTax / periodMonths}".formatPrice()
            .joinPriceAndCurrency(currencyText)
        // The total keeps the amount as written in priceA, while periodPriceText is recomputed
        // from the micros value.
        val priceText = defaultPriceText.parseAmount().joinPriceAndCurrency(currencyText)

        return SubscriptionItem(titleRes, periodPriceText, priceText, priceExtraWithoutTax)
    }
}
