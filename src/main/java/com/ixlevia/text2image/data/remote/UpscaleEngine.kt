/*
 * Lists the upscale engines, each paired with a string id; Esrgan is the only one.
 */
package com.ixlevia.text2image.data.remote

enum class UpscaleEngine(val id: String) {
    Esrgan("upscale_esrgan")
}
