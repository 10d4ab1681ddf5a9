/*
 * Draws a single-value slider track whose active segment runs from a fixed point value to the
 * thumb, rather than from the track start. Both overrides reject multi-value sliders, read the
 * thumb's fraction from activeRange (index 0 in RTL, index 1 otherwise) and branch on orientation.
 * The inactive pass paints whatever lies outside the span between the point and the thumb, on
 * either side.
 */
package com.ixlevia.telmelix.visual.components.slider

import android.graphics.Canvas

/**
 * Draws the active track between the given point value and the current slider value.
 */
class MiddlePointBackgroundDrawer(private val pointValue: Float) : EnhancedSlider.BackgroundDrawer() {

    /**
     * Throws IllegalStateException unless the slider holds exactly one value, so the index-based
     * reads below always describe a single thumb.
     */
    private fun checkSingleValue(slider: EnhancedSlider) {
        if (slider.values.size != 1) {
            throw IllegalStateException("This implementation of MiddlePointSliderBackgroundDrawer does not support multiple Slider values")
        }
    }

    override fun drawInactiveTrack(slider: EnhancedSlider, canvas: Canvas, trackOffset: Int) {
        checkSingleValue(slider)

        val activeRange = slider.activeRange
        val currentValuePercent = when {
            slider.isRtl() -> activeRange[0]
            else -> activeRange[1]
        }

        // 0 - horizontal, 1 - vertical
        if (slider.orientation == 0) {
            // A horizontal example: padding 20, length 200, a point normalized to 0.5 and the
            // thumb at 0.8 put the point at 120 and the thumb at 180. The inactive lines then
            // cover 180 to 220 and 20 to 120, and the active line covers 120 to 180.
            val middlePointOffset = slider.trackSidePadding + slider.normalizeValue(pointValue) * slider.trackLength

            val trackSideOffset = maxOf(slider.trackSidePadding + currentValuePercent * slider.trackLength, middlePointOffset)

            // The line is skipped when the thumb or the point already sits at the track end, which
            // avoids a zero-length line.
            if (trackSideOffset < slider.trackSidePadding + slider.trackLength) {
                canvas.drawLine(
                    trackSideOffset,
                    trackOffset.toFloat(),
                    (slider.trackSidePadding + slider.trackLength).toFloat(),
                    trackOffset.toFloat(),
                    slider.inactiveTrackPaint,
                )
            }

            val reverseTrackSideOffset = minOf(slider.trackSidePadding + currentValuePercent * slider.trackLength, middlePointOffset)

            if (reverseTrackSideOffset > slider.trackSidePadding) {
                canvas.drawLine(
                    slider.trackSidePadding.toFloat(),
                    trackOffset.toFloat(),
                    reverseTrackSideOffset,
                    trackOffset.toFloat(),
                    slider.inactiveTrackPaint,
                )
            }
        } else if (slider.orientation == 1) {
            val x = slider.width / 2f

            val middlePointOffset = slider.trackSidePadding + slider.normalizeValue(pointValue) * slider.trackLength

            // Vertical positions grow downward, so the thumb's y is measured up from the bottom.
            // Height 240, padding 20, length 200 and a thumb at 0.8 give 60, and min against the
            // point's y picks the upper of the two. The upper inactive line runs from the track
            // top down to that position.
            val trackSideOffset = minOf(slider.height - slider.trackSidePadding - currentValuePercent * slider.trackLength, slider.height - middlePointOffset)

            val trackStartOffset = slider.trackSidePadding.toFloat() + trackOffset

            if (trackSideOffset > trackStartOffset) {
                canvas.drawLine(
                    x,
                    trackStartOffset,
                    x,
                    trackSideOffset,
                    slider.inactiveTrackPaint,
                )
            }

            // The opposite end of activeRange is used here, swapped in RTL in the same way as the
            // thumb index.
            val reverseTrackSideOffset = if (slider.isRtl()) {
                activeRange[1]
            } else {
                activeRange[0]
            }

            val reverseTrackStartOffset = minOf(
                slider.height - slider.trackSidePadding - reverseTrackSideOffset * slider.trackLength,
                slider.height - middlePointOffset
            )

            val endOffset = slider.height.toFloat() - slider.trackSidePadding

            if (endOffset > reverseTrackStartOffset) {
                canvas.drawLine(
                    x,
                    reverseTrackStartOffset,
                    x,
                    endOffset,
                    slider.inactiveTrackPaint,
                )
            }
        }
    }

    override fun drawActiveTrack(slider: EnhancedSlider, canvas: Canvas, trackOffset: Int) {
        checkSingleValue(slider)

        val activeRange = slider.activeRange
        val currentValuePercent = when {
            slider.isRtl() -> activeRange[0]
            else -> activeRange[1]
        }

        // 0 - horizontal, 1 - vertical
        if (slider.orientation == 0) {
            val xEnd = slider.trackSidePadding + currentValuePercent * slider.trackLength

            val xStart = slider.trackSidePadding + slider.normalizeValue(pointValue) * slider.trackLength

            canvas.drawLine(
                xStart,
                trackOffset.toFloat(),
                xEnd,
                trackOffset.toFloat(),
                slider.activeTrackPaint,
            )
        } else if (slider.orientation == 1) {
            // The thumb's y is also shifted up from the bottom by trackOffset, while yEnd places
            // the point at its normalized distance up from the bottom padding.
            val yStart = slider.height - slider.trackSidePadding - trackOffset - currentValuePercent * slider.trackLength

            val yEnd = slider.height - slider.trackSidePadding - slider.normalizeValue(pointValue) * slider.trackLength

            canvas.drawLine(
                slider.width / 2f,
                yStart,
                slider.width / 2f,
                yEnd,
                slider.activeTrackPaint,
            )
        }
    }
}
