/*
 * Holds the state of the shape background editor: the chosen source, its color, texture, search
 * tag, blur and alpha, and an apply event. Each value has a read-only stream built from the
 * saved-state handle with a starting value, paired with a var that reads and writes through that
 * stream, so setting a var is what observers see. The select and reset methods only move values
 * between these streams. They never touch the offset stream, which has no var.
 */
package com.ixlevia.telmelix.visual.viewmodel.shapes

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate

class ShapeBackgroundViewModel(savedState: SavedStateHandle) : ViewModel() {
    /**
     * These starting values are reused by resetColorSettings, so a reset returns blur and alpha to
     * the numbers the streams began with.
     */
    private val defaultBlurProgress = 0
    private val defaultAlphaLevel = 127

    val backgroundTypeStream by SavedStateLiveDataDelegate(savedState, ShapeBackgroundType.COLOR, null)
    /**
     * Nullable, unlike the other streams; 0 is both the starting color and the value resetToBlur
     * writes back.
     */
    val colorStream by SavedStateLiveDataDelegate<Int?>(savedState, 0, null)
    /**
     * -1 stands for no texture chosen and is what resetToBlur restores.
     */
    val textureIdStream by SavedStateLiveDataDelegate(savedState, -1, null)
    val pixabayTagStream by SavedStateLiveDataDelegate(savedState, "", null)
    val blurProgressStream by SavedStateLiveDataDelegate(savedState, defaultBlurProgress, null)
    val alphaLevelStream by SavedStateLiveDataDelegate(savedState, defaultAlphaLevel, null)
    /** How far the shape is moved over the photo; the activity hands it to the shape view. */
    val shapeOffsetStream by SavedStateLiveDataDelegate(savedState, 0, null)
    val applyPressStream by SavedStateLiveDataDelegate(savedState, false, null)

    var backgroundType by MutableLiveDataDelegate(backgroundTypeStream, true)
    var color by MutableLiveDataDelegate(colorStream, true)
    var textureId by MutableLiveDataDelegate(textureIdStream, true)
    var pixabayTag by MutableLiveDataDelegate(pixabayTagStream, true)
    var blurProgress by MutableLiveDataDelegate(blurProgressStream, true)
    var alphaLevel by MutableLiveDataDelegate(alphaLevelStream, true)
    var applyPress by MutableLiveDataDelegate(applyPressStream, true)

    /**
     * Switches back to COLOR with the color stored in preferences and restores blur and alpha to
     * their starting values; textureId and pixabayTag keep whatever they held.
     */
    fun resetColorSettings() {
        color = AppCore.getPreferences().getInt("SHAPES_COLOR")
        backgroundType = ShapeBackgroundType.COLOR
        blurProgress = defaultBlurProgress
        alphaLevel = defaultAlphaLevel
    }

    fun selectColor() {
        backgroundType = ShapeBackgroundType.COLOR
    }

    fun selectTexture() {
        backgroundType = ShapeBackgroundType.TEXTURE
    }

    fun selectGradient() {
        backgroundType = ShapeBackgroundType.GRADIENT
    }

    fun selectBrowse() {
        backgroundType = ShapeBackgroundType.BROWSE
    }

    fun selectPixabay() {
        backgroundType = ShapeBackgroundType.PIXABAY
    }

    /**
     * Clears color to 0 and textureId to -1 before selecting BLUR, leaving blur and alpha as they
     * are.
     */
    fun resetToBlur() {
        color = 0
        textureId = -1
        backgroundType = ShapeBackgroundType.BLUR
    }

    // Emits a one-shot press event to observers, then clears it
    fun pulseApplyPress() {
        // The value ends as false, so observers must act on the true set in between.
        applyPress = true
        applyPress = false
    }
}
