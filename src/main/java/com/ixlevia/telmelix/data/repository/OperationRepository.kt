package com.ixlevia.telmelix.data.repository

import android.graphics.Bitmap
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import com.ixlevia.telmelix.utils.MaskSettings
import com.ixlevia.telmelix.utils.OperationsManager
import java.io.File
import java.util.UUID
import java.util.Vector

/**
 * The editing history as the tools' view models use it: they read the step they were reopened on,
 * and store their result as a new step or in place of that one, through the app's
 * OperationsManager. Positions are those of the manager, the original image at 0.
 */
class OperationRepository(private val manager: OperationsManager = AppCore.getOperationsManager()) {
    /** The steps taken back by undo, the last one on top; redo puts them back. */
    private val undone = ArrayList<OperationsManager.Pair>()

    /** The step at position, or null when there is none. */
    fun getOperation(position: Int): Operation? =
        if (position >= 0 && position < manager.operationPairs.size) manager.getOperation(position) else null

    fun getOperationBitmap(position: Int): Bitmap? = manager.loadBitmap(position)

    fun getOperationFilePath(position: Int): String? = manager.getFilePath(position)

    /** The photo before any step, or null when there is no history. */
    fun getOriginalBitmap(): Bitmap? = if (manager.operationPairs.isEmpty()) null else manager.originalBitmap

    /** The image after the last step, or null when there is no history. */
    fun getResultBitmap(): Bitmap? = manager.currentBitmap

    /** Every entry, the original first. */
    fun getAllOperations(): Vector<OperationsManager.Pair> = manager.operationPairs

    fun getOperationPairs(): Vector<OperationsManager.Pair> = manager.operationPairs

    /** A deep copy of the history, for setOperations. */
    fun cloneOperations(): Vector<OperationsManager.Pair> = manager.cloneOperations(true)

    fun setOperations(operations: Vector<OperationsManager.Pair>) {
        manager.restoreOperations(operations)
    }

    /** The history is kept for the start screen's restore offer after a restart. */
    fun saveOperations() {
        AppCore.getLocalizer().scheduleRestore()
    }

    /** Makes operations (a copy of the history that steps were added to) the history, and keeps it. */
    fun saveOperations(operations: Vector<OperationsManager.Pair>) {
        manager.restoreOperations(operations)
        saveOperations()
    }

    fun canUndo(): Boolean = manager.operationPairs.size > 1

    fun canRedo(): Boolean = undone.isNotEmpty()

    /**
     * Takes the last step back (its file kept for redo) and returns the image before it, at the
     * size of current; null when there is no step to take back.
     */
    fun undo(current: Bitmap?): Bitmap? {
        if (!canUndo()) return null
        val pairs = manager.cloneOperations(false)
        undone.add(pairs.removeAt(pairs.size - 1))
        manager.restoreOperations(pairs)
        return manager.getOriginal(pairs, pairs.size - 1, current)
    }

    /** Puts back the step taken back last and returns its image; null when there is none. */
    fun redo(current: Bitmap?): Bitmap? {
        if (!canRedo()) return null
        val pairs = manager.cloneOperations(false)
        pairs.add(undone.removeAt(undone.size - 1))
        manager.restoreOperations(pairs)
        return manager.getOriginal(pairs, pairs.size - 1, current)
    }

    /** The steps taken back are dropped for good, with their files. */
    fun commitPendingOperations() {
        undone.forEach { pair -> pair.filePath?.let { File(it).delete() } }
        undone.clear()
    }

    fun addOperation(type: Int, cookie: Any, bitmap: Bitmap) {
        manager.addOperation(Operation(type, cookie), bitmap)
    }

    fun addOperation(type: Int, cookie: Any, bitmap: Bitmap, uuid: UUID) {
        manager.addOperation(Operation(type, cookie, uuid), bitmap)
    }

    /** Appends a step to operations, a copy of the history, with its image in the history's folder; withAlpha keeps it as PNG. */
    fun addOperation(operations: Vector<OperationsManager.Pair>, type: Int, cookie: Any, bitmap: Bitmap, uuid: UUID, withAlpha: Boolean) {
        val operation = Operation(type, cookie, uuid)
        operations.add(OperationsManager.Pair.pair(operation, null))
        manager.updateOperation(operations, operation, bitmap, withAlpha)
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
