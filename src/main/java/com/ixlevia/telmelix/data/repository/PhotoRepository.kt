package com.ixlevia.telmelix.data.repository

import android.graphics.Bitmap
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.utils.PhotoHolderManager

/**
 * The photo being edited, as the tools' view models read it: the shared session image (reloaded
 * when its bitmap was recycled), its bitmap and its aspect ratio.
 */
class PhotoRepository {

    fun getEditableImage(): EditableImage = PhotoHolderManager.getInstance().getSession2()

    fun getBitmap(): Bitmap = getEditableImage().bitmap

    /** Width over height of the photo; segmentation tasks keep it as the original photo's ratio. */
    fun getAspectRatio(): Float {
        val bitmap = getBitmap()
        return bitmap.width.toFloat() / bitmap.height
    }
}
