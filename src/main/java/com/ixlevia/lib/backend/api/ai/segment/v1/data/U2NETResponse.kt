/*
 * Parses a U2NET segment reply into the shared Metadata plus its U2NETArtifact list under the
 * artifacts key.
 */
package com.ixlevia.lib.backend.api.ai.segment.v1.data

import com.ixlevia.lib.backend.api.ai.common.data.AIResponse
import com.ixlevia.lib.backend.api.ai.common.data.Metadata
import com.squareup.moshi.Json

data class U2NETResponse(
    @Json(name = "metadata") override val metadata: Metadata,
    @Json(name = "artifacts") override val artifacts: List<U2NETArtifact>,
) : AIResponse
