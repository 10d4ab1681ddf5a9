/*
 * Stand-in for SFBX's AppConsent CMP (com.sfbx.appconsentv3), which no registry serves. It answers as a
 * user who has not consented: no notice can be shown, nothing is accepted, no consentable is allowed.
 */
package com.sfbx.appconsentv3

import com.sfbx.appconsentv3.ui.listener.OnPresentNoticeListener
import com.sfbx.appconsentv3.ui.model.ACConfiguration
import com.sfbx.appconsentv3.ui.model.ACConsentStatus

class AppConsent internal constructor(val appKey: String, val configuration: ACConfiguration) {

    class Consentable(val id: Int, val status: ACConsentStatus)

    private val consentables = mutableListOf<Consentable>()
    private var listener: OnPresentNoticeListener? = null

    fun setOnPresentNoticeListener(listener: OnPresentNoticeListener?) {
        this.listener = listener
    }

    /** No notice UI is available, so none is displayed, forced or not. */
    fun tryToDisplayNotice(force: Boolean): Boolean {
        if (force) {
            listener?.presentConsentError(IllegalStateException("No consent notice is available"))
        }
        return false
    }

    /** The notice never changes here: the update check reports no update. */
    fun checkForUpdate(onResult: (Boolean) -> Unit, onError: (Throwable) -> Unit) {
        onResult(false)
    }

    fun clearConsent() {
        consentables.clear()
    }

    fun userAcceptAll(): Boolean = consentables.isNotEmpty() && consentables.all { it.status == ACConsentStatus.ALLOWED }

    fun getAllConsentables(): List<Consentable> = consentables.toList()
}
