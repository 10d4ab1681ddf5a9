/*
 * Maps a SAM artifact's mime, base64 and iou_score JSON keys, with the score read as a Float.
 */
package com.ixlevia.lib.backend.api.ai.segment.v1.data

import artifact.AIArtifact
import com.squareup.moshi.Json

data class SAMArtifact(
    @Json(name = "mime") override val mimeType: String,
    @Json(name = "base64") override val base64: String,
    @Json(name = "iou_score") val iou_score: Float,
) : AIArtifact
