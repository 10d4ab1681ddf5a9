package com.ixlevia.lib.backend.api.ai.welnevel.v1.data

import com.squareup.moshi.Json

/**
 * WelneVel image-to-image body: the style's prompt and its optional generation settings.
 */
data class WelneVelImg2ImgRequestData(
    @Json(name = "prompt") val prompt: String,
    @Json(name = "seed") val seed: Long? = null,
    @Json(name = "steps") val inferenceSteps: Int? = null,
    @Json(name = "image_guidance_scale") val imageGuidanceScale: Float? = null,
    @Json(name = "guidance_scale") val guidanceScale: Float? = null,
)
