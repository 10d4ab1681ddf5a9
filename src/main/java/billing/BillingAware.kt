package billing

import com.ixlevia.telmelix.billing.base.BillingManager

/**
 * A screen that holds the billing manager through which the packs it offers are bought; pack dialogs
 * and ad handlers reach billing through it.
 */
interface BillingAware {
    val billingManager: BillingManager
}
