/*
 * Holds a flat set of string literals as one shared singleton: file names, keys, class and action
 * names, and message fragments. Each is a @JvmField var, so Java sees it as a public static field,
 * and any caller can reassign it for the whole process. None of the values is computed; each field
 * holds its literal until something writes to it.
 */
package com.appnexus.opensdk.tasksmanager.literals

object TaskStrings {
    @JvmField var buyingSellingHomes: String = "buying_selling_homes"
    @JvmField var image0602Name: String = "02_04.jpg"
    @JvmField var image1205Name: String = "1205_01.png"
    @JvmField var image1410Name: String = "14_10.png"
    @JvmField var image3106Name: String = "31_06.jpg"
    @JvmField var adLoaderBuilderClass: String = "com.google.android.gms.ads.ChimeraAdLoaderBuilderCreatorImpl"
    @JvmField var colorGoldHex: String = "#bc8e00"
    /**
     * The backslash escapes Kotlin's string template, so the stored value begins with a literal
     * dollar sign and no variable is interpolated.
     */
    @JvmField var authDataManagerName: String = "\$authDataManager"
    @JvmField var crashlyticsNdkName: String = "fire-cls-ndk"
    @JvmField var errorNotAnImage: String = "ERROR_NOT_AN_IMAGE"
    @JvmField var purchasesUpdatedAction: String = "com.android.vending.billing.LOCAL_BROADCAST_PURCHASES_UPDATED"
    /**
     * Holds the same value as slashSeparator, but the two are separate fields, so reassigning one
     * leaves the other unchanged.
     */
    @JvmField var slash: String = "/"
    @JvmField var slashSeparator: String = "/"
    /**
     * Begins with a quote and a space, so it only reads as a full sentence when appended after
     * other text.
     */
    @JvmField var destroyedSuffix: String = "' occured after MaxAdView was destroyed."
    @JvmField var modeSuffix: String = "-mode"
    @JvmField var writableSeparator: String = ", writable "
    @JvmField var doublePipHelpAction: String = "SHOW_DOUBLE_PIP_PRESET_HELP"
    @JvmField var getInitialValueName: String = "getInitialValue"
    @JvmField var disabledAdapterMessage: String = "' was disabled due to earlier failures. Loading ads with this adapter is disabled."
    @JvmField var eKey: String = "e"
    /**
     * Same literal as outerThisKey, with the dollar sign escaped as in authDataManagerName;
     * changing one field does not change the other.
     */
    @JvmField var this0Key: String = "this\$0"
    @JvmField var googleKey: String = "google"
    @JvmField var recyclerViewKey: String = "recyclerView"
    @JvmField var typeAliasListKey: String = "typeAliasList"
    @JvmField var valueKey: String = "value"
    @JvmField var kotlinNameKey: String = "kotlinName"
    @JvmField var outerThisKey: String = "this\$0"
    @JvmField var brKey: String = "br"
    @JvmField var xKey: String = "x"
    @JvmField var imageUrlKey: String = "imageUrl"
    @JvmField var textKey: String = "text"
    @JvmField var tsKey: String = "ts"
    @JvmField var maxNativeAdLoaderClass: String = "com.applovin.mediation.nativeAds.MaxNativeAdLoader"
    /**
     * Ends with an opening brace and no closing one, so it only fits as the start of a longer
     * string.
     */
    @JvmField var searchViewStatePrefix: String = "SearchView.SavedState{"
    /**
     * Ends with a space so that a value appended directly after it stays separated.
     */
    @JvmField var inconsistentStblMessage: String = "Inconsistent stbl box for track "
    @JvmField var cacheDirErrorPrefix: String = "Unable to make cache directory at "
    @JvmField var resultHolderMissing: String = "ResultHolder not provided."
    @JvmField var smaatoNotInitialised: String = "Smaato SDK is not initialised"
    @JvmField var jsSessionUnsupported: String = "The JavaScriptSessionService cannot be supported in this WebView version."
    @JvmField var resumeBeforeInvokeMessage: String = "call to 'resume' before 'invoke' with coroutine"
    @JvmField var serviceUnavailable: String = "SERVICE_UNAVAILABLE"
    @JvmField var vipWeeklyAction: String = "vipsubscription_weekly"
    @JvmField var filterDataKey: String = "filter data"
    @JvmField var timeoutValue: String = "TIMEOUT"
}
