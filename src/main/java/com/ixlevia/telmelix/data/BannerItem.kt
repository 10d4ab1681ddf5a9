/*
 * A sealed set of banner items: a version text, an instrument banner (pack, description, banner,
 * optional video id) and a fuller item that can also hold a collection id, target class and
 * Bundle. The instrument builder takes the required values, can add a video id, then build()
 * passes itself to Instrument's private constructor.
 */
package com.ixlevia.telmelix.data

import android.os.Bundle

sealed class BannerItem {
    data class Version(val text: String) : BannerItem()

    data class Instrument(
        val packId: Int,
        val description: Int,
        var banner: String,
        val videoId: String?
    ) : BannerItem() {
        private constructor(builder: InstrumentBannerBuilder) : this(
            builder.getPackId(),
            builder.getDescription(),
            builder.getBanner(),
            builder.getVideoId()
        )

        class InstrumentBannerBuilder(
            private val packId: Int,
            private val description: Int,
            private val banner: String
        ) {
            private var videoId: String? = null

            fun getPackId() = packId
            fun getDescription() = description
            fun getBanner() = banner
            fun getVideoId() = videoId

            fun setVideoId(videoId: String?): InstrumentBannerBuilder {
                this.videoId = videoId
                return this
            }

            fun build() = Instrument(this)
        }
    }

    data class GallaTec protected constructor(
        var title: Int,
        var icon: Int,
        var banner: String,
        var videoId: String?,
        var collectionId: Int,
        var intentClass: Class<*>?,
        var bundle: Bundle?
    ) : BannerItem()
}
