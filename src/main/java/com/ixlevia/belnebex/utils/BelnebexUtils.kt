/*
 * Picks a layout template index for a set of photos by comparing each photo's portrait or
 * landscape shape with the shapes of the template's areas, then stores a matching aspect-ratio
 * button index in preferences. findTemplateForImages gathers candidate templates from the shared
 * LayoutFactory, reads photo bounds on the IO dispatcher, and tries the photo order as given, then
 * rotated right, then rotated left. Private helpers compute area orientations, photo ratios, the
 * positional match and the stored ratio choice.
 */
package com.ixlevia.belnebex.utils

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.OrientationUtils
import com.ixlevia.belnebex.visual.components.frames.CArea
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.frames.layout.LayoutFactory
import java.util.HashMap
import kotlin.math.abs

object BelnebexUtils {
    /**
     * Compares the vertical distance between markers 0 and 1 with the horizontal distance between
     * markers 1 and 2, so an area needs at least three markers; a tie counts as portrait.
     */
    private fun orientationOf(area: CArea): PhotoOrientation {
        val m = area.markers
        val isPortrait = abs(m.elementAt(1).posY - m.elementAt(0).posY)
            .compareTo(abs(m.elementAt(2).posX - m.elementAt(1).posX)) >= 0
        return if (isPortrait) PhotoOrientation.PORTRAIT else PhotoOrientation.LANDSCAPE
    }

    /**
     * Keys are layout indices in ascending order, so findMatchingTemplate tests lower indices
     * first.
     */
    private fun orientationsForExactCount(imageCount: Int): Map<Int, List<PhotoOrientation>> =
        buildMap {
            repeat(LayoutFactory.getInstance().type) { i ->
                val frame = LayoutFactory.getInstance().getLayout(i)
                if (imageCount == frame.areas.size) {
                    put(i, frame.areas.map(::orientationOf))
                }
            }
        }

    /**
     * Keeps the layout with the most areas that is still below imageCount; scanning downward with
     * a strict comparison makes the highest index win among equal gaps. For 5 photos and layouts
     * of 3 and 4 areas, the gap 1 selects the 4-area layout. If no layout has fewer areas, index 0
     * is returned, so the map is never empty.
     */
    private fun orientationsForClosestCount(imageCount: Int): Map<Int, List<PhotoOrientation>> {
        var bestDiff = Int.MAX_VALUE
        var bestIdx = 0
        for (i in LayoutFactory.getInstance().type - 1 downTo 0) {
            val n = LayoutFactory.getInstance().getLayout(i).areas.size
            val diff = imageCount - n
            if (diff in 1..<bestDiff && n <= imageCount) {
                bestDiff = diff
                bestIdx = i
            }
        }
        return mapOf(bestIdx to LayoutFactory.getInstance().getLayout(bestIdx).areas.map(::orientationOf))
    }

    /**
     * Collects every layout with more areas than photos, inserted from the highest index down.
     */
    private fun orientationsForLargerTemplates(imageCount: Int): Map<Int, List<PhotoOrientation>> =
        buildMap {
            for (i in LayoutFactory.getInstance().type - 1 downTo 0) {
                val frame = LayoutFactory.getInstance().getLayout(i)
                if (imageCount < frame.areas.size) {
                    put(i, frame.areas.map(::orientationOf))
                }
            }
        }

    private fun toPhotoInfos(list: List<PhotoPath>): Array<PhotoInfo> =
        list.map { path ->
            val rotationInfo = OrientationUtils.getRotationInfo(path)
            val bounds = BitmapLoader.getImageBounds(path, 0)
            // A rotated image has its width and height swapped before the ratio is taken: a
            // 4000x3000 file flagged as rotated gives ratio 0.75 and PORTRAIT, and a square image
            // is PORTRAIT.
            val (w, h) = if (rotationInfo.isRotated) intArrayOf(bounds[1], bounds[0]) else bounds
            PhotoInfo(w.toFloat() / h, if (h >= w) PhotoOrientation.PORTRAIT else PhotoOrientation.LANDSCAPE)
        }.toTypedArray()

    /**
     * Returns the first key, in map order, whose area orientations equal the photo orientations
     * position by position, or -1 when none does.
     */
    private fun findMatchingTemplate(
        areasOrientationMap: Map<Int, List<PhotoOrientation>>,
        photoInfoList: Array<PhotoInfo>,
    ): Int {
        for ((i, orientations) in areasOrientationMap) {
            var idx = 0
            var match = true
            for (photoInfo in photoInfoList) {
                // Photos beyond the template's area count are skipped, so a template with fewer
                // areas can match on the leading photos alone, and an empty photo array matches
                // the first key.
                if (idx >= orientations.size) continue
                if (photoInfo.orientation != orientations[idx++]) {
                    match = false
                    break
                }
            }
            if (match) return i
        }
        return -1
    }

    private fun saveLastRatioButton(photoInfos: Array<PhotoInfo>) {
        val portraitRatios = HashMap<Float, Int>()
        val landscapeRatios = HashMap<Float, Int>()
        var portraitCount = 0
        var landscapeCount = 0

        for (photoInfo in photoInfos) {
            val ratio = photoInfo.ratio
            if (photoInfo.orientation == PhotoOrientation.PORTRAIT) {
                portraitCount++
                portraitRatios[ratio] = (portraitRatios[ratio] ?: 0) + 1
            } else {
                landscapeCount++
                landscapeRatios[ratio] = (landscapeRatios[ratio] ?: 0) + 1
            }
        }

        var selectedRatio = 0f
        var maxCount = 0
        // Landscape wins a tie between the two counts; within the chosen group the most frequent
        // exact ratio is kept, and an empty group leaves selectedRatio at 0.
        val ratioMap = if (portraitCount <= landscapeCount) landscapeRatios else portraitRatios
        for ((ratio, count) in ratioMap) {
            if (count > maxCount) {
                maxCount = count
                selectedRatio = ratio
            }
        }

        val allRatios = AspectRatio.getInstance().allRatios

        // for one photo
        if (photoInfos.size <= 1) {
            // Stores the first ratio index within 0.1 of the selected ratio; nothing is stored
            // when no entry is close enough.
            for (i in allRatios.indices) {
                if (abs(allRatios[i] - selectedRatio) < 0.1f) {
                    AppCore.getPreferences().putInt("LAST_RATIO_BUTTON_ID", i)
                    break
                }
            }
            return
        }

        // for a specific ratio area
        val allRatioDimensions = AspectRatio.getInstance().allRatioDimensions
        // Indexes allRatios with allRatioDimensions indices, so allRatios needs at least as many
        // entries; the inverted ratio must then appear exactly in allRatios for its index to be
        // stored.
        for (i in allRatioDimensions.indices) {
            if (abs(allRatios[i] - selectedRatio) < 0.1f) {
                val dimensions = allRatioDimensions[i]
                val ratio = dimensions[1] / dimensions[0]
                val id = allRatios.indexOf(ratio)
                if (id != -1) {
                    AppCore.getPreferences().putInt("LAST_RATIO_BUTTON_ID", id)
                    break
                }
            }
        }
    }

    /**
     * Shifts the array in place and returns the same instance, so callers pass a clone; [a, b, c]
     * becomes [b, c, a]. An empty array throws.
     */
    private fun <T> rotateLeft(array: Array<T>): Array<T> {
        val tmp = array[0]
        System.arraycopy(array, 1, array, 0, array.size - 1)
        array[array.size - 1] = tmp
        return array
    }

    /**
     * In-place counterpart of rotateLeft: [a, b, c] becomes [c, a, b].
     */
    private fun <T> rotateRight(array: Array<T>): Array<T> {
        val lastIndex = array.size - 1
        val tmp = array[lastIndex]
        System.arraycopy(array, 0, array, 1, lastIndex)
        array[0] = tmp
        return array
    }

    suspend fun findTemplateForImages(list: List<PhotoPath>): Int {
        // Resets the shared factory index before the template scans below call getLayout.
        LayoutFactory.getInstance().setIndex(0)

        // Templates with the same areas amount
        var areasOrientationMap = orientationsForExactCount(list.size)
        // Falls back from exact-count templates to larger ones, and only then to the closest
        // smaller one.
        if (areasOrientationMap.isEmpty()) {
            // Templates with more areas
            areasOrientationMap = orientationsForLargerTemplates(list.size)
            if (areasOrientationMap.isEmpty()) {
                // Templates with less areas
                areasOrientationMap = orientationsForClosestCount(list.size)
            }
        }

        // Reading rotation info and bounds opens the files, so it runs on the IO dispatcher.
        var photoInfoList = withContext(Dispatchers.IO) { toPhotoInfos(list) }

        var id = if (areasOrientationMap.isNotEmpty()) {
            // 1. original list
            var id = findMatchingTemplate(areasOrientationMap, photoInfoList)

            if (id == -1) {
                // 2. rotate list right
                val clone = rotateRight(photoInfoList.clone())
                id = findMatchingTemplate(areasOrientationMap, clone)
                if (id == -1) {
                    // 3. rotate list left
                    val clone2 = rotateLeft(photoInfoList.clone())
                    id = findMatchingTemplate(areasOrientationMap, clone2)
                    // The arrangement that matched replaces the original list before it is passed
                    // to saveLastRatioButton.
                    if (id != -1) photoInfoList = clone2
                } else {
                    photoInfoList = clone
                }
            }
            id
        } else {
            -1
        }

        // 4. select random index
        if (id == -1) {
            // With no positional match, any candidate key is chosen at random; 0 is used only when
            // the map is empty.
            id = if (areasOrientationMap.isNotEmpty()) areasOrientationMap.keys.random() else 0
        }

        saveLastRatioButton(photoInfoList)
        return id
    }

    private enum class PhotoOrientation {
        PORTRAIT, LANDSCAPE
    }

    /**
     * ratio is width divided by height after rotation, and orientation is derived from those same
     * two values.
     */
    private class PhotoInfo(
        val ratio: Float,
        val orientation: PhotoOrientation,
    )
}
