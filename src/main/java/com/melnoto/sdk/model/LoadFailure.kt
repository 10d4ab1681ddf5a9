package com.melnoto.sdk.model

/**
 * The winning bid of a load: its CPM price, bidder and DSP names, optional creative and campaign
 * ids, and the markup that the banner renders.
 */
class LoadFailure(
    val price: Float,
    val bidder: String?,
    val dspName: String?,
    val creativeId: String?,
    val campaignId: String?,
    val adMarkup: String
)
