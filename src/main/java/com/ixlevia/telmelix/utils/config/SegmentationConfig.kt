package com.ixlevia.telmelix.utils.config

/**
 * The remote config's "segmentation_config": whether masks are cut out by the remote service, how
 * many credits a user has for it and how many are used.
 */
data class SegmentationConfig(
    val remoteEnabled: Boolean = false,
    val creditsLimit: Int = 0,
    val creditsUsed: Int = 0
)
