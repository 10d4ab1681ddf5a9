/*
 * Decides, before a credit-based remote operation runs, whether to show a help dialog, a
 * premium-feature dialog or nothing, and then hands control back through onProceed. Lookup tables
 * map operation ids and instrument names to preference keys, string and drawable resources, and
 * banner addresses. showRemoteFeature combines these with the premium status, the stored credit
 * counts and the remote feature configuration. State is shared through app preferences: credit
 * counts, per-operation show-dialog flags and rewarded counters are read here and written back
 * from dialog callbacks.
 */
package com.ixlevia.telmelix.utils

import com.ixlevia.telmelix.data.PackItem
import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentOnAttachListener
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.config.FeatureState
import com.ixlevia.telmelix.visual.fragment.RemoteComputationPremiumFeatureDialog
import com.ixlevia.telmelix.visual.fragment.RemoteOperationHelpDialog
import app.config.OperationConfigResolver
import java.util.Locale
import kotlin.random.Random

/**
 * Centralized helper for showing the "remote feature" (help) and "premium feature" (credits/ads) dialogs.
 */
object RemoteFeatureDialogHelper {

    /**
     * Returns available credits for the feature associated with [instrumentName], or -1 if no associated credits.
     */
    fun getCreditsForInstrument(instrumentName: String?): Int {
        // Returns -1 for a null or unmapped name and also when the mapped credit preference was
        // never stored, so callers cannot tell these cases apart.
        if (instrumentName == null) return -1
        val key = when (instrumentName) {
            "text_to_image" -> "SD_CREDITS"
            "stickers.generation" -> "SG_CREDITS"
            "facial_recognition" -> "FC_TOOL_CREDITS"
            "enhance_tool" -> "ENHANCE_TOOL_CREDITS"
            "skin_beauty" -> "RETOUCH_TOOL_CREDITS"
            "colorize" -> "COLORIZE_TOOL_CREDITS"
            "remove_object" -> "CD_CREDITS"
            "uncrop_tool" -> "UNCROP_TOOL_CREDITS"
            "welnevel" -> "PW_SEGMENTATION_CREDITS"
            else -> return -1
        }
        return AppCore.getPreferences().getIntWithDefault(key, -1)
    }

    /**
     * Returns the rewarded count key for the operation, or empty string if not applicable.
     */
    fun getRewardedCountKey(operationId: Int): String {
        // Only six operations have rewarded counters; every other id yields an empty string.
        return when (operationId) {
            116 -> "CD_REWARDED_COUNT"
            128 -> "UNCROP_TOOL_REWARDED_COUNT"
            120 -> "VANCE_SHARPEN_REWARDED_COUNT"
            121 -> "VANCE_DENOISE_REWARDED_COUNT"
            127 -> "COLORIZE_TOOL_REWARDED_COUNT"
            125 -> "FC_TOOL_REWARDED_COUNT"
            else -> ""
        }
    }

    /**
     * Maps operation ID to the settings key for credits.
     * Only operations that use credits are included.
     */
    fun getCreditsSettingsKey(operationId: Int): String? {
        // A null result makes showRemoteFeature skip all dialogs for that operation.
        return when (operationId) {
            116 -> "CD_CREDITS"
            128 -> "UNCROP_TOOL_CREDITS"
            120 -> "VANCE_SHARPEN_CREDITS"
            121 -> "VANCE_DENOISE_CREDITS"
            127 -> "COLORIZE_TOOL_CREDITS"
            125 -> "FC_TOOL_CREDITS"
            132 -> "RETOUCH_TOOL_CREDITS"
            123 -> "ENHANCE_TOOL_CREDITS"
            134 -> "SG_CREDITS"
            135 -> "SD_CREDITS"
            else -> null
        }
    }

    /**
     * Shows the remote feature dialogs (help + premium feature) if needed, then calls [onProceed].
     * If no dialog is shown, [onProceed] is called immediately.
     *
     * @param activity Activity to show the dialogs
     * @param operationId operation id
     * @param instrumentName instrument name passed to the premium feature dialog
     * @param onProceed invoked when the user should continue (either immediately or after dismissing dialogs)
     */
    fun showRemoteFeature(
        activity: Activity,
        operationId: Int,
        instrumentName: String = Operation.name(operationId).lowercase(Locale.ENGLISH).replace(" ", "_"),
        onProceed: () -> Unit
    ) {
        // Operations without a credits key run at once. The default instrumentName is the
        // operation name lowercased with spaces turned into underscores, so a name such as "Remove
        // Object" becomes "remove_object".
        val creditsKey = getCreditsSettingsKey(operationId)
        if (creditsKey == null) {
            onProceed()
            return
        }

        val isFullAccessPurchased = AppCore.isPremium()
        // Non-premium users see only the help dialog, and only for operations that have a help
        // preference key. That flag defaults to true, so the first run shows the dialog, and the
        // key is passed to the dialog.
        if (!isFullAccessPurchased) {
            val pref = getHelpPrefKey(operationId)
            if (pref != null && AppCore.getPreferences().getBooleanWithDefault(pref, true)) {
                RemoteOperationHelpDialog
                    .newInstance(
                        getHelpTitleRes(operationId),
                        getCreditsBannerRes(creditsKey),
                        getBannerUrl(creditsKey),
                        pref,
                        isNotColorizeCredits(creditsKey)
                    )
                    .show(activity)
                    .setOnProceedListener(onProceed::invoke)
            } else {
                onProceed()
            }
            return
        }

        val rewardedCountKey = getRewardedCountKey(operationId)

        val credits = AppCore.getPreferences().getIntWithDefault(creditsKey, -1)
        val remoteConfig = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        // If the remote config has no entry for the operation, the method returns with no dialog
        // and without calling onProceed.
        val featureState = OperationConfigResolver(remoteConfig).findOperationConfig(operationId) ?: return
        val premiumDialog: Boolean =
            AppCore.getPreferences().getBooleanWithDefault("SHOW_PREMIUM_FEATURE_DIALOG_" + operationId, true)
        // An enhance operation with no stored credit count runs without any dialog.
        if (credits == -1 && creditsKey == "ENHANCE_TOOL_CREDITS") {
            onProceed()
        } else {
            // SHOW_PREMIUM_FEATURE_DIALOG_<id> is set to credits <= 0 whenever the dialog is
            // shown. Example: with 3 credits and the default true, the dialog shows and the flag
            // becomes false, so the next call with 2 credits proceeds directly. At 0, or the -1
            // default, the flag stays true and the dialog shows on every call.
            if (credits > 0 && !premiumDialog) {
                onProceed()
            } else {
                AppCore.getPreferences().putBoolean(
                    "SHOW_PREMIUM_FEATURE_DIALOG_" + operationId,
                    credits <= 0
                )
                // Runs when the dialog's proceed callback fires. It marks the rewarded ad as
                // watched, stores the configured rewarded count (0 if the feature is inactive) and
                // continues.
                val onPremiumProceedCallback = RemoteComputationPremiumFeatureDialog.OnProceedCallback {
                    AppCore.getPreferences().putBoolean(getRewardedWatchedKey(operationId), true)
                    AppCore.getPreferences().putInt(rewardedCountKey, getRewardedCount(featureState))
                    onProceed()
                }

                // Hands the proceed callback to the dialog as soon as it is attached, then unregisters itself
                val listener = object : FragmentOnAttachListener {
                    // The listener is registered before show, so the callback is set as the dialog
                    // attaches. It removes itself after the first fragment attaches, whether or
                    // not that fragment is the dialog.
                    override fun onAttachFragment(fragmentManager: FragmentManager, fragment: Fragment) {
                        if (fragment is RemoteComputationPremiumFeatureDialog) {
                            fragment.proceedCallback = onPremiumProceedCallback
                        }
                        (activity as AppCompatActivity).supportFragmentManager
                            .removeFragmentOnAttachListener(this)
                    }
                }
                (activity as AppCompatActivity).supportFragmentManager.addFragmentOnAttachListener(listener)

                // A count of zero or below, including the -1 default, offers an ad when the
                // feature is active with rewarded uses above zero, and shows a no-credits message
                // otherwise. Positive credits show the remaining count.
                val uiVariant = when {
                    credits <= 0 && hasCreditsLeft(featureState) ->
                        RemoteComputationPremiumFeatureDialog.UIVariant.WithWatchAdButton(R.string.remote_feature_watch_ad_button)
                    credits <= 0 -> RemoteComputationPremiumFeatureDialog.UIVariant.WithNoCreditsLeftMessage(
                        featureState.hasCredits()
                    )
                    else -> RemoteComputationPremiumFeatureDialog.UIVariant.WithCredits(credits)
                }
                RemoteComputationPremiumFeatureDialog.newInstance(
                    getInstrumentTitleRes(operationId),
                    instrumentName,
                    getCreditsBannerRes(creditsKey),
                    getBannerUrl(creditsKey),
                    uiVariant
                ).show(activity).setOnProceedListener { onProceed() }.setOnDismissListener {
                    // Dismissing continues only if the feature is active and the user is not
                    // premium at that moment.
                    if (needsWatchAd(featureState)) {
                        onProceed()
                    }
                }
            }
        }
    }

    /**
     * An inactive feature grants no rewarded uses.
     */
    private fun getRewardedCount(featureState: FeatureState): Int {
        return if(featureState.isActive()) {
            featureState.rewarded
        } else 0
    }

    private fun getRewardedWatchedKey(operationId: Int): String {
        return when (operationId) {
            116 -> "CD_REWARDED_WATCHED"
            128 -> "UNCROP_TOOL_REWARDED_WATCHED"
            120 -> "VANCE_SHARPEN_REWARDED_WATCHED"
            121 -> "VANCE_DENOISE_REWARDED_WATCHED"
            127 -> "COLORIZE_TOOL_REWARDED_WATCHED"
            125 -> "FC_TOOL_REWARDED_WATCHED"
            else -> ""
        }
    }

    private fun isNotColorizeCredits(creditsKey: String): Boolean {
        return creditsKey != "COLORIZE_TOOL_CREDITS"
    }

    /**
     * Keys without a bundled drawable get 0. Sticker generation picks one of two banners at random
     * on each call.
     */
    private fun getCreditsBannerRes(creditsKey: String): Int {
        return when (creditsKey) {
            "SD_CREDITS" -> R.drawable.banner_text_2_image
            "VANCE_SHARPEN_CREDITS" -> R.drawable.banner_sharpen
            "VANCE_DENOISE_CREDITS" -> R.drawable.banner_denoise
            "CD_CREDITS" -> R.drawable.banner_object_removal
            "SG_CREDITS" -> if (Random.nextBoolean()) {
                R.drawable.banner_sticker_generation_1
            } else {
                R.drawable.banner_sticker_generation_2
            }
            else -> 0
        }
    }

    /**
     * Enhance and retouch banners append a random index (1–2 and 1–4) to the file name, so
     * repeated calls can show different images. Keys without a banner return null.
     */
    private fun getBannerUrl(creditsKey: String): String? {
        return when (creditsKey) {
            "ENHANCE_TOOL_CREDITS" ->
                "http://cdn.photoapp.example/banners/long_enhance_" + (1..2).random() + ".jpg"
            "UNCROP_TOOL_CREDITS" -> "http://cdn.photoapp.example/banners/long_uncrop.jpg"
            "COLORIZE_TOOL_CREDITS" -> "http://cdn.photoapp.example/banners/long_colorize.jpg"
            "RETOUCH_TOOL_CREDITS" ->
                "http://cdn.photoapp.example/banners/long_retouch_portrait_" + (1..4).random() + ".jpg"
            "FC_TOOL_CREDITS" -> "http://cdn.photoapp.example/banners/long_face_change.jpg"
            else -> null
        }
    }

    /**
     * Any id not listed falls back to the sharpen help title.
     */
    private fun getHelpTitleRes(operationId: Int): Int {
        return when (operationId) {
            127 -> R.string.colorize_help_title
            123 -> R.string.enhance_help_title
            121 -> R.string.vance_denoise_help_title
            119 -> R.string.vance_cartoonize_help_title
            else -> R.string.vance_sharpen_help_title
        }
    }

    /**
     * Only these ids can trigger the help dialog.
     */
    private fun getHelpPrefKey(operationId: Int): String? {
        return when (operationId) {
            120 -> "SHOW_VANCE_SHARPEN_HELP"
            121 -> "SHOW_VANCE_DENOISE_HELP"
            119 -> "SHOW_VANCE_CARTOONIZE_HELP"
            127 -> "SHOW_COLORIZE_HELP"
            else -> null
        }
    }

    /**
     * Unlisted ids yield 0, which is passed to the dialog as the title resource.
     */
    private fun getInstrumentTitleRes(operationId: Int): Int {
        return when (operationId) {
            127 -> R.string.colorize
            116 -> R.string.object_removal
            128 -> R.string.uncrop
            120 -> R.string.vance_sharpen
            121 -> R.string.vance_denoise
            125 -> R.string.facial_recognition
            132 -> R.string.retouch
            123 -> R.string.enhance_tool
            134 -> R.string.sticker_generator
            135 -> R.string.text_to_image
            else -> 0
        }
    }

    /**
     * Returns true if the feature is active and full access has not been purchased.
     */
    private fun needsWatchAd(featureState: FeatureState): Boolean {
        return featureState.isActive() && !AppCore.isPremium()
    }

    /**
     * Decides whether a user with no credits is offered an ad instead of the no-credits message.
     */
    private fun hasCreditsLeft(featureState: FeatureState): Boolean {
        return featureState.isActive() && featureState.rewarded > 0
    }
}
