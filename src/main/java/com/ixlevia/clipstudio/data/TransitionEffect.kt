package com.ixlevia.clipstudio.data

import com.ixlevia.clipstudio.utils.transitions.TransitionAlgorithm

/**
 * A transition of an overlay: the algorithm that brings it in at the start of its interval and
 * the one that takes it out at the end.
 */
data class TransitionEffect(
    val id: Int,
    val inAlgorithm: TransitionAlgorithm,
    val outAlgorithm: TransitionAlgorithm
)
