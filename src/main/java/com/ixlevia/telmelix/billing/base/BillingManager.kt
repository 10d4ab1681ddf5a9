package com.ixlevia.telmelix.billing.base

import android.content.Intent
import app.billing.PurchaseParams

/**
 * The program's side of in-app billing: screens register listeners, start purchases and ask for
 * the owned ones; the store client behind it (AbstractIapClient) reports back through
 * BillingEventHandler.
 */
abstract class BillingManager {

    /**
     * Result of connecting to the store.
     */
    interface SetupListener {
        fun onSetupSuccess()
        fun onSetupFailed()
    }

    /**
     * Events for screens; all are delivered on the main thread.
     */
    interface BillingListener {
        fun onConnected()
        fun onPurchaseFailed()

        /**
         * restore is true when the skus come from restored purchases or subscriptions rather
         * than from a purchase query.
         */
        fun onPurchased(skus: List<String>, restore: Boolean)
        fun onPremiumChanged()
        fun onNetworkError()
    }

    /**
     * What the store client reports.
     */
    interface BillingEventHandler {
        fun onPurchaseError(responseCode: Int)
        fun onSetupComplete()
        fun onAlreadyOwned()
        fun onPurchasesRestored(purchases: List<Purchase>)
        fun onPurchasesUpdated(purchases: List<Purchase>)
        fun onSubscriptionsUpdated(subPurchases: List<Purchase>)
        fun onPurchaseCanceled()
        fun onNetworkError2()
    }

    /**
     * One purchase as the store reports it; originalJson and signature are what the signature
     * check verifies.
     */
    data class Purchase(
        val sku: String,
        val isPurchased: Boolean,
        val originalJson: String,
        val signature: String
    )

    abstract fun addBillingListener(billingListener: BillingListener)
    abstract fun removeBillingListener(billingListener: BillingListener)
    abstract fun addConnectionListener(listener: SetupListener)
    abstract fun isReady(): Boolean
    abstract fun querySkuDetails(skuList: List<String>)
    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    abstract fun release()
    abstract fun launchPurchaseFlow(purchaseParams: PurchaseParams)
    abstract fun queryPurchases()
}
