/*
 * Renders a preset's preview by replaying the preset's operations on a downscaled copy of the
 * current photo. generatePreview waits for the preset manager to finish loading and downloads any
 * packs the preset needs. It then adjusts the operations to the working size and points
 * segmentation tasks at a JPEG of the handed-off bitmap. Each operation then runs through an
 * algorithm in turn, so every step sees the previous step's pixels and size. The result is copied
 * into a bitmap taken from Glide's pool, and because the whole call blocks it belongs on a
 * background thread.
 */
package com.ixlevia.telmelix.utils.glide.provider

import com.ixlevia.telmelix.data.PackItem
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.bitmaps.scaleToMaxSide
import app.handoff.BitmapHandoff
import app.model.PresetUriModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookies.MaskSource
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader
import com.ixlevia.telmelix.utils.preset.PresetManager
import kotlinx.coroutines.runBlocking
import logging.Logger2
import ui.CorrectorRegistry
import java.io.File

class PresetPreviewProvider {
    /**
     * The finished preview is written into a bitmap fetched from Glide's shared pool at the final
     * width and height.
     */
    private val bitmapPool: BitmapPool = Glide.get(AppCore.getAppContext()).bitmapPool
    private val presetManager = PresetManager.getInstance()
    private val packs = AppCore.getPackManager<PackItem<*>, Any>()

    /**
     * Does nothing unless some operation's cookie is a MaskSource with a segmentation task and
     * BitmapHandoff holds a bitmap.
     */
    private fun saveSegmentationMasks(operations: List<Operation>) {
        val maskSources = operations
            .mapNotNull { it.cookie() as? MaskSource }
            .filter { it.segmentationTask != null }

        if (maskSources.isEmpty()) return

        // The corrected photo is written to the cache for every segmentation task
        val correctedPhoto = BitmapHandoff.getBitmap() ?: return
        val cacheDir = FileIOTools.getCacheDir(AppCore.getAppContext())
        val correctedFolder = File(cacheDir, "mask_correction").apply { mkdirs() }

        maskSources.forEach {
            val segmentationTask = it.segmentationTask!!
            // Each task is wrapped in runCatching, so a failed write for one task does not stop
            // the remaining tasks.
            runCatching {
                // The JPEG keeps the task's own file name but lives in the mask_correction cache
                // folder, so tasks whose files share a name write to the same file.
                val correctedPhotoFile = File(correctedFolder, ResourceUtils.getFileNameWithExt(segmentationTask.file()))
                correctedPhotoFile.outputStream().use { out ->
                    correctedPhoto.compress(Bitmap.CompressFormat.JPEG, 85, out)
                }

                segmentationTask.File(correctedPhotoFile.absolutePath)
                // Width over height; for example, a 1200x800 bitmap gives 1.5.
                segmentationTask.originalPhotoRatio = correctedPhoto.width.toFloat() / correctedPhoto.height
            }
        }
    }

    /**
     * Runs one operation synchronously and returns its output pixels and size, building the Triple
     * from the algorithm's fields before release() is called.
     */
    private fun applyOperation(operation: Operation, data: IntArray, width: Int, height: Int): Triple<IntArray, Int, Int> {
        AppCore.getAlgorithms().createForCookies(
            null,
            operation,
            data,
            null,
            width,
            height,
            true
        ).apply {
            run()
            return Triple(sourcePixels, this.width, this.height)
                .also { release() }
        }
    }

    // Loads the file of the first segmentation task when no cached bitmap is held yet
    private fun loadCachedMask(operations: List<Operation>) {
        if (BitmapHandoff.cachedBitmap != null) return
        val formersMaskSources = operations
            .mapNotNull { it.cookie() as? MaskSource }
            .filter { it.segmentationTask != null }
        if (formersMaskSources.isEmpty()) return

        val formerMaskSource = formersMaskSources.first()
        with(formerMaskSource.segmentationTask!!) {
            val filePath = file()
            val file = java.io.File(filePath)
            // When the file is missing, cachedBitmap stays null.
            if (file.exists())
                BitmapHandoff.cachedBitmap = BitmapFactory.decodeFile(file.absolutePath)
        }
    }

    fun generatePreview(model: PresetUriModel): Bitmap? {
        Logger2.debug("Generating preview for ${model.presetId()}")

        // Polls every 100 ms until the preset manager finishes loading, which blocks the calling
        // thread.
        while (presetManager.isLoading && Thread.currentThread().isAlive) {
            Thread.sleep(100)
        }

        if (presetManager.getPreset(model.presetId()) == null) {
            presetManager.requestDownloadNow(model.presetId())
        }

        // Returns null when the preset is missing
        val preset = presetManager.getPreset(model.presetId()) ?: return null

        // A non-empty check result means some packages the preset needs are absent, and each
        // available one is downloaded in a blocking call.
        val checkResult = PresetManager.checkPresetPackages(preset)
        if (!checkResult.isEmpty2()) {
            val result = checkResult.availablePackages.map { packId ->
                val pack = packs.getPack(packId)
                runBlocking {
                    val downloader = PacksSystemDownloader.getInstance()
                    downloader.downloadPackBlocking(pack!!, model.presetId())
                    // Each entry is 0 when the pack ended up installed, otherwise the pack's id.
                    if (!pack.isInstalled) pack.packId
                    else 0
                }
            }

            // For example, results [0, 12] make success false and the preview is abandoned with
            // null, while [0, 0] continues.
            val success = result.none { it != 0 }
            if (result.isNotEmpty() && !success) {
                Logger2.debug("Failed to download packages for ${model.presetId()}")
                return null
            }
        }

        // The working copy is the current photo downscaled with a limit of 1024 and held as a
        // pixel array with its size; these are vars so each operation can replace all three.
        var (pixels, width, height) = PhotoHolderManager.getSession().bitmap.scaleToMaxSide(1024).let {
            Triple(
                BitmapUtils.getPixelArray(it), it.width, it.height
            )
        }
        val operations = preset.operations

        // The operations are adjusted to the working size before they are saved or applied.
        CorrectorRegistry.getOrCreate().correctOperations(operations, width, height)

        // Runs before the operations are applied, so their segmentation tasks already point at the
        // corrected JPEG.
        saveSegmentationMasks(operations)

        operations.forEach {
            applyOperation(it, pixels, width, height).run {
                pixels = first
                width = second
                height = third
            }
        }

        loadCachedMask(operations)

        val mutableBitmap: Bitmap = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888)
        BitmapUtils.setBitmapPixels(pixels, mutableBitmap)

        Logger2.debug("Preview for ${model.presetId()} generated")
        return mutableBitmap
    }
}
