/*
 * Holds shared string literals as public static fields, so callers reference one copy instead of
 * repeating them. The literals include log prefixes, format patterns, map and settings keys, type
 * names and messages. None of the fields is final, so any code can reassign one at runtime, and
 * every later reader then sees the new value.
 */
package com.vungle.ads.internal.task.constants;

public class TaskStrings {
    public static String TalbFrameId = "TALB";
    /**
     * This pattern needs one integer argument. For example, String.format(CancelJobFailureFormat,
     * 7) yields "Exception while trying to cancel job (7)".
     */
    public static String CancelJobFailureFormat = "Exception while trying to cancel job (%d)";
    public static String DisplayedProductKeyPrefix = "displayedProduct:";
    /**
     * Ends with "= " so that the exception text can be concatenated directly after it.
     */
    public static String DestroyBannerErrorPrefix = "destroyBanner - exception = ";
    public static String OnAdReadyLogPrefix = "onAdReady() adInfo = ";
    public static String VastMissingTagMessage = "VAST file does not contain VAST tag";
    public static String AppLovinPrivacySettingsName = "AppLovinPrivacySettings";
    public static String ActiveState = "Active";
    public static String BlacklistValue = "blacklist";
    /**
     * The key's colon-separated segments are part of its text, so a lookup must match the whole
     * string exactly.
     */
    public static String HttpUrlConnectionTimeoutKey = "gads:http_url_connection_factory:timeout_millis";
    public static String EmptyValue = "";
    public static String EmptyText = "";
    public static String NoValidParentPrefix = "Couldn't find a valid parent for ";
    /**
     * Takes one %s argument: formatting it with "SHA-256" gives "SHA-256 algorithm not found on
     * device".
     */
    public static String AlgorithmNotFoundFormat = "%s algorithm not found on device";
    public static String UnknownDependencyPrefix = "Unknown dependency for ";
    public static String ThisReceiverLabel = "<this>";
    public static String NativeAdvancedSettingsKey = "native_advanced_settings";
    public static String MraidScriptUrl = "file:///android_asset/mraid.js";
    public static String WebViewOnResumeTag = "AdWebViewImpl.onResume";
    public static String SharedElementSourceNamesKey = "firstOut.fragment.sharedElementSourceNames";
    public static String FloatListType = "FLOAT_LIST";
    public static String ApiInterceptorFailurePrefix = "ApiCallInterceptor failed: ";
    public static String InvalidModePrefix = "Invalid mode: ";
    public static String ConnectivityServiceName = "connectivity";
    public static String SupportSqliteName = "SupportSQLite";
    public static String ScriptInfoHeader = "[Script Info]";
    public static String FinishedStrokeWidthKey = "finished_stroke_width";
    public static String ContainerPrefix = "Container '";
    /**
     * This is the name of the hidden field through which an inner class refers to its enclosing
     * instance, so it matches that field by name.
     */
    public static String OuterInstanceFieldName = "this$0";
    public static String PlaybackParamsErrorMessage = "Failed to set playback params";
    public static String AggregatedImageLabelLogEvent = "aggregatedOnDeviceImageLabelDetectionLogEvent";
    public static String UncaughtExceptionKey = "uncaught_exception";
    public static String HbDealIdKey = "hb_dealid";
    public static String DefaultPlacementNullMessage = "defaultPlacement is null";
    public static String ArrangementSpacingPrefix = "arrangementSpacingPx ";
    public static String DefaultFont = "Serif";
    public static String EmptyDefault = "";
    public static String CreationTimestampKey = "creation_timestamp";
    /**
     * The leading space lets this text follow a value directly, as in "3 != TYPE_CONTINUATION".
     */
    public static String ContinuationTypeMismatch = " != TYPE_CONTINUATION";
    public static String JobAlwaysActiveMessage = "This job is always active";
    public static String ActionKey = "action";
    public static String LeaderboardSizeName = "LEADERBOARD_728x90";
    /**
     * The comma prefix means this is appended after an earlier field in a "key=value" style
     * string.
     */
    public static String ReasonSeparator = ", reason=";
    /**
     * Closes a parenthesised and bracketed prefix, and the trailing space separates it from
     * whatever text comes next.
     */
    public static String ClosingBracketSeparator = ")] ";
    public static String ProductBarcodeLoggingKey = "vision:product_barcode_value_logging_enabled";
    public static String OutsideShareTcfKey = "outsideShareTcf";
    public static String IdKey = "id";
    public static String ImageUrlKey = "imageUrl";
    public static String CommaSeparator = ",";
    public static String AeSuffix = ".ae";
    public static String FileKey = "file";
    public static String NineImageFileName = "9_03_d.jpg";
    /**
     * The leading dollar sign is part of the literal, so matches on it must include it.
     */
    public static String ReceiverParamKey = "$receiver";
    public static String ChipGroupTag = "chipGroupTag";
    public static String HeaderBiddingRewardedMessage = "Header Bidding is not currently supported for rewarded video format";
    public static String Proto3Syntax = "PROTO3";
    public static String IneligibleFlowMessage = "User may not be eligible for flow.";
}
