/*
 * Maps an SDEngine to a StabilityAISDEngine: only Standard gets StableDiffusionXL, every other
 * value gets StableDiffusionV2_1.
 */
package com.ixlevia.text2image.data.remote

fun SDEngine.toStabilityEngine(): StabilityAISDEngine = when (this) {
    SDEngine.Standard -> StabilityAISDEngine.StableDiffusionXL
    else -> StabilityAISDEngine.StableDiffusionV2_1
}
