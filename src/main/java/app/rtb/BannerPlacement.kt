package app.rtb

/**
 * Simple wrapper to house a placement id and the
 * bundle id for it.
 */
class BannerPlacement(placementId: Int, bundleId: String) : AdPlacement(placementId, bundleId)
