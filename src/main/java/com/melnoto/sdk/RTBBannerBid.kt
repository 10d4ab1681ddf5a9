/*
 * Pairs a load response with its banner size and fills the bid info from the response, turning a
 * null bidder into an empty string.
 */
package com.melnoto.sdk

import com.melnoto.sdk.model.LoadFailure

class RTBBannerBid(
    internal val response: LoadFailure,
    internal val bannerSize: RTBBannerSize,
) : RTBBidInfo(
    priceCPM = response.price,
    bidder = response.bidder ?: "",
    creativeId = response.creativeId,
    campaignId = response.campaignId
)
