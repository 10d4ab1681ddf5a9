/*
 * Holds shared string values as public static fields of one class: log tags and messages, map and
 * bundle keys, codec and thread names, color strings and a regular expression. There are no
 * methods or instances. Other code reads each value directly by class and field name.
 */
package app.constants;

public class StringConstants {
    public static String VORBIS_DECODER_NAME = "OMX.google.vorbis.decoder";
    public static String EXIF_VERSION_KEY = "ExifVersion";
    public static String AD_USER_INTERACTION_KEY = "adUserInteraction";
    /**
     * A six-digit hex RGB string with a leading '#', unlike the key names around it.
     */
    public static String DEFAULT_BORDER_COLOR = "#a099aa";
    public static String SHADOW_DISTANCE_KEY = "shadowDistance";
    /**
     * COMMA and COMMA_SPACE differ only by the trailing space, so pick the one that matches the
     * separator the output needs.
     */
    public static String COMMA = ",";
    public static String INSTANCE_TYPE_KEY = "instanceType";
    public static String RESOURCE_URL_NULL_MESSAGE = "ResourceURL is null";
    public static String AD_INSTANCE_KEY = "adInstance";
    public static String COMMA_SPACE = ", ";
    public static String EXCEPTION_PREFIX = "Exc=";
    public static String CHROMA_BIT_LABEL = "bit Chroma";
    public static String DEST_KEY = "dest";
    public static String ARC_PREFIX = "arc.";
    public static String TO_INDEX_RANGE_MESSAGE = "toIndex < fromIndex";
    public static String CREATIVE_MAKER_NULL_MESSAGE = "CreativeMaker is null";
    public static String TD_SCDMA_NAME = "TD_SCDMA";
    public static String INSTANCE_COLLECT_TOKEN_KEY = "INSTANCE_COLLECT_TOKEN";
    public static String NO_PERIODS_MESSAGE = "No periods found.";
    public static String ISS_KEY = "iss";
    public static String CONSENT_SENT_LOG = "[Consent][External] Marking the consent data as sent...";
    public static String ITALIC_TAG = "<i>";
    /**
     * Matches a JSON number. It allows an optional minus, then a lone 0 or a digit 1 to 9 followed
     * by any digits, then an optional fraction with at least one digit, then an optional exponent
     * with e or E, an optional sign and digits. As a whole string, "-0.5e+3" matches, while "01"
     * and ".5" do not.
     */
    public static String JSON_NUMBER_REGEX = "-?(?:0|[1-9][0-9]*)(?:\\.[0-9]+)?(?:[eE][-+]?[0-9]+)?";
    public static String INDECISIVE_NAME = "INDECISIVE";
    public static String H120_NAME = "H120";
    public static String NOT_AVAILABLE_SUFFIX = " is not available: ";
    public static String NATIVE_AD_LISTENER_SUFFIX = ", nativeAdListener=";
    public static String ZZE_KEY = "zze";
    public static String CONNECTIVITY_MONITOR_TAG = "ConnectivityMonitor";
    public static String SIMPLE_OUTLINE_COOKIES_STREAM_KEY = "simpleOutlineCookiesStream";
    public static String SPANS_START_KEY = "androidx.view.accessibility.AccessibilityNodeInfoCompat.SPANS_START_KEY";
    public static String DEFAULT_SHADOW_COLOR = "#f55c00";
    public static String SKU_DETAILS_ERROR_MESSAGE = "getSkuDetails() returned a bundle with neither an error nor a product detail list for queryProductDetailsAsync.";
    public static String TMCD_NAME = "tmcd";
    public static String LEGAL_TEXT_KEY = "legalText";
    public static String CONTEXT_KEY = "context";
    public static String FAST_BLUR_NAME = "fast_blur";
    public static String MAP_KEY = "key";
    public static String SIGNING_LINEAGE_PARSE_ERROR = "Failed to parse the SigningCertificateLineage structure in the APK Signature Scheme v3 signature's additional attributes section.";
    public static String DELIMITER_KEY = "delimiter";
    public static String MAX_ELEMENTS_ERROR = "cannot store more than MAX_VALUE elements";
    public static String REWARDED_KEY = "rewarded";
    public static String AUDIO_TRACK_RELEASE_THREAD_NAME = "ExoPlayer:AudioTrackReleaseThread";
    /**
     * Holds its own name as a placeholder, as the holders the README names do.
     */
    public static String FIGURES_SEPARATOR = "FIGURES_SEPARATOR";
}
