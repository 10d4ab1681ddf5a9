package app.rtb

/**
 * Simple wrapper to house a placement id and the
 * bundle id for it.
 */
class RewardedPlacement(placementId: Int, bundleId: String) : AdPlacement(placementId, bundleId)
