package com.ixlevia.telmelix.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.math.roundToInt

/**
 * Builds the image an AI tool sends to its service: the photo as it was before the operation at
 * operationPosition (-1, a new operation: the current image), read from the history file of the
 * step before it. An aspect ratio ("4:1") crops the centre so that the long side is at most that
 * many times the short one; a size fits the result into that box; maxSize (-1: none) caps its
 * longer side.
 */
class AiServiceInputBitmapBuilder @JvmOverloads constructor(
    private val operationPosition: Int,
    private val maxSize: Int = -1
) {
    private var width = -1
    private var height = -1
    private var maxRatio = -1f

    fun setSize(width: Int, height: Int) = apply {
        this.width = width
        this.height = height
    }

    fun setAspectRatio(aspectRatio: String) = apply {
        val parts = aspectRatio.split(":")
        maxRatio = parts[0].trim().toFloat() / parts[1].trim().toFloat()
    }

    suspend fun buildAiInputBitmap(): Bitmap = build()

    suspend fun build(): Bitmap = withContext(Dispatchers.IO) {
        var bitmap = loadSource()
        if (maxRatio > 0) {
            bitmap = cropToRatio(bitmap, maxOf(maxRatio, 1f / maxRatio))
        }
        if (width > 0 && height > 0) {
            bitmap = scale(bitmap, minOf(width / bitmap.width.toFloat(), height / bitmap.height.toFloat()))
        }
        if (maxSize > 0 && maxOf(bitmap.width, bitmap.height) > maxSize) {
            bitmap = scale(bitmap, maxSize / maxOf(bitmap.width, bitmap.height).toFloat())
        }
        bitmap
    }

    private fun loadSource(): Bitmap {
        val operations = AppCore.getOperationsManager()
        val path = if (operations.isEmpty) null
        else if (operationPosition == -1) operations.currentFilePath
        else operations.getFilePath(maxOf(operationPosition - 1, 0))
        val decoded = if (path != null && File(path).exists()) BitmapFactory.decodeFile(path) else null
        return decoded ?: PSApplication.getEditableImage().bitmap.copy(Bitmap.Config.ARGB_8888, false)
    }

    private fun cropToRatio(bitmap: Bitmap, ratio: Float): Bitmap {
        val w = bitmap.width
        val h = bitmap.height
        return when {
            w > h * ratio -> (h * ratio).roundToInt().let { Bitmap.createBitmap(bitmap, (w - it) / 2, 0, it, h) }
            h > w * ratio -> (w * ratio).roundToInt().let { Bitmap.createBitmap(bitmap, 0, (h - it) / 2, w, it) }
            else -> bitmap
        }
    }

    private fun scale(bitmap: Bitmap, factor: Float): Bitmap {
        if (factor == 1f) return bitmap
        val w = maxOf(1, (bitmap.width * factor).roundToInt())
        val h = maxOf(1, (bitmap.height * factor).roundToInt())
        return Bitmap.createScaledBitmap(bitmap, w, h, true)
    }
}
