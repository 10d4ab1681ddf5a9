/*
 * Collects UI, logging and payload string literals as public static fields shared by callers.
 * Several are key names for JSON or maps, several are MIME types, and several are separators that
 * begin with ", " and are meant to be appended after earlier text. Some values repeat under
 * different names, and because none of the fields is final, each name can be reassigned on its
 * own.
 */
package com.zendelia.visx.sdk.util.strings;

public class UiStrings {

    /**
     * The parentheses and dots are part of the literal, so this is plain text rather than an
     * invocation.
     */
    public static String SupportFragmentManagerCall = "getSupportFragmentManager(...)";
    public static String ViewGoneEvent = "viewGone";
    public static String JsonObjectKey = "jsonObject";
    public static String HtmlType = "HTML";
    public static String BuildTypeThingsKey = "BUILD_TYPE_THINGS";
    public static String CrashStackTraceKey = "crashThrowable.stackTrace";
    public static String PrecachingMessage = "Precaching available ads...";
    public static String WebViewDownloadLogMessage = "Unity Ads init: WebView called download";
    public static String DismissOnSkipKey = "dismiss_on_skip";
    public static String CreateCalendarEventAction = "createCalendarEvent";
    public static String UserKey = "user";
    public static String TextHtmlMimeType = "text/html";
    public static String InvalidMediaVolumeMessage = "Invalid Media volume";
    public static String Mp3ExtractorName = "Mp3Extractor";
    public static String PlacementKey = "placement";
    public static String EventNameKey = "eventname";
    public static String ArgbKey = "argb";
    /**
     * Ends with ": " so that the message type name can be appended directly.
     */
    public static String NoFactoryMessage = "No factory is available for message type: ";
    public static String ErrorStateKey = "errorState";
    /**
     * The Java escape makes the runtime value {\an1}, with a single backslash.
     */
    public static String AnAlignmentTag = "{\\an1}";
    public static String EmptyDefault = "";
    public static String OneValue = "1";
    /**
     * Compared by exact case-sensitive text, so "unrecognized" would not match.
     */
    public static String UnrecognizedEnumName = "UNRECOGNIZED";
    public static String ContextKey = "context";
    /**
     * The "*" subtype makes this a wildcard that covers every video MIME type rather than a single
     * format.
     */
    public static String VideoMimeWildcard = "video/*";
    /**
     * Holds the same text as ContextKey; the two are separate fields, so reassigning one does not
     * change the other.
     */
    public static String ContextName = "context";
    public static String BKey = "b";
    /**
     * Used to append codec details after earlier text, for example "type=video/mp4, codecs=avc1".
     */
    public static String CodecsSeparator = ", codecs=";
    public static String WebViewClientKey = "webViewClient";
    public static String ReceiverParamKey = "$receiver";
    public static String DiffKey = "diff";
    public static String DelegateKey = "delegate";
    public static String DeviceShareName = "DeviceShare";
    /**
     * Ends with ": " so that the offending type can be concatenated after it.
     */
    public static String DeserializationCycleMessage = "There should be no cycles for deserialized type parameters, but found for: ";
    public static String NonagonSeparateTimeoutKey = "gads:nonagon:separate_timeout:enabled";
    public static String UsersSexKey = "usersSex";
    public static String IsColdCallKey = "isColdCall";
    public static String DescriptionSeparator = ", description: ";
    public static String NullTotalAdRequestsMessage = "Null totalAdRequests";
    public static String DownloadHttpResponseCodeKey = "downloadHttpResponseCode";
    public static String FriendlyObstructionReasonKey = "friendlyObstructionReason";
    public static String KeyPrefix = "Key ";
    public static String ZzeKey = "zze";
    public static String AudioAlacMimeType = "audio/alac";
    public static String SelfKey = "self";
    public static String TimestampKey = "timestamp";
    public static String ImagePngMimeType = "image/png";
    public static String EmptyPlaceholder = "";
    public static String CreateBitmapCall = "createBitmap(...)";
    public static String VersionOneValue = "v1";
    public static String ClickTrackingRenderError = "Failed to render click tracking URLs";
    public static String AeSuffixUnderscore = "_ae";
    /**
     * Followed by a boolean, for example ", isSoundOn=true" when appended to a description.
     */
    public static String SoundOnSeparator = ", isSoundOn=";
    public static String DeviceTypeKey = "deviceType";
    public static String AdClickKey = "adClick";
    public static String VerticalOrientation = "Vertical";
    public static String ViewKey = "view";
    public static String UseCacheFirstPolicy = "USE_CACHE_FIRST";
    /**
     * Has the same value as ContextKey's sibling pattern: it repeats TaskStrings.ActionKey's
     * "action" as an independent, separately assignable field.
     */
    public static String ActionName = "action";
    /**
     * Like the other leading-comma separators, this is appended after an earlier field, for
     * example ", filename=a.mp4".
     */
    public static String FilenameSeparator = ", filename=";
}
