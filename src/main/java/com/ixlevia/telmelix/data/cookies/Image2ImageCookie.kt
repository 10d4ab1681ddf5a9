package com.ixlevia.telmelix.data.cookies

import android.os.Parcelable
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.text2image.remoteconfig.ImageStyle
import kotlinx.parcelize.Parcelize
import java.io.Serializable

/**
 * The settings of an image-to-image operation (type 117): the style's prompts, how strongly the
 * photo is kept, the seed, the size of the result, and the file the latest result was saved to.
 */
@Parcelize
data class Image2ImageCookie(
    val prompt: String,
    val imageStrength: Float,
    val negativePrompt: String,
    val seed: String,
    var savedImage: PhotoPath?,
    val width: Int,
    val height: Int,
) : Parcelable, Serializable, CloneableCookie {

    /** The hash of the style whose prompts this holds (ImageStyle.hash). */
    val styleHash: Int
        get() = ImageStyle.hashOf(prompt, negativePrompt)

    override fun cloneObject(): CloneableCookie = copy(savedImage = savedImage?.copy())
}
