/*
 * Holds named string values as public, mutable static fields that Java and Kotlin code read by
 * field name; the object has no methods or logic, and nothing ties the fields together, so each
 * value stands alone.
 */
package app.strings2

/**
 * Because each field is a var, any caller can reassign it at runtime and every later reader sees
 * the new value, so these are shared state rather than fixed constants.
 */
object StringConstants {
    @JvmField var styleItemKey: String = "styleItem"
    /**
     * The class is named only as text, so this field adds no compile-time dependency on that type.
     */
    @JvmField var rewardedAdCreatorClassName: String = "com.google.android.gms.ads.internal.rewarded.client.IRewardedAdCreator"
    @JvmField var errorCodeKey: String = "errorCode"
    @JvmField var fixedDigitsCode: String = "1111"
    @JvmField var mp4Cea608MimeType: String = "application/x-mp4-cea-608"
    @JvmField var firstOutViewsKey: String = "firstOutViews"
    @JvmField var otherLabel: String = "other"
    @JvmField var overlappingRectsKey: String = "overlappingRects"
    @JvmField var vastLinearMissingMediaFilesError: String = "VAST_VALIDATION_ERROR_LINEAR_MISSING_MEDIAFILES"
    @JvmField var optionalModuleDocumentCropCreate: String = "OPTIONAL_MODULE_DOCUMENT_CROP_CREATE"
    @JvmField var requestChecksumsKey: String = "requestChecksums"
    @JvmField var webViewCreateKey: String = "ogyCreateWebView"
    @JvmField var itemKey: String = "item"
    @JvmField var nullAppMessage: String = "Null app"
    @JvmField var bytesSeparator: String = " bytes, "
    @JvmField var dangalFhdName: String = "dangalFHD"
    @JvmField var fieldPrefix: String = "Field "
    @JvmField var experimentMaxIdsKey: String = "measurement.experiment.max_ids"
    /**
     * The backslash escapes the dollar sign so Kotlin does not treat it as a string template; the
     * stored value is the literal text $this_apply.
     */
    @JvmField var thisApplyParameter: String = "\$this_apply"
    @JvmField var installationNumKey: String = "installationNum"
    @JvmField var customTabsOptOutExtra: String = "android.support.customtabs.extra.user_opt_out"
    @JvmField var loadingAdKey: String = "loadingAd"
    @JvmField var getCallSuffix: String = "get(...)"
    @JvmField var fixedMode: String = "FIXED"
    @JvmField var noiseLabel: String = "Noise"
    @JvmField var pointerIconDescriptionPrefix: String = "AndroidPointerIcon(type="
    @JvmField var setNextSelectedPositionIntMethod: String = "setNextSelectedPositionInt"
    @JvmField var moduleKey: String = "module"
    @JvmField var valuesKey: String = "values"
    @JvmField var advertisingIdKey: String = "advertisingId"
    @JvmField var monoAndroidRuntimeClass: String = "mono.android.Runtime"
    @JvmField var opaqueToken: String = "VlgWmQxriuiDnjNpJxOIZw"
    @JvmField var invalidRequestUrlError: String = "PNApiClient - Error: invalid request URL"
    /**
     * Separate fields with identical values stay independent, so reassigning one leaves the others
     * unchanged.
     */
    @JvmField var emptyText: String = ""
    @JvmField var emptyValue: String = ""
    @JvmField var shortCode: String = "l5460"
    @JvmField var addedStrokeCountKey: String = "addedStrokeCount"
    /**
     * The value follows JVM method descriptor syntax: one android.view.View parameter in the
     * parentheses and a return type written as L followed by the slash-separated class name and a
     * semicolon.
     */
    @JvmField var fragmentAboutBindMethodSignature: String = "bind(Landroid/view/View;)Lcom/ixlevia/telmelix/databinding/FragmentAboutBinding;"
    @JvmField var emptyString: String = ""
    @JvmField var googlePriorityKey: String = "google.priority"
    @JvmField var nullCastMessage: String = "null cannot be cast to non-null type java.lang.String"
    /**
     * In date-format pattern letters, dd and MM are two-digit day and month, yyyy a four-digit
     * year, and HH a 0–23 hour, so midnight shows as 00.
     */
    @JvmField var dateTimePattern: String = "dd/MM/yyyy HH:mm:ss"
    @JvmField var viewX3Key: String = "viewX3"
    @JvmField var adapterNativeAdDataKey: String = "adapterNativeAdData"
    /**
     * The trailing '=' means a value concatenated directly after it reads as previous=value.
     */
    @JvmField var sequenceDiscontinuityMessage: String = "Sequence number discontinuity. previous="
    @JvmField var sessionLifecycleServiceName: String = "SessionLifecycleService"
    @JvmField var spaceSeparator: String = " "
    @JvmField var itKey: String = "it"
    @JvmField var focalKeylineMessage: String = "There must be a keyline marked as focal."
    @JvmField var parcelKey: String = "parcel"
    /**
     * The prefix ends with an open parenthesis that closeParen below can close around a number
     * appended in between.
     */
    @JvmField var toIndexMessagePrefix: String = "toIndex ("
    @JvmField var closeParen: String = ")"
    @JvmField var eventKey: String = "event"
    @JvmField var lazyFieldMessageSetMessage: String = "LazyField now only used for MessageSet, and the value of MessageSet must be an instance of MessageLite"
    @JvmField var loadListenerKey: String = "loadListener"
}
