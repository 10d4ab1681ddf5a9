/*
 * Maps a DIS artifact's JSON keys mime and base64 onto the AIArtifact fields.
 */
package com.ixlevia.lib.backend.api.ai.segment.v1.data

import artifact.AIArtifact
import com.squareup.moshi.Json

data class DISArtifact(
    @Json(name = "mime") override val mimeType: String,
    @Json(name = "base64") override val base64: String,
) : AIArtifact
