package billing

import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.billing.base.BillingManager
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.visual.components.AppToast
import logging.Logger2

/**
 * Where a screen's own billing listeners hand on the store client's connection events: each is
 * logged with the listener that saw it, and a network error is also told to the user, since no
 * purchase can be made or checked until the store is reached again.
 */
object BillingCallbacks {

    @JvmStatic
    fun notifyConnected(listener: BillingManager.BillingListener) {
        Logger2.info("billing connected: %s", listener.javaClass.name)
    }

    @JvmStatic
    fun notifyReady(listener: BillingManager.SetupListener) {
        Logger2.info("billing ready: %s", listener.javaClass.name)
    }

    @JvmStatic
    fun notifyNetworkError(listener: BillingManager.BillingListener) {
        Logger2.warn("billing network error: %s", listener.javaClass.name)
        AppToast.show(AppCore.getAppContext(), R.string.network_error)
    }
}
