/*
 * Holds a colorize result; Java serialization keeps resultPath but drops the transient bitmap.
 */
package com.ixlevia.telmelix.visual.viewmodel.colorize

import android.graphics.Bitmap

import java.io.Serializable

data class ColorizeResult(val resultPath: String, @Transient val bitmap: Bitmap?) : Serializable
