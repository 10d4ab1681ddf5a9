/*
 * Holds string constants as public static fields for use elsewhere: message fragments, keys, names
 * and separators. Every field is a plain string literal with no logic attached.
 */
package app.rtb.constants;

public class AppStrings {

    /**
     * Ends in a space so a value can be appended directly, for example pushErrorMessage + "x"
     * gives "Error while pushing x"; unknownHeightModeMessage follows the same pattern.
     */
    public static String pushErrorMessage = "Error while pushing ";

    public static String unknownHeightModeMessage = "Unknown height mode is set: ";

    /**
     * Charset name in the form accepted by String.getBytes(String) and new String(byte[], String).
     */
    public static String utf8Charset = "UTF-8";

    /**
     * Fully qualified interface name in the form used as an AIDL descriptor.
     */
    public static String appHubCallbackDescriptor = "com.applovin.array.apphub.aidl.IAppHubDirectDownloadServiceCallback";

    public static String internalKeyF = "zzf";

    public static String flurryMarketingKey = "flurryMarketing";

    public static String adMarkupKey = "ad_markup";

    /**
     * Starts with a comma and space and ends with '=', so it sits between two fields of
     * toString-style text; angleSeparator has the same shape.
     */
    public static String clickUrlSeparator = ", clickUrl=";

    public static String bgOperationPairKey = "bgOperationPair";

    public static String adInstanceIdKey = "adInstance.id";

    /**
     * Takes one %s argument: String.format(suggestedEventsPathFormat, "abc") yields
     * "abc/suggested_events".
     */
    public static String suggestedEventsPathFormat = "%s/suggested_events";

    public static String height120Name = "HEIGHT_120";

    public static String visibleInsetsErrorMessage = "Failed to get visible insets. getViewRootImpl() returned null from the provided view. This means that the view is either not attached or the method has been overridden";

    public static String debugGeographyTitle = "Debug User Geography";

    public static String jsonAdapterName = "JsonAdapter";

    public static String ogurySdkName = "OGURY";

    public static String fbNumItemsKey = "fb_num_items";

    public static String expandedState = "expanded";

    public static String methodUnsupportedMessage = "method unsupported";

    public static String adUnitConfigurationName = "AdUnitConfiguration";

    public static String java7Name = "JAVA7";

    public static String nativeAdLogPrefix = "AppLovinNativeAd:";

    public static String thisReceiverName = "<this>";

    public static String angleSeparator = ", angle=";

    public static String modelKey = "MODEL";

    public static String pathSeparator = "/";

    public static String elevenVersion = "11";

    public static String noConsentInfoMessage = "No consentInformation.";

    public static String pathKey = "path";

    public static String typeKey = "type";

    public static String playStoreKey = "play_store";

    public static String configurationKey = "configuration";

    public static String pageRelativeKey = "pageRelative";

    /**
     * Ends in a space so a thread name can follow it.
     */
    public static String futureInterruptedMessage = "future.get() Interrupted on Thread ";

    public static String docsStoragePackage = "com.google.android.apps.docs.storage.legacy";

    public static String placementIdNullMessage = "parameter placementId must not be null";

    public static String neverEqualPolicyName = "NeverEqualPolicy";

    public static String adEventsExistsMessage = "AdEvents already exists for AdSession";

    public static String inflaterName = "inflater";

    public static String osKey = "os";

    public static String minDelayKey = "minDelay";

    public static String imageFileName29 = "29_03_d.jpg";

    public static String nativeType = "NATIVE";

    public static String adapterResponseInfoLocation = "AdapterResponseInfoCollector.addAdapterResponseInfoEntryAtLocation";

    public static String goldenRatioName = "GOLDEN_RATIO";

    public static String javaSpecVersionKey = "JAVA_SPECIFICATION_VERSION";

    /**
     * Ends in "appId" with no trailing space or colon, so whatever is appended follows it
     * directly.
     */
    public static String unzipFailedMessage = "Failed to unzip queued bundle. appId";

    /**
     * Trailing space leaves room for a status code, so "HTTP " + 404 gives "HTTP 404".
     */
    public static String httpPrefix = "HTTP ";
}
