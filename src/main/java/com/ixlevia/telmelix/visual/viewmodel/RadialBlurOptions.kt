/*
 * Holds a radial blur's centre coordinates and angle as one Serializable value.
 */
package com.ixlevia.telmelix.visual.viewmodel

import java.io.Serializable

data class RadialBlurOptions(val x: Float, val y: Float, val angle: Float) : Serializable
