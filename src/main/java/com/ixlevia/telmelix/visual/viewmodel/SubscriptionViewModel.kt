/*
 * Exposes subscription flags to the UI. One flag comes from preferences and is computed once when
 * the model is created. Two flags come from remote config and are read through the lazy delegates
 * declared below. Both remote reads cast AppCore.getTemplates().get(false) to AppRemoteConfig, which
 * throws if another type comes back.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.config.AppRemoteConfig

class SubscriptionViewModel : ViewModel() {
    /**
     * True only when both preference flags are true. It is fixed at construction, so later
     * preference changes are not seen.
     */
    val subscriptionSupported = AppCore.getPreferences().getBoolean("SUB_SUPPORTED") &&
            AppCore.getPreferences().getBoolean("BILLING_SUB_SUPPORTED")

    private val billingSubRemoteLazy = lazyUnsynchronized { readBillingRemoteFlag() }
    val billingSubRemote: Boolean by billingSubRemoteLazy
    private val subRemoteLazy = lazyUnsynchronized { readSubRemoteFlag() }
    val subRemote: Boolean by subRemoteLazy

    private fun readSubRemoteFlag(): Boolean {
        val appRemoteConfig = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        return appRemoteConfig.isPlayPass
    }

    private fun readBillingRemoteFlag(): Boolean {
        val appRemoteConfig = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        return appRemoteConfig.isRewardedAd
    }
}
