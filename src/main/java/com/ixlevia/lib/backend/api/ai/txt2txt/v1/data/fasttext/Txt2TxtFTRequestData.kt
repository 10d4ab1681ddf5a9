/*
 * Request body carrying only the input string, serialized under the JSON key "text".
 */
package com.ixlevia.lib.backend.api.ai.txt2txt.v1.data.fasttext

import com.squareup.moshi.Json

data class Txt2TxtFTRequestData(
    @Json(name = "text") val text: String,
)
