package com.zendelia.visx.sdk.mraid.properties

/**
 * MRAID properties of a VisX ad view.
 */
class MraidProperties {
    /**
     * The MRAID state of the ad; its string form is the state name that mraid.setState() takes.
     */
    enum class State(private val mraidName: String) {
        LOADING("loading"),
        DEFAULT("default"),
        EXPANDED("expanded"),
        RESIZED("resized"),
        HIDDEN("hidden");

        override fun toString(): String = mraidName
    }
}
