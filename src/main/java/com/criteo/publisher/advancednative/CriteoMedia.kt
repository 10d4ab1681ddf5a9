package com.criteo.publisher.advancednative

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.net.URL

/**
 * Media resource of a native ad, referenced by its image URL.
 */
@JsonClass(generateAdapter = true)
data class CriteoMedia(
    @Json(name = "imageUrl")
    val imageUrl: URL
) {
    companion object {
        @JvmStatic
        fun create(imageUrl: URL) = CriteoMedia(imageUrl = imageUrl)
    }
}
