package billing

import com.ixlevia.telmelix.billing.base.BillingManager

/**
 * A screen that holds a billing manager, so the ad handler and the pack dialogs can start a
 * purchase through it.
 */
interface BillingAware {
    val billingManager: BillingManager
}
