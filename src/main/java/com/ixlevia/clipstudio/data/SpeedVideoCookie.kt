package com.ixlevia.clipstudio.data

import java.io.Serializable

/**
 * The playback speed of a clip (video operation 7): 2 plays it twice as fast, so it lasts half as
 * long.
 */
data class SpeedVideoCookie(val speed: Float) : Serializable
