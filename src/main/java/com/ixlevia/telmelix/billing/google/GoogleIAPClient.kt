/*
 * Stand-in for the store client over Google Play Billing, which no registry serves. The store here
 * connects but owns nothing and sells nothing: every query reports no purchases and every purchase
 * fails as billing unavailable, so each pack stays locked unless the program itself frees it.
 */
package com.ixlevia.telmelix.billing.google

import androidx.appcompat.app.AppCompatActivity
import com.ixlevia.telmelix.billing.base.AbstractIapClient
import logging.Logger2

class GoogleIAPClient(private val activity: AppCompatActivity) : AbstractIapClient() {

    override fun connect() {
        connecting = true
        isReady = true
        connecting = false
        notifyListeners()
        listener?.onSetupComplete()
    }

    /**
     * No product is known to the store, so no details come back for any of them.
     */
    override fun querySkuDetails(skuList: List<String>) {
        Logger2.info("No store details for %s", skuList)
    }

    override fun launchPurchaseFlow(sku: String) {
        Logger2.info("Purchase of %s from %s refused: billing unavailable", sku, activity.localClassName)
        listener?.onPurchaseError(BILLING_UNAVAILABLE)
    }

    override fun queryPurchases() {
        listener?.onPurchasesUpdated(emptyList())
        listener?.onSubscriptionsUpdated(emptyList())
    }

    companion object {
        /** Play Billing's response code for a store that cannot bill. */
        const val BILLING_UNAVAILABLE = 3
    }
}
