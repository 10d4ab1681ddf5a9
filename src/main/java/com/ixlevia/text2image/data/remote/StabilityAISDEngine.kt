package com.ixlevia.text2image.data.remote

/**
 * Stability AI text-to-image engines.
 * [sai_id] is the engine id used in the request URL.
 */
enum class StabilityAISDEngine(val id: String, val sai_id: String) {
    /**
     * sai_id goes into the URL path as is, so it must match the service's engine id.
     */
    StableDiffusionV2_1("sd21", "stable-diffusion-512-v2-1"),
    StableDiffusionXL("sdxl", "stable-diffusion-xl-1024-v1-0")
}
