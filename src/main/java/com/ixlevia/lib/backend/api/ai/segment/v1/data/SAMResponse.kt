/*
 * Parses a SAM segment reply into the shared Metadata plus its SAMArtifact list under the
 * artifacts key.
 */
package com.ixlevia.lib.backend.api.ai.segment.v1.data

import com.ixlevia.lib.backend.api.ai.common.data.AIResponse
import com.ixlevia.lib.backend.api.ai.common.data.Metadata
import com.squareup.moshi.Json

data class SAMResponse(
    @Json(name = "metadata") override val metadata: Metadata,
    @Json(name = "artifacts") override val artifacts: List<SAMArtifact>,
) : AIResponse
