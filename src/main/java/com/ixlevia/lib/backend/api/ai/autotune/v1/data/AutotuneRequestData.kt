package com.ixlevia.lib.backend.api.ai.autotune.v1.data

import com.squareup.moshi.Json

/**
 * Auto-tune body: the photo's colour palette as normalized floats, the swatches one after another.
 */
class AutotuneRequestData(
    @Json(name = "palette")
    val palette: FloatArray
)
