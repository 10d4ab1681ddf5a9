/*
 * Contract for upscaling an image from an UpscaleImageInput, returning a Reply that carries a
 * string.
 */
package com.ixlevia.text2image.data.remote

import android.content.Context
import app.result2.Reply
import com.ixlevia.text2image.domain.model.UpscaleImageInput

interface UpscaleApi {

    suspend fun upscale(context: Context, upscaleImageInput: UpscaleImageInput): Reply<String>

}
