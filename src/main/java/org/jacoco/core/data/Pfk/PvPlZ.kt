/*
 * Holds a flat set of string values in a singleton. @JvmField makes each one a public static field
 * that Java code can read, and because every field is var, also reassign. The values include map
 * keys, member names, an HTTP method, a digest algorithm name, a locale tag and message prefixes.
 * Nothing inside this object reads them.
 */
package org.jacoco.core.data.Pfk

object PvPlZ {
    @JvmField var hlParam: String = "hl"
    @JvmField var viewKey: String = "view"
    @JvmField var blockedValue: String = "BLOCKED"
    /**
     * "SHA-1" is the standard algorithm name that java.security.MessageDigest.getInstance accepts.
     */
    @JvmField var sha1Algorithm: String = "SHA-1"
    @JvmField var presetsKey: String = "PRESETS"
    /**
     * "$0" needs no escape, because a digit cannot begin a string template name.
     */
    @JvmField var thisName: String = "this$0"
    @JvmField var invalidValue: String = "Invalid"
    @JvmField var snSuffix: String = "_sn"
    @JvmField var decryptKey: String = "decryptKey"
    /**
     * "POST" is a method name that HttpURLConnection.setRequestMethod accepts.
     */
    @JvmField var postMethod: String = "POST"
    @JvmField var zhHakLocale: String = "zh-hak"
    @JvmField var musicConfigCastMessage: String = "null cannot be cast to non-null type com.ixlevia.telmelix.utils.config.MusicRemoteConfig"
    @JvmField var errorCodeKey: String = "errorCode"
    @JvmField var ownerKey: String = "owner"
    /**
     * Values such as this one end in ": " or a space, so they read as prefixes meant to have a
     * detail appended.
     */
    @JvmField var videoAdLoadedFailure: String = "Failed to register videoAdLoaded. Reason: "
    @JvmField var configThreadName: String = "ConfigDownloaderHandlerThread"
    @JvmField var managerKey: String = "manager"
    @JvmField var maxElementsMessage: String = "Cannot contain more than Integer.MAX_VALUE elements!"
    @JvmField var attributesKey: String = "attributes"
    @JvmField var intentArgsKey: String = "intentArgs"
    @JvmField var commandKey: String = "command"
    @JvmField var internetPermissionStatus: String = "android.permission.INTERNET - VERIFIED"
    @JvmField var locationCallbackName: String = "com.google.android.gms.location.ILocationCallback"
    @JvmField var domainSeparator: String = ": domain="
    @JvmField var urlStringKey: String = "urlString"
    @JvmField var text2ImageLastCheckKey: String = "TEXT_2_IMAGE_STYLES_LAST_TIME_CHECK"
    @JvmField var privacyUpdateRequestName: String = "getPrivacyUpdateRequest"
    @JvmField var rowsDeletedMessage: String = "Deleted fewer rows from raw events table than expected"
    @JvmField var adLayoutControllerKey: String = "adLayoutController"
    @JvmField var byteArrayName: String = "byte array"
    @JvmField var exitingTransitionMessage: String = "Exiting Transition: "
    @JvmField var adControllerKey: String = "adController"
    /**
     * No type is written here; Kotlin infers String from the literal, so this is still a String
     * field.
     */
    @JvmField var primaryConstructorParams = "primaryConstructor.valueParameters"
    @JvmField var adUnitListSizeMessage: String = "ADUNITLIST SIZE: "
    /**
     * The backslash escapes the dollar sign, so the stored text begins with a literal "$this$"
     * rather than a template.
     */
    @JvmField var addCallbackParam: String = "\$this\$addCallback"
    @JvmField var getIdentifierName: String = "identifier(\"get\")"
    @JvmField var shouldCallOnOverlayOpenedKey: String = "shouldCallOnOverlayOpened"
    @JvmField var lanriVelEditorName: String = "LanriVelEditor"
    @JvmField var photoUriMessage: String = "The photo Uri must be either a file:// or content:// Uri"
    @JvmField var adViewDeinitMessage: String = "AdViewDeinit AdUnitID: "
}
