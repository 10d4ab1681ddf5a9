/*
 * Picks which stored rectangle a moving rectangle snaps to and along which edge pairing, and
 * reports changes through a listener. Callers fill rects with target bounds keyed by id, then call
 * updateAttachment on each move. findBestMatch scores every target, and updateAttachment prefers
 * targets on the side of motion and keeps the closest. The choice stays in selectedId and
 * selectedAlignType until it changes, no target qualifies, or reset is called.
 */
package com.ixlevia.posters.utils

import android.graphics.RectF
import kotlin.math.abs

class AttachingDetector {
    enum class AttachDirection { LEFT, TOP, RIGHT, BOTTOM }

    /**
     * Id of the attached target; assigned together with selectedAlignType and null when nothing is
     * attached.
     */
    var selectedId: Int? = null
        private set
    var selectedAlignType: AlignType? = null
        private set
    /**
     * Targets keyed by id; any id passed to findBestMatch must be present or the non-null
     * assertions throw.
     */
    val rects: HashMap<Int, RectF> = hashMapOf()

    /**
     * Scratch table for findBestMatch: each call overwrites all eight entries, so it holds only
     * the last checked target's distances.
     */
    private val alignDistances: HashMap<AlignType, Float> = hashMapOf(
        AlignType.TOP_TO_TOP to 0f,
        AlignType.TOP_TO_BOTTOM to 0f,
        AlignType.RIGHT_TO_RIGHT to 0f,
        AlignType.RIGHT_TO_LEFT to 0f,
        AlignType.BOTTOM_TO_BOTTOM to 0f,
        AlignType.BOTTOM_TO_TOP to 0f,
        AlignType.LEFT_TO_LEFT to 0f,
        AlignType.LEFT_TO_RIGHT to 0f
    )
    
    /**
     * onAttached fires when a new id or pairing is chosen; onDetached fires with the old id before
     * a switch or when no target qualifies.
     */
    interface AttachListener {
        fun onAttached(position: Int, alignType: AlignType)
        fun onDetached(position: Int)
    }

    companion object;

    private var listener: AttachListener? = null
    val selectedAlignTypeValue: AlignType? get() = selectedAlignType
    val selectedIdValue: Int? get() = selectedId

    fun setAttachListener(listener: AttachListener?) {
        this.listener = listener
    }

    /**
     * Clears the attachment without calling the listener.
     */
    fun reset() {
        selectedId = null
        selectedAlignType = null
    }

    /**
     * Returns the target id, its closest edge pairing and that distance, or null when the target
     * is too far. Example: selected left 100 and target right 140 give LEFT_TO_RIGHT 40, within
     * 60.
     */
    private fun findBestMatch(
        selectedRect: RectF, index: Int, alreadySelected: Boolean, attachDirection: AttachDirection
    ): Triple<Int, AlignType, Float>? {
        var isTopTopAligned = false
        var isTopBottomAligned = false
        var isRightRightAligned = false
        var isRightLeftAligned = false
        var isBottomBottomAligned = false
        var isBottomTopAligned = false
        var isLeftLeftAligned = false
        var isLeftRightAligned = false

        // Edges closer than 60 px count as aligned
        alignDistances[AlignType.TOP_TO_TOP] = abs(selectedRect.top - rects[index]!!.top)
        isTopTopAligned = ((alignDistances[AlignType.TOP_TO_TOP] ?: 0f) <= 60f)

        alignDistances[AlignType.TOP_TO_BOTTOM] = abs(selectedRect.top - rects[index]!!.bottom)
        isTopBottomAligned = ((alignDistances[AlignType.TOP_TO_BOTTOM] ?: 0f) <= 60f)

        alignDistances[AlignType.RIGHT_TO_RIGHT] =
            abs(selectedRect.right - rects[index]!!.right)
        isRightRightAligned = ((alignDistances[AlignType.RIGHT_TO_RIGHT] ?: 0f) <= 60f)

        alignDistances[AlignType.RIGHT_TO_LEFT] =
            abs(selectedRect.right - rects[index]!!.left)
        isRightLeftAligned = ((alignDistances[AlignType.RIGHT_TO_LEFT] ?: 0f) <= 60f)

        alignDistances[AlignType.BOTTOM_TO_BOTTOM] =
            abs(selectedRect.bottom - rects[index]!!.bottom)
        isBottomBottomAligned = ((alignDistances[AlignType.BOTTOM_TO_BOTTOM] ?: 0f) <= 60f)

        alignDistances[AlignType.BOTTOM_TO_TOP] =
            abs(selectedRect.bottom - rects[index]!!.top)
        isBottomTopAligned = ((alignDistances[AlignType.BOTTOM_TO_TOP] ?: 0f) <= 60f)

        alignDistances[AlignType.LEFT_TO_LEFT] = abs(selectedRect.left - rects[index]!!.left)
        isLeftLeftAligned = ((alignDistances[AlignType.LEFT_TO_LEFT] ?: 0f) <= 60f)

        alignDistances[AlignType.LEFT_TO_RIGHT] = abs(selectedRect.left - rects[index]!!.right)
        isLeftRightAligned = ((alignDistances[AlignType.LEFT_TO_RIGHT] ?: 0f) <= 60f)

        // Vertical alignment means a top or bottom edge matches; horizontal alignment means a left
        // or right edge matches.
        val isVerticallyAligned =
            isTopTopAligned || isTopBottomAligned || isBottomBottomAligned || isBottomTopAligned
        val isHorizontallyAligned =
            isRightRightAligned || isRightLeftAligned || isLeftLeftAligned || isLeftRightAligned
        // Center offset limit of half of both sizes plus 120: widths 200 and 100 give 270, so the
        // gap between the rects may be at most 120 px.
        val maxHorizontalDistance =
            selectedRect.width() / 2 + rects[index]!!.width() / 2 + 120f
        val maxVerticalDistance =
            selectedRect.height() / 2 + rects[index]!!.height() / 2 + 120f

        // Rectangles too far apart do not attach
        if (!((isVerticallyAligned && isHorizontallyAligned) ||
            (isVerticallyAligned && abs(selectedRect.centerX() - rects[index]!!.centerX()) <= maxHorizontalDistance) ||
            (isHorizontallyAligned && abs(selectedRect.centerY() - rects[index]!!.centerY()) <= maxVerticalDistance))
        ) {
            return null
        }
        // Обычный align_offset ПО ГРАНИЦЕ
        val distances =
                if (((attachDirection == AttachDirection.LEFT) ||
                            (attachDirection == AttachDirection.RIGHT)) &&
                    isHorizontallyAligned
                ) {
                    alignDistances.filter {
                        (it.key == AlignType.LEFT_TO_LEFT) ||
                                (it.key == AlignType.LEFT_TO_RIGHT) ||
                                (it.key == AlignType.RIGHT_TO_RIGHT) ||
                                (it.key == AlignType.RIGHT_TO_LEFT)
                    }
                } else if (((attachDirection == AttachDirection.TOP) ||
                            (attachDirection == AttachDirection.BOTTOM)) &&
                    isVerticallyAligned
                ) {
                    alignDistances.filter {
                        (it.key == AlignType.TOP_TO_TOP) ||
                                (it.key == AlignType.TOP_TO_BOTTOM) ||
                                (it.key == AlignType.BOTTOM_TO_BOTTOM) ||
                                (it.key == AlignType.BOTTOM_TO_TOP)
                    }
                } else {
                    alignDistances
                }
        val minDistance = distances.minByOrNull { it.value }
        return minDistance?.let { Triple(index, it.key, it.value) }
    }

    fun updateAttachment(selectedRect: RectF,
                         attachDirection: AttachDirection
    ) {
        // With no targets nothing is reported and an existing attachment is kept.
        if (rects.isEmpty()) return
        // Holds every target that passed the proximity check, not only exact matches.
        val perfectMatches  = rects.keys.mapNotNull { findBestMatch(selectedRect, it, false, attachDirection) }
        val allMatches = mutableListOf<Triple<Int, AlignType, Float>>()

        perfectMatches.forEach {
            when (attachDirection) {
                AttachDirection.LEFT -> {
                    // For rects with left ≤ right this holds exactly when selected.right >
                    // target.left, so only targets wholly to the right are dropped.
                    if ((selectedRect.left > rects[it.first]!!.left) ||
                        (selectedRect.left > rects[it.first]!!.right) ||
                        (selectedRect.right > rects[it.first]!!.left) ||
                        (selectedRect.right > rects[it.first]!!.right)
                    ) allMatches.add(it)
                }
                AttachDirection.RIGHT -> {
                    // Holds exactly when selected.left < target.right, dropping targets wholly to
                    // the left.
                    if ((selectedRect.left < rects[it.first]!!.left) ||
                        (selectedRect.left < rects[it.first]!!.right) ||
                        (selectedRect.right < rects[it.first]!!.left) ||
                        (selectedRect.right < rects[it.first]!!.right)
                    ) allMatches.add(it)
                }
                AttachDirection.TOP -> {
                    // Holds exactly when selected.bottom > target.top, dropping targets wholly
                    // below.
                    if ((selectedRect.top > rects[it.first]!!.top) ||
                        (selectedRect.top > rects[it.first]!!.bottom) ||
                        (selectedRect.bottom > rects[it.first]!!.top) ||
                        (selectedRect.bottom > rects[it.first]!!.bottom)
                    ) allMatches.add(it)
                }
                AttachDirection.BOTTOM -> {
                    // Holds exactly when selected.top < target.bottom, dropping targets wholly
                    // above.
                    if ((selectedRect.top < rects[it.first]!!.top) ||
                        (selectedRect.top < rects[it.first]!!.bottom) ||
                        (selectedRect.bottom < rects[it.first]!!.top) ||
                        (selectedRect.bottom < rects[it.first]!!.bottom)
                    ) allMatches.add(it)
                }
            }
        }

        // If the side filter removes every match the unfiltered list is used; the smallest
        // distance wins, the first on ties.
        val match = (allMatches.ifEmpty { perfectMatches }).minByOrNull { it.third }

        if (match != null) {
            if (!hasSelection()) {
                selectedId = match.first
                selectedAlignType = match.second
                listener?.onAttached(match.first, match.second)
            } else if (selectedId?.equals(match.first) == false || match.second != selectedAlignType) {
                listener?.onDetached(selectedId!!)
                reset()
                selectedId = match.first
                selectedAlignType = match.second
                listener?.onAttached(match.first, match.second)
            }
        } else {
            // No target qualified, so an existing attachment is dropped and reported.
            if (selectedId != null) {
                listener?.onDetached(selectedId!!)
                reset()
            }
        }
    }

    /**
     * Both fields must be set; updateAttachment always assigns them as a pair.
     */
    fun hasSelection(): Boolean = this.selectedId != null && this.selectedAlignType != null
}
