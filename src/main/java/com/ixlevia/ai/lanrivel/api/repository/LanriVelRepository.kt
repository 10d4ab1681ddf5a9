/*
 * Wraps a mask segmentation call with optional credit and key checks, and returns the result from
 * the segmenter's segment call. All preconditions are checked before any request, and a credit is
 * spent only after a successful result.
 */
package com.ixlevia.ai.lanrivel.api.repository

import android.graphics.Bitmap
import app.rewards.LanriVelCredits
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.ErrorReason
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.ResultWrapper
import app.keys.KeyProvider
import segmentation.MaskSegmenter

class LanriVelRepository(
    private val api: MaskSegmenter,
    private val creditsManager: LanriVelCredits? = null,
    private val apiKeyProvider: KeyProvider? = null,
) {
    suspend fun removeObjectsAsync(photoBitmap: Bitmap, maskBitmap: Bitmap): ResultWrapper<List<Bitmap>> {
        // A null collaborator skips its check, so a repository with neither a credits manager nor
        // a key provider only tests connectivity.
        if (creditsManager != null && !creditsManager.hasRemaining()) return ResultWrapper.Error(ErrorReason.NO_CREDITS)
        if (apiKeyProvider != null && apiKeyProvider.getKey().isNullOrEmpty()) return ResultWrapper.Error(ErrorReason.EMPTY_KEY)
        if (!ResourceUtils.hasInternetConnection(AppCore.getAppContext())) return ResultWrapper.Error(ErrorReason.CONNECTION_ERROR)
        val result = api.segment(photoBitmap, maskBitmap)
        // Failed results leave credits untouched.
        if (result is ResultWrapper.Success) creditsManager?.consume()
        return result
    }
}
