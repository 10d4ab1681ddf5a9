/*
 * Segmentation builds foreground masks for the session photo, either locally by running
 * SegmentationAlgorithm over its pixel array or remotely through a SegmentationRepository. For the
 * remote path, the backing API, the mask processor and the credit key provider are each chosen
 * from the remote config's remoteEnabled flag, which is re-read on every call. A remote result is
 * turned into a full-size mask by a MaskProcessor, optionally saved as JPEG in the session
 * directory, then run through NDKBridge.jpegMaskBlue2White into a new ARGB_8888 bitmap. Saved
 * masks are reloaded by loadMaskBitmap, which refuses files whose aspect ratio no longer matches
 * the session bitmap.
 */
package com.ixlevia.ai.segmentation

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.ixlevia.ai.segmentation.api.ixlevia.IxleviaRmBGApi
import com.ixlevia.ai.segmentation.api.ixlevia.IxleviaU2NETApi
import com.ixlevia.ai.segmentation.api.picwish.PicwishSegmentationApi
import com.ixlevia.ai.segmentation.repository.SegmentationRepository
import com.ixlevia.telmelix.algorithm.NDKBridge
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.ResultWrapper
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import collections.SegmentationAlgorithm
import app.keys.KeyProvider
import app.rewards.LanriVelCredits
import image.scale.BitmapScaler
import app.config.keys.PrimaryConfigKeyProvider
import mask.AlphaMaskProcessor
import mask.JpegMaskProcessor
import mask.MaskProcessor
import logging.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import kotlin.math.abs

object Segmentation {

    /**
     * Built once and returned by selectMaskApi whenever remote segmentation is enabled.
     */
    private val picwishApi = PicwishSegmentationApi()
    /**
     * Fixed to IxleviaRmBGApi with no credit arguments, unlike createRepository; only the kvad
     * path uses it.
     */
    private val repository = SegmentationRepository(IxleviaRmBGApi)

    @JvmStatic
    suspend fun startLocalMLSegmentation(bitmap: Bitmap? = PhotoHolderManager.getSession().bitmap): ResultWrapper<Bitmap> {
        return withContext(Dispatchers.Default) {
            // The mask is copied from contourMatrix after alg.run(), so the algorithm's result is
            // read back from this same array.
            val contourMatrix = BitmapUtils.getPixelArray(bitmap)
            // The bitmap must be non-null; the default comes from the current session.
            val alg = SegmentationAlgorithm(contourMatrix, null, bitmap!!.width, bitmap.height, false, null, null)
            alg.run()
            val mask = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            BitmapUtils.setBitmapPixels(
                contourMatrix,
                mask
            )
            ResultWrapper.Success(mask)
        }
    }

    @JvmStatic
    suspend fun startLocalMLSegmentationBounds(): ResultWrapper<IntArray> {
        return withContext(Dispatchers.Default) {
            val bitmap = PhotoHolderManager.getSession().bitmap
            val contourMatrix = BitmapUtils.getPixelArray(bitmap)
            // Filled by the algorithm during run and returned unchanged; its four values are laid
            // out as SegmentationAlgorithm writes them.
            val bounds = IntArray(4)
            val alg = SegmentationAlgorithm(contourMatrix, null, bitmap.width, bitmap.height, false, null, bounds, null)
            alg.run()
            ResultWrapper.Success(bounds)
        }
    }

    @JvmStatic
    suspend fun startRemoteSegmentationAsync(
        photoBitmap: Bitmap,
        maskFileName: String? = null,
        scaleToWidth: Int = 512
    ): ResultWrapper<Bitmap> {
        // A fresh repository per call, so the API and credit provider follow the config as it is
        // at this moment.
        val state = createRepository().startSegmentation(photoBitmap, scaleToWidth = scaleToWidth)

        if (state is ResultWrapper.Success) {
            val convertedMask = withContext(Dispatchers.Default) {
                // The processor receives the original photo size, so the mask matches the photo
                // rather than the scaleToWidth image sent to the server.
                selectRemoteApi().process(state.value, photoBitmap.width, photoBitmap.height)
            }
            // The file is written before the blue-to-white conversion, so the stored JPEG holds
            // the raw processor output; loadMaskBitmap repeats the conversion when convertToBWMask
            // is true.
            if (maskFileName != null) {
                withContext(Dispatchers.IO) {
                    compressMaskToFile(convertedMask, maskFileName)
                }
            }
            // Converts the mask pixels into a new ARGB_8888 bitmap of the same size, sized width ×
            // height.
            return ResultWrapper.Success(withContext(Dispatchers.Default) {
                val pixels = IntArray(convertedMask.width * convertedMask.height)
                NDKBridge().jpegMaskBlue2White(convertedMask, pixels, true)
                val mask =
                    Bitmap.createBitmap(convertedMask.width, convertedMask.height, Bitmap.Config.ARGB_8888)
                BitmapUtils.setBitmapPixels(pixels, mask)
                return@withContext mask
            })
        }

        // A non-Success state is passed through unchanged and no file is written.
        return state
    }

    @JvmStatic
    suspend fun startKvadSegmentationAsync(photoBitmap: Bitmap, maskFileName: String?): ResultWrapper<Bitmap> {
        // Uses the shared fixed repository with its default scale and always decodes with
        // JpegMaskProcessor, whatever the config says.
        val state = repository.startSegmentation(photoBitmap)

        if (state is ResultWrapper.Success) {
            val convertedMask = withContext(Dispatchers.Default) {
                JpegMaskProcessor.process(state.value, photoBitmap.width, photoBitmap.height)
            }
            if (maskFileName != null) {
                withContext(Dispatchers.IO) {
                    compressMaskToFile(convertedMask, maskFileName)
                }
            }
            return ResultWrapper.Success(withContext(Dispatchers.Default) {
                val pixels = IntArray(convertedMask.width * convertedMask.height)
                NDKBridge().jpegMaskBlue2White(convertedMask, pixels, true)
                val mask =
                    Bitmap.createBitmap(convertedMask.width, convertedMask.height, Bitmap.Config.ARGB_8888)
                BitmapUtils.setBitmapPixels(pixels, mask)
                return@withContext mask
            })
        }

        return state
    }

    /**
     * Blocks the calling thread until the whole suspend flow, including any file write, has
     * finished.
     */
    @JvmStatic
    fun startRemoteSegmentationBlocking(
        photoBitmap: Bitmap,
        maskFileName: String? = null,
        scaleToWidth: Int = 512,
    ): ResultWrapper<Bitmap> =
        runBlocking { startRemoteSegmentationAsync(photoBitmap, maskFileName, scaleToWidth) }

    /**
     * The second key is the same preference that rewardedSegmentationCount reads.
     */
    private fun createRepository(): SegmentationRepository = SegmentationRepository(
        selectMaskApi(),
        LanriVelCredits(
            "PW_SEGMENTATION_CREDITS",
            "REMOTE_SEGMENTATION_REWARDED_COUNT"
        ),
        getCreditsProvider()
    )

    /**
     * Each call reads the config anew and casts it to AppRemoteConfig; a config of any other type
     * throws ClassCastException.
     */
    private fun isRemoteConfigEnabled() = (AppCore.getTemplates().getConfig(false) as AppRemoteConfig).segmentationConfig.remoteEnabled

    private fun getRemoteCreditsLimit() = (AppCore.getTemplates().getConfig(false) as AppRemoteConfig).segmentationConfig.creditsLimit

    private fun getRemoteCreditsUsed() = (AppCore.getTemplates().getConfig(false) as AppRemoteConfig).segmentationConfig.creditsUsed

    fun isRemoteSegmentationEnabled(): Boolean = this.isRemoteConfigEnabled()

    /**
     * Returns -1 when remote is off, while getRemoteCreditsUsedOrZero returns 0 in the same case.
     */
    fun getCreditsLimit(): Int {
        return if (this.isRemoteConfigEnabled()) {
            this.getRemoteCreditsLimit()
        } else {
            -1
        }
    }

    fun getRemoteCreditsUsedOrZero(): Int {
        return if (this.isRemoteConfigEnabled()) {
            this.getRemoteCreditsUsed()
        } else {
            0
        }
    }

    /**
     * Paired with selectMaskApi on the same flag: enabled gives picwishApi with
     * AlphaMaskProcessor, disabled gives IxleviaU2NETApi with JpegMaskProcessor.
     */
    private fun selectRemoteApi(): MaskProcessor =
        if (isRemoteConfigEnabled()) AlphaMaskProcessor else JpegMaskProcessor

    private fun selectMaskApi(): BitmapScaler =
        if (isRemoteConfigEnabled()) picwishApi else IxleviaU2NETApi


    /**
     * With remote off there is no provider, so getCreditsKey returns null.
     */
    private fun getCreditsProvider() : KeyProvider? {
        return if (this.isRemoteConfigEnabled()) {
            PrimaryConfigKeyProvider
        } else {
            null
        }
    }

    /** The rewarded credits after one more rewarded ad: each watched ad grants one segmentation. */
    fun rewardedSegmentationCount(): Int =
        AppCore.getPreferences().getIntWithDefault("REMOTE_SEGMENTATION_REWARDED_COUNT", 0).coerceAtLeast(0) + 1

    fun getCreditsKey(): String? {
        return getCreditsProvider()?.getKey()
    }

    @JvmStatic
    fun loadMaskBitmap(maskFileName: String, convertToBWMask: Boolean): Bitmap? {
        // This check also returns true for a missing file, so no load is attempted then.
        if (isMaskAspectMismatched(maskFileName)) {
            return null
        }
        val session = PhotoHolderManager.getSession()
        val maskPath = File(getSessionPath(), maskFileName).absolutePath

        return try {
            // The mask is fitted to the current session bitmap's size.
            val maskBitmap = BitmapLoader.loadFittedBitmap(
                PhotoPath.create(maskPath),
                0,
                session.bitmap.width,
                session.bitmap.height,
                true
            )

            // Conversion writes back into the loaded bitmap itself, not into a copy.
            if (maskBitmap != null && convertToBWMask) {
                val pixels = IntArray(maskBitmap.width * maskBitmap.height)
                NDKBridge().jpegMaskBlue2White(maskBitmap, pixels, true)
                BitmapUtils.setBitmapPixels(pixels, maskBitmap)
            }

            maskBitmap
        } catch (e: Exception) {
            Logger2.logError(e)
            null
        }
    }

    // True when the mask file is missing or its aspect ratio differs from the current photo.
    @JvmStatic
    fun isMaskAspectMismatched(maskFileName: String): Boolean {
        if (!maskFileExists(maskFileName)) return true
        val session = PhotoHolderManager.getSession()
        val comparePath = File(getSessionPath(), maskFileName).absolutePath

        val options = BitmapUtils.createFileOptions(
            comparePath,
            session.bitmap.width,
            session.bitmap.height
        )
        // Only outWidth and outHeight are filled; no pixel memory is allocated.
        options.inJustDecodeBounds = true

        return try {
            BitmapFactory.decodeFile(comparePath, options)
            val sessionAspectRatio = session.bitmap.width.toFloat() / session.bitmap.height.toFloat()
            val maskAspectRatio = options.outWidth.toFloat() / options.outHeight.toFloat()
            // Example: a 4000×3000 photo (1.333) with a 512×384 mask (1.333) differs by 0 and
            // matches; a 512×512 mask (1.0) differs by 0.333 and counts as mismatched.
            abs(sessionAspectRatio - maskAspectRatio) >= 0.01f
        } catch (e: Exception) {
            // Any decode error is treated as a mismatch.
            true
        }
    }

    @JvmStatic
    fun maskFileExists(maskFileName: String): Boolean {
        return File(getSessionPath(), maskFileName).exists()
    }

    fun getSessionPath(): String {
        return AppCore.getLocalizer().getSessionDir()
    }

    @JvmStatic
    fun deleteMaskFile(maskFileName: String) {
        // The delete result is ignored, so a missing file is not an error.
        File(getSessionPath(), maskFileName).delete()
    }

    private fun compressMaskToFile(bm: Bitmap, maskFileName: String): Result<Boolean> {
        // Written at JPEG quality 85, so reloaded pixels are close to but not identical with the
        // saved mask; both callers discard the Result, leaving only the warning log.
        return try {
            FileOutputStream(File(getSessionPath(), maskFileName)).use { os ->
                bm.compress(Bitmap.CompressFormat.JPEG, 85, os)
            }
            Result.success(true)
        } catch (e: Exception) {
            Logger2.logWarning(e)
            Result.failure(e)
        }
    }

    @JvmStatic
    fun copyMaskFile(
        maskFileName: String,
        maskFileNameCopy: String
    ) {
        // Copy failures are logged and not rethrown.
        try {
            FileIOTools.copy(
                File(getSessionPath(), maskFileName).absolutePath,
                File(getSessionPath(), maskFileNameCopy).absolutePath
            )
        } catch (e: Exception) {
            Logger2.logError(e)
        }
    }

    /**
     * Kvad names add "kvad_" after the shared "remote_mask_" prefix, so kvad and remote masks for
     * one UUID never share a file.
     */
    @JvmStatic
    fun kvadMaskFileName(operationUUID: String) =
        "remote_mask_kvad_${operationUUID}.jpg"

    @JvmStatic
    fun kvadMaskCopyFileName(operationUUID: String) =
        "remote_mask_kvad_${operationUUID}_copy.jpg"

    fun remoteMaskFileName(operationUUID: String) =
        "remote_mask_${operationUUID}.jpg"

    /**
     * The "_copy" suffix keeps each copy beside its source in the session directory, for use as
     * the target name in copyMaskFile.
     */
    fun remoteMaskCopyFileName(operationUUID: String) =
        "remote_mask_${operationUUID}_copy.jpg"
}
