/*
 * Adapts any Text2ImageApi to the ImageGenerator interface by passing generateImages straight
 * through, so callers that depend on ImageGenerator get the API's Result2 unchanged.
 */
package com.ixlevia.text2image.data.remote

import android.content.Context
import app.textprompt.ImageGenerator
import com.ixlevia.text2image.domain.model.Text2ImageInput
import app.result2.Result2

class Text2ImageRemoteSource(private val api: Text2ImageApi) : ImageGenerator {

    override suspend fun generateImages(
        context: Context,
        text2ImageInput: Text2ImageInput
    ): Result2<List<String>> = api.generateImages(context, text2ImageInput)

}
