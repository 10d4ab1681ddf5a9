/*
 * Replays a list of recorded mask edits onto a mask bitmap, in list order, so later items paint
 * over earlier ones. Ordinary ColorSplashPath items are redrawn as brush strokes on a Canvas
 * wrapping the output bitmap. SegmentationTask items, when ARGB pixels are given, instead fill the
 * mask from one of three sources: a stored mask file, the segmented ARGB pixels drawn through a
 * matrix, or a remote or local segmentation result. renderHistory and renderHistoryOverArgb both
 * forward to renderHistoryToMask. The bounds of drawn content are gathered as the items are
 * applied and written to outBounds at the end. Fresh segmentation results are saved as JPEG files
 * in a cache folder and recorded on the task so that later renders can reload them.
 */
package com.ixlevia.telmelix.algorithm

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import collections.SegmentationAlgorithm
import com.ixlevia.ai.segmentation.Segmentation
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.MCBrush
import com.ixlevia.telmelix.data.cookies.ColorSplashPath
import com.ixlevia.colorsplash.components.HistoryItem
import com.ixlevia.telmelix.data.cookies.SegmentationTask
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.ResultWrapper
import com.ixlevia.telmelix.utils.SegmentationMaskCache
import logging.Logger2
import java.io.File
import java.io.FileOutputStream
import kotlin.math.abs

/**
 * Renders segmentation mask from history (and optionally from ARGB pixels) into a Bitmap.
 */
object MaskRenderer {

    /**
     * Renders history layers into [outputMask] without ARGB pixels.
     */
    @JvmStatic
    fun renderHistory(
        outputMask: Bitmap,
        historyItemList: List<ColorSplashPath>,
        outBounds: RectF?,
        checkMode: Boolean,
        checkAlpha: Boolean,
        isModeForMask: Boolean,
        isPathInBlack: Boolean
    ) {
        // With argb passed as null, SegmentationTask items are not treated specially and are drawn
        // from their recorded path like any other item.
        renderHistoryToMask(
            null, 0, 0,
            null, null,
            outputMask,
            historyItemList,
            outBounds,
            checkMode,
            checkAlpha,
            isModeForMask,
            isPathInBlack
        )
    }

    /**
     * Renders history over ARGB pixels.
     */
    @JvmStatic
    fun renderHistoryOverArgb(
        argb: IntArray?,
        argbWidth: Int,
        argbHeight: Int,
        outputMask: Bitmap,
        historyItemList: List<ColorSplashPath>,
        outBounds: RectF?,
        checkMode: Boolean,
        checkAlpha: Boolean,
        isModeForMask: Boolean,
        isPathInBlack: Boolean
    ) {
        // No matrix or destination rect is passed, so applySegmentationTask can never take its
        // mergeArgbIntoMask branch from this entry point.
        renderHistoryToMask(
            argb, argbWidth, argbHeight,
            null, null,
            outputMask,
            historyItemList,
            outBounds,
            checkMode,
            checkAlpha,
            isModeForMask,
            isPathInBlack
        )
    }

    /**
     * Applies every history item to outputMask in order and, when outBounds is non-null, stores in
     * it the union of all reported bounds. A caller that wants the last item drawn on top must put
     * it at the end of the list.
     */
    @JvmStatic
    fun renderHistoryToMask(
        argb: IntArray?,
        argbWidth: Int,
        argbHeight: Int,
        argbMatrix: Matrix?,
        argbDstRect: RectF?,
        outputMask: Bitmap,
        historyItemList: List<ColorSplashPath>,
        outBounds: RectF?,
        checkMode: Boolean,
        checkAlpha: Boolean,
        isModeForMask: Boolean,
        isPathInBlack: Boolean
    ) {
        // A single Path is reused for every item and reset before each stroke is built.
        val path = Path()
        val currentWidth = outputMask.width
        val currentHeight = outputMask.height
        // Starts empty; the first union with a non-empty rect sets it to that rect, and each later
        // union grows it.
        val unitedBounds = RectF()
        val c = Canvas(outputMask)
        for (io in historyItemList) {
            if (io is SegmentationTask && argb != null) {
                // Four ints (left, top, right, bottom) are allocated only when the caller asked
                // for bounds.
                val localBounds = if (outBounds != null) IntArray(4) else null
                applySegmentationTask(
                    io, argb, argbWidth, argbHeight,
                    argbMatrix, argbDstRect, outputMask,
                    localBounds, checkAlpha
                )
                if (localBounds != null) {
                    unitedBounds.union(localBounds[0].toFloat(), localBounds[1].toFloat(), localBounds[2].toFloat(), localBounds[3].toFloat())
                }
                continue
            }
            val historyList = io.path()
            val length = historyList.size
            // An item with no points can still invert the whole mask when mask mode is on.
            if (length == 0) {
                if (isModeForMask && io.isInverted) {
                    NDKBridge().invertPNGMask(outputMask)
                }
                continue
            }
            path.reset()
            var brush: MCBrush? = null
            var shape: MCBrush.Shape
            // the static mask transform is applied when requested by the caller
            val staticMask = checkMode
            var staticMaskScaleBmp = 1f
            var staticMaskOffsetXBmp = 0f
            var staticMaskOffsetYBmp = 0f
            val isStaticMaskFlipH = io.isStaticMaskFlipH
            val isStaticMaskFlipV = io.isStaticMaskFlipV
            // The canvas transforms act on each point in reverse order: scale by 1/scale, then
            // shift, then flip about the centre. For example, with width 1000, scale 2 and offsetX
            // 0.1, the offset becomes 100 and x = 400 maps to 200 - 50 = 150, or to 850 with a
            // horizontal flip.
            if (staticMask) {
                staticMaskScaleBmp = io.staticMaskScale
                staticMaskOffsetXBmp = io.staticMaskOffsetX * currentWidth
                staticMaskOffsetYBmp = io.staticMaskOffsetY * currentHeight
                // Paired with the restore below, so the transform applies only to this item's
                // strokes.
                c.save()
                c.scale(
                    if (isStaticMaskFlipH) -1f else 1f,
                    if (isStaticMaskFlipV) -1f else 1f,
                    currentWidth / 2f,
                    currentHeight / 2f
                )
                c.translate(-staticMaskOffsetXBmp / staticMaskScaleBmp, -staticMaskOffsetYBmp / staticMaskScaleBmp)
                c.scale(1f / staticMaskScaleBmp, 1f / staticMaskScaleBmp)
            }
            for (j in 0 until length) {
                val h = historyList[j] as HistoryItem
                // The brush is built once from the first point, so that point's spotWidth and
                // isRevert set the size and mode for the whole stroke. For example, spotWidth 0.05
                // on a 1000-pixel-wide mask gives a brush size of 50.
                if (brush == null) {
                    shape = if (io.brushShape == 0) MCBrush.Shape.CIRCLE else MCBrush.Shape.SQUARE
                    brush = MCBrush((h.spotWidth * currentWidth).toInt(), io.brushBlurLevel, io.brushOpacity, shape)
                    brush.mode = if (h.isRevert) MCBrush.Mode.ERASE else MCBrush.Mode.DRAW
                }
                // Point coordinates are stored as fractions of the mask size and are scaled to
                // pixels here.
                val cX = h.x * currentWidth
                val cY = h.y * currentHeight
                // A stroke of one point is drawn directly as a dot; the path stays empty and the
                // drawPath below draws nothing.
                if (length == 1) {
                    c.drawCircle(cX, cY, brush.radius.toFloat(), brush.dotPaint)
                } else {
                    if (j == 0) {
                        path.moveTo(cX, cY)
                    }
                    path.lineTo(cX, cY)
                }
                // Only DRAW strokes grow the bounds, and erasing never shrinks them. With blur the
                // radius gets 7% extra, so a visible radius of 20 becomes 21.4.
                if (brush.mode == MCBrush.Mode.DRAW) {
                    val spotRadius: Float = brush.visibleRadius + if (brush.blurLevel > 1) brush.visibleRadius * .07f else 0f
                    unitedBounds.union(cX - spotRadius, cY - spotRadius, cX + spotRadius, cY + spotRadius)
                }
            }
            // The path paint is switched to black for this draw only and its original colour is
            // put back afterwards.
            if (isPathInBlack && brush != null) {
                val defColor: Int = brush.pathPaint.color
                brush.pathPaint.color = Color.BLACK
                c.drawPath(path, brush.pathPaint)
                brush.pathPaint.color = defColor
            } else if (brush != null) {
                c.drawPath(path, brush.pathPaint)
            }
            if (staticMask) {
                c.restore()
            }
            // The inversion runs after the strokes, so it affects both this item's strokes and
            // everything drawn before it.
            if (isModeForMask && io.isInverted) {
                NDKBridge().invertPNGMask(outputMask)
            }
        }
        // outBounds is left untouched when it is null, and it is set to an empty rect when nothing
        // was drawn.
        if (outBounds != null) outBounds.set(unitedBounds)
    }

    /**
     * Ratios match within 0.01, so a 1000x750 mask and a 2000x1500 mask (both about 1.333) count
     * as the same aspect.
     */
    private fun hasSameAspect(mask: Bitmap, outputMask: Bitmap): Boolean =
        abs(mask.width.toFloat() / mask.height - outputMask.width.toFloat() / outputMask.height) < 0.01

    /**
     * Returns false for a zero height instead of dividing by it.
     */
    private fun hasMatchingRatio(originalPhotoRatio: Float, argbWidth: Int, argbHeight: Int) =
        argbHeight != 0 && abs(argbWidth.toFloat() / argbHeight - originalPhotoRatio) < 0.01

    /**
     * Merges the segmentation result of the ARGB pixels into [outputMask].
     */
    @JvmStatic
    fun mergeArgbIntoMask(
        argb: IntArray,
        argbWidth: Int,
        argbHeight: Int,
        argbMatrix: Matrix,
        argbDstRect: RectF,
        outputMask: Bitmap,
        checkAlpha: Boolean
    ) {
        // Segmentation runs on a copy, so the caller's argb array is not changed.
        val successPixels = argb.copyOf()
        SegmentationAlgorithm(successPixels, null, argbWidth, argbHeight, checkAlpha, null, null)
            .performSegmentation()
        val small = Bitmap.createBitmap(successPixels, argbWidth, argbHeight, Bitmap.Config.ARGB_8888)
        // The segmented bitmap is drawn onto a mutable copy; outputMask itself is only changed by
        // the native merge below.
        val copy = outputMask.copy(outputMask.config, true)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        val canvas = Canvas(copy)
        val save = canvas.save()
        canvas.concat(argbMatrix)
        // restoreToCount sits in finally, so the saved canvas state is restored even if the draw
        // throws.
        try {
            canvas.drawBitmap(small, null, argbDstRect, paint)
        } finally {
            canvas.restoreToCount(save)
        }
        val fixedMaskBitmap = BitmapUtils.getPixelArray(copy)
        NDKBridge().mergeSegmentationMaskWithAlphaMask(null, outputMask, fixedMaskBitmap, checkAlpha, null)
    }

    /**
     * Applies SegmentationTask: loads mask file, loads the stored mask if any, or merges ARGB.
     * Updates outputMask and optionally bounds.
     */
    private fun applySegmentationTask(
        io: SegmentationTask,
        argb: IntArray,
        argbWidth: Int,
        argbHeight: Int,
        argbMatrix: Matrix?,
        argbDstRect: RectF?,
        outputMask: Bitmap,
        localBounds: IntArray?,
        checkAlpha: Boolean
    ) {
        // The mask is loaded as mutable because its pixels may be overwritten below before
        // scaling.
        val options = BitmapFactory.Options()
        options.inMutable = true
        val mask = EditableImage.loadBitmapWithOptions(
            io.file(),
            io.uriStr,
            options
        )
        // The stored mask is reused only if it loaded, has the output mask's aspect, and was made
        // for a photo whose ratio matches the ARGB size.
        if (mask != null && hasSameAspect(mask, outputMask) && hasMatchingRatio(io.originalPhotoRatio, argbWidth, argbHeight)) {
            mask.setHasAlpha(true)
            val nativeBridge = NDKBridge()
            // Bounds are measured on the stored mask at its own resolution; they are scaled
            // afterwards if the sizes differ.
            if (localBounds != null) nativeBridge.detectBoundsBitmap(mask, localBounds)
            val fixedMaskBitmap = IntArray(mask.width * mask.height)
            nativeBridge.setJPEGMaskToAlphaMask(mask, fixedMaskBitmap, mask.width, mask.height, !io.isInverted)
            if (mask.width != outputMask.width || mask.height != outputMask.height) {
                if (localBounds != null) {
                    // Because the aspects already match, one width-based factor serves both axes.
                    // For example, a mask 500 wide and an output 1000 wide give a factor of 2, so
                    // bounds [10, 20, 110, 220] become [20, 40, 220, 440].
                    val scale = outputMask.width.toFloat() / mask.width
                    scaleBounds(localBounds, scale)
                }
                // The converted pixels are written back into mask so that the scaled copy is made
                // from them.
                BitmapUtils.setBitmapPixels(fixedMaskBitmap, mask)
                val scaledBitmap = Bitmap.createScaledBitmap(mask, outputMask.width, outputMask.height, true)
                val scaledMaskPixels = BitmapUtils.getPixelArray(scaledBitmap)
                BitmapUtils.setBitmapPixels(scaledMaskPixels, outputMask)
            } else {
                BitmapUtils.setBitmapPixels(fixedMaskBitmap, outputMask)
            }
        } else if (argbWidth != 0 && argbDstRect != null && argbMatrix != null) {
            mergeArgbIntoMask(argb, argbWidth, argbHeight, argbMatrix, argbDstRect, outputMask, checkAlpha)
            if (localBounds != null) {
                NDKBridge().detectBoundsBitmap(outputMask, localBounds)
            }
        } else {
            // Remote results are tried first: the enhanced mask name takes priority over
            // maskFileName.
            if (io.isEnhanced || !io.maskFileName.isNullOrEmpty()) {
                val argbBitmap = Bitmap.createBitmap(argb, argbWidth, argbHeight, Bitmap.Config.ARGB_8888)
                val enhancedMaskPixels = when {
                    !io.enhancedMaskFileName.isNullOrEmpty() -> Segmentation.startRemoteSegmentationBlocking(
                        argbBitmap, io.enhancedMaskFileName
                    )
                    !io.maskFileName.isNullOrEmpty() -> SegmentationMaskCache.getRemoteMaskResultBlocking(
                        argbBitmap.width,
                        argbBitmap.height, argbBitmap, io.maskFileName
                    )
                    else -> null
                }
                // On any non-success result, the remote flags and names are cleared and local
                // segmentation is used, so this task does not try the remote sources again.
                if (enhancedMaskPixels is ResultWrapper.Success) {
                    NDKBridge().mergeSegmentationMaskWithAlphaMask(
                        null, outputMask,
                        BitmapUtils.getPixelArray(enhancedMaskPixels.value as Bitmap),
                        checkAlpha, localBounds
                    )
                } else {
                    io.isEnhanced = false
                    io.maskFileName = null
                    io.enhancedMaskFileName = null
                    SegmentationAlgorithm.applySegmentationMask(argb, outputMask, checkAlpha, localBounds)
                }
            } else {
                io.isEnhanced = false
                io.maskFileName = null
                io.enhancedMaskFileName = null
                SegmentationAlgorithm.applySegmentationMask(argb, outputMask, checkAlpha, localBounds)
            }
            // The fresh result is cached as a converted JPEG. The ratio and file are recorded, and
            // uriStr is cleared, so that the next render can take the stored-mask branch.
            val cache = AppCore.getAppContext()
            val imageName = saveMaskToCache(cache, outputMask, null, true)
            io.originalPhotoRatio = outputMask.width.toFloat() / outputMask.height
            io.File(imageName)
            io.uriStr = null
        }
    }

    /** Saves mask bitmap to cache. */
    @JvmStatic
    fun saveMaskToCache(
        context: Context,
        maskCorrection: Bitmap,
        fileName: String?,
        convertToJPEGMask: Boolean
    ): String? {
        return try {
            // With no usable name given, the file is named from the current time in milliseconds
            // with a ".ps" extension, even though its content is JPEG.
            val targetName = fileName?.takeIf { it.isNotEmpty() } ?: "${System.currentTimeMillis()}.ps"
            val cacheFolder = File(FileIOTools.getCacheDir(context), "mask_correction")
            // The result of mkdir is ignored; if the folder cannot be made, opening the stream
            // throws and is caught below.
            cacheFolder.mkdir()
            val imageFile = File(cacheFolder, targetName)
            FileOutputStream(imageFile).use { stream ->
                if (convertToJPEGMask) {
                    val pixels = IntArray(maskCorrection.width * maskCorrection.height)
                    NDKBridge().setAlphaMaskToJPEGMask(maskCorrection, pixels, true)
                    val saveBitmap = Bitmap.createBitmap(pixels, maskCorrection.width, maskCorrection.height, Bitmap.Config.ARGB_8888)
                    // Both branches write JPEG at quality 85.
                    saveBitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream)
                } else {
                    maskCorrection.compress(Bitmap.CompressFormat.JPEG, 85, stream)
                }
            }
            imageFile.absolutePath
        } catch (e: Exception) {
            // Any exception is logged and reported to the caller as a null path.
            Logger2.v(e, "::::Error save to file: ")
            null
        }
    }

    /**
     * The four ints are treated as two (x, y) points and scaled about the origin; toInt truncates
     * the results toward zero.
     */
    private fun scaleBounds(localBounds: IntArray, scale: Float) {
        val fBounds = FloatArray(4) { i -> localBounds[i].toFloat() }
        val matrix = Matrix()
        matrix.preScale(scale, scale)
        matrix.mapPoints(fBounds)
        for (i in 0..3) {
            localBounds[i] = fBounds[i].toInt()
        }
    }
}
