/*
 * Collects shared string constants: keys, message texts, tags, class names and fragments for
 * building text. Every field is public static and not final, so any code may reassign one and
 * every later reader sees the new value. Equal literals such as the two unused-var strings are
 * separate fields that still compare equal with equals.
 */
package app.constants2;

public class StringKeys {
    public static String obfuscatedKey = "CPmECwoKiVmG+iJ0MlZTGw";
    public static String mwfInfoUrlsKey = "mwf_info_urls";
    public static String shortVersionTag = "v";
    public static String emptyString = "";
    public static String trackingEventsTag = "TrackingEvents";
    /**
     * Opens a parenthesis and ends at "=", so the caller appends a value and the closing text;
     * failurePrefix has the same shape.
     */
    public static String resistanceConfigPrefix = "ResistanceConfig(basis=";
    public static String flacExtractorClassName = "com.google.android.exoplayer2.ext.flac.FlacExtractor";
    public static String outerInstanceField = "this$0";
    public static String unusedVarLabel = "<unused var>";
    public static String failurePrefix = "Failure(exception=";
    /**
     * Begins with a comma and space, so it follows an earlier value, e.g. appending "x" gives ",
     * picUrl=x"; endLineIndexSeparator works the same way.
     */
    public static String picUrlSeparator = ", picUrl=";
    public static String unusedVarMarker = "<unused var>";
    public static String nullPriorityMessage = "Null priority";
    public static String skuDetailsTokensKey = "skuDetailsTokens";
    public static String kotlinTypeRefinerKey = "kotlinTypeRefiner";
    public static String clientPrefix = "Client ";
    public static String singleLetterB = "b";
    public static String endLineIndexSeparator = ", endLineIndex=";
    public static String inputTooLongMessage = "Input too long: ";
    public static String showAreaAutoLevelsHelpKey = "SHOW_AREA_AUTO_LEVELS_HELP";
    public static String maxConcurrentDownloadsKey = "gads:cache:max_concurrent_downloads";
    public static String operationKey = "operation";
    public static String networkNameKey = "networkName";
    public static String msgKey = "msg";
    public static String postbackNotifyFailureMessage = "Unable to notify AppLovinPostbackListener about postback URL (";
    public static String emptyText = "";
    public static String commaSeparator = ", ";
    public static String skaPrefix = "Ska";
    public static String embedWeightKey = "embed.weight";
    public static String isRotatedKey = "isRotated";
    public static String noCrashReportsMessage = "No crash reports are available to be sent.";
    public static String resultMapKey = "resultMap";
    public static String nameSeparator = " name=";
    public static String eventLocationKey = "eventLocation";
    public static String isMultipleAdObjectsKey = "isMultipleAdObjects";
    public static String bradfordLabel = "Bradford";
    public static String understitialEffectSuccessKey = "UnderstitialEffectSuccess";
    public static String iabSupportKey = "iab_support";
    public static String newStateKey = "NEW_STATE_KEY";
    public static String contentInfoUrl = "https://pubnative.net/content-info";
    public static String groupKey = "GROUP";
    public static String clazzKey = "clazz";
    public static String runningInterruptedLabel = "running=[INTERRUPTED]";
    public static String imageFileName = "04_04.jpg";
    public static String oneofBuildErrorMessage = "Cannot set field when building a oneof.";
    /**
     * Holds one %s, so String.format with one argument fills it: passing "Symbol" yields
     * "Unsupported value type Symbol in typeof".
     */
    public static String unsupportedTypeofMessage = "Unsupported value type %s in typeof";
}
