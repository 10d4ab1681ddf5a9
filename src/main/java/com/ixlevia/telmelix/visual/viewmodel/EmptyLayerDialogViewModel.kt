/*
 * Prepares and renders a blank layer image of a chosen size. Width and height live in saved-state
 * LiveData seeded from preferences, and presets either overwrite them or switch to free sizing.
 * Rendering reads the fill choice from the attached OptionsViewModel. It then fills a new bitmap
 * with a color, a processed texture, a delegate-drawn texture or a tiled texture, and saves it to
 * a file. On running out of memory it halves the size and tries again.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.EmptyLayerPresets
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.telmelix.utils.TextureProcessor
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateFieldDelegate

class EmptyLayerDialogViewModel(savedState: SavedStateHandle) : ViewModel() {

    private val prefs = AppCore.getPreferences()
    val emptyLayerNames = EmptyLayerPresets.getEmptyLayerNames()

    var freeSize by SavedStateFieldDelegate(savedState, { false }, null)

    /**
     * Starts from the saved width preference unless the saved state already holds a value.
     */
    val imageWidthStream by SavedStateLiveDataDelegate(savedState, prefs.getInt("EMPTY_LAYER_WIDTH"), null)

    var imageWidth by MutableLiveDataDelegate(imageWidthStream, false)

    val imageHeightStream by SavedStateLiveDataDelegate(savedState, prefs.getInt("EMPTY_LAYER_HEIGHT"), null)

    var imageHeight by MutableLiveDataDelegate(imageHeightStream, false)

    /**
     * Must be assigned before renderEmptyLayer reads its textureId and color; otherwise the access
     * throws, and the Exception branch there turns that into a null result.
     */
    lateinit var optionsViewModel: OptionsViewModel

    fun selectEmptyLayerPreset(index: Int) {
        // Index 0 means free size and keeps the current dimensions; any other index maps to preset
        // index - 1, so index 3 loads preset 2's width and height.
        if (index != 0) {
            val size = EmptyLayerPresets.getEmptyLayerSize(index - 1)
            imageWidthStream.value = size[0]
            imageHeightStream.value = size[1]
        }
        freeSize = index == 0
    }

    fun renderEmptyLayer(textureTransformViewDelegate: (bitmap: Bitmap, textureId: Int) -> Unit): PhotoPath? {
        try {
            var bitmap = Bitmap.createBitmap(imageWidth!!, imageHeight!!, Bitmap.Config.ARGB_8888)
            var withAlpha = false
            val textureId = optionsViewModel.textureId
            when {
                textureId == -1 -> {// A texture ID of -1 means the layer is filled with a plain color.
                    val color = optionsViewModel.color!!
                    bitmap.eraseColor(color)

                    // Only a fully transparent fill passes true for alpha to save2file; every
                    // other path passes false.
                    if (optionsViewModel.color == Color.TRANSPARENT) {
                        withAlpha = true
                    }
                }

                TextureProcessor.isSupported(textureId) -> {
                    val textureProcessor = TextureProcessor.getInstance()
                    // The processor may return a different bitmap, which replaces the blank one
                    // before saving.
                    bitmap = textureProcessor.process(textureId, imageWidth!!, imageHeight!!, bitmap)
                }

                TextureRepository.needsTransformView(textureId) -> {
                    // The delegate gets the blank bitmap and must draw into it before returning,
                    // since that same bitmap is saved afterwards.
                    textureTransformViewDelegate(bitmap, textureId)
                }

                else -> {
                    val textureManager = TextureRepository.getInstance()
                    val textureBitmap = textureManager.getTextureBitmap(textureId)
                    val paint = Paint()
                    val canvas = Canvas(bitmap)
                    // A missing or recycled texture leaves the layer as the blank bitmap.
                    if (textureBitmap != null && !textureBitmap.isRecycled) {
                        // Tile the texture over the whole layer
                        var i = 0
                        var j = 0
                        // Draws left to right, then wraps to the next row: with a 300-pixel-wide
                        // layer and a 128-pixel texture, tiles land at x 0, 128 and 256, then i
                        // reaches 384, resets to 0 and j advances by the texture height. Tiles
                        // past the edge are clipped by the canvas.
                        while (j < imageHeight!!) {
                            canvas.drawBitmap(textureBitmap, i.toFloat(), j.toFloat(), paint)
                            i += textureBitmap.width
                            if (i >= imageWidth!!) {
                                i = 0
                                j += textureBitmap.height
                            }
                        }
                    }
                }
            }
            return FileIOTools.save2file(bitmap, null, withAlpha)
        } catch (oome: OutOfMemoryError) {
            // Halves both sides and retries recursively, so 4000 by 3000 becomes 2000 by 1500, and
            // the smaller size stays in these properties. If a side reaches 0, createBitmap throws
            // IllegalArgumentException, which the next branch turns into null.
            imageHeight = imageHeight!! / 2
            imageWidth = imageWidth!! / 2
            return renderEmptyLayer(textureTransformViewDelegate)
        } catch (e: Exception) {
            // Any other exception is printed and the method returns null.
            e.printStackTrace()
        }
        return null
    }

}
