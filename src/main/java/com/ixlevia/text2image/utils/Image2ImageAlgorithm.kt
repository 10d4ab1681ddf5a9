/*
 * Runs image-to-image generation on a task's pixel buffer, upscales the result and hands the new
 * pixels to the listener. run turns sourcePixels into a bitmap and shrinks it with fitBitmap to a
 * size the generator accepts. It sends that bitmap with the cookie's prompt, strength and seed,
 * then upscales the first returned image so its longer side targets 2048. On success it replaces
 * width, height and sourcePixels, updates photo's size, and swaps the cookie's saved file for a
 * new JPEG before calling onPixelsReady. Any failure goes to onError and leaves the pixels as they
 * were.
 */
package com.ixlevia.text2image.utils

import android.graphics.Bitmap
import android.util.Size

import androidx.core.util.component1
import androidx.core.util.component2

import app.result2.Reply
import app.result2.Result2

import com.ixlevia.telmelix.algorithm.ImagePixelTask
import com.ixlevia.telmelix.algorithm.PixelTaskListener
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.cookies.Image2ImageCookie
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.text2image.data.remote.KVADUpscaleImageApi
import com.ixlevia.text2image.data.remote.SAIImage2ImageApi
import com.ixlevia.text2image.domain.model.Image2ImageInput
import com.ixlevia.text2image.domain.model.UpscaleImageInput

import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.runBlocking

/**
 * cookie supplies the request settings and also receives the path of the saved result, while photo
 * is given the final dimensions.
 */
class Image2ImageAlgorithm(
    argb: IntArray,
    width: Int,
    height: Int,
    private val cookie: Image2ImageCookie,
    private val apiKey: String?,
    private val photo: EditableImage,
    listener: PixelTaskListener?
) : ImagePixelTask(argb, listener, width, height) {

    override fun run() {
        // Without a key no request is made, and the listener gets the untouched pixels and size
        // back.
        if (apiKey == null) {
            listener?.onPixelsReady(sourcePixels, width, height)
            return
        }

        // Stride equals width, so sourcePixels must hold exactly width * height row-major ARGB
        // values.
        val bitmap = Bitmap.createBitmap(sourcePixels, 0, width, width, height, Bitmap.Config.ARGB_8888)
        val fitBitmap = fitBitmap(bitmap)
        val image2ImageApi = SAIImage2ImageApi(apiKey)
        val upscaleApi = KVADUpscaleImageApi()

        val image2ImageInput = Image2ImageInput(
            bitmap = fitBitmap,
            imagePath = null,
            textPrompt = cookie.prompt,
            negativeTextPrompt = "",
            imageStrength = cookie.imageStrength,
            samples = 1,
            seed = cookie.seed
        )

        // runBlocking makes run wait on the calling thread until both network calls finish, so
        // every listener callback happens before run returns.
        runBlocking {
            when (val result2 = image2ImageApi.getImageList(AppCore.getAppContext(), image2ImageInput)) {
                is Result2.Success -> {
                    var outputBitmap = BitmapUtils.loadBitmap(result2.data.first().path, null)
                    // For example, a 512x896 result gives a target width of 1170, which puts the
                    // height near 2048, while a landscape or square result gives 2048.
                    val outputWidth = computeMaxDimension(outputBitmap.width, outputBitmap.height);
                    when (val upscaleResult = upscaleApi.upscaleImageToBitmap(UpscaleImageInput(null, outputBitmap, outputWidth))) {
                        is Reply.Success -> {
                            outputBitmap = upscaleResult.data
                            width = outputBitmap.width
                            height = outputBitmap.height
                            // The upscaled size differs from the input, so the buffer is
                            // reallocated before pixels are copied into it.
                            sourcePixels = IntArray(width * height)
                            BitmapUtils.getBitmapPixels(outputBitmap, sourcePixels)
                            photo.width = width
                            photo.height = height

                            // Deleting the previous output first keeps one saved image per cookie,
                            // and the new file name carries a millisecond timestamp.
                            FileIOTools.removeFile(AppCore.getAppContext(), cookie.savedImage?.path)
                            val resultPath = FileIOTools.save2AppFilesFolder(outputBitmap, "image2image_${System.currentTimeMillis()}.jpeg")
                            cookie.savedImage = PhotoPath.create(resultPath)
                            listener?.onPixelsReady(sourcePixels, width, height)
                        }
                        is Reply.Failure -> listener?.onError(upscaleResult.exception)
                    }
                }
                is Result2.Failure -> listener?.onError(result2.throwable)
            }
        }
    }

    companion object {
        /** A copy of the bitmap that later changes to the original don't reach. */
        fun copyBitmap(bitmap: Bitmap): Bitmap = bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false)

        // Width that brings the longer side to 2048 while keeping the aspect ratio
        fun computeMaxDimension(width: Int, height: Int) = if (width < height) {
            (2048 * (width.toFloat() / height)).toInt()
        } else {
            2048
        }

        /**
         * Returns the same bitmap object when it already has the target size, otherwise a new
         * filtered, scaled copy.
         */
        fun fitBitmap(bitmap: Bitmap): Bitmap {
            val (dstWidth, dstHeight) = computeTargetSize(bitmap.width, bitmap.height)
            return if (bitmap.width != dstWidth || bitmap.height != dstHeight) {
                Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true)
            } else {
                bitmap
            }
        }

        // Fits the size into 896x512 and rounds each side down to a multiple of 64
        fun computeTargetSize(width: Int, height: Int): Size {
            var dstWidth = width
            var dstHeight = height
            val maxSide = max(width, height).toFloat()
            val minSide = min(width, height).toFloat()
            // For example, 1024x768 gives scale = max(1.14, 1.5) = 1.5 and a size of 682x512,
            // which the rounding below turns into 640x512. Smaller images are not enlarged here.
            if (maxSide > 896 || minSide > 512) {
                val scale = max(maxSide / 896, minSide / 512)
                dstWidth = (width / scale).toInt()
                dstHeight = (height / scale).toInt()
            }

            // Rounding is always down. So 504 becomes 448, and any side under 64 becomes 64.
            if (dstWidth % 64 != 0) {
                dstWidth = max(64, dstWidth / 64 * 64)
            }

            if (dstHeight % 64 != 0) {
                dstHeight = max(64, dstHeight / 64 * 64)
            }
            return Size(dstWidth, dstHeight)
        }
    }
}
