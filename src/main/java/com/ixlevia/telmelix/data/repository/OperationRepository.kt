package com.ixlevia.telmelix.data.repository

import android.graphics.Bitmap
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import com.ixlevia.telmelix.utils.MaskSettings
import com.ixlevia.telmelix.utils.OperationsManager
import java.util.UUID

/**
 * The editing history as the tools' view models use it: they read the step they were reopened on,
 * and store their result as a new step or in place of that one, through the app's
 * OperationsManager. Positions are those of the manager, the original image at 0.
 */
class OperationRepository(private val manager: OperationsManager = AppCore.getOperationsManager()) {

    /** The step at position, or null when there is none. */
    fun getOperation(position: Int): Operation? =
        if (position >= 0 && position < manager.operationPairs.size) manager.getOperation(position) else null

    fun getOperationBitmap(position: Int): Bitmap? = manager.loadBitmap(position)

    fun getOperationFilePath(position: Int): String? = manager.getFilePath(position)

    fun addOperation(type: Int, cookie: Any, bitmap: Bitmap) {
        manager.addOperation(Operation(type, cookie), bitmap)
    }

    fun addOperation(type: Int, cookie: Any, bitmap: Bitmap, uuid: UUID) {
        manager.addOperation(Operation(type, cookie, uuid), bitmap)
    }

    /** withAlpha keeps the result as PNG. */
    fun addOperation(type: Int, cookie: Any, bitmap: Bitmap, maskSettings: MaskSettings, withAlpha: Boolean = false) {
        manager.addOperation(Operation(type, applyMask(cookie, maskSettings)), bitmap, withAlpha)
    }

    /** The step keeps its UUID, so the files named after it stay its own. */
    fun replaceOperation(position: Int, operationType: Int, cookie: Any, previewBitmap: Bitmap) {
        replaceOperation(position, operationType, cookie, previewBitmap, manager.getOperation(position).getUUID())
    }

    fun replaceOperation(position: Int, type: Int, cookie: Any, bitmap: Bitmap, uuid: UUID) {
        manager.replaceOperation(position, Operation(type, cookie, uuid), bitmap)
    }

    fun replaceOperation(position: Int, type: Int, cookie: Any, bitmap: Bitmap, maskSettings: MaskSettings, withAlpha: Boolean = false) {
        val uuid = manager.getOperation(position).getUUID()
        manager.replaceOperation(position, Operation(type, applyMask(cookie, maskSettings), uuid), bitmap, withAlpha)
    }

    /** A masked tool's cookie takes the chosen mask, its inversion and its mirroring. */
    private fun applyMask(cookie: Any, maskSettings: MaskSettings): Any {
        if (cookie is MaskAlgorithmCookie) {
            cookie.setMaskId(maskSettings.maskId)
            cookie.setMaskInverted(maskSettings.inverted)
            cookie.setFlipH(maskSettings.flipH)
            cookie.setFlipV(maskSettings.flipV)
        }
        return cookie
    }
}
