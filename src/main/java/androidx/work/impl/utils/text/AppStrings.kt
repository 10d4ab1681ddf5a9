/*
 * Holds a flat set of string constants in one object, each exposed through @JvmField as a static
 * field that Java callers read directly without a getter. Every entry is a var, so any caller can
 * reassign it and every later reader sees the new value, since the object is a single shared
 * instance.
 */
package androidx.work.impl.utils.text

object AppStrings {
    @JvmField var daeNameKey = "dae_name"
    @JvmField var serviceDescription = "ServiceDescription"
    @JvmField var emptyString = ""
    @JvmField var thisReceiverName = "<this>"
    @JvmField var dspName = "DSP Name"
    @JvmField var focusInvalidatedMessage =
        "Dispatching rotary event while focus system is invalidated."

    @JvmField var womanGenderValue = "WOMAN"

    @JvmField var sampleImageName = "11_05.jpg"


    @JvmField var bannerType = "banner"
    @JvmField var blankText = ""
    @JvmField var unityRequestHeadPath = "com.unity3d.services.core.api.Request.head"
    @JvmField var toStringLabel = "toString(...)"

    @JvmField var coroutineResumeError = "call to 'resume' before 'invoke' with coroutine"

    @JvmField var appVersionKey = "app_ver"
    @JvmField var fragmentContainerViewName =
        "FragmentContainerView"

    /**
     * Ends with a trailing space, so a value appended to it reads as a separate word.
     */
    @JvmField var adRefreshPeriodMessage = "AdFetcher refresh period changed to "

    @JvmField var analyticsDeferredDeeplinkPrefs =
        "google.analytics.deferred.deeplink.prefs"


    @JvmField var overlayDisplayServiceName = "OverlayDisplayService"


    @JvmField var triggerEventNameKey = "trigger_event_name"

    @JvmField var adSessionTypeKey = "adSessionType"


    @JvmField var mimeKey = "mime"
    @JvmField var a11yActionCompatName =
        "A11yActionCompat"


    @JvmField var idleState = "IDLE"
    /**
     * A format pattern where %02d pads an integer to two digits, so
     * String.format(maskFileNamePattern, 3) gives "p-5 mask_03.svg" and 12 gives "p-5
     * mask_12.svg".
     */
    @JvmField var maskFileNamePattern =
        "p-5 mask_%02d.svg"
    @JvmField var emsgMimeType =
        "application/x-emsg"
    @JvmField var httpsScheme = "https"


    @JvmField var hevcMimeType =
        "video/hevc"

    @JvmField var valueKey = "value"

    /**
     * Written in JVM method descriptor form: a no-argument getType returning the named class, with
     * slashes as separators and a trailing semicolon.
     */
    @JvmField var simpleTypeSignature =
        "getType()Lorg/jetbrains/kotlin/types/SimpleType;"

}
