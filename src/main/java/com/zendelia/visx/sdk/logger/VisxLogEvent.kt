/*
 * Defines a fixed set of logging events, each carrying two strings: an event name and a display
 * name. When the enum class is first initialized, the companion walks every constant in
 * declaration order. It fills two hash maps, one keyed by each string, so code can turn a stored
 * or received string back into its constant. Lookups match the exact, case-sensitive text, and a
 * string that no constant carries finds nothing.
 */
package com.zendelia.visx.sdk.logger

import app.shared.SharedStrings

/**
 * For every constant except MRAID_PLAY_VIDEO_FINISHED, both arguments are the same literal, so the
 * two maps get identical keys for those entries. That one entry takes its event name from
 * SharedStrings, so its key in eventsByName can differ from its display name.
 */
enum class VisxLogEvent (val eventName: String, val displayName: String){
    AD_REQUEST_STARTED("AdRequestStarted", "AdRequestStarted"),

    AD_RESPONSE_RECEIVED("AdResponseReceived", "AdResponseReceived"),
    AD_LOADING_FAILED("AdLoadingFailed", "AdLoadingFailed"),

    AD_LOADING_FINISHED("AdLoadingFinished", "AdLoadingFinished"),

    AD_SIZE_CHANGE("SizeChange", "SizeChange"),
    AD_EFFECT_CHANGE("EffectChange", "EffectChange"),

    AD_CLOSED("AdClosed", "AdClosed"),
    AD_CLICKED("AdClicked", "AdClicked"),
    AD_LANDING_PAGE_OPENED("LandingPageOpened", "LandingPageOpened"),
    AD_LEFT_APP("AdLeftApplication", "AdLeftApplication"),

    AD_RESUME_APP("AdResumeApplication", "AdResumeApplication"),
    AD_VIDEO_FINISHED("VideoFinished", "VideoFinished"),
    AD_INTERSTITIAL_WILL_BE_CLOSED("InterstitialWillBeClosed", "InterstitialWillBeClosed"),
    AD_INTERSTITIAL_CLOSED("InterstitialClosed", "InterstitialClosed"),
    MRAID_OPEN_SUCCESS("MraidOpenSuccess", "MraidOpenSuccess"),
    MRAID_OPEN_FAIL("MraidOpenFailed", "MraidOpenFailed"),
    LANDING_PAGE_SUCCESS("LandingPageSuccess", "LandingPageSuccess"),
    LANDING_PAGE_FAILED("LandingPageFailed", "LandingPageFailed"),
    MRAID_STORE_PICTURE_FAILED("MraidStorePictureFailed", "MraidStorePictureFailed"),
    MRAID_CREATE_CALENDAR_FAILED("MraidCreateCalenderFailed", "MraidCreateCalenderFailed"),
    MRAID_PLAY_VIDEO_STARTED("MraidPlayVideoStarted", "MraidPlayVideoStarted"),
    /**
     * The eventsByName key for this entry is whatever SharedStrings.MRAID_PLAY_VIDEO_FINISHED_NAME
     * holds when the enum initializes. A lookup of "MraidPlayVideoFinished" always finds this
     * entry in eventsByDisplayName, but finds it in eventsByName only if that constant has the
     * same text.
     */
    MRAID_PLAY_VIDEO_FINISHED(SharedStrings.MRAID_PLAY_VIDEO_FINISHED_NAME, "MraidPlayVideoFinished"),
    MRAID_PLAY_VIDEO_FAILED("MraidPlayVideoFailed", "MraidPlayVideoFailed"),
    MRAID_EXPAND_SUCCESS("MraidExpandSuccess", "MraidExpandSuccess"),
    MRAID_EXPAND_FAILED("MraidExpandFailed", "MraidExpandFailed"),
    MRAID_RESIZE_SUCCESS("MraidResizeSuccess", "MraidResizeSuccess"),
    MRAID_RESIZE_FAILED("MraidResizeFailed", "MraidResizeFailed"),
    MRAID_CUSTOM_CLOSE_FAILED("MraidCustomCloseFailed","MraidCustomCloseFailed"),
    AUDIO_MANAGER_FAILED("AudioManagerFailed", "AudioManagerFailed"),
    AUDIO_MANAGER_CRASHED("AudioManagerCrashed", "AudioManagerCrashed"),
    WEB_VIEW_DID_INIT("WebViewDidInit", "WebViewDidInit"),
    WEB_VIEW_DID_FINISH_LOADING("WebViewDidFinishLoading", "WebViewDidFinishLoading"),
    WEB_VIEW_HAS_FAILED("WebViewHasFailed", "WebViewHasFailed"),
    WEB_VIEW_HAS_CRASHED("WebViewHasCrashed", "WebViewHasCrashed"),
    WEB_VIEW_DID_DEINIT("WebViewDidDeinit", "WebViewDidDeinit"),
    WEB_VIEW_JS_BRIDGE_NOT_FOUND("JavaScriptBridgeNotFound", "JavaScriptBridgeNotFound"),
    VISX_VIDEO_FINISHED("VisxVideoFinished", "VisxVideoFinished"),
    VISX_VIDEO_CANCELED("VisxVideoCanceled", "VisxVideoCanceled"),
    VISX_VIDEO_MUTED("VisxVideoMuted", "VisxVideoMuted"),
    VISX_VIDEO_UNMUTED("VisxVideoUnmuted", "VisxVideoUnmuted"),
    VISX_MESSAGE_ABOVE_SUCCESS("VisxMessageAboveSuccess", "VisxMessageAboveSuccess"),
    VISX_MESSAGE_ABOVE_FAILED("VisxMessageAboveFailed", "VisxMessageAboveFailed"),
    VISX_MESSAGE_BELOW_SUCCESS("VisxMessageBelowSuccess", "VisxMessageBelowSuccess"),
    VISX_MESSAGE_BELOW_FAIL("VisxMessageBelowFailed", "VisxMessageBelowFailed"),
    VISX_MAX_SIZE_VIOLATION("VisxMaxSizeViolation", "VisxMaxSizeViolation"),
    VISX_ON_SCROLL_ENABLE_SUCCESS("VisxOnScrollEnableSuccess", "VisxOnScrollEnableSuccess"),
    VISX_ON_SCROLL_ENABLE_FAILED("VisxOnScrollEnableFailed", "VisxOnScrollEnableFailed"),
    OM_INITIALIZED("OMInitialized", "OMInitialized"),
    OM_SESSION_STARTED("OMSessionStarted", "OMSessionStarted"),
    OM_SESSION_STOPPED("OMSessionStopped", "OMSessionStopped"),
    OM_SESSION_FAILED("OMSessionFailed", "OMSessionFailed"),
    OM_CONTEXT_FAILED("OMContextFailed", "OMContextFailed"),
    OM_PARTNER_UNKNOWN("OMPartnerUnknown", "OMPartnerUnknown"),
    OM_CONFIG_FAILED("OMConfigurationFailed", "OMConfigurationFailed"),
    AD_RENDER_FAILED("AdRenderingFailedWithException", "AdRenderingFailedWithException"),
    AD_VIEW_FAILED("AdViewFailedWithException", "AdViewFailedWithException"),
    AD_VIEW_EXPIRED("AdViewHasExpired", "AdViewHasExpired"),
    AD_VIEW_INIT("AdViewInit", "AdViewInit"),
    AD_VIEW_ADDED("AdViewAdded", "AdViewAdded"),
    AD_VIEW_DEINIT("AdViewDeinit", "AdViewDeinit"),
    AD_VIEW_CRASHED("AdViewCrashed", "AdViewCrashed"),
    HB_DISABLED("HeaderBiddingDisabled", "HeaderBiddingDisabled"),
    HB_NO_PRICE("HeaderBiddingNoPrice", "HeaderBiddingNoPrice"),
    HB_NO_CURRENCY("HeaderBiddingNoCurrency", "HeaderBiddingNoCurrency"),
    INTERSTITIAL_FAILED("InterstitialFailed", "InterstitialFailed"),
    INTERSTITIAL_CALLED("InterstitialAlreadyCalled", "InterstitialAlreadyCalled"),
    INTERSTITIAL_INTERRUPTED("InterstitialInterrupted", "InterstitialInterrupted"),
    UNDERSTITIAL_EFFECT_SUCCESS("UnderstitialEffectSuccess", "UnderstitialEffectSuccess"),
    UNDERSTITIAL_EFFECT_FAILED("UnderstitialEffectFailed", "UnderstitialEffectFailed"),
    STICKY_EFFECT_SUCCESS("StickyEffectSucces", "StickyEffectSucces"),
    STICKY_EFFECT_FAILED("StickyEffectFailed", "StickyEffectFailed"),
    BRANDED_TAKEOVER_EFFECT_SUCCESS("BrandedTakeoverSuccess", "BrandedTakeoverSuccess"),
    BRANDED_TAKEOVER_EFFECT_FAILED("BrandedTakeoverFailed", "BrandedTakeoverFailed"),
    LAYOUT_CONSTRAINT_VIOLATION("LayoutConstraintViolation", "LayoutConstraintViolation"),
    WRAPPER_CONSTRAINT_VIOLATION("WrapperConstraintViolation", "WrapperConstraintViolation"),
    UI_THREAD_NULL_POINTER("UIThreadNullException", "UIThreadNullException"),
    VIEWABLE_STATE_VIOLATION("ViewableStateViolation", "ViewableStateViolation"),
    ANCHOR_VIEW_NOT_FOUND("AnchorViewNotFound", "AnchorViewNotFound"),
    /**
     * The semicolon ends the entry list; Kotlin requires it whenever members such as the companion
     * follow the entries.
     */
    CLOSE_BUTTON_FAILED("CloseButtonFailed", "CloseButtonFailed");

    /**
     * Kotlin constructs all enum entries before the companion's init block runs, so values()
     * inside it already returns every constant with both strings set.
     */
    companion object{
        // Lookup tables keyed by event name and by display name
        @JvmField
        val eventsByName = HashMap<String, VisxLogEvent>()
        @JvmField
        val eventsByDisplayName = HashMap<String, VisxLogEvent>()

        /**
         * Runs once per class load, so both maps are complete before any caller can reach them
         * through the companion.
         */
        init {
            // values() follows declaration order, so when two entries share a string, the later
            // one overwrites the earlier. The map then holds fewer keys than there are constants.
            // HB_NO_PRICE and HB_NO_CURRENCY each have their own strings, so each lookup yields
            // its own entry.
            for (event in VisxLogEvent.values()) {
                // For AD_CLICKED this stores "AdClicked" -> AD_CLICKED. For AD_LEFT_APP the key is
                // "AdLeftApplication", not the Kotlin identifier, so lookups must pass the event
                // string rather than the constant's name.
                eventsByName[event.eventName] = event
                // Filled in the same pass as eventsByName, so after init both maps cover the same
                // set of constants.
                eventsByDisplayName[event.displayName] = event
            }
        }
    }
}
