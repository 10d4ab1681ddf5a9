/*
 * Keeps a flat table of string values in one Kotlin object, with no methods and no logic of its
 * own. Each entry is a @JvmField var, so Java code sees it as a public static field with no getter
 * or setter. Because every entry is a var, any caller can reassign it at runtime, and nothing here
 * coordinates writes from different threads.
 */
package app.strings2

// ── MiscStrings ──────────────────────────────────────────────────────────────

object MiscStrings {
    @JvmField var deviceModel: String = "TB3-730X"
    @JvmField var audioRawMimeType: String = "audio/raw"
    @JvmField var usPrivacyKey: String = "us_privacy"
    @JvmField var typeTag: String = "T"
    @JvmField var suffix08: String = "08"
    @JvmField var colorBlue: String = "blue"
    @JvmField var biFunctionName: String = "BiFunction"
    @JvmField var artTextCastError: String = "null cannot be cast to non-null type com.ixlevia.telmelix.data.cookie.ArtTextCookies"
    @JvmField var appLovinSegmentKey: String = "AppLovinUserSegment"
    @JvmField var completingRetryState: String = "COMPLETING_RETRY"
    @JvmField var countryCodeUs: String = "US"
    /**
     * Holds the same text as valueFieldKey, but the two are separate fields, so reassigning one
     * leaves the other unchanged.
     */
    @JvmField var valueKey: String = "value"
    @JvmField var frameInnerTextureIdKey: String = "FRAME_INNER_TEXTURE_ID"
    @JvmField var itemKey: String = "item"
    @JvmField var parallelLoadKey: String = "parallelLoad"
    /**
     * Ends in a colon with no trailing space, so anything concatenated after it follows the colon
     * directly unless the caller adds a space.
     */
    @JvmField var wrapperUrlUnreachableMessage: String = "Wrapper URL unreachable:"
    @JvmField var buildVersionKey: String = "buildVersion"
    /**
     * The trailing space separates the prefix from an appended value, e.g. prefix + "x" gives
     * "Failed parsing color value: x".
     */
    @JvmField var colorParseErrorPrefix: String = "Failed parsing color value: "
    @JvmField var cKey: String = "c"
    @JvmField var computeDescriptorName: String = "computeDescriptor"
    @JvmField var springFinalPositionError: String = "Error: Final position of the spring must be set before the animation starts"
    /**
     * The backslash escapes put literal quote characters into the value; the text is stored as
     * written and is never evaluated as code.
     */
    @JvmField var uuidJsonPath: String = "obj.get(\"uuid\").asString"
    @JvmField var markingLibIncludedKey: String = "marketing_lib_included"
    @JvmField var titleKey: String = "title"
    @JvmField var schlickName: String = "Schlick"
    /**
     * Ends with a space so that a number appended to it reads as a separate word.
     */
    @JvmField var fileDownloaderSizeCapMessage: String = "FileDownloader encountered a file larger than SDK cap of "
    @JvmField var dashSeparator: String = "-"
    @JvmField var ext1Key: String = "ext1"
    @JvmField var pKey: String = "p"
    @JvmField var inflateBindingSignature: String = "inflate(Landroid/view/LayoutInflater;)Lcom/ixlevia/telmelix/databinding/ActivityActionSetsBinding;"
    @JvmField var dKey: String = "D"
    @JvmField var network3g: String = "3g"
    @JvmField var emptyString: String = ""
    /**
     * Has spaces on both sides, so it can be placed between two words without extra padding.
     */
    @JvmField var atSeparator: String = " at "
    @JvmField var onAdViewAdLoadFailedName: String = "onAdViewAdLoadFailed"
    @JvmField var boldStyleName: String = "Bold"
    @JvmField var webViewApkWarning: String = "This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily"
    @JvmField var cookieKey: String = "cookie"
    @JvmField var commaSeparator: String = ", "
    @JvmField var sampleImageName: String = "04_06.jpg"
    @JvmField var omidLibName: String = "OMIDLIB"
    @JvmField var addedPackagesKey: String = "addedPackages"
    @JvmField var uint64ListPackedType: String = "UINT64_LIST_PACKED"
    @JvmField var eglSurfacelessExtension: String = "EGL_KHR_surfaceless_context"
    @JvmField var valueFieldKey: String = "value"
    @JvmField var webvttCueParserName: String = "WebvttCueParser"
    @JvmField var serviceMissingStatus: String = "SERVICE_MISSING"
    @JvmField var containerRectKey: String = "containerRect"
    @JvmField var crunchyName: String = "CRUNCHY"
    @JvmField var obfuscatedFieldKey: String = "zzaR"
    /**
     * The trailing underscore acts as a joiner, e.g. prefix + "x" gives "product_x".
     */
    @JvmField var productPrefix: String = "product_"
    @JvmField var subscriptionCountryKey: String = "fl.subscription.country"
    @JvmField var packageManagerMissing: String = "Context has no PackageManager."
    @JvmField var cea708DecoderName: String = "Cea708Decoder"
    @JvmField var dontShowUpdateDialogKey: String = "DONT_SHOW_UPDATE_DIALOG"
    @JvmField var obfuscatedMemberKey: String = "zzB"
    @JvmField var medvKey: String = "medv"
}
