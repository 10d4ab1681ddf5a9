/*
 * Supplies the subscription plans shown on screen as LiveData. The dialog type is chosen at random
 * the first time, stored in preferences and reused afterwards; it decides which product ids are
 * observed in the billing database. Observed rows are sorted by price and turned into display
 * strings. When no rows are available, locally built placeholder plans are emitted instead, and
 * fallbackShown is set to true if it is still null. Real prices come from the rows' micros, and
 * placeholder prices come from getBonusDays.
 */
package com.ixlevia.telmelix.visual.fragment.subscription

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.billing.db.BillingDatabase
import com.ixlevia.telmelix.billing.db.SkuDetails
import com.ixlevia.telmelix.core.AppCore
import kotlin.random.Random
import pricing.extractCurrency
import pricing.formatPrice
import pricing.formatPriceWithCurrency
import pricing.getBonusDays
import pricing.getMonthCount
import pricing.getTitleResId
import pricing.normalizePrice

class SubscriptionViewModel : ViewModel() {
    private val billingDatabase = BillingDatabase.getInstance(AppCore.getAppContext())
    private val dao = billingDatabase.skuDetailsDao
    /**
     * The SKU list is fixed when the ViewModel is created. map runs mapSkuDetails
     * on the main thread, which the fallbackShown.value assignment requires.
     */
    val plans: LiveData<List<SubscriptionDetailsSkuUi>> = dao.observeSkuDetails(
        when (getDialogType()) {
            SubscriptionDialogType.Weekly -> listOf("vipsubscription_weekly", "vipsubscription_monthly_12m")
            SubscriptionDialogType.Monthly -> listOf("vipsubscription_month_2", "vipsubscription_monthly_3m", "vipsubscription_monthly_12m")
        }
    ).map { this.mapSkuDetails(it) }
    val fallbackShown: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>(null)
    var viewVariant: SubscriptionPlansViewVariant = SubscriptionPlansViewVariant.B

    private fun mapSkuDetails(skuDetails: List<SkuDetails>?): List<SubscriptionDetailsSkuUi> {
        // A null or empty emission both lead to the placeholder plans.
        if (!skuDetails.isNullOrEmpty()) {
            return skuDetails.sortedWith(PriceComparator())
                .map { this.planFromDetails(it) }
        } else {
            // The flag is written only while it is still null, so a value set elsewhere is not
            // overwritten by later empty emissions.
            if (fallbackShown.value == null) {
                fallbackShown.value = true
            }
            return this.defaultPlans()
        }
    }

    private fun defaultPlans(): List<SubscriptionDetailsSkuUi> {
        // These are the same ids that plans observes, kept in this fixed order rather than sorted
        // by price.
        val plans = when (getDialogType()) {
            SubscriptionDialogType.Weekly -> listOf(
                buildPlanFromSku("vipsubscription_weekly"),
                buildPlanFromSku("vipsubscription_monthly_12m")
            )
            SubscriptionDialogType.Monthly -> listOf(
                buildPlanFromSku("vipsubscription_month_2"),
                buildPlanFromSku("vipsubscription_monthly_3m"),
                buildPlanFromSku("vipsubscription_monthly_12m")
            )
        }
        return plans
    }

    private fun planFromDetails(details: SkuDetails?): SubscriptionDetailsSkuUi {
        val productId = details?.sku.orEmpty()
        val bonusDays = getBonusDays(productId)
        val months = getMonthCount(productId)
        // Without details, the price falls back to bonusDays whole units; for example, bonusDays 3
        // gives 3_000_000 micros and a price of 3.0.
        val priceMicros = details?.priceMicros ?: (bonusDays * 1_000_000).toLong()
        val price = priceMicros / 1_000_000f
        val fallbackPriceText = "$bonusDays $"
        // The store's formatted price string is preferred, and the bonusDays text is used only
        // when details is null.
        val priceFormatted = details?.price ?: fallbackPriceText
        val currency = extractCurrency(priceFormatted)

        return SubscriptionDetailsSkuUi(
            title = getTitleResId(productId),
            pricePerMonth = formatPriceWithCurrency(formatPrice(price / months), currency),
            totalPrice = formatPriceWithCurrency(normalizePrice(priceFormatted), currency),
            price = price
        )
    }

    private fun buildPlanFromSku(productId: String): SubscriptionDetailsSkuUi {
        val bonusDays = getBonusDays(productId)
        val months = getMonthCount(productId)
        // Currency comes from the same bonusDays-based text that planFromDetails uses as its
        // fallback, so placeholders match plans built without details.
        val currency = extractCurrency("$bonusDays $")
        val price = bonusDays.toFloat()
        return SubscriptionDetailsSkuUi(
            title = getTitleResId(productId),
            pricePerMonth = formatPriceWithCurrency(formatPrice(price / months), currency),
            totalPrice = formatPriceWithCurrency("%.2f".format(price), currency),
            price = price
        )
    }

    fun getDialogType(): SubscriptionDialogType {
        // The value -1 means no dialog type has been stored yet.
        var index = AppCore.getPreferences().getInt("SUBSCRIPTION_DIALOG_TYPE2", -1)
        if (index == -1) {
            // The choice is saved as the enum ordinal, so reordering SubscriptionDialogType
            // entries changes what stored values mean.
            val value = Random(System.currentTimeMillis()).nextBoolean()
            val newType = if (value) SubscriptionDialogType.Weekly else SubscriptionDialogType.Monthly
            AppCore.getPreferences().setInt("SUBSCRIPTION_DIALOG_TYPE2", newType.ordinal)
            index = newType.ordinal
        }
        return SubscriptionDialogType.entries[index]
    }

    private class PriceComparator : Comparator<SkuDetails> {
        override fun compare(o1: SkuDetails, o2: SkuDetails): Int {
            // Sorting is ascending by priceMicros, so the cheapest plan comes first.
            return compareValues(o1.priceMicros, o2.priceMicros)
        }
    }
}
