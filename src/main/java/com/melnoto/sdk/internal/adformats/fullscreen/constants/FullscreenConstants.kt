/*
 * Holds a flat pool of string constants that share nothing but their container: keys, class and
 * member names, messages and separators.
 */
package com.melnoto.sdk.internal.adformats.fullscreen.constants

/**
 * Pool of shared string literals.
 */
 object FullscreenConstants {

    @JvmField var configVersionKey: String = "config_version"
    @JvmField var feedAdClassName: String = "com.zalnenor.android.FeedAd"
    /**
     * The backslash escapes the dollar sign, so the value holds a literal $ rather than a string
     * template; currentAnimHandlerField works the same way.
     */
    @JvmField var outerInstanceField: String = "this\$0"
    @JvmField var zeroString: String = "0"
    @JvmField var hbsBosTag: String = "hbs-bos"
    @JvmField var mixedAudienceKey: String = "BOOL_MIXED_AUDIENCE_KEY"
    @JvmField var numericIdString: String = "00000000000101"
    /**
     * Spaces surround the pipe, unlike commaSeparator, which has none; commaSpaceSeparator adds a
     * single trailing space.
     */
    @JvmField var pipeSeparator: String = " | "
    /**
     * Matches the text of the error Kotlin raises when null is cast to a non-null List type.
     */
    @JvmField var listCastErrorMessage: String = "null cannot be cast to non-null type kotlin.collections.List<kotlin.Any?>"
    @JvmField var automotiveFeature: String = "android.hardware.type.automotive"
    @JvmField var packsConfigUpdateFailed: String = "packs config update failed"
    @JvmField var commaSeparator: String = ","
    @JvmField var fixedCode: String = "A7010a48"
    @JvmField var exceptIdsKey: String = "exceptIds"
    @JvmField var endZoomLevelKey: String = "endZoomLevel"
    @JvmField var scaleKey: String = "scale"
    @JvmField var eventKey: String = "event"
    @JvmField var outSegmentationRectKey: String = "outSegmentationRect"
    @JvmField var isValueClassExpr: String = "IS_VALUE_CLASS.get(classProto.flags)"
    @JvmField var contextKey: String = "context"
    @JvmField var pcmIntBigName: String = "A_PCM/INT/BIG"
    @JvmField var variableDescriptorImplPath: String = "kotlin/reflect/jvm/internal/impl/descriptors/impl/VariableDescriptorImpl"
    @JvmField var matroskaFormat: String = "matroska"
    /**
     * Starts with a space so it reads correctly when appended directly after other text.
     */
    @JvmField var closeBrace: String = " }"
    @JvmField var licenseActivityName: String = "LicenseActivity"
    @JvmField var onDeviceObjectCreate: String = "ON_DEVICE_OBJECT_CREATE"
    @JvmField var defaultFilterSettingsSignature: String = "getDefaultFilterSettings()Lcom/ixlevia/telmelix/utils/FilterSettings;"
    @JvmField var darkSeaGreenColor: String = "darkseagreen"
    /**
     * This message, wrongAdUnitTypeMessage and the cache directory message end in a space or
     * colon-space, so a name or path appended to them reads as one sentence.
     */
    @JvmField var factoryWrongInstanceMessage: String = "FACTORY RETURNED WRONG INSTANCE. Cannot create instance of "
    @JvmField var unityCacheDirMessage: String = "Unity Ads is using internal cache directory: "
    /**
     * The leading bracket is part of the stored value.
     */
    @JvmField var wrongAdUnitTypeMessage: String = "]Wrong ad unit id type. Expected ad unit id of type "
    @JvmField var getLatencyName: String = "getLatency"
    @JvmField var htmlDisplayType: String = "HTML_DISPLAY"
    @JvmField var flexLinePositionLabel: String = ", mFlexLinePosition="
    @JvmField var canvasName: String = "canvas"
    @JvmField var sampleImageName: String = "A_11-3.jpg"
    @JvmField var recentVideoEffectsKey: String = "recent_video_effects"
    @JvmField var currentAnimHandlerField: String = "\$currentAnimHandler"
    @JvmField var itemKey: String = "item"
    @JvmField var tlsCipherSuite: String = "TLS_ECDH_anon_WITH_AES_128_CBC_SHA"
    @JvmField var sdkTtlMsKey: String = "sdk_ttl_ms"
    @JvmField var stringBuilderExpr: String = "StringBuilder().apply(builderAction).toString()"
    @JvmField var redirectKey: String = "redirect"
    @JvmField var hexColorCode: String = "#882300"
    @JvmField var userPropertyDisabledMessage: String = "User property not set since app measurement is disabled"
    @JvmField var unityInitFailedMessage: String = "Unity Ads SDK failed to initialize due to previous failed reason"
    @JvmField var resumeMainThreadMessage: String = "resume must be called on the main UI thread."
    @JvmField var commaSpaceSeparator: String = ", "
}
