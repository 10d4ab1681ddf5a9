package com.ixlevia.telmelix.billing.base

import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.billing.PurchaseParams
import com.ixlevia.telmelix.billing.base.BillingManager.BillingEventHandler
import com.ixlevia.telmelix.billing.base.BillingManager.BillingListener
import com.ixlevia.telmelix.billing.base.BillingManager.Purchase
import com.ixlevia.telmelix.billing.base.BillingManager.SetupListener
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.FeatureFlags
import com.ixlevia.telmelix.utils.packs.BasePackManager
import app.crypto.SignatureVerifier
import logging.Logger2
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Purchase events are processed one at a time on a background executor, and listener callbacks are
 * posted to the main thread.
 */
class IapBillingManager(private val iapClient: AbstractIapClient) : BillingManager(), BillingEventHandler {

    private val billingListeners = CopyOnWriteArrayList<BillingListener>()

    private val packRegistry: BasePackManager<PackItem<*>, Any> = AppCore.getPackManager()

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * A single thread keeps purchase, restore and subscription passes from overlapping on the
     * shared pack registry.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    private var pendingParams: PurchaseParams? = null

    init {
        iapClient.connect()
        iapClient.listener = this
    }

    private fun processPurchases(purchases: List<Purchase>) {
        val queue = packRegistry.defaultNames
        val purchased = mutableListOf<String>()
        val packsToDisable = mutableListOf<PackItem<*>>()
        for (p in purchases) {
            Logger2.info("Purchased pack: %s, isPurchased: %s", p.sku, p.isPurchased)
            // Every reported sku is registered, even when no pack matches it or the purchase fails
            // validation.
            packRegistry.addExtraName(p.sku)
            val pack = packRegistry.getPackByName(p.sku) ?: continue
            // The full version skips signature and state checks.
            if (!FeatureFlags.FULL_VERSION && isPurchaseInvalid(p)) continue

            purchased.add(p.sku)
            queue.remove(p.sku)
            val groups = packRegistry.getPackCollection(pack.packId)
            // An already unlocked pack with no collection needs no change.
            if (!pack.isLocked && groups == null) continue
            if (pack.isLocked) {
                packsToDisable.add(pack)
            }

            if (groups != null) {
                for (g in groups) {
                    queue.remove(g.sku)
                    if (g.isLocked) {
                        packsToDisable.add(g)
                    }
                }
            }
        }

        packRegistry.setPacksEnabled(packsToDisable, false)
        // Until pack data is loaded, packs are treated as free.
        val packsFree = if (packRegistry.isPackDataLoaded) packRegistry.isPacksFree else true

        // Packs that were not found among the purchases follow the free/paid state
        packRegistry.setPacksEnabled(
            queue.mapNotNull { packRegistry.getPackByName(it) }.filter{ packsFree != it.isLocked }.toMutableList(),
            packsFree
        )

        if (purchased.isNotEmpty()) {
            notifyPurchased(purchased, false)
        }
    }

    private fun processPurchaseUpdate(purchases: List<Purchase>) {
        val activated = mutableListOf<PackItem<*>>()
        for (pur in purchases) {
            val item = packRegistry.getPackByName(pur.sku) ?: continue
            if (!FeatureFlags.FULL_VERSION && isPurchaseInvalid(pur)) continue
            activated.add(item)
        }

        packRegistry.setPacksEnabled(activated, false)

        if (activated.isNotEmpty()) {
            val testId = AppCore.getPreferences().getInt("TEST_ID")
            // Only the first activated sku is logged, even when several purchases arrive together.
            val productName = activated[0].sku

            val f = HashMap<String, String>()
            f["state"] = "success"
            f["purchasedSku"] = productName
            // Extras are taken once and cleared, so they attach only to the first successful event
            // after a launch; they may override state and purchasedSku, but testId is written
            // after them.
            pendingParams?.let { params ->
                f.putAll(params.extras)
                pendingParams = null
            }
            f["testId"] = testId.toString()
            AppCore.logEventWithArgs("PurchaseV3", f)
        }

        Logger2.info("purchases update: size %s, isPurchased %s", purchases.size, activated.isNotEmpty())

        if (activated.isNotEmpty()) {

            val newPurchases = ArrayList<String>(activated.size)
            for (p in activated) {
                newPurchases.add(p.sku)
            }
            // Restored purchases are reported with restore = true, and a full purchase query with
            // false.
            notifyPurchased(newPurchases, true)
        }

    }

    private fun processSubscriptions(subPurchases: List<Purchase>) {
        val queue = packRegistry.subscriptionNames
        val subs = mutableListOf<PackItem<*>>()
        // Read before any updates, so the premium callback fires only when this pass changed
        // isPacksFree.
        val free = packRegistry.isPacksFree

        for (pur in subPurchases) {
            Logger2.info("Purchased sub: %s, isPurchased: %s", pur.sku, pur.isPurchased)
            val pack = packRegistry.getPackByName(pur.sku) ?: continue
            if (!FeatureFlags.FULL_VERSION && isPurchaseInvalid(pur)) continue

            subs.add(pack)
            queue.remove(pur.sku)
        }

        packRegistry.setPacksEnabled(subs, false)

        // Subscriptions missing from the result are passed with true, limited to packs not already
        // locked.
        packRegistry.setPacksEnabled(
            queue.mapNotNull { packRegistry.getPackByName(it) }.filter { !it.isLocked }.toMutableList(),
            true
        )

        if (subs.isNotEmpty()) {
            val newPurchases = ArrayList<String>(subs.size)
            for (p in subs) {
                newPurchases.add(p.sku)
            }
            notifyPurchased(newPurchases, true)
        }

        if (free != packRegistry.isPacksFree) {
            notifyPremiumChanged()
        }
    }

    private fun notifyConnected() {
        // The listener list allows copy-on-write iteration, so a listener may add or remove
        // listeners during the callback.
        mainHandler.post {
            for (l in billingListeners) {
                l.onConnected()
            }
        }
    }

    private fun notifyPurchaseFailed() {
        mainHandler.post {
            for (l in billingListeners) {
                l.onPurchaseFailed()
            }
        }
    }

    private fun notifyPurchased(packTokens: List<String>, restore: Boolean) {
        mainHandler.post {
            for (l in billingListeners) {
                l.onPurchased(packTokens, restore)
            }
        }
    }

    private fun notifyPremiumChanged() {
        mainHandler.post {
            for (l in billingListeners) {
                l.onPremiumChanged()
            }
        }
    }

    // A purchase is invalid when its signature does not verify or it is not in the purchased state
    private fun isPurchaseInvalid(purchase: Purchase): Boolean {
        // Both checks apply; a verified signature on a purchase that is not in the purchased state
        // is still rejected.
        return !SignatureVerifier.verify(SignatureVerifier.publicKey, purchase.originalJson, purchase.signature) ||
                !purchase.isPurchased
    }

    override fun onPurchaseError(responseCode: Int) {
        Logger2.warn(Exception("Unable to purchase error"), "response %s", responseCode)
        notifyPurchaseFailed()
    }

    override fun onSetupComplete() {
        notifyConnected()
    }

    override fun onAlreadyOwned() {
        Logger2.info("purchase already owned")
    }

    override fun onPurchasesRestored(purchases: List<Purchase>) {
        executor.execute {
            processPurchaseUpdate(purchases = purchases)
        }
    }

    override fun onPurchasesUpdated(purchases: List<Purchase>) {
        executor.execute {
            processPurchases(purchases)
        }
    }

    override fun onSubscriptionsUpdated(subPurchases: List<Purchase>) {
        executor.execute {
            processSubscriptions(subPurchases)
        }
    }

    override fun onPurchaseCanceled() {
        Logger2.info("purchase canceled")
        // A cancel reaches listeners the same way as an error.
        notifyPurchaseFailed()
    }

    override fun onNetworkError2() {
        mainHandler.post {
            for (l in billingListeners) {
                l.onNetworkError()
            }
        }
    }

    override fun addBillingListener(billingListener: BillingListener) {
        // A listener is kept at most once, so it gets each event once.
        if (billingListeners.contains(billingListener)) return
        billingListeners.add(billingListener)
    }

    override fun addConnectionListener(listener: SetupListener) {
        iapClient.whenReady(listener)
    }

    override fun isReady(): Boolean {
        return iapClient.isReady
    }

    override fun querySkuDetails(skuList: List<String>) {
        iapClient.querySkuDetails(skuList)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        iapClient.onActivityResult(requestCode, resultCode, data)
    }

    override fun release() {
        // Queued processing tasks are dropped and will not run.
        executor.shutdownNow()
        billingListeners.clear()
        try {
            // Failures here are logged, not rethrown, so release always completes.
            iapClient.clearListeners()
        } catch (e: Exception) {
            Logger2.error(e, "::::Error")
        }
    }

    override fun launchPurchaseFlow(purchaseParams: PurchaseParams) {
        // A later launch replaces these params before the earlier purchase reports back.
        pendingParams = purchaseParams
        iapClient.launchPurchaseFlow(purchaseParams.sku)
    }

    override fun queryPurchases() {
        iapClient.queryPurchases()
    }

    override fun removeBillingListener(billingListener: BillingListener) {
        if (!billingListeners.contains(billingListener)) return
        billingListeners.remove(billingListener)
    }

    companion object
}
