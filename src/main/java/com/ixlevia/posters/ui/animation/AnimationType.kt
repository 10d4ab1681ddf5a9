/*
 * Lists the animation kinds a layer can use and maps each to the effect object that supplies its
 * title and default duration. Helpers mark the text-only kinds, build the enter and exit lists
 * offered for a multi animation part, and pick the single animation kinds allowed for a given
 * layer or cookie. Animation stores these values by ordinal, so the declaration order matters.
 */
package com.ixlevia.posters.ui.animation

import android.content.Context
import animation.SlideLeftAnimation
import animation.SlideRightAnimation
import animation.SlideUpAnimation
import animation.SlideDownAnimation
import animation.ZoomOutAnimation
import animation.StripeAnimation
import animation.BlindsAnimation
import animation.LineByLineTextAnimation
import animation2.SlideFromLeftAnimation
import animation2.SlideFromRightAnimation
import animation2.SlideFromTopAnimation
import animation2.SlideFromBottomAnimation
import animation2.StripeSlideAnimation
import animation2.TextBlindsAnimation
import animation2.TextRevealAnimation
import animation2.ScaleAnimation
import animation2.FadeAnimation as FadeInAnimation
import animation.FadeAnimation as FadeOutAnimation
import animation2.TypewriterAnimation as TypeInAnimation
import animation.TypewriterAnimation as TypeOutAnimation
import com.ixlevia.posters.data.cookie.PhotoCookie
import com.ixlevia.posters.data.cookie.WatermarkCookie
import com.ixlevia.posters.ui.layer.PhotoLayer
import com.ixlevia.posters.ui.layer.WatermarkLayer

/**
 * NONE has to stay first: Animation's JSON reader uses ordinal 0 as the default for a missing
 * type.
 */
enum class AnimationType {
    NONE, FADE_IN, SCALE_IN, MOVE, BLIND,
    MOVE_TO_LEFT,
    MOVE_TO_RIGHT,
    MOVE_TO_TOP,
    MOVE_TO_BOTTOM,
    MOVE_FROM_LEFT,
    MOVE_FROM_RIGHT,
    MOVE_FROM_TOP,
    MOVE_FROM_BOTTOM,
    HORIZONTAL_BLIND_OPEN,
    HORIZONTAL_BLIND_CLOSE,
    FADE_UP,
    FADE_DOWN,
    SCALE_UP,
    SCALE_DOWN,
    ZOOM_IN,
    ZOOM_OUT,

    // appear by letters
    APPEAR_BY_LETTERS,

    // disappear by letters
    DISAPPEAR_BY_LETTERS,

    // appear by lines
    APPEAR_BY_LINES,

    // disappear by lines
    DISAPPEAR_BY_LINES,

    // move up by lines
    TEXT_MOVE_UP_BY_LINES,

    // move down by lines
    TEXT_MOVE_DOWN_BY_LINES;

    /**
     * NONE reaches the else branch and gets NoAnimation. Every entry type maps to a class from the
     * animation2 package and every exit type to one from the animation package, and FADE_IN and
     * FADE_UP share one effect. Same-named classes from the two packages are told apart by the
     * import aliases and by the qualified names used for ZOOM_IN and ZOOM_OUT.
     */
    val effect
        get() = when (this) {
            MOVE -> MoveInAnimation
            FADE_IN -> FadeInAnimation
            SCALE_IN -> ScaleInAnimation
            BLIND -> BlindsInAnimation
            MOVE_TO_LEFT -> SlideLeftAnimation
            MOVE_TO_RIGHT -> SlideRightAnimation
            MOVE_TO_TOP -> SlideUpAnimation
            MOVE_TO_BOTTOM -> SlideDownAnimation
            MOVE_FROM_LEFT -> SlideFromLeftAnimation
            MOVE_FROM_RIGHT -> SlideFromRightAnimation
            MOVE_FROM_TOP -> SlideFromTopAnimation
            MOVE_FROM_BOTTOM -> SlideFromBottomAnimation
            HORIZONTAL_BLIND_OPEN -> StripeSlideAnimation
            HORIZONTAL_BLIND_CLOSE -> StripeAnimation
            FADE_UP -> FadeInAnimation
            FADE_DOWN -> FadeOutAnimation
            SCALE_UP -> ScaleAnimation
            SCALE_DOWN -> ZoomOutAnimation
            ZOOM_IN -> animation2.StretchAnimation
            ZOOM_OUT -> animation.StretchAnimation
            APPEAR_BY_LETTERS -> TypeInAnimation
            DISAPPEAR_BY_LETTERS -> TypeOutAnimation
            APPEAR_BY_LINES -> TextBlindsAnimation
            DISAPPEAR_BY_LINES -> BlindsAnimation
            TEXT_MOVE_UP_BY_LINES -> TextRevealAnimation
            TEXT_MOVE_DOWN_BY_LINES -> LineByLineTextAnimation
            else -> NoAnimation
        }

    /**
     * The title comes from the effect, so types sharing an effect, such as FADE_IN and FADE_UP,
     * show the same name.
     */
    fun getDisplayName(context: Context) = effect.getTitle(context)

    /**
     * True only for the six letter and line kinds, the ones the part lists add for text layers.
     */
    fun isTextAnimation() =
            this == APPEAR_BY_LETTERS || this == DISAPPEAR_BY_LETTERS || this == APPEAR_BY_LINES || this == DISAPPEAR_BY_LINES || this == TEXT_MOVE_UP_BY_LINES || this == TEXT_MOVE_DOWN_BY_LINES

    /**
     * The same set without the two letter kinds.
     */
    fun isTextAnimationWithLines() = this == APPEAR_BY_LINES || this == DISAPPEAR_BY_LINES || this == TEXT_MOVE_UP_BY_LINES || this == TEXT_MOVE_DOWN_BY_LINES

    companion object {
        /**
         * Builds a new mutable list on each call: eight exit types, with the three text exit types
         * appended for text layers, eleven in all.
         */
        private fun getExitTypes(isTextLayer: Boolean) = mutableListOf(FADE_DOWN, SCALE_DOWN, MOVE_TO_LEFT, MOVE_TO_RIGHT, MOVE_TO_TOP, MOVE_TO_BOTTOM, HORIZONTAL_BLIND_CLOSE, ZOOM_OUT).apply {
            if (isTextLayer) {
                add(DISAPPEAR_BY_LETTERS)
                add(DISAPPEAR_BY_LINES)
                add(TEXT_MOVE_DOWN_BY_LINES)
            }
        }

        /**
         * Counterpart of getExitTypes for the enter part; entries pair by position with their
         * opposite exit types, e.g. FADE_UP with FADE_DOWN and APPEAR_BY_LINES with
         * DISAPPEAR_BY_LINES.
         */
        private fun getEntryTypes(isTextLayer: Boolean) = mutableListOf(FADE_UP, SCALE_UP, MOVE_FROM_LEFT, MOVE_FROM_RIGHT, MOVE_FROM_TOP, MOVE_FROM_BOTTOM, HORIZONTAL_BLIND_OPEN, ZOOM_IN).apply {
            if (isTextLayer) {
                add(APPEAR_BY_LETTERS)
                add(APPEAR_BY_LINES)
                add(TEXT_MOVE_UP_BY_LINES)
            }
        }

        /**
         * START gets the entry list; any other part gets the exit list.
         */
        fun getTypesForPart(part: Animation.AnimationPart, isTextLayer: Boolean) = if (part == Animation.AnimationPart.START) getEntryTypes(isTextLayer) else getExitTypes(isTextLayer)

        /**
         * Accepts layers or their cookies. Watermarks get FADE_IN and BLIND, non-free photos get
         * FADE_IN, SCALE_IN and BLIND, and free photos and any other object get FADE_IN, SCALE_IN
         * and MOVE.
         */
        fun getAvailableTypes(layer: Any): ArrayList<AnimationType> {
            var layerAnimationTypes = ArrayList<AnimationType>()
            if (layer is WatermarkLayer || layer is WatermarkCookie) {
                layerAnimationTypes = ArrayList(arrayListOf(FADE_IN, BLIND))
            } else if (!(layer is PhotoLayer && layer.isVideoLayer) && !(layer is PhotoCookie && layer.video)) {
                layerAnimationTypes = if (layer is PhotoLayer && !layer.isFreePhoto || layer is PhotoCookie && !layer.freePhoto) {
                    ArrayList(arrayListOf(FADE_IN, SCALE_IN, BLIND))
                } else {
                    ArrayList(arrayListOf(FADE_IN, SCALE_IN, MOVE))
                }
            }
            // only video layers are left without animation types
            if (layerAnimationTypes.isEmpty()) {
                // Makes the result non-empty: callers get at least NONE.
                layerAnimationTypes.add(NONE)
            }

            return layerAnimationTypes
        }
    }
}
