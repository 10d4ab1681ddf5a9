/*
 * Stand-in for the AppConsent SDK entry point (com.sfbx.appconsentv3), which no registry serves: it
 * holds one AppConsent per process, see AppConsent.
 */
package com.sfbx.appconsentv3.ui

import com.sfbx.appconsentv3.AppConsent
import com.sfbx.appconsentv3.ui.model.ACConfiguration

object AppConsentSDK {
    private var instance: AppConsent? = null

    @JvmStatic
    fun isSdkInitialized(): Boolean = instance != null

    @JvmStatic
    fun initialize(appKey: String, configuration: ACConfiguration, onReady: (AppConsent) -> Unit) {
        val consent = instance ?: AppConsent(appKey, configuration).also { instance = it }
        onReady(consent)
    }

    @JvmStatic
    fun getInstance(): AppConsent? = instance
}
