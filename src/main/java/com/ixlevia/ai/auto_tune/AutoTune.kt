/*
 * Requests automatic tone adjustments for a bitmap and returns them as slider values. The image is
 * reduced to a flat array of normalized palette swatches. That array goes to two backend endpoints
 * at once, one for lightning and one for brightness/contrast. Only the first artifact's parameters
 * of each response are read, and a null response falls back to default data. requestAutoTune is
 * the only entry point: it checks connectivity, maps exceptions to ErrorReason values and logs
 * start, finish, cancel or error analytics with a shared start time.
 */
package com.ixlevia.ai.auto_tune

import android.graphics.Bitmap
import analytics.ApiEventLogger
import app.bitmap.isGone
import app.backend5.Backend
import com.ixlevia.ai.auto_tune.data.AutoTuneData
import com.ixlevia.lib.backend.api.ai.autotune.v1.data.AutotuneRequestData
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.ErrorReason
import com.ixlevia.telmelix.utils.PaletteExtractor
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.ResultWrapper
import com.ixlevia.telmelix.visual.viewmodel.auto_tune.SwatchNormalizer
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import unnamed.DataArtifactsResponse

object AutoTune {

    private val analytics = ApiEventLogger("ixlevia_auto_tune")

    /**
     * One normalizer serves both steps: it builds the request swatches and converts response
     * parameters into slider positions.
     */
    private val converter = SwatchNormalizer()

    /**
     * Converts the raw response to brightness/contrast data.
     * Returns null if response is null or has insufficient data.
     */
    private fun buildBrightnessContrast(data: DataArtifactsResponse?): AutoTuneData.BrightnessContrast? {
        if (data == null || data.artifacts.isEmpty()) return null

        // Any artifacts after the first are ignored.
        val artifact = data.artifacts.firstOrNull() ?: return null
        val comp = artifact.parameters ?: return null

        // A missing key or a non-Double value becomes 0 through toFloatValue, so a partial
        // response still yields data.
        val brightness = toFloatValue(comp["brightness"])
        val contrast = toFloatValue(comp["contrast"])

        val brightnessValue = converter.toSliderValue(brightness)
        val contrastValue = converter.toSliderValue(contrast)

        return AutoTuneData.BrightnessContrast(brightnessValue, contrastValue)
    }

    /**
     * Converts the raw response to lightning data.
     * Returns null if response is null or has insufficient data.
     */
    private fun buildLightning(data: DataArtifactsResponse?): AutoTuneData.Lightning? {
        if (data == null || data.artifacts.isEmpty()) return null

        val artifact = data.artifacts.firstOrNull() ?: return null
        val comp = artifact.parameters ?: return null

        val middletones = toFloatValue(comp["middletones"])
        val highlights = toFloatValue(comp["highlights"])
        val shadows = toFloatValue(comp["shadows"])

        val middletonesValue = converter.toSliderValue(middletones)
        val highlightsValue = converter.toSliderValue(highlights)
        val shadowsValue = converter.toSliderValue(shadows)

        // The constructor takes highlights first, so the argument order differs from the order the
        // values were read.
        return AutoTuneData.Lightning(highlightsValue, middletonesValue, shadowsValue)
    }

    private fun toFloatValue(value: Any?): Float {
        // Only Double values count: 0.25 gives 0.25f, but an Int 1 or a String gives 0.0f.
        return (value as? Double)?.toFloat() ?: 0.0f
    }

    // Flattens the 16 normalized swatches into one array, four values per swatch.
    private fun extractNormalizedPalette(bitmap: Bitmap): FloatArray {
        val palette = PaletteExtractor.extractPalette(bitmap)
        val swatches = converter.createNormalizedSwatches(palette, 16)
        // Each swatch adds red, green, blue and weight in that order, so swatch i starts at index
        // 4 * i.
        return swatches.flatMap { swatch ->
            listOf(swatch.red, swatch.green, swatch.blue, swatch.weight)
        }.toFloatArray()
    }

    @JvmStatic
    suspend fun requestAutoTune(
        bitmap: Bitmap
    ): ResultWrapper<AutoTuneData> = coroutineScope {
        analytics.sendEvent(listOf("state" to "started"))

        // Checked before any palette work, so an offline call returns CONNECTION_ERROR at once and
        // carries no image-size extras.
        if (!ResourceUtils.hasInternetConnection(AppCore.getAppContext())) {
            analytics.sendEvent(
                listOf("state" to "error", "reason" to "network unavailable")
            )
            return@coroutineScope ResultWrapper.Error(ErrorReason.CONNECTION_ERROR)
        }

        // Palette extraction is CPU work, so it runs on the Default dispatcher rather than the
        // caller's.
        val floatArray = withContext(Dispatchers.Default) {
            extractNormalizedPalette(bitmap)
        }

        val api = Backend.getCurrent().aiService.autotune.getService()
        val data = AutotuneRequestData(floatArray)
        // Taken after palette extraction, so the logged durations cover only the network calls and
        // parsing.
        val t0 = System.currentTimeMillis()
        val extras = mapOf(
            "imgWidth" to bitmap.width.toString(),
            "imgHeight" to bitmap.height.toString()
        )
        val result = try {
            // The inner scope runs both requests at once; if either throws, the other is cancelled
            // and the exception reaches the catch below.
            val (lightning, brightness) = coroutineScope {
                val lightningDef = async { api.requestLightning(data) }
                val brightnessDef = async { api.requestBrightnessContrast(data) }
                lightningDef.await() to brightnessDef.await()
            }
            val lightningData =
                buildLightning(lightning.getOrNull()) ?: AutoTuneData.Lightning()
            val brightnessContrastData =
                buildBrightnessContrast(brightness.getOrNull()) ?: AutoTuneData.BrightnessContrast()
            ResultWrapper.Success(AutoTuneData(lightningData, brightnessContrastData))
        } catch (e: Throwable) {
            // Cancellation maps to CANCELLED, I/O failures to CONNECTION_ERROR, and HTTP errors to
            // API_OBSOLETE_AND_GONE when isGone holds, otherwise to SERVER_ERROR.
            val reason = when (e) {
                is CancellationException -> ErrorReason.CANCELLED
                is IOException -> ErrorReason.CONNECTION_ERROR
                is HttpException -> if (e.isGone()) ErrorReason.API_OBSOLETE_AND_GONE else ErrorReason.SERVER_ERROR
                else -> ErrorReason.SERVER_ERROR
            }
            // The image size travels with the error result.
            ResultWrapper.Error(reason = reason, throwable = e, extras = extras)
        }
        // Success logs the image dimensions with t0.
        when (result) {
            is ResultWrapper.Success -> analytics.sendEvent(
                listOf(
                    "state" to "finished",
                    "imageWidth" to bitmap.width.toString(),
                    "imageHeight" to bitmap.height.toString()
                ),
                t0
            )

            is ResultWrapper.Error -> {
                val reason = result.reason
                val throwable = result.throwable
                val extras = result.extras

                // Cancellation is logged as its own state instead of going through sendError.
                if (throwable is CancellationException) {
                    analytics.sendEvent(listOf("state" to "cancelled"), t0)
                } else analytics.sendError(throwable.toString(), t0)
            }
        }

        result
    }
}
