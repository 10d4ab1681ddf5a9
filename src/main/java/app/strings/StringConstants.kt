/*
 * Holds string literals as fields of a single object: message fragments, keys, flag names, type
 * names and method signatures. Each field carries @JvmField, so Java callers read it as a public
 * static field of StringConstants with no getter in between. The fields are declared var, not val
 * or const, so any caller can reassign one at runtime, and every later reader then sees the new
 * value. Nothing here synchronizes such writes.
 */
package app.strings

object StringConstants {
    @JvmField
    var OPTIONS_KEY = "options"
    @JvmField
    var TCP_CLIENT = "tcpclient"
    @JvmField
    var DISABLES_APP_MEASUREMENT_SDK_INIT_FLAG = "gads:disables_app_measurement_sdk_init"
    @JvmField
    var GET_VIEW_LIFECYCLE_OWNER_SIGNATURE = "getViewLifecycleOwner(...)"
    @JvmField
    var CONTEXT = "context"
    @JvmField
    var SECOND = "second"
    @JvmField
    var DORITOS = "doritos"
    @JvmField
    var RECYCLER_VIEW_CONTAINER = "recyclerViewContainer"
    @JvmField
    var CSI_LATENCY_INDIVIDUAL_SIGNALS_FLAG = "gads:csi:enable_csi_latency_individual_signals"
    @JvmField
    var APP = "APP"
    @JvmField
    var WRONG_PREFIX = "wrong prefix"
    @JvmField
    var BASE = "base"
    @JvmField
    var TO_TRANSFORM = "toTransform"
    @JvmField
    var TOKEN = "token"
    @JvmField
    var REQUIRE_ARGUMENTS_SIGNATURE = "requireArguments(...)"
    @JvmField
    var ARRAY_BASE_OFFSET = "arrayBaseOffset"
    @JvmField
    var ROCK_AND_ROLL = "Rock & Roll"
    /**
     * Begins with a space, so appending it directly to a name gives "Foo doesn't exist." with no
     * extra glue.
     */
    @JvmField
    var DOES_NOT_EXIST_SUFFIX = " doesn't exist."
    @JvmField
    var BINARY_BIT_PATTERN = "0000000001100"
    @JvmField
    var NETWORK_TYPE_GSM = "NETWORK_TYPE_GSM"
    /**
     * Written in JVM descriptor form: the method name, its parameter types in parentheses (here
     * none), then the return type as L followed by the slash-separated class path and a closing
     * semicolon.
     */
    @JvmField
    var ACTIVITY_VIGNETTE_BINDING_SIGNATURE = "getBinding()Lcom/ixlevia/telmelix/databinding/ActivityVignetteBinding;"
    @JvmField
    var ROOT_VIEW = "rootView"
    @JvmField
    var RESUME_BEFORE_INVOKE_MESSAGE = "call to 'resume' before 'invoke' with coroutine"
    /**
     * Uses the same descriptor form as the entry above, with one parameter, android.view.View,
     * between the parentheses.
     */
    @JvmField
    var SELECT_IMAGE_BINDING_SIGNATURE = "bind(Landroid/view/View;)Lcom/ixlevia/pixabay/databinding/FragmentSelectImageBinding;"
    @JvmField
    var EXPECTED_NAME = "Expected name"
    @JvmField
    var COLLAPSED = "COLLAPSED"
    @JvmField
    var EMPTY = ""
    @JvmField
    var CODE_WORD = "susaode"
    @JvmField
    var UI_LOOKUP_KEY = "zzf"
    @JvmField
    var FROM = "from"
    @JvmField
    var ISOLATE_VERIFICATION_SCRIPTS = "isolateVerificationScripts"
    @JvmField
    var CABARET = "Cabaret"
    /**
     * Has no leading space, so 250 followed by this reads "250ms".
     */
    @JvmField
    var MS_SUFFIX = "ms"
    @JvmField
    var IS_ARGUMENT_MISSING = "isArgumentMissing"
    @JvmField
    var NULL_IMAGE_DATA_MESSAGE = "Null image data supplied."
    @JvmField
    var ARRAY_BUFFER = "ArrayBuffer"
    /**
     * Padded with a space on each side so it can sit between two values: "a" + this + "3" gives "a
     * index is 3".
     */
    @JvmField
    var INDEX_IS_INFIX = " index is "
    @JvmField
    var ONE_ZERO_ONE = "101"
    @JvmField
    var CATEGORIES_ORDER = "categoriesOrder"
    @JvmField
    var LOAD_DATA_FAILED_MESSAGE = "Failed to load data for url"
    @JvmField
    var LAYOUT_INFLATER = "layout_inflater"
    @JvmField
    var QUERY_KEY_FAILED_MESSAGE = "Failed to get key from QueryJSONMap"
    @JvmField
    var SLASH = "/"
    @JvmField
    var RECT = "rect"
    @JvmField
    var IDLE_WORKER_KEEP_ALIVE_PREFIX = "Idle worker keep alive time "
    @JvmField
    var CAST_VIEW_MODEL_MESSAGE = "null cannot be cast to non-null type com.ixlevia.telmelix.visual.viewmodel.EditorShapesViewModel"
    @JvmField
    var APP_IN_FOREGROUND_MESSAGE = "Detected application was in foreground"
    @JvmField
    var STRING_TYPE = "STRING"
    @JvmField
    var KEY_WORKSPEC_ID = "KEY_WORKSPEC_ID"
    @JvmField
    var RX_SCHEDULER_PURGE = "RxSchedulerPurge"
    @JvmField
    var RELOAD = "reload"
    @JvmField
    var FIXED32_LIST_PACKED = "FIXED32_LIST_PACKED"
    @JvmField
    var TOGGLED_HUC_PREFIX = "Toggled 'huc' to "
}
