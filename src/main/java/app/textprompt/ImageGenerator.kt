/*
 * Declares a suspending generator that turns a Text2ImageInput into a Result2 holding a list of
 * strings.
 */
package app.textprompt

import android.content.Context
import app.result2.Result2
import com.ixlevia.text2image.domain.model.Text2ImageInput

interface ImageGenerator  {
    suspend fun generateImages(context: Context, text2ImageInput: Text2ImageInput): Result2<List<String>>
}
