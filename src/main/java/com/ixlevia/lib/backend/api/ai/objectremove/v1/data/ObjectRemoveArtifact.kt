/*
 * Holds one returned artifact, mapped by Moshi from the JSON keys "mime" and "base64".
 */
package com.ixlevia.lib.backend.api.ai.objectremove.v1.data

import com.squareup.moshi.Json
import artifact.AIArtifact

data class ObjectRemoveArtifact(
    @Json(name = "mime") override val mimeType: String,
    @Json(name = "base64") override val base64: String
) : AIArtifact
