/*
 * Base for an in-app purchase client that tracks readiness and holds SetupListeners until the
 * connection outcome is known. whenReady calls a listener at once when isReady is true; otherwise
 * it queues the listener, with no duplicates, and calls connect unless connecting is set.
 * Subclasses implement connect and the query and purchase calls, set isReady and connecting, and
 * call notifyListeners to deliver the queued callbacks. Billing events go to the separate listener
 * field.
 */
package com.ixlevia.telmelix.billing.base

import android.content.Intent
import com.ixlevia.telmelix.billing.base.BillingManager.BillingEventHandler
import com.ixlevia.telmelix.billing.base.BillingManager.SetupListener
import java.util.concurrent.CopyOnWriteArrayList

abstract class AbstractIapClient {

    var listener: BillingEventHandler? = null

    private val listeners = CopyOnWriteArrayList<SetupListener>()

    var isReady: Boolean = false
        protected set

    protected var connecting: Boolean = false

    fun whenReady(listener: SetupListener) {
        if (this.isReady) {
            listener.onSetupSuccess()
        } else {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }

            // Only connecting stops a second connect while an attempt is running, so a subclass
            // must set it for the whole attempt.
            if (!connecting) connect()
        }
    }

    abstract fun connect()

    open fun clearListeners() {
        listeners.clear()
    }

    /**
     * Each queued listener gets exactly one callback, based on isReady, and is removed from the
     * queue before it, so a later whenReady call connects again.
     */
    protected fun notifyListeners() {
        for (l in listeners) {
            listeners.remove(l)
            if (this.isReady) {
                l.onSetupSuccess()
            } else {
                l.onSetupFailed()
            }
        }
    }

    abstract fun querySkuDetails(skuList: List<String>)

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    abstract fun launchPurchaseFlow(sku: String)

    abstract fun queryPurchases()
}
