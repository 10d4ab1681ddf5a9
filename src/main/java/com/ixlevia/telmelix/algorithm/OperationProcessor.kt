/*
 * Runs a chain of image operations on the session photo, one asynchronous pixel task at a time,
 * and reports progress and results to a ProcessingListener. startProcessing hands the operation
 * list to a single background thread. There processOperations prepends any orientation fix, sorts
 * the list by weight, picks the working size, decodes a bitmap and starts the first task. Each
 * finished task calls back onPixelsReady, which applies the pixels, advances operationIndex and
 * starts the next task on the same array until the list ends. onError retries a step at a smaller
 * size after OutOfMemoryError, and operationRecords keeps a start time, end time or error per
 * operation uuid for the provider's layers.
 */
package com.ixlevia.telmelix.algorithm

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.OperationExecution
import com.ixlevia.telmelix.data.OperationStatus
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.withEndTime
import com.ixlevia.telmelix.data.withError
import com.ixlevia.telmelix.data.cookies.Image2ImageCookie
import com.ixlevia.telmelix.data.cookies.RotateCookie
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.HackBitmapFactory
import com.ixlevia.telmelix.utils.IntArrayPool2
import com.ixlevia.telmelix.utils.PhotoHolderManager
import logging.Logger2
import java.util.Collections
import java.util.UUID
import java.util.Vector
import java.util.concurrent.Executors

class OperationProcessor : PixelTaskListener {

    /**
     * Target size for the final bitmap: createOutputBitmap halves the photo for NORMAL, uses the
     * given size for CustomSize and the photo's own size otherwise, while SMALL also turns off the
     * full-resolution pass in processOperations.
     */
    sealed class OutputResolution {
        data object SMALL : OutputResolution()
        data object NORMAL : OutputResolution()
        data object ORIGINAL : OutputResolution()
        class CustomSize(val width: Int, val height: Int) : OutputResolution()
        data object VIDEO : OutputResolution()

        companion object {
            /**
             * CustomSize is left out because it cannot exist without a width and height; a fresh
             * array is built on each read.
             */
            val OutputResolutions
                get() = arrayOf(SMALL, NORMAL, ORIGINAL, VIDEO)
        }
    }

    /**
     * Callbacks from the processing chain; onResult ends a run that produced no processed pixels,
     * onFinished ends one that ran every operation.
     */
    abstract class ProcessingListener {
        abstract fun onResult(bitmap: Bitmap)
        abstract fun onFinished(pixels: IntArray?, width: Int, height: Int)
        open fun onError(e: Throwable, operation: Operation) {}
        open fun onProgress(pixels: IntArray?, width: Int, height: Int, operation: Operation, progress: Int) {}
        open fun onStart() {}
        open fun onOperationStarted(operation: Operation) {}

        /**
         * An exception thrown here, including InterruptedException, is caught in startOperation
         * and handled like a failed start of that operation.
         */
        @Throws(InterruptedException::class)
        open fun onOperationPrepared(operation: Operation, pixels: IntArray?, dstW: Int, dstH: Int) {}
    }

    companion object {
        /**
         * Runs one operation synchronously on the calling thread and writes the result back into
         * the same photo; any error ends up as a failed Result.
         */
        fun processPhoto(operation: Operation, photo: EditableImage): Result<EditableImage> = runCatching {
            Logger2.tree.debug("process %s, photo %s", operation.name(), photo)
            val pixels = IntArray(photo.bitmap.width * photo.bitmap.height)
            photo.getPixels(pixels)

            val listener = object : NoOpAlgorithmListener() {
                override fun onPixelsReady(pixels: IntArray?, width: Int, height: Int) {
                    pixels?.let { photo.writePixels(it, width, height, false) }
                }

                // Rethrowing lets runCatching turn an algorithm error into a failure instead of a
                // silently unchanged photo.
                override fun onError(e: Throwable) {
                    throw e
                }
            }
            // The pixels are the bitmap's, which may be smaller or larger than the photo's own size.
            val algorithm = AppCore.getAlgorithms().createForCookies(photo, operation, pixels, listener, photo.bitmap.width, photo.bitmap.height, true)
            // release runs even when run throws, so the algorithm's resources are freed on both
            // paths.
            try {
                algorithm.run()
            } finally {
                algorithm.release()
            }

            return@runCatching photo
        }

        /**
         * Arguments are swapped, so sorting puts higher weights first: weights 5 and 2 give the
         * order 5, 2.
         */
        private fun compareByWeight(o1: Operation, o2: Operation): Int = o2.weight().compareTo(o1.weight())

        /**
         * The list is copied into a mutable list because processOperations inserts the rotation
         * step at index 0, which leaves the caller's list unchanged.
         */
        private fun processInBackground(processor: OperationProcessor, operations: List<Operation>, isExportMode: Boolean) {
            val photo = PhotoHolderManager.getSession()
            processor.processOperations(photo!!, operations.toMutableList(), isExportMode, processor.listener)
        }
    }

    /**
     * The task now running; onError and onPixelsReady release it and replace it as the chain moves
     * on.
     */
    private var currentAlgorithm: ImagePixelTask? = null

    /**
     * Index into photo.operations of the step now running, shared by onPixelsReady, onError and
     * restartOperation.
     */
    private var operationIndex = 0
    private var listener: ProcessingListener? = null
    /**
     * Passed to every task created by startOperation; set by setFromHistory or restartOperation.
     */
    private var fromHistory = false
    private var outputResolution: OutputResolution = OutputResolution.NORMAL
    private val provider: AlgorithmEngine
    /**
     * Keyed by operation uuid, so a retried step replaces its earlier record; mutableMapOf keeps
     * insertion order, which is the order passed to setLayers.
     */
    private val operationRecords = mutableMapOf<UUID, OperationExecution>()
    private val weightComparator = Comparator { o1: Operation, o2: Operation -> compareByWeight (o1, o2) }

    constructor(outputResolution: OutputResolution, provider: AlgorithmEngine, listener2: ProcessingListener?) {
        this.outputResolution = outputResolution
        this.provider = provider
        this.listener = listener2
    }

    constructor(provider: AlgorithmEngine) {
        this.provider = provider
    }

    constructor(provider: AlgorithmEngine, listener: ProcessingListener?) {
        this.provider = provider
        this.listener = listener
    }

    /**
     * Worked example for NORMAL: a 4000 x 3000 photo asks for 2000 x 1500, which
     * decodeScaledBitmap may still shrink.
     */
    private fun createOutputBitmap(photo: EditableImage): Bitmap? {
        val targetWidth: Int
        val targetHeight: Int

        when (outputResolution) {
            OutputResolution.NORMAL -> {
                targetWidth = (0.5f * photo.width).toInt()
                targetHeight = (0.5f * photo.height).toInt()
            }
            is OutputResolution.CustomSize -> {
                targetWidth = (outputResolution as OutputResolution.CustomSize).width
                targetHeight = (outputResolution as OutputResolution.CustomSize).height
            }
            else -> {
                targetWidth = photo.width
                targetHeight = photo.height
            }
        }

        return decodeScaledBitmap(photo, targetWidth, targetHeight)
    }

    /**
     * Decodes the photo from its path or uri at the requested size, first capping it at 16 million
     * pixels when any operation supports local history. It then steps down until the memory
     * estimate allows decoding. The outcome is logged either way, and null is returned when no
     * size works.
     */
    private fun decodeScaledBitmap(photo: EditableImage, targetWidth: Int, targetHeight: Int): Bitmap? {
        var newTargetWidth = targetWidth
        var newTargetHeight = targetHeight
        var wasReduced = false

        val hasLocalHistoryOperation = photo.operations.any { it.supportLocalHistory() }
        if (hasLocalHistoryOperation) {
            val (scaledWidth, scaledHeight) = scaleToMaxPixels(newTargetWidth, newTargetHeight)
            // wasReduced is reported in the log event only when the cap actually changed the size.
            if (scaledWidth != targetWidth || scaledHeight != targetHeight) {
                wasReduced = true
                newTargetWidth = scaledWidth
                newTargetHeight = scaledHeight
            }
        }

        var targetWidth = newTargetWidth
        var targetHeight = newTargetHeight
        var bitmap: Bitmap? = null

        var error: String? = null
        try {
            do {
                try {
                    // A size that fails the memory check, or whose decode throws OutOfMemoryError,
                    // falls through to the shrink step below.
                    if (hasEnoughMemory(targetWidth, targetHeight)) {
                        bitmap = BitmapUtils.loadScaledBitmap(
                            PhotoPath.create(photo.path, photo.uri),
                            targetWidth,
                            targetHeight,
                            photo.originalWidth
                        )
                        // continue skips the shrink step and goes straight to the loop condition,
                        // where a non-null bitmap ends the loop.
                        continue
                    }
                } catch (e: OutOfMemoryError) {
                    // ignore, we will try smaller dimensions
                }
                // Each pass cuts 100 pixels off the width and scales the height by the same
                // factor: 2000 x 1500 becomes 1900 x 1425.
                val scale = (targetWidth - 100) / targetWidth.toFloat()
                targetWidth = (targetWidth * scale).toInt()
                targetHeight = (targetHeight * scale).toInt()
            } while (bitmap == null && targetWidth > photo.bitmap.width)

        } catch (e: Exception) {
            // Any other exception stops the retries and its text is added to the failure log
            // event.
            error = e.toString()
        }

        if (bitmap != null) {
            // scale is the requested width divided by the decoded width, truncated: asking for
            // 4000 and getting 3800 logs "1".
            AppCore.logEventWithArgs(
                "allocateFinalBitmap", mapOf(
                    "scale" to (newTargetWidth.toFloat() / bitmap!!.width).toInt().toString(),
                    "isSizeChangedTo16Mpx" to wasReduced.toString()
                )
            )
        } else {
            val args = mutableMapOf<String, String>()
            // With no bitmap, the device's large memory class is logged so failed decodes can be
            // related to heap size.
            val am = AppCore.getAppContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            args["memoryClass"] = am.largeMemoryClass.toString()
            args["scale"] = (-1).toString()
            if (error != null) {
                args["err_message"] = error
            }

            AppCore.logEventWithArgs("allocateFinalBitmap", args)
        }
        return bitmap
    }

    /**
     * Estimates 4 bytes per pixel times 3.6 working copies and compares that with a share of the
     * large memory class. For 1000 x 1000 the need is 14,400,000 bytes.
     */
    private fun hasEnoughMemory(targetWidth: Int, targetHeight: Int): Boolean {
        val memoryNeeds: Int = (targetWidth * targetHeight * 4 * 3.6f).toInt()
        val am = AppCore.getAppContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryClass = am.largeMemoryClass
        // Integer division happens before the multiplication: a memory class of 512 with a
        // preference value of 2 allows 256 MB, that is 268,435,456 bytes.
        val mayAllocate =
            memoryClass / AppCore.getPreferences().getInt("ALLOCATE_MEMORY_K") * 1024 * 1024
        Logger2.tree.debug("::::memoryClass: %s", memoryClass)
        Logger2.tree.debug("::::need: %s", memoryNeeds)
        Logger2.tree.debug("::::for w: %s and h: %s", targetWidth, targetHeight)
        return memoryNeeds < mayAllocate
    }

    // Operation types that always force processing at the output resolution
    private fun needsSpecialHandling(operations: List<Operation>): Boolean {
        // Returns at the first match; an empty list gives false.
        for (operation in operations) {
            if (operation.type() == 7 ||
                operation.type() == 130 ||
                operation.type() == 123 ||
                operation.type() == 128
            ) {
                return true
            }
        }
        return false
    }

    private fun logAvailableMemory() {
        // Available system memory is converted from bytes to megabytes for the debug log only.
        val memInfo = ActivityManager.MemoryInfo()
        val am = AppCore.getAppContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        am.getMemoryInfo(memInfo)
        val availableMegs: Double = memInfo.availMem.toDouble() / (1024 * 1024)
        Logger2.tree.debug("::::available memory: %s", availableMegs)
    }

    /**
     * Shrinks both sides by 1% per step until the area is at most 16,000,000 pixels. For example,
     * 5000 x 4000 (20 million pixels) ends near 4,400 x 3,500 after about twelve steps, keeping
     * the aspect ratio apart from truncation.
     */
    private fun scaleToMaxPixels(targetWidth: Int, targetHeight: Int): Pair<Int, Int> {
        var w = targetWidth
        var h = targetHeight
        while (w.toLong() * h > 16_000_000L) {
            w = (w * 0.99).toInt()
            h = (h * 0.99).toInt()
        }
        return Pair(w, h)
    }

    /**
     * Turns three orientation values of the photo into a type 8 operation carrying one rotate
     * pack. For those values the photo's orientation is reset so the rotation is not applied
     * twice; any other value returns null and leaves the orientation unchanged.
     */
    private fun createRotateOperation(photo: EditableImage): Operation? {
        var rotateOperation: Operation? = null
        val orientation = photo.orientation

        if (orientation == 3) {
            val rotatePacks = Vector<Int>()
            rotatePacks.addElement(10)
            photo.resetOrientation()
            rotateOperation = Operation(8, RotateCookie(rotatePacks, true))
        } else if (orientation == 6) {
            val rotatePacks = Vector<Int>()
            rotatePacks.addElement(1)
            photo.resetOrientation()
            rotateOperation = Operation(8, RotateCookie(rotatePacks, true))
        } else if (orientation == 8) {
            val rotatePacks = Vector<Int>()
            rotatePacks.addElement(0)
            photo.resetOrientation()
            rotateOperation = Operation(8, RotateCookie(rotatePacks, true))
        }

        return rotateOperation
    }
    /**
     * Marks the step as failed, then still hands the session bitmap to onResult so the caller
     * receives an image after the error; this expects a record created by startOperation for that
     * uuid.
     */
    private fun recordFailure(e: Throwable, lastOp: Operation) {
        operationRecords[lastOp.uuid] = operationRecords[lastOp.uuid]!!.withError()
        listener?.let {
            it.onError(e, lastOp)
            val currentBmp = PhotoHolderManager.getSession().bitmap
            it.onResult(currentBmp)
        }
    }

    /**
     * Copies the list and sorts it by descending weight unless it holds both a type 9 or 106
     * operation and a type 7 operation. In that case the given order is kept as is.
     * Collections.sort is stable, so equal weights keep their order.
     */
    private fun sortOperations(operations: List<Operation>?): Vector<Operation> {
        val sorted = Vector<Operation>()

        var hasOperation1 = false
        var hasOperation2 = false
        for (operation in operations!!) {
            sorted.addElement(operation)
            if (operation.type() == 9 || operation.type() == 106)
                hasOperation1 = true
            else if (operation.type() == 7)
                hasOperation2 = true
        }
        if (!hasOperation1 || !hasOperation2) {
            Collections.sort(sorted, this.weightComparator)
        }

        return sorted
    }

    /**
     * Entry point on the background thread: it decides whether the operations run at all, at what
     * size, and from which step, then starts the first task or reports the unchanged bitmap.
     */
    private fun processOperations(
        photo: EditableImage,
        initialOperations: MutableList<Operation>,
        exportFromEditor: Boolean,
        listener: ProcessingListener?,
    ) {
        val rotateOp = createRotateOperation(photo)
        // Inserted before sorting, so the weight sort may move the rotation away from the front.
        rotateOp?.let { initialOperations.add(0, it) }

        // Checked on the list with the rotation included, before sortOperations copies it into the
        // photo.
        val mustResize = needsSpecialHandling(initialOperations)
        photo.setOperations(sortOperations(initialOperations))

        var needToResize = outputResolution != OutputResolution.SMALL
        // Full-size processing is skipped when nothing forces it, the preview bitmap already has
        // the photo's full size and the call is not an export from the editor.
        if (needToResize
            && !mustResize
            && photo.width == photo.bitmap.width
            && photo.height == photo.bitmap.height
            && !exportFromEditor
        ) {
            needToResize = false
        }

        val operations = photo.operations
        if (operations.any { it.type() == 117 }) {
            // image-to-image operations are always processed at the output resolution
            needToResize = true
        }

        // The pool is cleared before a new run obtains its pixel buffer in the branches below.
        IntArrayPool2.release()

        // With no operations, only a bitmap at the output resolution is delivered, falling back to
        // the preview bitmap if decoding fails.
        if (photo.operations.size == 0 && outputResolution != OutputResolution.SMALL) {
            provider.setLayers(initialOperations.map { OperationExecution(it, status = OperationStatus.SKIPPED) })
            val bitmap = createOutputBitmap(photo) ?: photo.bitmap
            listener?.onResult(bitmap)
        } else if (needToResize) {
            val bitmap: Bitmap?
            val i2iIndex: Int
            // Starting the iterator at size lets previous() walk from the last operation back to
            // the first.
            val iterator = photo.operations.listIterator(photo.operations.size)
            var findedCookie = -1

            // find the latest image-to-image operation whose saved result is still readable
            while (iterator.hasPrevious()) {
                val operation = iterator.previous()
                if (operation.type() != 117) continue

                val cookie = operation.cookie() as Image2ImageCookie
                var cookiePath = ""
                cookie.savedImage?.let { cookiePath = it.path ?: "" }
                if (FileIOTools.isPathExistsAndReadable(cookiePath)) {
                    // After previous(), nextIndex() is the index of the operation just returned,
                    // so findedCookie points at this type 117 step.
                    findedCookie = iterator.nextIndex()
                    break
                }
            }

            if (findedCookie >= 0) {
                val imagePath = (photo.operations[findedCookie].cookie() as Image2ImageCookie).let {
                    it.savedImage?.path
                }
                val uri = (photo.operations[findedCookie].cookie() as Image2ImageCookie).let {
                    it.savedImage?.uri
                }
                bitmap = BitmapUtils.loadBitmap(imagePath, uri)
                photo.setWidth(bitmap!!.width)
                photo.setHeight(bitmap.height)

                // When the saved image belongs to the last operation, it already is the final
                // result and no task is started.
                if (findedCookie == photo.operations.size - 1) {
                    provider.setLayers(initialOperations.map { OperationExecution(it, status = OperationStatus.SKIPPED) })
                    listener?.onResult(bitmap)
                    return
                }

                // Steps up to and including the saved type 117 result are not run again;
                // processing resumes right after it.
                i2iIndex = findedCookie + 1
                operationIndex = i2iIndex
            } else {
                i2iIndex = 0
                operationIndex = i2iIndex
                val firstOp = photo.operations.elementAt(i2iIndex)
                // A leading type 7 operation is started with no pixels and a size of 0 x 0, and
                // the decode below is skipped.
                if (firstOp.type() == 7) {
                    currentAlgorithm = startOperation(firstOp, null, this, 0, 0, fromHistory)
                    return
                }
                bitmap = createOutputBitmap(photo)

                if (bitmap == null) {
                    provider.setLayers(initialOperations.map { OperationExecution(it, status = OperationStatus.SKIPPED) })
                    listener?.onResult(photo.bitmap)
                    return
                }

                photo.setWidth(bitmap.width)
                photo.setHeight(bitmap.height)
            }

            // The bitmap's pixels are copied into a pooled array, and that array is what every
            // later step reads and writes.
            val curOp = photo.operations.elementAt(i2iIndex)
            HackBitmapFactory.hackBitmap(bitmap)
            val pixels = IntArrayPool2.obtain(bitmap.width * bitmap.height)

            // If the pool gives no array, no operation runs and the preview bitmap is reported
            // with every operation marked SKIPPED.
            if (pixels != null) {
                bitmap.getPixels(
                    pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height
                )
                HackBitmapFactory.free(bitmap)

                Logger2.tree.debug("::::===================")
                Logger2.tree.debug("::::start processing... List of operations: ")
                for (operation in photo.operations) {
                    Logger2.tree.debug("::::%s", operation)
                }

                if (!AppCore.getAppConfig().debug) {
                    logAvailableMemory()
                }

                currentAlgorithm = startOperation(
                    curOp, pixels, this, bitmap.width, bitmap.height, fromHistory
                )
            } else {
                provider.setLayers(initialOperations.map { OperationExecution(it, status = OperationStatus.SKIPPED) })
                HackBitmapFactory.free(bitmap)
                listener?.onResult(photo.bitmap)
            }
        } else {
            // Reached for SMALL output or when no resize is needed: the preview bitmap is the
            // result and no operation is run.
            provider.setLayers(initialOperations.map { OperationExecution(it, status = OperationStatus.SKIPPED) })
            listener?.onResult(photo.bitmap)
        }
    }
    /**
     * Task failure callback. An OutOfMemoryError is retried at three quarters of the width and
     * height while that stays wider than the preview bitmap. Other errors end the chain through
     * recordFailure, and with no listener the step is only marked as failed.
     */
    override fun onError(e: Throwable) {
        Logger2.tree.error(e, "::::Algorithm ERROR: ")
        val photo = PhotoHolderManager.getSession()
        val failedOperation = photo.operations.elementAt(operationIndex)
        if (listener != null) {
            if (e is OutOfMemoryError) {
                Logger2.tree.debug("::::OOM, try to reduce ARGB and repeat the latest step")
                // The failed task's source array is kept before release so the same step can be
                // repeated on it.
                val argb = currentAlgorithm!!.sourcePixels
                currentAlgorithm!!.cancel()
                currentAlgorithm!!.release()
                currentAlgorithm = null
                var w1 = photo.width
                var h1 = photo.height

                //Force to reduce by 25%
                w1 -= (w1 / 4)
                // Example: 4000 x 3000 becomes 3000 x 2250; integer division means 4001 also gives
                // 3001.
                h1 -= (h1 / 4)

                // No retry at or below the preview width; the preview bitmap is delivered instead.
                if (w1 > photo.bitmap.width) {
                    AppCore.logEventPairs("OOM_OperationProcessor", arrayOf("resize", "true"))

                    try {
                        // The photo's size is updated only after scaling succeeds, so the size
                        // matches the array passed to the restarted step.
                        RotateAlgorithm.scalePixels(argb, photo.width, photo.height, w1, h1)
                        photo.setWidth(w1)
                        photo.setHeight(h1)
                    } catch (e2: Throwable) {
                        Logger2.tree.warn(e2, "::::Error resize bitmap")
                        recordFailure(e, failedOperation)
                        return
                    }

                    Logger2.tree.debug("::::Repeat last step with w: %s  h: %s", photo.width, photo.height)

                    currentAlgorithm = startOperation(failedOperation, argb, this, photo.width, photo.height, fromHistory)
                } else {
                    AppCore.logEventPairs("OOM_OperationProcessor", arrayOf("resize", "false"))
                    Logger2.tree.debug("::::can't reduce, save current photo.bitmap")
                    recordFailure(e, failedOperation)
                }
            } else {
                currentAlgorithm?.release()
                currentAlgorithm = null
                recordFailure(e, failedOperation)
            }
        } else {
            operationRecords[failedOperation.uuid] = operationRecords[failedOperation.uuid]!!.withError()
        }
    }

    /**
     * Success callback for each task, and also called by startOperation when a step fails to
     * start, so a failed step is skipped rather than ending the chain.
     */
    override fun onPixelsReady(pixels: IntArray, w: Int, h: Int) {
        // clearListener makes the next callback stop the chain without starting another task.
        if (this.listener == null) {
            Logger2.tree.debug("::::abort execution...")
            return
        }

        val photo = PhotoHolderManager.getSession()
        val operations = photo.operations!!
        val curOp = operations.elementAt(operationIndex)
        Logger2.tree.debug("::::Operation stopped: %s", curOp)
        operationRecords[curOp.uuid] = operationRecords[curOp.uuid]!!.withEndTime(System.currentTimeMillis())
        provider.applyToPixels(currentAlgorithm, pixels, curOp, photo)
        currentAlgorithm?.let {
            it.release()
            currentAlgorithm = null
        }

        // Progress counts the steps finished before this one: index 1 of 4 operations reports 25,
        // and the last step never reports 100.
        val progress: Int = (operationIndex * 100) / operations.size
        listener?.onProgress(pixels, w, h, curOp, progress)

        operationIndex++

        if (operationIndex < operations.size) {
            currentAlgorithm = startOperation(
                operations.elementAt(operationIndex),
                pixels,
                this,
                w,
                h,
                fromHistory
            )
        } else {
            // The layers hold a record for every step started since this processor was created.
            provider.setLayers(operationRecords.values.toList())
            listener?.onFinished(pixels, w, h)
        }

    }

    override fun onMessage(message: String) {
        Logger2.tree.debug(message)
    }

    fun clearListener() {
        listener = null
    }

    fun setFromHistory(fromHistory2: Boolean) {
        fromHistory = fromHistory2
    }

    /**
     * Records the start time, notifies the listener and starts the task. If any step throws, the
     * operation is marked as failed and the unchanged pixels are passed on through onPixelsReady.
     */
    fun startOperation(op: Operation, pixels: IntArray?, listener2: PixelTaskListener, w: Int, h: Int, fromHistory2: Boolean): ImagePixelTask? {
        var algorithm: ImagePixelTask? = null
        operationRecords += op.uuid to OperationExecution(op, System.currentTimeMillis())

        try {
            listener?.onOperationStarted(op)
            listener?.onOperationPrepared(op, pixels, w, h)
            algorithm = provider.createForOperation(op, pixels, listener2, w, h, fromHistory2)
            algorithm.start()
        } catch (e: Exception) {
            operationRecords[op.uuid] = operationRecords[op.uuid]!!.withError()
            Logger2.tree.warn(e, "::::Operations processor start error: ")
            listener2.onPixelsReady(pixels, w, h)
            // When this processor is the callback, onPixelsReady has already started the next step
            // and stored it in currentAlgorithm. Returning that keeps the caller's assignment from
            // overwriting it with null.
            if (listener2 === this) algorithm = currentAlgorithm
        }

        return algorithm
    }

    fun runSavedOperations() {
        val operations: List<Operation> = AppCore.getOperationsManager().operations
        runOperations(operations)
    }

    fun runOperations(operations: List<Operation>) {
        startProcessing(operations, false)
    }

    /**
     * onStart and Glide's memory clearing run on the calling thread, and Glide requires
     * clearMemory on the main thread. The operations themselves run on a new single-thread
     * executor.
     */
    fun startProcessing(operations: List<Operation>, isExportMode: Boolean) {
        this.listener?.onStart()
        com.bumptech.glide.Glide.get(AppCore.getAppContext()).clearMemory()
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            OperationProcessor.processInBackground(this, operations, isExportMode)
        }
        // shutdown lets the queued task finish and then ends the thread, so each call uses its own
        // executor.
        executor.shutdown()
    }

    /**
     * Reruns only the step at operationIndex, on the session photo's current pixels and size, and
     * the chain then continues from there through onPixelsReady.
     */
    fun restartOperation(fromHistory2: Boolean) {
        fromHistory = fromHistory2
        val photo = PhotoHolderManager.getSession()
        val pixels = photo.pixelsArray
        val operation = photo.operations.elementAt(operationIndex)
        currentAlgorithm = startOperation(operation, pixels, this, photo.width, photo.height, fromHistory)
    }
}
