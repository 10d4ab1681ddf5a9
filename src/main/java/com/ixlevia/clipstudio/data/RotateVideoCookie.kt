package com.ixlevia.clipstudio.data

import java.io.Serializable

/**
 * The rotation of a clip (video operation 5) in degrees, a multiple of 90.
 */
data class RotateVideoCookie(val angle: Int) : Serializable
