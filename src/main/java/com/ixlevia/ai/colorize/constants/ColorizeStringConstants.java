/*
 * Groups string values used elsewhere as keys, event names, header names, message fragments,
 * format patterns and SQL text, all as public static String fields without final, so callers read
 * them directly and any code may reassign them. Some values repeat: outerInstanceKey and
 * outerInstanceName both hold "this$0", and thisPlaceholder matches a field in another constants
 * class. The format strings are meant for String.format with a matching number of arguments.
 */
package com.ixlevia.ai.colorize.constants;

public class ColorizeStringConstants {

    public static String rFrameTag = "rFrame#1412";
    public static String wifiKey = "wifi";
    public static String wildcard = "*";
    public static String wvercMsKey = "wverc_ms";
    public static String adsSdkNameKey = "adsSdkName";
    public static String networkConnectionType3gKey = "NETWORK_CONNECTION_TYPE_3G";
    public static String testKey = "test";
    /**
     * Closes a parenthesis and then ends a sentence, so it follows an interpolated value, as in
     * "(id=5)." with ").” appended last.
     */
    public static String periodSuffix = ").";
    public static String mp4aCodec = "mp4a";
    public static String queryKey = "query";
    public static String putExtraCallName = "putExtra(...)";
    public static String gzipEncoding = "gzip";
    public static String thisPlaceholder = "<this>";
    public static String iapTransactionStoreName = "iapTransactionStore";
    /**
     * The backticks quote the table names, and the statement renames the table to recent_image, so
     * it is valid only while no table with that name exists.
     */
    public static String recentImageRenameSql = "ALTER TABLE `recent_image_new` RENAME TO `recent_image`";
    public static String placementNameKey = "placementName";
    public static String unknownAssetKey = "assetKey-unknown";
    /**
     * Leading comma and space let this follow earlier fields in a concatenated description, for
     * example "…, finishReason=stop".
     */
    public static String finishReasonSuffix = ", finishReason=";
    public static String sampleImageFileName = "02-4.jpg";
    public static String emptyString = "";
    public static String showStartScreenHelpEvent = "SHOW_START_SCREEN_HELP";
    public static String notFoundClassesKey = "notFoundClasses";
    /**
     * Holds the same value as outerInstanceName; either field yields "this$0".
     */
    public static String outerInstanceKey = "this$0";
    public static String nullabilityQualifierKey = "nullabilityQualifier";
    public static String iabtcfGdprAppliesKey = "IABTCF_gdprApplies";
    public static String getValueParamName = "$this$getValue";
    public static String iFrameIntervalKey = "i-frame-interval";
    public static String requestJsonArrayToStringCall = "requestJsonArray.toString()";
    public static String scarGoogleClickDomainSuffixesKey = "gads:scar:google_click_domain_suffixes";
    public static String executorKey = "executor";
    public static String outerInstanceName = "this$0";
    public static String elementPrefix = "Element ";
    public static String g116Key = "g116";
    /**
     * Starts and ends with separators so it can sit between two appended values in one line of
     * text.
     */
    public static String stopWorkSuffix = "; Processor.stopWork = ";
    public static String purchasesUpdatedResultEvent = "PURCHASES_UPDATED_RESULT";
    /**
     * Begins with a newline, so appending it to existing text starts a new line before the label
     * and the number that follows.
     */
    public static String availHeapSizePrefix = "\navailHeapSizeInMB ";
    public static String mediationStatsManagerName = "MediationStatsManager";
    public static String cacheControlHeader = "Cache-Control";
    public static String v3SigInvalidSdkVersionsKey = "V3_SIG_INVALID_SDK_VERSIONS";
    public static String akTwiKey = "ak-twi";
    public static String ailabapiApiKeyHeader = "ailabapi-api-key";
    public static String controllerKey = "controller";
    public static String invalidWidthError = "Given invalid width: ";
    public static String packNotExistsError = "Pack doesn't exists";
    public static String bodyTypeKey = "bodyType";
    /**
     * One %s placeholder: String.format(queuePresetDownloadFormat, "p1") gives "queue preset for
     * download: p1".
     */
    public static String queuePresetDownloadFormat = "queue preset for download: %s";
    public static String audioKey = "audio";
    public static String notNullParamMessageFormat = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
    public static String adviewNativeMinHeightKey = "viewability_adview_native_min_height";
    public static String aspectFrameName = "AspectFrame";
    public static String iball8735Name = "iball8735_9806";
    /**
     * Ends with a colon and space so the missing timestamp can be appended after it.
     */
    public static String timestampMapError = "X-TIMESTAMP-MAP doesn't contain media timestamp: ";
    public static String argbKey = "argb";
    public static String fontSizeKey = "font_size";
    public static String audioAlacMime = "audio/alac";
    public static String nullValueError = "Null value not expected";
}
