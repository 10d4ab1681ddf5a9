/*
 * Moshi-mapped request body holding a single optional artifact format, sent under the JSON key
 * artifact_format.
 */
package com.ixlevia.lib.backend.api.ai.rmbg.v1.data

import com.ixlevia.lib.backend.api.ai.common.data.ArtifactFormat
import com.squareup.moshi.Json

data class RmBGRequestData(

    @Json(name = "artifact_format")
    val artifactFormat: ArtifactFormat? = null
)
