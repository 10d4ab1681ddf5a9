/*
 * Maps each AnimationType to two resource ids: an icon from ColorRes2 and a label from
 * ResourceIds. Icons are chosen by matching enum constants by name, while labels are chosen by the
 * constant's ordinal, so the two lookups react differently when AnimationType is edited.
 */
package com.ixlevia.telmelix.utils

import com.ixlevia.posters.ui.animation.AnimationType
import app.resources.ColorRes2
import app.resources.ResourceIds

object AnimationResourceMapper {
    /**
     * Each pair of opposite variants, such as FADE_UP and FADE_DOWN, shares one icon, and any
     * constant not listed falls to animationDefault.
     */
    fun getAnimationIconRes(animationType: AnimationType): Int {
        return when (animationType) {
            AnimationType.FADE_UP, AnimationType.FADE_DOWN -> ColorRes2.animationFade
            AnimationType.SCALE_UP, AnimationType.SCALE_DOWN -> ColorRes2.animationScale
            AnimationType.MOVE_FROM_LEFT, AnimationType.MOVE_TO_LEFT -> ColorRes2.animationMoveLeft
            AnimationType.MOVE_FROM_TOP, AnimationType.MOVE_TO_TOP -> ColorRes2.animationMoveTop
            AnimationType.MOVE_FROM_RIGHT, AnimationType.MOVE_TO_RIGHT -> ColorRes2.animationMoveRight
            AnimationType.MOVE_FROM_BOTTOM, AnimationType.MOVE_TO_BOTTOM -> ColorRes2.animationMoveBottom
            AnimationType.HORIZONTAL_BLIND_OPEN, AnimationType.HORIZONTAL_BLIND_CLOSE -> ColorRes2.animationHorizontalBlind
            AnimationType.ZOOM_IN, AnimationType.ZOOM_OUT -> ColorRes2.animationZoom
            AnimationType.APPEAR_BY_LETTERS, AnimationType.DISAPPEAR_BY_LETTERS -> ColorRes2.animationByLetters
            AnimationType.APPEAR_BY_LINES, AnimationType.DISAPPEAR_BY_LINES -> ColorRes2.animationByLines
            AnimationType.TEXT_MOVE_UP_BY_LINES, AnimationType.TEXT_MOVE_DOWN_BY_LINES -> ColorRes2.animationTextMoveByLines
            else -> ColorRes2.animationDefault
        }
    }

    fun getAnimationLabelRes(animationType: AnimationType): Int {
        // Groups are matched by the position of the constant in AnimationType
        return when (animationType.ordinal) {
            0 -> ResourceIds.noAnimationLabel
            15, 16 -> ResourceIds.zoomAnimationLabel
            17, 18 -> ResourceIds.letterAnimationLabel
            5, 6, 7, 8, 9, 10, 11, 12 -> ResourceIds.moveAnimationLabel
            13, 14 -> ResourceIds.blindAnimationLabel
            else -> ResourceIds.otherAnimationLabel
        }
    }
}
