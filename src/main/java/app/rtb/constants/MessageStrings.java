/*
 * Another set of public static string constants: messages, format strings, keys, names and text
 * fragments meant to be joined with other values. Nothing here runs; callers read or concatenate
 * the fields.
 */
package app.rtb.constants;

public class MessageStrings {

    public static String adSizeUnitRequiredMessage = "The ad size and ad unit ID must be set before loadAd is called.";

    public static String mpeg4CodecId = "V_MPEG4/ISO/AP";

    public static String errorMessageParam = "$errorMessage";

    public static String gravitePlatform = "Gravite";

    public static String unusedVarName = "<unused var>";

    public static String unsupportedFileSectionMessage = "Unsupported FileSection Type ";

    public static String fstreamingExtension = ".fstreaming";

    public static String errorReasonKey = "errorReason";

    public static String deleteJsAssetsFailedMessage = "Failed to delete js assets";

    /**
     * Leaves the parenthesis open after "key="; the caller supplies the key and the closing text.
     */
    public static String localExtraParamPrefix = "setLocalExtraParameter(key=";

    public static String crashParameterCollectorName = "CrashParameterCollector";

    public static String notNullParamMessageFormat = "Argument for @NotNull parameter '%s' of %s.%s must not be null";

    public static String interstitialForegroundReportKey = "gads:interstitial:foreground_report:enabled";

    public static String previewOverlayName = "previewOverlay";

    /**
     * Comma-led separator for joining a field into toString-style text; samplesSeparator and
     * placementIdSeparator share the same shape.
     */
    public static String propagateMinConstraintsSeparator = ", propagateMinConstraints=";

    public static String disconnectCallName = "disconnect()";

    public static String memoryMappingErrorMessage = "File unsuitable for memory mapping";

    public static String baCode = "BA";

    public static String screenHeightKey = "scrnh";

    public static String colorsKey = "colors";

    public static String timeToLoadFailedKey = "time_to_load_failed";

    /**
     * Ends with an opening brace; closeBraceText holds the matching "}".
     */
    public static String bannerAdToStringPrefix = "AATKitImpression{bannerSize=";

    public static String normalName = "NORMAL";

    public static String internalKeyAi = "zzaI";

    public static String upperCamelSpacesName = "UPPER_CAMEL_CASE_WITH_SPACES";

    public static String uncaughtResponseMessage = "Response failed with uncaught exception";

    public static String correspondingPropertyKey = "correspondingProperty";

    public static String emptyArrayText = "[]";

    public static String styleKey = "style";

    /**
     * Needs three integer arguments for the %d slots: String.format(posLimitLenFormat, 2, 10, 4)
     * gives "Pos: 2, limit: 10, len: 4".
     */
    public static String posLimitLenFormat = "Pos: %d, limit: %d, len: %d";

    public static String stylePageLayoutKey = "stylePageLayout";

    public static String sceneTransitionCallText = "makeSceneTransitionAnimation(...)";

    public static String internalKeyG = "zzG";

    public static String recyclerViewContainerKey = "recyclerViewContainer";

    public static String destKey = "dest";

    public static String samplesSeparator = ", samples=";

    public static String fragmentedMp4ExtractorName = "FragmentedMp4Extractor";

    /**
     * Leading and trailing spaces let it sit between two values, as in value + this + number.
     */
    public static String notValidJsonNumberMessage = " is not a valid JSON number: ";

    public static String thirdPartyPlacementIdHeader = "AppLovin-Third-Party-Ad-Placement-Id";

    /**
     * Spaces on both sides, so "a" + keyValueSeparator + "b" reads "a : b".
     */
    public static String keyValueSeparator = " : ";

    public static String mraidParallaxBridgeUrl = "https://ns.sascdn.com/diff/templates/js/mobile/mraid/bridges/mraid-parallax-bridge-1.0.min.js";

    public static String animationFractionKey = "animationFraction";

    public static String worldMusicName = "World Music";

    public static String flaggedInappropriateKey = "isFlaggedAsInappropriate";

    public static String closeButtonDelayKey = "close_button_delay_ms";

    public static String imageFileName30 = "30_3.png";

    public static String gradientDialogResultPrefix = "GradientDialogResult(action=";

    /**
     * Leading space so it follows a name directly; "p1" + noPlacementSuffix gives "p1 has no
     * placement".
     */
    public static String noPlacementSuffix = " has no placement";

    public static String zeroflteDeviceName = "zeroflte";

    public static String receiverParamName = "$receiver";

    public static String closeBraceText = "}";

    public static String publicEventsLossMessage = "Data loss. Too many public events logged. appId, count";

    /**
     * The escapes make the value a quote, space, "to", space, quote, so placing it between a and b
     * inside outer quotes yields "a" to "b".
     */
    public static String toQuotedSeparator = "\" to \"";

    public static String imageFileName12 = "12_08.jpg";

    public static String placementIdSeparator = ", placementId=";

    /**
     * Trailing space leaves room for the mime type; unsupportedFileSectionMessage and classPrefix
     * work the same way.
     */
    public static String unexpectedMimeTypeMessage = "Unexpected mime type: ";

    public static String classPrefix = "Class ";

    public static String frameworkMediaDrmName = "FrameworkMediaDrm";

    public static String fromStickersName = "FROM_STICKERS";

    public static String adKey = "ad";

    /**
     * Holds the same value as styleKey, so String.equals treats the two as one key.
     */
    public static String styleAttrKey = "style";

    public static String setterParamName = "<set-?>";

    public static String overflowCountKey = "overflowCount";

    public static String baseUrlKey = "baseURL";

    /**
     * Holds its own name as a placeholder, as the holders the README names do.
     */
    public static String fallbackModeName = "fallbackModeName";
}
