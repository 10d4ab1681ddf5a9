/*
 * Holds a flat table of string literals as fields of a singleton object, which other code reads by
 * field name. Every entry is a @JvmField var, so Java callers see plain public static fields
 * rather than getters. Any caller can also reassign an entry, so the values below are only
 * starting values and may differ at the time they are read.
 */
package com.smaato.sdk.core.mvvm.model.om.CwF

object VKXMtk {
    /**
     * This format string takes two integers and then one string, in that order. Passing the
     * arguments in another order makes String.format throw.
     */
    @JvmField var BygHG = "<-- %d (%dms) %s"
    @JvmField var GeNJQVpwBL = "blue"
    @JvmField var HNvCkLYi = "VISX_SDK --->"
    @JvmField var HYFyPOgBZLhLyaS = "MetadataUtil"
    @JvmField var KQduyIgsBuFcKG = "buffer"
    @JvmField var KUGxwmQoDj = " = "
    @JvmField var LVAKUjkowMGg = "context"
    @JvmField var LhZjHWIZ = "video/dolby-vision"
    @JvmField var MqlKTROPzSsR = "call to 'resume' before 'invoke' with coroutine"
    @JvmField var NbJoWsQUIBj = "adResponse"
    @JvmField var OWtbUw = "bundleId"
    @JvmField var OsGFkSGjVYXqZcF = "darkorange"
    @JvmField var PghgId = "ImageLength"
    /**
     * The Kotlin escapes produce two backslash characters at run time, not four.
     */
    @JvmField var QcplH = "\\\\"
    @JvmField var QlOHPeUR = "null cannot be cast to non-null type com.ixlevia.telmelix.data.TextCookie"
    @JvmField var SLgwkK = "gclid"
    @JvmField var ULuvlGbfcoOtgBi = ""
    @JvmField var WENKDiJM = "draggableLayout"
    /**
     * The backslash stops Kotlin from treating $0 as a template, so the stored text is literally
     * this$0. The field pgQ starts with the same text but is a separate field, so reassigning one
     * does not change the other.
     */
    @JvmField var WrNPB = "this\$0"
    @JvmField var bkgasLNStGgGA = "values"
    @JvmField var cVtxzK = ""
    @JvmField var eiqUQzYzKB = "uri"
    @JvmField var galHwHBEgjk = "Failed to create an external texture"
    @JvmField var kXTYpykyxTk = "onlySquareFormat"
    @JvmField var ksvIWm = ""
    @JvmField var nmFMlHrbeIWnjWC = "Failed to get advertising id and LMT: "
    @JvmField var oYPNHPRHC = "output"
    @JvmField var pgQ = "this\$0"
    @JvmField var qIUKOAuksafr = "Ignoring malformed MP4A codec string: "
    @JvmField var rcIwXZQavSi = "it"
    @JvmField var stSTXerQPYGez: String = "22.6.3"
    @JvmField var tETcSYzWDzOlefV = "getChildFragmentManager(...)"
    @JvmField var tPiKDLWgbwipvAQ = "ad log: "
    @JvmField var twyzgRddGFrF = ")"
    @JvmField var vJjkbCIUDqGr = "numberOfUses"
    @JvmField var wyIHAtU = "kind"
    @JvmField var xTV = " not supported"
    @JvmField var xlSnILSQaXOUX = ", appId="
    @JvmField var GNWPLBJSruwRT = "daily_realtime_dcu_count"
    @JvmField var CBVtU = "07-8.jpg"
    @JvmField var rBdemWtwr = "VANCE_DENOISE_CREDITS"
    @JvmField var zVgFlJGa = "gads:request_notifications_permission:enabled"
    @JvmField var XHjCcQKI = "FIRST_TIME_SHOW_REVIEW_ALERT"
    @JvmField var YIKdbCcOjTNXUZJ = "ad_format"
    @JvmField var ACu = "filename"
    @JvmField var roAanllprIxuWr = "GPSSatellites"

    @JvmField var uReD = "fullscreenAdUnit"
}
