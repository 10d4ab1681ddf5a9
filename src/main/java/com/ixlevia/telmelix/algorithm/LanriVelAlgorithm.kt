/*
 * Runs object removal on an ARGB pixel buffer for the selected entry in the cookie's results list.
 * `run` first looks for a result file already saved for this operation and reuses it when its
 * aspect ratio matches. Otherwise it renders the selected preview's paths into a mask, sends the
 * original and the mask to the removal repository, and keeps the chosen output bitmap. Either way
 * the final pixels and size go to the listener, and any failure goes to `onError`.
 */
package com.ixlevia.telmelix.algorithm

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.cookie.LanriVelCookie
import com.ixlevia.telmelix.data.cookie.PreviewResultList
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.ResultWrapper
import com.ixlevia.telmelix.utils.fold
import app.lanrivel.LanriVelManager
import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlin.math.abs

class LanriVelAlgorithm(
    argb: IntArray,
    width: Int,
    height: Int,
    private val cookie: LanriVelCookie,
    private val operationUUID: UUID?,
    private val photo: EditableImage?,
    private val fromHistory: Boolean,
    listener: PixelTaskListener?
) : ImagePixelTask(argb, listener, width, height) {

    /**
     * Builds the mask from the path list of the selected entry's current preview result, or from
     * an empty list when there is none.
     */
    private fun buildResultBitmap(): Bitmap {
        val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val resultList = cookie.resultsList[cookie.selectedPosition] as PreviewResultList
        val pathList = resultList.currentPreviewResult?.pathList ?: emptyList()

        MaskRenderer.renderHistoryOverArgb(
            sourcePixels,
            width,
            height,
            out,
            pathList,
            null,
            true,
            false,
            false,
            false
        )

        // Copying the rendered bitmap onto an opaque black bitmap leaves every pixel left
        // transparent by the renderer black.
        val bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bg)
        canvas.drawColor(Color.BLACK)
        canvas.drawBitmap(out, 0f, 0f, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))

        return bg
    }

    /**
     * Picks the history or the regular name pattern from `fromHistory`, fills it with
     * `operationUUID`, and resolves it in the session directory, returning a path only if that
     * file exists.
     */
    private fun findSavedResultPath(): String? {
        val appDir = AppCore.getLocalizer().getSessionDir()
        val namePattern = if (fromHistory) {
            Operation.fileHistoryFormat(116)
        } else {
            Operation.fileFormat(116)
        }

        val resultName = String.format(namePattern, operationUUID)
        val resultFile = File(appDir, resultName)

        return if (resultFile.exists()) resultFile.absolutePath else null
    }

    override fun run() {
        try {
            val imagePreviewPath = findSavedResultPath()

            var fromSavedFile = false

            if (!imagePreviewPath.isNullOrEmpty()) {
                val sourceSize = BitmapUtils.getImageSize(imagePreviewPath)
                // Compares aspect ratios, not exact sizes: a 2000x1500 file (1.333) matches a
                // 1000x750 buffer (1.333), while a 1000x760 buffer (1.316) differs by 0.0175 and
                // is rejected.
                val isImageSameSize = abs(sourceSize.x / sourceSize.y.toFloat() - width / height.toFloat()) < 0.01f
                if (isImageSameSize) {
                    val bitmap = BitmapLoader.loadFittedBitmap(PhotoPath.create(imagePreviewPath), 0, width, height, true)

                    // The bitmap is loaded fitted to `width` x `height` so its pixels can
                    // overwrite `sourcePixels` in place.
                    BitmapUtils.getBitmapPixels(bitmap, sourcePixels)
                    fromSavedFile = true
                }
            }

            // A reused saved result skips mask building and removal entirely.
            if (fromSavedFile) {
                listener?.onPixelsReady(sourcePixels, width, height)
                return
            }

            val originalBitmap = Bitmap.createBitmap(sourcePixels, width, height, Bitmap.Config.ARGB_8888)
            val maskBitmap = buildResultBitmap()

            runBlocking {
                // Either branch yields a `ResultWrapper` that is folded below; on success the
                // output at the entry's `selectedIndex` is kept, or the first one if that index is
                // out of range.
                if (!(cookie.resultsList[cookie.selectedPosition] as PreviewResultList).isEnhanced) {
                    LanriVelManager.getIxleviaRepository().removeObjectsAsync(originalBitmap, maskBitmap)
                } else {
                    val res = LanriVelManager.removeObject(originalBitmap, maskBitmap)
                    // Fall back to the regular repository when enhanced removal fails
                    if (res is ResultWrapper.Error) {
                        LanriVelManager.getIxleviaRepository().removeObjectsAsync(originalBitmap, maskBitmap)
                    } else {
                        res
                    }
                }.fold(onSuccess = { bitmaps ->
                    val selectedImage =
                        (cookie.resultsList[cookie.selectedPosition] as PreviewResultList).selectedIndex
                    val resultBitmap = bitmaps.getOrNull(selectedImage) ?: bitmaps.first()

                    width = resultBitmap.width
                    height = resultBitmap.height

                    photo?.let {
                        // The removal output may differ in size from the input, so the photo takes
                        // the result's dimensions.
                        it.setWidth(width)
                        it.setHeight(height)
                    }

                    sourcePixels = BitmapUtils.getPixelArray(resultBitmap)
                    listener?.onPixelsReady(sourcePixels, width, height)
                }, onFailure = { _, error, _ ->
                    listener?.onError(error)
                })
            }
        } catch (th: Throwable) {
            // Any throwable, including one raised inside `runBlocking`, is reported to the
            // listener and not rethrown.
            listener?.onError(th)
        }
    }
}
