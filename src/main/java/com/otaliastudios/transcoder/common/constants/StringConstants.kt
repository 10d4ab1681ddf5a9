/*
 * Holds shared string literals (format patterns, keys, names, messages and one SQL statement) as
 * fields of one object that other code reads directly. Each is a @JvmField var, so Java sees a
 * public static field, and any caller can reassign it for every later reader.
 */
package com.otaliastudios.transcoder.common.constants

object StringConstants {
    /**
     * String.format writes %02X as at least two uppercase hex digits, so 13 gives "mhm1.0D" and
     * 255 gives "mhm1.FF".
     */
    @JvmField var mpeghCodecFormat = "mhm1.%02X"
    @JvmField var expandedState = "expanded"
    @JvmField var contentTypeHeader = "Content-Type"
    @JvmField var isolateVerificationScriptsKey = "isolateVerificationScripts"
    @JvmField var writingPersistentDataMessage = "Writing persistent data: "
    @JvmField var belnebexActivityBundleKey = "BelnebexActivityBundleKey"
    /**
     * Starts with a closing parenthesis, so it reads correctly only when appended to a message
     * that opened one.
     */
    @JvmField var rangeErrorSuffix = "), or start > end!"
    @JvmField var tempDirName = "temp"
    @JvmField var bannerContainerName = "bannerContainer"
    @JvmField var g108Label = "g108"
    @JvmField var attachLifecycleError = "Must run markAsAttached() prior to runAttachLifecycle"
    @JvmField var databaseName = "database"
    @JvmField var consentMessageKey = "consentMessage"
    @JvmField var smartSetCastError =
        "null cannot be cast to non-null type kotlin.collections.MutableSet<T of org.jetbrains.kotlin.utils.SmartSet>"
    @JvmField var parsedPrefix = "Parsed "
    @JvmField var loadAdErrorKey = "loadAdError"
    @JvmField var photoViewId = "photoView"
    @JvmField var stripOffsetsBoxName = "StripOffsets"
    @JvmField var maxHeightPrefix = "maxHeight("
    @JvmField var vp9CodecTag = "vp09"
    @JvmField var rFrameMarker = "rFrame#1401"
    @JvmField var showInAppMessagesError = "showInAppMessages error."
    /**
     * IF NOT EXISTS lets this run when the table already exists without failing, and the primary
     * key rejects a second row with the same text.
     */
    @JvmField var createRecentTextTableSql = "CREATE TABLE IF NOT EXISTS `recent_text` (" +
            "`text` TEXT NOT NULL, `translatedText` TEXT NOT NULL, `tag` TEXT NOT NULL, " +
            "PRIMARY KEY(`text`))"
    @JvmField var questionMark = "?"
    @JvmField var shapesRecyclerViewId = "shapesRecyclerview"
    @JvmField var ec3CodecTag = "ec+3"
    @JvmField var fileHistoryFormatLabel = "fileHistoryFormat(...)"
    @JvmField var receiveHttpErrorName = "RECEIVE_HTTP_ERROR"
    @JvmField var tokenAccessName = "TOKEN_ACCESS"
    @JvmField var textEditorFontAlignName = "TEXT_EDITOR_FONT_ALIGN"
    /**
     * The backslash escapes the dollar sign, so the value is the literal text $bitmapUrl, not a
     * Kotlin template.
     */
    @JvmField var bitmapUrlParam = "\$bitmapUrl"
    @JvmField var mp4Extension = ".mp4"
    @JvmField var contextName = "context"
    @JvmField var newBuilderCall = "newBuilder()"
    @JvmField var invalidWireTypeError = "Protocol message tag had invalid wire type."
    @JvmField var creditCardExpirationDayKey = "creditCardExpirationDay"
    /**
     * Escaped the same way, this holds the literal text this$0.
     */
    @JvmField var outerInstanceName = "this\$0"
}
