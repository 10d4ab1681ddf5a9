/*
 * Contract for turning a Text2ImageInput into generated images, returned as a Result2 wrapping a
 * list of strings.
 */
package com.ixlevia.text2image.data.remote

import android.content.Context
import app.result2.Result2
import com.ixlevia.text2image.domain.model.Text2ImageInput

interface Text2ImageApi {

    suspend fun generateImages(
        context: Context,
        text2ImageInput: Text2ImageInput
    ): Result2<List<String>>

}
