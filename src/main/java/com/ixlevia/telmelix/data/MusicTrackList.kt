/*
 * Gson model of a titled, sku-tagged track list whose tracks are exposed as one mutable list built
 * on first access.
 */
package com.ixlevia.telmelix.data

import com.google.gson.annotations.SerializedName

class MusicTrackList {

    @SerializedName("title")
    private var title: String? = null

    @SerializedName("sku")
    private var sku: String = ""

    @SerializedName("tracks")
    private var trackItems: List<MusicPackage>? = null

    private var selectedIndex: Int = -1

    private var trackList: MutableList<MusicPackage>? = null

    // Lazily copies the deserialized tracks into a mutable list
    val tracks: MutableList<MusicPackage>
        get() = trackList ?: run {
            val list = mutableListOf<MusicPackage>()
            // The list is cached before filling, so every later read returns this same list and
            // edits persist; a null tracks field gives an empty list.
            trackList = list
            trackItems?.let { list.addAll(it) }
            list
        }

    companion object
}
