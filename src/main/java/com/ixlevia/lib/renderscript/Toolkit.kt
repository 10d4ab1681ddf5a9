package com.ixlevia.lib.renderscript

import android.graphics.Bitmap
import kotlin.math.ceil
import kotlin.math.exp
import renderscript.createEmptyBitmap
import renderscript.getVectorSize
import renderscript.validateInput

/**
 * Image operations on bitmaps, done on the CPU: a Gaussian blur of ARGB_8888 or ALPHA_8 bitmaps.
 */
object Toolkit {

    /**
     * Blurs [inputBitmap] with a Gaussian of the given radius (1 to 25 pixels) and returns a new
     * bitmap of the same size and config; the input stays as it is.
     */
    @JvmStatic
    fun blur(inputBitmap: Bitmap, radius: Float): Bitmap {
        validateInput("blur", inputBitmap)
        require(radius in 1.0f..25.0f) {
            "RenderScript Toolkit blur. The radius should be between 1 and 25. $radius provided."
        }
        val width = inputBitmap.width
        val height = inputBitmap.height
        val kernel = gaussianKernel(radius)
        val outputBitmap = createEmptyBitmap(inputBitmap)
        if (getVectorSize(inputBitmap) == 4) {
            val pixels = IntArray(width * height)
            inputBitmap.getPixels(pixels, 0, width, 0, 0, width, height)
            val channels = Array(4) { c -> FloatArray(pixels.size) { i -> ((pixels[i] ushr (c * 8)) and 0xFF).toFloat() } }
            for (channel in channels) {
                blurChannel(channel, width, height, kernel)
            }
            for (i in pixels.indices) {
                var color = 0
                for (c in 0 until 4) {
                    color = color or (toByte(channels[c][i]) shl (c * 8))
                }
                pixels[i] = color
            }
            outputBitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        } else {
            val bytes = ByteArray(width * height)
            inputBitmap.copyPixelsToBuffer(java.nio.ByteBuffer.wrap(bytes))
            val channel = FloatArray(bytes.size) { i -> (bytes[i].toInt() and 0xFF).toFloat() }
            blurChannel(channel, width, height, kernel)
            for (i in bytes.indices) {
                bytes[i] = toByte(channel[i]).toByte()
            }
            outputBitmap.copyPixelsFromBuffer(java.nio.ByteBuffer.wrap(bytes))
        }
        return outputBitmap
    }

    /** Normalized weights for offsets -r..r, with the sigma that RenderScript's blur used. */
    private fun gaussianKernel(radius: Float): FloatArray {
        val r = ceil(radius).toInt()
        val sigma = 0.4f * radius + 0.6f
        val kernel = FloatArray(2 * r + 1) { i ->
            val x = (i - r).toFloat()
            exp(-(x * x) / (2f * sigma * sigma))
        }
        val sum = kernel.sum()
        for (i in kernel.indices) {
            kernel[i] /= sum
        }
        return kernel
    }

    /** Horizontal then vertical pass; pixels past an edge repeat the edge pixel. */
    private fun blurChannel(values: FloatArray, width: Int, height: Int, kernel: FloatArray) {
        val r = kernel.size / 2
        val temp = FloatArray(values.size)
        for (y in 0 until height) {
            val row = y * width
            for (x in 0 until width) {
                var acc = 0f
                for (k in kernel.indices) {
                    val sx = (x + k - r).coerceIn(0, width - 1)
                    acc += values[row + sx] * kernel[k]
                }
                temp[row + x] = acc
            }
        }
        for (x in 0 until width) {
            for (y in 0 until height) {
                var acc = 0f
                for (k in kernel.indices) {
                    val sy = (y + k - r).coerceIn(0, height - 1)
                    acc += temp[sy * width + x] * kernel[k]
                }
                values[y * width + x] = acc
            }
        }
    }

    private fun toByte(value: Float): Int = (value + 0.5f).toInt().coerceIn(0, 255)
}
