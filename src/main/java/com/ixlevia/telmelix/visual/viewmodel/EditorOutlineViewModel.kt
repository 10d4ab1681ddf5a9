/*
 * Holds the outline editor's settings and turns them into outline renders: distance, width, color
 * and path history live in saved state, along with a background texture id and color, and
 * buildCookies combines them into OutlineCookies for OutlineAlgorithm. startAlgorithm renders
 * previews on a background worker that reads queued cookie sets from a small channel and publishes
 * each result through processedResultLiveData. save renders the final bitmap, writes it into the
 * editable image and adds or replaces an operation of type 118. loadOperation sets the baseline
 * that change checks and restores compare against, and maskViewModel must be assigned before save
 * runs.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.graphics.Bitmap
import android.graphics.Color
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.algorithm.OutlineAlgorithm
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.cookie.OutlineCookies
import com.ixlevia.telmelix.data.cookie.SolteRiaCookies
import com.ixlevia.telmelix.data.cookies.ColorSplashPath
import com.ixlevia.telmelix.data.repository.OperationRepository
import com.ixlevia.telmelix.data.repository.PhotoRepository
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.ConsumableValue
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import java.io.Serializable
import java.util.Vector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel

class EditorOutlineViewModel(savedState: SavedStateHandle) : ViewModel() {
    private val operationRepository = OperationRepository()
    private val photoRepository = PhotoRepository()

    /**
     * The preview worker. A null or completed job means startAlgorithm must launch a new one, and
     * the worker sets it back to null once the queue is drained.
     */
    private var algorithmJob: Job? = null
    
    val editableImage: EditableImage by lazyUnsynchronized {
        photoRepository.getEditableImage()
    }

    /**
     * -1 means a new operation is being created; otherwise this is the position of the operation
     * set by loadOperation.
     */
    private var editedOperationId = -1

    /**
     * Stays null for a new operation, so isDistanceChanged, isWidthChanged and both restore
     * methods fall back to the default values.
     */
    private var currentCookies: OutlineCookies? = null
    val outlineCookies get() = currentCookies

    private val defaultDistance = 0.05f
    private val defaultWidth = 0.55f
    private val defaultOutlineColor = Color.WHITE
    /**
     * Baseline for hasChanges when nothing was loaded. Data class equality also compares
     * pathHistory element by element, so adding any path counts as a change.
     */
    private val defaultCookies = SimpleOutlineCookies(
        defaultDistance,
        defaultWidth,
        defaultOutlineColor,
        Vector()
    )
    // истории имеют тип Vector, поэтому пришлось взять тип данных Vector (а не List)
    val simpleOutlineCookiesStream: MutableLiveData<SimpleOutlineCookies> by SavedStateLiveDataDelegate(
        savedState,
        defaultCookies,
        null)
    var simpleOutlineCookies by MutableLiveDataDelegate(simpleOutlineCookiesStream, false)

    var prevOutlineColor by SerializableValueDelegate(savedState, { defaultOutlineColor }, null)
    // Параметры заменяемого фона
    var backgroundTextureId: Int by SerializableValueDelegate(savedState, { -1 }, null)
    var backgroundColor: Int by SerializableValueDelegate(savedState, { Color.TRANSPARENT }, null)

    /**
     * Starts with the unedited image so observers have a bitmap before the first preview; reading
     * editableImage here triggers its lazy load during construction.
     */
    private val processedBitmap: MutableLiveData<Bitmap> = MutableLiveData(editableImage.bitmap)
    val processedResultLiveData: LiveData<Bitmap> get() = processedBitmap
    // Текущий результат обработки
    private var processedResult: Bitmap by MutableLiveDataDelegate(processedBitmap, false)

    val uiEventLiveData: MutableLiveData<ConsumableValue<UiEvent>> = MutableLiveData()
    /**
     * Each event is wrapped in a new ConsumableValue, so sending the same event twice still posts
     * a new value.
     */
    private var uiEvent: ConsumableValue<UiEvent>? by MutableLiveDataDelegate(uiEventLiveData, true)

    val progressStateLiveData: MutableLiveData<EditorOutlineProgressState> = MutableLiveData(EditorOutlineProgressState.IDLE)
    var progressState: EditorOutlineProgressState by MutableLiveDataDelegate(progressStateLiveData, true)

    /**
     * With capacity 3 and DROP_OLDEST, trySend never suspends or fails. If four sets are queued
     * while the worker is busy, the first one is discarded and the newest is always kept.
     */
    private val cookiesChannel = Channel<OutlineCookies>(
        3,
        BufferOverflow.DROP_OLDEST
    )

    lateinit var maskViewModel: MaskSettingsViewModel

    enum class EditorOutlineProgressState {
        IDLE,
        IN_PROGRESS
    }

    private fun sendUiEvent(event: UiEvent) {
        uiEvent = ConsumableValue(event)
    }

    /**
     * Reads the current saved-state values on every call, so each result reflects the latest
     * slider, color and background settings.
     */
    private fun buildCookies(): OutlineCookies {
        val backgroundCookies = SolteRiaCookies(simpleOutlineCookies.pathHistory)
        backgroundCookies.setTextureId(backgroundTextureId)
        backgroundCookies.setBackgroundColor(backgroundColor)
        return OutlineCookies(
            backgroundCookies,
            simpleOutlineCookies.distance,
            simpleOutlineCookies.width,
            simpleOutlineCookies.color
        )
    }

    /**
     * OutlineAlgorithm writes its output into the pixel array, and the new ARGB_8888 bitmap is
     * built from that array after the run.
     */
    private fun renderOutline(): Bitmap {
        val orig = editableImage.bitmap
        val pixels = BitmapUtils.getPixelArray(orig)
        val algorithm = OutlineAlgorithm(pixels, orig.width, orig.height, buildCookies(), null)
        algorithm.run()
        return Bitmap.createBitmap(pixels, orig.width, orig.height, Bitmap.Config.ARGB_8888)
    }

    /**
     * -1 keeps the defaults. A missing operation or one whose type is not 118 throws
     * IllegalArgumentException, because the safe call makes a null operation fail the type check.
     */
    fun loadOperation(position: Int) {
        if (position != -1) {
            val operation = AppCore.getOperationsManager().getOperation(position)
            if (operation?.type() == 118) {
                editedOperationId = position
                currentCookies = (operation.cookie() as OutlineCookies).cloneObject()

                val restoredCookies = currentCookies!!
                val distance = restoredCookies.distance
                val width = restoredCookies.width
                val color = restoredCookies.color
                val pathHistory = restoredCookies.getHistory()

                simpleOutlineCookies = SimpleOutlineCookies(distance, width, color, pathHistory)
            } else {
                throw IllegalArgumentException("Wrong operation type")
            }
        }
    }

    /**
     * Exact float comparison against the loaded distance, or 0.05f when nothing was loaded.
     */
    fun isDistanceChanged(): Boolean {
        val cookies = this.simpleOutlineCookies
        val prevValue = this.currentCookies?.distance ?: defaultDistance
        val currentValue = cookies.distance
        return currentValue != prevValue
    }

    /**
     * When editing, this relies on OutlineCookies.equals to compare the stored cookie with a
     * freshly built set.
     */
    fun hasChanges(): Boolean {
        return if (editedOperationId == -1) {
            this.simpleOutlineCookies != defaultCookies
        } else {
            val operation = AppCore.getOperationsManager().getOperation(editedOperationId)
            !operation.cookie().equals(buildCookies())
        }
    }

    fun isWidthChanged(): Boolean {
        val cookies = this.simpleOutlineCookies
        val prevValue = this.currentCookies?.width ?: defaultWidth
        val currentValue = cookies.width
        return currentValue != prevValue
    }

    /**
     * copy replaces only the distance and keeps width, color and history; the assignment pushes
     * the new value to simpleOutlineCookiesStream.
     */
    fun restoreDistance() {
        simpleOutlineCookies = simpleOutlineCookies.copy(distance = currentCookies?.distance ?: defaultDistance)
    }

    fun restoreWidth() {
        simpleOutlineCookies = simpleOutlineCookies.copy(width = currentCookies?.width ?: defaultWidth)
    }

    /**
     * Returns early with a NoChanges event. Otherwise it sets IN_PROGRESS before launching the IO
     * work, which ends by setting IDLE and sending Saved.
     */
    fun save() {
        if (!hasChanges()) {
            sendUiEvent(UiEvent.NoChanges)
            return
        }

        progressState = EditorOutlineProgressState.IN_PROGRESS

        viewModelScope.launch(Dispatchers.IO) {
            val cookies = buildCookies()
            val newBitmap = renderOutline()
            editableImage.setBitmap2(newBitmap, null)
            // -1 records a new operation; any other value replaces the operation at the edited
            // position.
            if (editedOperationId == -1) {
                operationRepository.addOperation(
                    118,
                    cookies,
                    newBitmap,
                    maskViewModel.maskSettings
                )
            } else {
                operationRepository.replaceOperation(
                    editedOperationId,
                    118,
                    cookies,
                    newBitmap,
                    maskViewModel.maskSettings
                )
            }
            progressState = EditorOutlineProgressState.IDLE
            sendUiEvent(UiEvent.Saved)
        }
    }

    /**
     * Does nothing until at least one path exists. Cookies are queued before the job check, so a
     * running worker picks them up and a new worker finds them waiting.
     */
    fun startAlgorithm() {
        if (simpleOutlineCookies.pathHistory.isEmpty()) {
            return
        }

        cookiesChannel.trySend(buildCookies())
        if (algorithmJob == null || algorithmJob?.isCompleted == true) {
            algorithmJob = viewModelScope.launch(Dispatchers.Default) {
                val source = editableImage.bitmap
                val mutableBitmap = Bitmap.createBitmap(
                    source.width,
                    source.height,
                    Bitmap.Config.ARGB_8888)
                // Allocated once per worker launch and reused on every pass.
                val imagePixels = IntArray(source.width * source.height)

                var cookies: OutlineCookies = cookiesChannel.receive()
                while(true) {
                    // Refilled on each pass because the algorithm overwrites the array, so every
                    // render starts from the unedited image.
                    editableImage.getPixels(imagePixels)

                    OutlineAlgorithm(imagePixels, source.width, source.height, cookies, null).run()
                    BitmapUtils.setBitmapPixels(imagePixels, mutableBitmap)
                    // Publishes the same mutableBitmap object on every pass, overwritten in place.
                    processedResult = mutableBitmap

                    // The empty check and the job reset run on the main thread, where
                    // startAlgorithm queues cookies, so a newly queued set always finds a worker.
                    val queueEmpty = withContext(Dispatchers.Main.immediate) {
                        cookiesChannel.isEmpty.also { if (it) algorithmJob = null }
                    }
                    // algorithmJob is already null at this point, so the next startAlgorithm call
                    // launches a fresh worker. Otherwise the next set is taken from the queue.
                    if (queueEmpty) {
                        break
                    } else {
                        cookies = cookiesChannel.receive()
                    }
                }
            }
        }
    }

    /**
     * Serializable so it can be kept in SavedStateHandle; data class equality is what hasChanges
     * uses for new operations.
     */
    data class SimpleOutlineCookies(
        val distance: Float,
        val width: Float,
        val color: Int,
        val pathHistory: Vector<ColorSplashPath>
    ): Serializable

    sealed class UiEvent {
        object NoChanges : UiEvent()

        object Saved : UiEvent()
    }
}
