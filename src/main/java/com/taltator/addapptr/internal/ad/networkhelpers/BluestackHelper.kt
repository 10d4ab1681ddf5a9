/*
 * Holds the process-wide setup for the SolteBex ad SDK, which is shared by all ad instances. It
 * accepts a single app id, keeps track of which placement ids are in use so one placement isn't
 * loaded twice, and builds the MNGPreference targeting object for a request. Every method locks on
 * the object, so this shared state can be touched from any thread. An ad calls initialize first,
 * then reserves its placement with addPlacementIdInUse, and releases it with
 * removePlacementIdInUse when unloaded.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import android.content.Context
import android.location.Location
import android.text.TextUtils
import android.util.Log
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation
import com.soltebex.SolteBexFactory
import com.soltebex.util.MNGPreference

object BluestackHelper {

    /**
     * The first app id passed to initialize sticks and is never cleared, so a later, different id
     * is refused for the rest of the process.
     */
    private var appIdInUse: String? = null

    /**
     * Placement ids held by ads that are currently loaded; addPlacementIdInUse keeps the entries
     * unique.
     */
    private val placementsIdInUse: MutableList<String> = mutableListOf()

    fun initialize(context: Context, appId: String): Boolean {
        synchronized(this) {
            // Repeating the same app id succeeds, so several ads sharing one app id can each call
            // this.
            if (appIdInUse == null || appIdInUse == appId) {
                appIdInUse = appId
            } else {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(
                        Log.WARN,
                        Logger.formatMessage(
                            BluestackHelper::class.java,
                            "Bluestack already initialized with different appId. " +
                                "Check your network key configuration."
                        )
                    )
                }
                return false
            }
            // The SDK itself is started only once; a repeat call with the same id just returns
            // true.
            if (!SolteBexFactory.isInitialized()) {
                SolteBexFactory.initialize(context, appId)
            }
            return true
        }
    }

    /**
     * Returns null when there is neither a location nor targeting information, so the request then
     * carries no preference at all.
     */
    fun createMngPreference(activity: Activity, targetingInformation: TargetingInformation?): MNGPreference? {
        synchronized(this) {
            // Location is withheld only when the Bluestack consent is explicitly withheld outside of consent string v2
            val location: Location? =
                if (
                    ConsentHelper.isConsentRequired &&
                    ConsentHelper.consentStringVersion != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 &&
                    ConsentHelper.getConsentForNetwork(AdNetwork.BLUESTACK) == NonIABConsent.WITHHELD
                ) {
                    null
                } else {
                    LocationUtils.location
                }
            return if (location != null || targetingInformation != null) {
                MNGPreference().also {
                    location?.let { loc ->
                        it.setLocation(loc, 1, activity)
                    }
                    targetingInformation?.also { targeting ->
                        targeting.keywordTargetingMap?.let { map ->
                            map.values.forEach { values ->
                                val formattedKeywords = mutableListOf<String>()
                                // Keywords are flattened to key=value pairs joined by semicolons;
                                // for example {"sport": ["ski", "golf"]} gives
                                // "sport=ski;sport=golf".
                                targeting.keywordTargetingMap!!.forEach { (key, value) ->
                                    value.forEach { formattedKeywords.add("$key=$it") }
                                }
                                it.setKeyword(TextUtils.join(";", formattedKeywords))
                            }
                        }
                        // The content URL is set only when one is present; a null URL leaves the
                        // preference without it.
                        targeting.contentTargetingUrl?.also { contentUrl ->
                            it.setContentUrl(contentUrl)
                        }
                    }
                }
            } else {
                null
            }
        }
    }

    fun addPlacementIdInUse(placementId: String): Boolean {
        synchronized(this) {
            // A duplicate placement id is refused and the list is left unchanged;
            // BluestackRewardedVideo treats this false as a failed load.
            if (placementsIdInUse.contains(placementId)) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(
                        Log.WARN,
                        Logger.formatMessage(
                            BluestackHelper::class.java,
                            "Bluestack already used the same placementId."
                        )
                    )
                }
                return false
            }
            placementsIdInUse.add(placementId)
            return true
        }
    }

    fun removePlacementIdInUse(placementId: String) {
        synchronized(this) {
            // Removing an id that is not in the list changes nothing.
            placementsIdInUse.remove(placementId)
        }
    }
}
