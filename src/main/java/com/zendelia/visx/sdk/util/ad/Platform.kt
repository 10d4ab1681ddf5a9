package com.zendelia.visx.sdk.util.ad

/** The kind of host view that the ad is placed in. */
enum class Platform {
    ANDROID_VIEW
}
