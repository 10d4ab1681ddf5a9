package app.rtb

/**
 * Simple wrapper to house a placement id and the
 * bundle id for it.
 * @see BannerPlacement
 * @see InterstitialPlacement
 * @see RewardedPlacement
 */
abstract class AdPlacement(
        val placementId: Int,
        val bundleId: String) {

    /**
     * The price for this placement.
     */
    var price: Float? = null

    /**
     * The markup for this placement.
     */
    var markup: String? = null
}
