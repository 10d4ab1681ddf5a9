package com.ixlevia.clipstudio.data

import java.io.Serializable

/**
 * The crop of a clip (video operation 4): its bounds as fractions 0..1 of the frame size.
 */
data class CropVideoCookie(
    val x1: Float,
    val y1: Float,
    val x2: Float,
    val y2: Float
) : Serializable
