/*
 * Maps an ad index to a network controller, falling back to the last one for any out-of-range
 * index.
 */
package com.ixlevia.telmelix.ads

class DefaultAdNetworkProvider : AdProvider {
	override fun getAd(index: Int): BaseAdController {
		return availableNetworks.getOrNull(index) ?: availableNetworks.last()
	}

	private val availableNetworks: List<BaseAdController> = listOf(
			AdMobNetwork(),
			AddApptrNetwork()
	)
}
