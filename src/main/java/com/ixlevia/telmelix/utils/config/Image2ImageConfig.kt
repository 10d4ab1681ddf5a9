package com.ixlevia.telmelix.utils.config

/**
 * The remote config's "image2image": the encoded API key of the image-to-image service.
 */
data class Image2ImageConfig(
    val apiKey: String = ""
)
