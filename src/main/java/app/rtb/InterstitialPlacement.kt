package app.rtb

/**
 * Simple wrapper to house a placement id and the
 * bundle id for it.
 */
class InterstitialPlacement(
    placementId: Int,
    bundleId: String,
    val forceCloseButtonForMraid: Boolean
) : AdPlacement(placementId, bundleId)
