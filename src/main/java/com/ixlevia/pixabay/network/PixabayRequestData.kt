package com.ixlevia.pixabay.network

/**
 * The parameters of a Pixabay image search; [toMap] gives them as the query of the request.
 */
class PixabayRequestData(
    var key: String = "",
    var q: String = "",
    var orientation: String = PixabayRequestDataOrientation.ALL.value,
    var perPage: Int = 20,
) {
    fun toMap(): Map<String, String> = mapOf(
        "key" to key,
        "q" to q,
        "image_type" to "photo",
        "orientation" to orientation,
        "per_page" to perPage.toString(),
    )
}
