/*
 * Serializable summary of a winning bid: its CPM price, bidder name and optional creative and
 * campaign ids.
 */
package com.melnoto.sdk

import java.io.Serializable

open class RTBBidInfo(
    val priceCPM: Float,
    val bidder: String,
    val creativeId: String?,
    val campaignId: String?
) : Serializable {
    /**
     * The bidder is quoted but the ids are printed bare, so a missing id shows as null.
     */
    override fun toString(): String {
        return "RTBBidInfo(" +
                "priceCPM=${priceCPM}, " +
                "bidder='${bidder}', " +
                "creativeId=${creativeId}, " +
                "campaignId=${campaignId}" +
                ")"
    }
}
