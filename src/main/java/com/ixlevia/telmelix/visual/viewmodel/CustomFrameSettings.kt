/*
 * Holds a parcelable custom frame preset and builds it from app preferences. loadSettings reads
 * each stored value and treats -1 (for opacity, any negative) as unset. It writes the default back
 * to preferences, resolves stored texture ids through TextureRepository, and passes everything to
 * create. The companion helpers convert 0–100 slider progress to a corner radius of 0–30 or an
 * opacity of 70–255, and back again.
 */
package com.ixlevia.telmelix.visual.viewmodel

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.TextureRepository
import kotlinx.parcelize.Parcelize

/**
 * Settings for a custom frame preset.
 */
@Parcelize
data class CustomFrameSettings(
    override val id: Int,
    val outerColor: Int,
    val outerTextureId: Int,
    val outerSizeProgress: Int,
    val innerColor: Int,
    val innerTextureId: Int,
    val innerSizeProgress: Int,
    val cornerRadius: Int,
    val opacity: Int,
) : FrameSettings(id) {

    /**
     * Returns a copy with the inner size progress and corner radius reset to zero, keeping
     * texture, color, outer size and opacity.
     */
    fun clearedCopy(): CustomFrameSettings = copy(
        innerSizeProgress = 0,
        cornerRadius = 0,
    )

    companion object {

        // Reading persists defaults, so the first call on empty preferences stores 15, 60, 0 and
        // 255. Both colors are read as stored, with no default check.
        fun loadSettings(id: Int): CustomFrameSettings {
            val prefs = AppCore.getPreferences()

            var outerSizeProgress = prefs.getInt("FRAME_OUTER_SIZE_PROGRESS")
            if (outerSizeProgress == -1) {
                outerSizeProgress = 15
                prefs.putInt("FRAME_OUTER_SIZE_PROGRESS", outerSizeProgress)
            }
            var innerProgress = prefs.getInt("FRAME_INNER_SIZE_PROGRESS")
            if (innerProgress == -1) {
                innerProgress = 60
                prefs.putInt("FRAME_INNER_SIZE_PROGRESS", innerProgress)
            }
            var cornerRadius = prefs.getInt("FRAME_CORNER_RADIUS")
            if (cornerRadius == -1) {
                cornerRadius = 0
                prefs.putInt("FRAME_CORNER_RADIUS", cornerRadius)
            }
            var opacity = prefs.getInt("FRAME_OPACITY")
            // This check uses < 0 rather than == -1, so any negative stored opacity resets to 255.
            if (opacity < 0) {
                opacity = 255
                prefs.putInt("FRAME_OPACITY", opacity)
            }

            val rawOuterTextureId = prefs.getInt("FRAME_OUTER_TEXTURE_ID")
            // A stored -1 passes through unchanged, and only other ids are resolved.
            val outerTextureId = if (rawOuterTextureId != -1) TextureRepository.resolveId(rawOuterTextureId) else rawOuterTextureId
            val rawInnerTextureId = prefs.getInt("FRAME_INNER_TEXTURE_ID")
            val innerTextureId = if (rawInnerTextureId != -1) TextureRepository.resolveId(rawInnerTextureId) else rawInnerTextureId

            return create(
                id = id,
                outerColor = prefs.getInt("FRAME_OUTER_COLOR"),
                outerTextureId = outerTextureId,
                outerSizeProgress = outerSizeProgress,
                innerColor = prefs.getInt("FRAME_INNER_COLOR"),
                innerTextureId = innerTextureId,
                innerSizeProgress = innerProgress,
                cornerRadius = cornerRadius,
                opacity = opacity,
            )
        }

        fun create(
            id: Int,
            outerColor: Int,
            outerTextureId: Int,
            outerSizeProgress: Int,
            innerColor: Int,
            innerTextureId: Int,
            innerSizeProgress: Int,
            cornerRadius: Int,
            opacity: Int,
        ): CustomFrameSettings = CustomFrameSettings(
            id,
            outerColor,
            outerTextureId,
            outerSizeProgress,
            innerColor,
            innerTextureId,
            innerSizeProgress,
            cornerRadius,
            opacity,
        )

        // Integer math truncates: progress 50 gives 50*30/100 = 15, while progress 3 gives 90/100
        // = 0.
        fun toCornerRadius(progress: Int): Int = progress * CORNER_RADIUS_MAX / 100

        fun toCornerProgress(cornerRadius: Int): Int = cornerRadius * 100 / CORNER_RADIUS_MAX

        // Progress maps linearly onto 70..255: 0 gives 70, 100 gives 255, and 50 gives 50*185/100
        // + 70 = 162.
        fun toOpacity(progress: Int): Int = progress * (255 - OPACITY_MIN) / 100 + OPACITY_MIN

        // This is the inverse of toOpacity, but truncation loses a step: opacity 162 gives
        // 92*100/185 = 49, not 50.
        fun toOpacityProgress(opacity: Int): Int = (opacity - OPACITY_MIN) * 100 / (255 - OPACITY_MIN)

        private const val CORNER_RADIUS_MAX = 30

        private const val OPACITY_MIN = 70
    }
}
