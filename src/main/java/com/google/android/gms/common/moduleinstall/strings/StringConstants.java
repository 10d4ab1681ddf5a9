/*
 * Holds string literals as public static fields of one class with no methods, so other code can
 * read each value by name instead of repeating the literal.
 */
package com.google.android.gms.common.moduleinstall.strings;

/**
 * The fields are static but not final, so any code can reassign one, and every later read sees the
 * value assigned last.
 */
public class StringConstants {
    public static String iabTcfTcStringKey = "IABTCF_TCString";
    /**
     * Spaces sit on both sides of the x, so joining 320 and 50 with it gives "320 x 50".
     */
    public static String sizeSeparator = " x ";
    public static String outerClassFieldName = "this$0";
    public static String impersonationParam = "impersonation=";
    public static String friendlyObstructionPurposeKey = "friendlyObstructionPurpose";
    /**
     * The leading comma and space let this be appended straight after an earlier value.
     */
    public static String pageUrlSeparator = ", pageURL=";
    public static String version06 = "06";
    public static String adOverlayMemoryLeakFlag = "gads:ad_overlay_info_parcel_memory_leak_fix";
    public static String fileUriPrefix = "file://";
    public static String selectedAccountNotClickable = "selectedAccountIsNotClickable";
    public static String y1Key = "y1";
    public static String setterParamName = "<set-?>";
    public static String explicitContentCloseEvent = "ON_DEVICE_EXPLICIT_CONTENT_CLOSE";
    /**
     * The parenthesis opened here is not closed, so text built from this prefix has to supply the
     * closing one.
     */
    public static String chaCha20ParamsPrefix = "ChaCha20Poly1305 Parameters (variant: ";
    public static String smartLoginIconUrlExpr = "settingsJSON.optString(SMART_LOGIN_MENU_ICON_URL)";
    public static String codecProfileLevelSeparator = "codec.profileLevel, ";
    public static String openBrace = "{";
    /**
     * Like the prefix above, this opens a parenthesis that the caller's text must close.
     */
    public static String coordinatesPrefix = "Coordinates(x=";
    public static String obfuscatedFieldName = "zzf";
    public static String iconFileName = "04_01.png";
    public static String parcelName = "parcel";
    public static String grpcCountersName = "GRPC_COUNTERS";
    /**
     * The doubled backslash is Java escaping, so the runtime value has one backslash: {\an2}.
     */
    public static String subtitleOverrideTag = "{\\an2}";
    public static String activityName = "activity";
    public static String mainThreadListenerMessage = "setOnCustomRenderedAdLoadedListener must be called on the main UI thread.";
    /**
     * Ends with a colon and space so the unknown value can be appended directly.
     */
    public static String unknownDolbyVisionLevelMessage = "Unknown Dolby Vision level string: ";
    public static String appVersionKey = "app_version";
    public static String largeAudioLatencyWarning = "Ignoring impossibly large audio latency: ";
    public static String valueKey = "value";
    public static String pictRectName = "pictRect";
    public static String stringTypeName = "string";
    public static String hsdpaName = "HSDPA";
    public static String eventName = "event";
    public static String queryInfoGeneratorNullError = "Internal error, query info generator is null.";
    public static String vrHighPerformanceFeature = "android.hardware.vr.high_performance";
    public static String publisherConsentParam = ", publisherConsent=";
    public static String showEventSuffix = "] SHOW event";
    /**
     * IF NOT EXISTS makes a repeated run do nothing, the composite primary key rejects a second
     * row with the same tag and work_spec_id pair, and the cascades update or delete tag rows when
     * their WorkSpec id changes or is removed.
     */
    public static String workTagCreateTableSql = "CREATE TABLE IF NOT EXISTS `WorkTag` (`tag` TEXT NOT NULL, `work_spec_id` TEXT NOT NULL, PRIMARY KEY(`tag`, `work_spec_id`), FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )";
    public static String displayCutoutInvokeFailed = "DISPLAY_CUTOUT_INVOKE_FAILED";
    public static String putObjectName = "putObject";
    public static String textListColumnPrefix = "TextListColumn(textList=";
    /**
     * The question mark is a placeholder, so the app id is bound as a separate argument.
     */
    public static String appIdWhereClause = "app_id=?";
    public static String thisApplyName = "$this_apply";
    public static String loadWithUrlWebViewCheck = "loadWithUrl | webView is not null";
    public static String nameKey = "name";
    public static String selectedPathKey = "SELECTED_PATH";
    public static String releaseOutputBufferName = "releaseOutputBuffer";
    public static String uint32ListName = "UINT32_LIST";
    public static String lbIaName = "LB_IA";
    public static String arg0Name = "arg0";
    public static String trustedWebActivityCallbackName = "android.support.customtabs.trusted.ITrustedWebActivityCallback";
    public static String typeNullCheck = "type == null";
    public static String vastName = "VAST";
    public static String typeKey = "type";
    public static String mediaCodecInfoName = "MediaCodecInfo";
    public static String notNullReturnMessageFormat = "@NotNull method %s.%s must not return null";
    public static String actionPromptToResultLabel = "actionPromptToResult(...)";
    public static String uxtName = "uxt";
    public static String sha1BytesName = "sha1Bytes";
}
