/*
 * Creates a blank layer image at a chosen size and saves it to a file. Width and height live in
 * saved-state streams that start from stored preference values, and selectEmptyLayer replaces them
 * with a size template unless the free-size entry is picked. createEmptyLayerFile reads the fill
 * from optionsViewModel, which must be assigned first, and fills the image with a solid color, a
 * gradient, a texture drawn by the caller's delegate, or a tiled texture. On OutOfMemoryError it
 * halves both dimensions and tries again.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.SizeTemplates
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.GradientManager
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate

class EmptyLayerViewModel(savedState: SavedStateHandle) : ViewModel() {

    /**
     * If this is still unassigned when createEmptyLayerFile runs, the access throws
     * UninitializedPropertyAccessException, which the generic catch turns into a null result.
     */
    lateinit var optionsViewModel: LayerBackgroundOptionsViewModel

    private val preferences = AppCore.getPreferences()
    val emptyLayerNames = SizeTemplates.getEmptyLayerNames()

    /**
     * Becomes true only when entry 0 (free size) is selected.
     */
    var freeSize by SerializableValueDelegate(savedState, { false }, null)

    val imageWidthStream: MutableLiveData<Int> by SavedStateLiveDataDelegate(
        savedState, preferences.getInt("EMPTY_LAYER_WIDTH")
    )
    var imageWidth by MutableLiveDataDelegate(imageWidthStream, emitImmediately = false)

    val imageHeightStream: MutableLiveData<Int> by SavedStateLiveDataDelegate(
        savedState, preferences.getInt("EMPTY_LAYER_HEIGHT")
    )
    var imageHeight by MutableLiveDataDelegate(imageHeightStream, emitImmediately = false)

    /**
     * Entry 0 keeps the current dimensions. Entry n loads template n - 1 as [width, height], so
     * index 3 reads template 2.
     */
    fun selectEmptyLayer(index: Int) {
        if (index != 0) {
            SizeTemplates.getTemplateSize(index - 1).also {
                imageWidthStream.value = it[0]
                imageHeightStream.value = it[1]
            }
        }
        freeSize = index == 0
    }

    fun createEmptyLayerFile(textureTransformViewDelegate: (Bitmap, Int) -> Unit): PhotoPath? {
        return try {
            // A null dimension throws NullPointerException here, and the method then returns null.
            val width = imageWidth!!
            val height = imageHeight!!
            var bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            var erasable = false
            // A texture id of -1 means no texture. The file is saved as erasable only when the
            // solid color is fully transparent.
            if (optionsViewModel.textureId == -1) {
                bitmap.eraseColor(optionsViewModel.color!!)
                erasable = optionsViewModel.color == Color.TRANSPARENT
            } else {
                val textureId = optionsViewModel.textureId!!
                if (GradientManager.isGradientId(textureId)) {
                    // The gradient call returns the bitmap that gets saved, so this reassigns the
                    // local rather than drawing in place.
                    bitmap = GradientManager.getInstance().getGradientBitmap(optionsViewModel.textureId!!, width, height, bitmap)
                } else if (TextureRepository.isKnownId(optionsViewModel.textureId!!)){
                    // The delegate draws into this bitmap in place, and that same bitmap is saved
                    // afterwards.
                    textureTransformViewDelegate.invoke(bitmap, optionsViewModel.textureId!!)
                } else {
                    val texture = TextureRepository.getInstance().getBitmap(optionsViewModel.textureId!!)
                    val paint = Paint()
                    val canvas = Canvas(bitmap)
                    var y = 0
                    var x = 0
                    // Tile the texture row by row over the whole bitmap
                    if (texture != null && !texture.isRecycled) {
                        // Tiles go left to right and wrap when x reaches the width. For a 100x50
                        // image and a 40x30 texture, tiles land at x 0, 40 and 80 on rows y 0 and
                        // 30, six draws in all, and the canvas clips the overhang.
                        while (y < imageHeight!!) {
                            canvas.drawBitmap(texture, x.toFloat(), y.toFloat(), paint)
                            x += texture.width
                            if (x >= imageWidth!!) {
                                x = 0
                                y += texture.height
                            }
                        }
                    }
                }
            }
            FileIOTools.save2file(bitmap, null, erasable)
        } catch (_: OutOfMemoryError) {
            // The halved size goes back through the streams, so observers see the reduced size.
            // For example, 4000x3000 is retried as 2000x1500. Integer division eventually reaches
            // 0, and createBitmap then throws IllegalArgumentException, which ends the recursion
            // with null.
            imageHeight = imageHeight!! / 2
            imageWidth = imageWidth!! / 2
            createEmptyLayerFile(textureTransformViewDelegate)
        } catch (e: Exception) {
            // Any other failure is logged and reported as a null path.
            e.printStackTrace()
            null
        }
    }

}
