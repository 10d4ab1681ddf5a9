package com.ixlevia.text2image.data.remote

import android.content.Context
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.config.ApiKeyDecoder
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.text2image.domain.model.Image2ImageInput
import com.ixlevia.text2image.visual.viewmodels.GeneratedImage
import app.result2.Result2

/**
 * The image-to-image generator of the remix and style screens: the Stability service
 * ([SAIImage2ImageApi]) on the input's engine, with the key of the remote config's image2image
 * section. Without a key no request is made and the call fails.
 */
class Image2ImageApi {

    suspend fun generate(context: Context, input: Image2ImageInput): Result2<List<GeneratedImage>> {
        val config = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        val apiKey = ApiKeyDecoder.decode(config.image2Image.apiKey)
            ?: return Result2.Failure(IllegalStateException("No image-to-image key"))
        return SAIImage2ImageApi(apiKey, input.engine).getImageList(context, input)
    }
}
