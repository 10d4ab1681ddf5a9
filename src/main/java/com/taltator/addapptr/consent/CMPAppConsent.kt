/*
 * Connects the AppConsent SDK to the CMPImplementation contract. The SDK notice decides a consent
 * state and reports it to a CMPDelegate. Construction reads the additional-consent string from the
 * app's default shared preferences into a list of partner ids, then initializes the SDK or reuses
 * its running instance. showIfNeeded tries to show the notice and otherwise checks whether the
 * notice changed. editConsent reopens it on request. A one-shot listener turns the user's choice
 * into OBTAINED, CUSTOM or WITHHELD, refreshes the partner list and then detaches.
 * getConsentForNetwork answers per network by looking up a fixed provider id in that cached list.
 */
package com.taltator.addapptr.consent

import android.app.Activity
import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import android.util.Log
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.ManagedConsent
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.CMPImplementation
import com.taltator.addapptr.internal.module.Logger
import com.sfbx.appconsentv3.AppConsent
import com.sfbx.appconsentv3.ui.AppConsentSDK
import com.sfbx.appconsentv3.ui.listener.OnPresentNoticeListener
import com.sfbx.appconsentv3.ui.model.ACConfiguration
import com.sfbx.appconsentv3.ui.model.ACConsentStatus

class CMPAppConsent(activity: Activity, private val appKey: String) :
    CMPImplementation() {

    private var appConsent: AppConsent? = null
    private var delegate: CMPDelegate? = null
    /**
     * A null list means no additional-consent string was found, and every provider lookup then
     * returns WITHHELD.
     */
    private var enabledAdditionalPartners: List<String>? = null

    private fun checkIfNoticeHasBeenUpdated() {
        appConsent?.run {
            // The retry runs only when the SDK reports a changed notice; failures of the check are
            // dropped, so nothing reaches the delegate in that case.
            checkForUpdate({ noticeHasBeenUpdated ->
                if (noticeHasBeenUpdated) {
                    appConsent?.clearConsent()
                    tryToDisplayCMP()
                }
            },
                {
                    // errors of the update check are ignored
                })
        }
    }

    private fun initCmpModule() {
        // The SDK is initialized once per process. A later instance only fetches the running one
        // here and installs no notice listener, so its listener comes only from editConsent.
        if (!AppConsentSDK.isSdkInitialized()) {
            val acConfiguration = ACConfiguration.Builder()
                .setForceApplyGDPR(true)
                .setFullScreenMode(true)
                .setNeedToDisplayValidationButtonsVertically(true)
                .build()

            AppConsentSDK.initialize(appKey, acConfiguration) {
                appConsent = it
                setOnPresentNoticeListener()
                delegate?.CMPNeedsUI()
            }
        } else if (appConsent == null) {
            appConsent = AppConsentSDK.getInstance()
        }
    }

    /**
     * The id is compared as decimal text. For example, with the list ["89", "1301"], FACEBOOK (89)
     * gives OBTAINED and KIDOZ (3183) gives WITHHELD.
     */
    private fun readConsentForProviderId(providerId: Int): NonIABConsent {
        val enabledPartnersList = enabledAdditionalPartners
        return if (enabledPartnersList != null) {
            if (enabledPartnersList.contains(providerId.toString())) {
                NonIABConsent.OBTAINED
            } else {
                NonIABConsent.WITHHELD
            }
        } else {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(this, "Enabled additional partners list is not available"))
            }
            NonIABConsent.WITHHELD
        }
    }

    private fun removeCMPCallback() {
        appConsent?.run { setOnPresentNoticeListener(null) }
    }

    private fun setOnPresentNoticeListener() {
        appConsent?.run {
            setOnPresentNoticeListener(object :
                OnPresentNoticeListener {
                override fun presentConsentGiven() {
                    // The partner list is re-read before the delegate is told, so consent lookups
                    // made in response see the new choice. If there is no ad controller or
                    // application, the old list stays.
                    AATKit.getAdController()?.application?.run { updateMorePartnersData(this) }
                    val state = if (appConsent?.userAcceptAll() == true) {
                        ManagedConsent.ManagedConsentState.OBTAINED
                    } else {
                        val customEnabledConsentables =
                            appConsent?.getAllConsentables()?.filter { it.status == ACConsentStatus.ALLOWED }
                        if (customEnabledConsentables?.isNotEmpty() == true) {
                            ManagedConsent.ManagedConsentState.CUSTOM
                        } else {
                            ManagedConsent.ManagedConsentState.WITHHELD
                        }
                    }
                    delegate?.onConsentUpdated(state)
                    // The listener detaches after one result, so a later notice reports back only
                    // if editConsent installs it again.
                    removeCMPCallback()
                }

                override fun presentConsentError(e: Throwable?) {
                    // The generic text covers a null exception or one without a message.
                    delegate?.onCMPFailedToShow(e?.localizedMessage ?: "Failed to present")
                    removeCMPCallback()
                }
            })
        }
    }

    private fun tryToDisplayCMP(): Boolean {
        // This also yields false while no SDK instance exists.
        var noticeDisplayed = appConsent?.tryToDisplayNotice(false) ?: false
        if (noticeDisplayed) {
            delegate?.didShowCMP()
        }
        return noticeDisplayed
    }

    private fun tryToDisplayCmpAndCheckUpdateIfNeeded() {
        val noticeDisplayed = tryToDisplayCMP()
        if (!noticeDisplayed) {
            checkIfNoticeHasBeenUpdated()
        }
    }

    /**
     * The file name "<packageName>_preferences" is the one Android uses for default shared
     * preferences. Example: "1~89.1301" loses everything through the last '~' to give "89.1301",
     * which splits into ["89", "1301"]. A string without '~' is split whole.
     */
    private fun updateMorePartnersData(context: Context) {
        val prefs: SharedPreferences =
            context.getSharedPreferences(context.packageName + "_preferences", MODE_PRIVATE)
        val moreConsentString = prefs.getString(MORE_PARTNERS_STRING_KEY, null)
        // The list is reset first, so a string that has since disappeared clears any earlier list
        // rather than leaving stale ids.
        enabledAdditionalPartners = null
        moreConsentString?.run {
            // drop everything up to the last '~', the rest is a dot-separated list of partner ids
            enabledAdditionalPartners = replaceFirst(".*~".toRegex(), "").split("\\.".toRegex())
        } ?: run {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "No more partners string found"))
            }
        }
    }

    override fun editConsent(activity: Activity) {
        if (appConsent != null) {
            // The listener is reinstalled because the previous result removed it.
            setOnPresentNoticeListener()
            val noticeDisplayed = appConsent?.tryToDisplayNotice(true) ?: false
            if (noticeDisplayed) {
                delegate?.didShowCMP()
            }
        } else {
            // This happens when the SDK never produced an instance, for example when its classes
            // were absent at construction.
            delegate?.onCMPFailedToShow("Consent form not ready")
        }
    }

    public override fun getConsentForNetwork(network: AdNetwork): NonIABConsent {
        return when (network) {
            AdNetwork.KIDOZ -> readConsentForProviderId(3183)
            // Both AppLovin variants share one provider id, so they always get the same answer.
            AdNetwork.APPLOVIN, AdNetwork.APPLOVINMAX -> readConsentForProviderId(1301)
            AdNetwork.FACEBOOK -> readConsentForProviderId(89)
            AdNetwork.PUBNATIVE -> readConsentForProviderId(2977)
            AdNetwork.IRONSOURCENEW -> readConsentForProviderId(2878)
            AdNetwork.UNITY -> readConsentForProviderId(3234)
            AdNetwork.VUNGLE2 -> readConsentForProviderId(2707)
            else -> {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(
                        Log.WARN,
                        Logger.formatMessage(this, "No mapping for network $network available, treating consent as withheld")
                    )
                }
                NonIABConsent.WITHHELD
            }
        }
    }

    override fun reload(activity: Activity) {
        // ignored
    }

    override fun setDelegate(delegate: CMPDelegate) {
        this.delegate = delegate
    }

    override fun showIfNeeded(activity: Activity) {
        // Unlike editConsent, this path installs no listener itself.
        tryToDisplayCmpAndCheckUpdateIfNeeded()
    }

    // Companion object
    companion object {
        /**
         * Key in the default shared preferences holding the additional-consent string that
         * updateMorePartnersData parses.
         */
        private const val MORE_PARTNERS_STRING_KEY = "IABTCF_AddtlConsent"
    }

    /**
     * Kotlin runs property initializers and init blocks in textual order. This block must stay
     * below the property declarations, or those null initializers would overwrite what it sets.
     */
    init {
        // If any class is missing, nothing is set up and success is not signalled. appConsent then
        // stays null, so every network reads as WITHHELD unless an earlier additional-consent
        // string was parsed.
        if (checkRequiredClasses("com.sfbx.appconsentv3.AppConsent", "com.sfbx.appconsentv3.ui.AppConsentSDK", "com.sfbx.appconsentv3.ui.listener.OnPresentNoticeListener", "com.sfbx.appconsentv3.ui.model.ACConfiguration")) {
            // Stored choices are read before SDK setup, so consent queries can be answered from a
            // previous session right away.
            updateMorePartnersData(activity)
            initCmpModule()
            onSuccessfulInitialization()
        }
    }
}
