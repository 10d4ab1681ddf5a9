/*
 * Runs credit, key and network checks before a segmentation call, then delegates to the given
 * BitmapScaler. It spends one credit only when that call returns Success. Any failed check returns
 * an Error without calling the api.
 */
package com.ixlevia.ai.segmentation.repository

import android.graphics.Bitmap
import app.keys.KeyProvider
import app.rewards.LanriVelCredits
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.ErrorReason
import com.ixlevia.telmelix.utils.NetworkUtils
import com.ixlevia.telmelix.utils.ResultWrapper
import image.scale.BitmapScaler

class SegmentationRepository(
    private val api: BitmapScaler,
    private val creditsManager: LanriVelCredits? = null,
    private val apiKeyProvider: KeyProvider? = null
) {
    suspend fun startSegmentation(
        bitmap: Bitmap,
        scaleToWidth: Int = 512
    ): ResultWrapper<Bitmap> {
        // With no creditsManager the credit check is skipped. When credits are used up, a
        // non-empty key from apiKeyProvider lets the request go ahead; with no provider it fails
        // with NO_CREDITS.
        if (creditsManager != null && !creditsManager.hasRemaining()) {
            if (apiKeyProvider == null) {
                return ResultWrapper.Error(ErrorReason.NO_CREDITS)
            } else {
                val apiKey = apiKeyProvider.getKey()
                if (apiKey.isNullOrEmpty()) {
                    return ResultWrapper.Error(ErrorReason.EMPTY_KEY)
                }
            }
        }
        if (!NetworkUtils.hasInternetConnection(AppCore.getAppContext())) {
            return ResultWrapper.Error(ErrorReason.CONNECTION_ERROR)
        }
        return api.startSegmentation(bitmap, scaleToWidth)
            .apply {
                if (this is ResultWrapper.Success<*>) {
                    creditsManager?.consume()
                }
            }
    }
}
