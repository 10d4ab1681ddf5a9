/*
 * Holds a serializable facial recognition result tagged with its style; resultPath may be null.
 */
package com.ixlevia.telmelix.visual.viewmodel.facial_expresiions

import android.graphics.Bitmap

import com.ixlevia.telmelix.utils.config.facial_recognition.FacialRecognitionStyle

import java.io.Serializable

data class FacialRecognitionResult(
    val id: Long = System.currentTimeMillis(),
    val style: FacialRecognitionStyle,
    val resultPath: String?,
    @Transient val bitmap: Bitmap?,
) : Serializable
