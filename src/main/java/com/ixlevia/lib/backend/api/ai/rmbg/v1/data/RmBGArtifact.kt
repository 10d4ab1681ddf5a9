/*
 * Holds one RmBG output item with only a MIME type and base64 content, and no seed.
 */
package com.ixlevia.lib.backend.api.ai.rmbg.v1.data

import com.squareup.moshi.Json
import artifact.AIArtifact

data class RmBGArtifact(
    @Json(name = "mime")
    override val mimeType: String,
    @Json(name = "base64")
    override val base64: String
) : AIArtifact
