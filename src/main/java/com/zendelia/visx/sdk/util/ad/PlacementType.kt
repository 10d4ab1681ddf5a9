package com.zendelia.visx.sdk.util.ad

/** Where the ad is shown: in the publisher's layout or full screen. */
enum class PlacementType {
    INLINE,
    INTERSTITIAL
}
