/*
 * Holds a flat pool of string literals as public static fields: argument and settings keys, log
 * and error message fragments, class and method names, a MIME type and a color profile name. The
 * fields are not final, so any code can reassign one at run time, and every reader then sees the
 * new value.
 */
package util.TV;

public class StringConstants {
    public static String ApplyIconResArg = "ARG_APPLY_ICON_RES";
    public static String EmptyString = "";
    public static String BlankString = "";
    public static String ContentTypeArg = "ARG_CONTENT_TYPE";
    public static String CloseParen = ")";
    public static String StartValue = "start";
    public static String LastEnqueueTimeKey = "last_enqueue_time";
    public static String ModelInitializationMsKey = "modelInitializationMs";
    public static String VariantIdKey = "variantId";
    public static String TagForChildDirectedKey = "tagForChildDirectedTreatment";
    public static String MinBitrateKey = "minbitrate";
    public static String InternetTechnologyKey = "INTERNET_TECHNOLOGY";
    public static String InMobiBannerName = "inMobiBanner";
    public static String Underscore = "_";
    /**
     * Ends with a space after "in", so text appended to it follows directly.
     */
    public static String CorruptionLogPrefix = "CorruptionException in sessions DataStore in ";
    /**
     * Ends at an opening angle bracket, ready for a name to be appended.
     */
    public static String ShowAdAttemptMessage = "Attempting to show ad from <";
    public static String AppLovinAdServiceName = "AppLovinAdService";
    public static String SucceededState = "succeeded";
    public static String AdPayloadClassName = "com.vungle.ads.internal.model.AdPayload";
    public static String PlacementReloadingMessage = "Placement is already reloading, reload request ignored.";
    public static String MissingPropertiesMessage = "Missing required properties:";
    public static String YyMarker = "yY";
    public static String OmPartnerUnknownValue = "OM_PARTNER_UNKNOWN";
    public static String OuterThisField = "this$0";
    public static String RommRgbProfileName = "ROMM RGB ISO 22028-2:2013";
    public static String GetIntentHint = "getIntent(...)";
    public static String FindViewByIdHint = "findViewById(...)";
    /**
     * A JVM method descriptor: getScope takes no arguments and returns the MemberScope type.
     */
    public static String GetScopeSignature = "getScope()Lorg/jetbrains/kotlin/resolve/scopes/MemberScope;";
    public static String ViewLabel = "view";
    public static String MediaCodecRendererName = "MediaCodecRenderer";
    public static String PerformanceFlagsPrefix = "Performance metrics flags: ";
    public static String Mp4VttMimeType = "application/x-mp4-vtt";
    public static String Tls = "TLS";
    /**
     * Starts with a comma and a space, so it can be appended after earlier parts of a built
     * string.
     */
    public static String ColorsSeparator = ", colors=";
    public static String PauseInstanceCall = "instance.pause();";
    /**
     * Ends with a space, so the level value can be appended.
     */
    public static String UnknownVp9LevelMessage = "Unknown VP9 level: ";
    public static String SelectedTopLayerIndexKey = "SELECTED_TOP_LAYER_INDEX";
    public static String ErrorVarName = "$error";
    public static String MaskCorrectionResultKey = "MaskCorrectionSettingsFragmentResult";
    /**
     * Holds the same text as ViewLabel, so the two compare equal with equals.
     */
    public static String ViewKey = "view";
    /** A placeholder, its own name (the method named in the VIS.X interruption log). */
    public static String INTERRUPTED_LOG_INFO = "INTERRUPTED_LOG_INFO";
}
