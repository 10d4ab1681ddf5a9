package com.ixlevia.posters.ui.view

import android.content.Context
import android.graphics.Paint
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.CenteringGuide
import com.ixlevia.telmelix.utils.SoftKeyboardWatcher
import com.ixlevia.posters.R
import com.ixlevia.posters.data.style.StyleBackground
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.data.style.StylePage
import com.ixlevia.posters.data.style.StyleShape
import com.ixlevia.posters.data.style.StyleText
import com.ixlevia.posters.data.style.StyleTextList
import com.ixlevia.posters.data.style.StyleWatermark
import com.ixlevia.posters.history.BaseStyleHistoryItem
import com.ixlevia.posters.ui.layer.BackgroundLayer
import com.ixlevia.posters.ui.layer.BaseLayer
import com.ixlevia.posters.ui.layer.FillLayer
import com.ixlevia.posters.ui.layer.GifStyleLayer
import com.ixlevia.posters.ui.layer.PhotoLayer
import com.ixlevia.posters.ui.layer.ShapeLayer
import com.ixlevia.posters.ui.layer.StyleTextListLayer
import com.ixlevia.posters.ui.layer.SvgLayerElement
import com.ixlevia.posters.ui.layer.WatermarkLayer
import com.ixlevia.posters.utils.AttachingDetector
import com.ixlevia.posters.utils.LayerFactory
import com.ixlevia.posters.utils.LayerState
import com.ixlevia.posters.utils.LayerTextState
import app.history.HistoryStack
import java.util.Collections
import java.util.Observer
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.listeners.BooleanChangeListener
import listeners.DataListener
import listeners.LayerEventHandler
import app.listeners.LayerSelectionListener
import app.listeners.LayerTouchListener
import app.listeners.PreviousValueListener

open class StylePageLayout @JvmOverloads constructor(
    context: Context,
    set: AttributeSet?,
    defStyle: Int = 0
) : View(context, set, defStyle), Observer, AttachingDetector.AttachListener {

    private lateinit var paint: Paint

    // touch and move
    private var downX = 0F
    private var downY = 0F
    private var lastTouchX = 0F
    private var lastTouchY = 0F
    private var isDragging = false
    private var isSelectionLocked = false
    private var isMoving = false
    private var selectedLayer: BaseLayer<*, *>? = null
    private var doubleTapOccurred = false
    private var lastEditTime = 0L
    private var selectedIndex = 0

    private lateinit var svgCookies: SvgCookies
    private lateinit var maskSvgCookies: SvgCookies
    private lateinit var dragHelper: CenteringGuide

    /**
     * Iteration works on a snapshot, so layers can be added or removed while another loop walks
     * the list without a ConcurrentModificationException.
     */
    private val layers = CopyOnWriteArrayList<BaseLayer<*, *>>()

    /**
     * Individual calls are synchronized, but iterating this list still requires holding its lock.
     */
    private val touchableLayers = Collections.synchronizedList(mutableListOf<BaseLayer<*, *>>())

    private var hasLayers = false

    private var layerClickListener: LayerTouchListener? = null
    private var stateListener: StateListener? = null
    private var stateListener2: BooleanChangeListener? = null
    private var ratioListener: ScaleListener? = null
    private var transformListener: TransformListener? = null
    private var layerListener: LayerSelectionListener? = null
    private var dataListener: DataListener<Any>? = null
    private var selectionListener: PreviousValueListener<Any>? = null
    private var layerEventHandler: LayerEventHandler? = null

    interface TransformListener {
        fun onTransform(deltaX: Int?, deltaY: Int?, deltaScale: Float?)
    }

    interface StateListener {
        fun onChanged(hasChanges: Boolean)
    }

    interface ScaleListener {
        fun onRatioChanged(ratio: Float, centered: Boolean)
    }

    private var hasChanges = false

    private var leftOffset = 0
    private var topOffset = 0

    private var activeIndex = -1

    private var pageWidth = 0
    private var pageHeight = 0

    private var styleId = -1

    private var historyListener: HistoryStack.HistoryListener<BaseStyleHistoryItem>? = null
    private var lastHistoryItem: BaseStyleHistoryItem? = null

    private var stylePage: StylePage? = null

    private val aligningLayersCountData = MutableLiveData(0)

    private val layerBuffer = mutableListOf<BaseLayer<*, *>>()
    private val lastLayerUuids = mutableListOf<UUID>()
    private var isAttachingAllowed = false

    private lateinit var scope: CoroutineScope

    private var isTouchEnabled = true

    private var allLayersLocked = false

    private var scale = 0F

    private lateinit var startPoint: PointF
    private lateinit var endPoint: PointF

    /**
     * Anything posted here runs on the UI thread, whatever thread posts it.
     */
    private val handler = Handler(Looper.getMainLooper())

    private lateinit var animationLayers: List<BaseLayer<*, *>>

    private var hasVideoPage = false
    private var videoView: VideoView? = null
    private var cookieManager: SoftKeyboardWatcher? = null

    private lateinit var gestureDetector: GestureDetector

    private lateinit var attachingDetector: AttachingDetector

    /**
     * True only for a MOVE event carrying at least two historical samples whose first and last
     * points differ by 2 px or more on either axis. It measures the batched history, not the
     * distance from the down point, so x going 10 to 11.5 is not moving but 10 to 12 is.
     */
    private fun isMovingGesture(event: MotionEvent): Boolean {
        return event.action == MotionEvent.ACTION_MOVE && event.historySize >= 2 &&
                (abs(event.getHistoricalX(0) - event.getHistoricalX(event.historySize - 1)) >= 2 ||
                        abs(event.getHistoricalY(0) - event.getHistoricalY(event.historySize - 1)) >= 2)
    }

    private fun onRestoreStyleBackground(state: LayerState, layerWidth: Int, layerHeight: Int) {
        // styleItem must match the restore method chosen; a mismatched type throws
        // ClassCastException.
        val background = state.styleItem as StyleBackground
        val layer = BackgroundLayer(context, background, layerWidth, layerHeight, pageWidth)
        layer.apply {
            isEditable = hasChanges
            component.addObserver(this@StylePageLayout)
            isTouchable = state.isSelected
            layerBuffer.add(this)
        }

        // The history item is applied off the main thread, while the selection callback is posted
        // back to Main. The layer is already in layerBuffer before its state is restored. Its
        // callback can arrive after those of shape, text or watermark layers, which are restored
        // synchronously.
        scope.launch(Dispatchers.Default) {
            layer.applyHistoryItem(state.historyItem)
            withContext(Dispatchers.Main) {
                layerListener?.onLayerSelected(layer)
            }
        }
    }

    private fun onRestoreStyleFile(state: LayerState, layerWidth: Int, layerHeight: Int) {
        val styleFile = state.styleItem as StyleFile
        // This branches on the enum ordinal, so reordering the type enum changes which layer class
        // is built. Ordinals 0, 1 and 5 give a photo layer, 3 a fill, 4 a GIF, and any other value
        // an SVG element.
        val layer: BaseLayer<*, *> = when (styleFile.type.ordinal) {
            1, 0, 5 -> {
                PhotoLayer(context, styleFile, layerWidth, layerHeight, pageWidth, pageHeight)
                    .apply {
                        addObserver(this@StylePageLayout)
                    }
            }

            3 -> {
                FillLayer(context, styleFile, layerWidth, layerHeight, pageWidth)
            }

            4 -> {
                GifStyleLayer(context, styleFile, layerWidth, layerHeight, pageWidth)
                    .apply {
                        renderer.addObserver(this@StylePageLayout)
                    }
            }

            else -> {
                // If the SVG renderer is not renderable, the method returns here. The layer is
                // then never buffered, never gets its history applied, and no selection callback
                // fires.
                SvgLayerElement(
                    context,
                    styleFile,
                    layerWidth,
                    layerHeight,
                    pageWidth,
                    pageHeight,
                    true
                ).apply {
                    renderer.addObserver(this@StylePageLayout)
                    renderer.setRenderOffset(leftOffset, topOffset)
                }.also { if (!it.renderer.isRenderable) return }
            }
        }
        // Editability mirrors hasChanges at restore time. Touchability follows the saved selection
        // flag.
        layer.isEditable = hasChanges
        layer.isTouchable = state.isSelected
        layerBuffer.add(layer)

        // Same as for backgrounds: history is applied on Dispatchers.Default and the selection is
        // reported on Main afterwards.
        scope.launch(Dispatchers.Default) {
            layer.applyHistoryItem(state.historyItem)
            withContext(Dispatchers.Main) {
                layerListener?.onLayerSelected(layer)
            }
        }
    }

    /**
     * Unlike file and background layers, this restores the history and notifies the listener
     * synchronously on the calling thread.
     */
    private fun restoreStyleShape(state: LayerState, layerWidth: Int, layerHeight: Int) {
        val styleShape = state.styleItem as StyleShape
        val layer = ShapeLayer(
            context, styleShape,
            layerWidth, layerHeight, pageWidth, pageHeight
        )
        layer.applyHistoryItem(state.historyItem)
        layer.isTouchable = state.isSelected
        layerBuffer.add(layer)
        layerListener?.onLayerSelected(layer)
    }

    private fun restoreStyleText(state: LayerState, layerWidth: Int, layerHeight: Int) {
        val styleText = state.styleItem as StyleText
        val layer = LayerFactory.createTextLayer(
            context,
            styleText,
            layerWidth,
            layerHeight,
            pageWidth,
            pageHeight,
            hasChanges,
            this
        )
        // The state must be a LayerTextState here, or the cast throws.
        layer.wrapLines = (state as LayerTextState).showKeyboardOnSelection
        layer.textComponent.setOffset(leftOffset, topOffset)
        layer.textComponent.addObserver(this)
        layer.applyHistoryItem(state.historyItem)
        layer.isTouchable = state.isSelected
        layerBuffer.add(layer)

        layerListener?.onLayerSelected(layer)
    }

    private fun restoreStyleTextList(state: LayerState, layerWidth: Int, layerHeight: Int) {
        val styleTextLayer = state.styleItem as StyleTextList
        val layer = StyleTextListLayer(
            context, styleTextLayer,
            layerWidth, layerHeight, pageWidth, pageHeight,
            this, hasChanges, false
        )
        layer.applyHistoryItem(state.historyItem)
        layer.isTouchable = state.isSelected
        layerBuffer.add(layer)

        layerListener?.onLayerSelected(layer)
    }

    private fun restoreStyleWatermark(state: LayerState, layerWidth: Int, layerHeight: Int) {
        val watermark = state.styleItem as StyleWatermark
        val layer = WatermarkLayer(
            context, watermark, layerWidth, layerHeight, pageWidth, pageHeight
        )
        layer.apply {
            isEditable = hasChanges
            colorController.addObserver(this@StylePageLayout)
        }
        layer.applyHistoryItem(state.historyItem)
        layer.isTouchable = state.isSelected
        layerBuffer.add(layer)

        layerListener?.onLayerSelected(layer)
    }

    private fun showAttachingDialog() {
        // The flag is written before the dialog is shown, so it is recorded even if the dialog is
        // closed. Attaching is enabled only through the positive button.
        AppCore.preferences.putString("SHOW_ATTACHING_DIALOG", "0")
        AlertDialog.Builder(context)
            .e(R.string.layer_will_be_attached_dialog)
            .setPositiveButton(R.string.ok) { _, _ ->
                AppCore.preferences.putBoolean("ALLOW_ATTACHING", true)
            }
            .setNegativeButton(R.string.close) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

    /**
     * These history helpers do nothing while no history listener is set.
     */
    private fun addHistoryItem(item: BaseStyleHistoryItem) {
        historyListener?.onItemChanged(item)
    }

    private fun addHistoryPair(item: Pair<BaseStyleHistoryItem, BaseStyleHistoryItem>) {
        historyListener?.onPairRemoved(item)
    }

    private fun notifyHistoryItem(item: BaseStyleHistoryItem) {
        historyListener?.onItemSelected(item)
    }

    private fun notifyHistoryItem(item: Pair<BaseStyleHistoryItem, BaseStyleHistoryItem?>) {
        historyListener?.onPairAdded(item)
    }

    /**
     * Clearing the drag state too means later MOVE events no longer move this layer.
     */
    private fun deselectLayer(layer: BaseLayer<*, *>) {
        layer.isPressed = false
        isDragging = false
        selectedLayer = null
    }

    /**
     * The video view is touched only on the main thread. When updateVideoLayer(true, ...) returns
     * false, the layer is updated with false and playback starts at once instead of waiting for a
     * frame.
     */
    private fun requestVideoLayerRender(layer: PhotoLayer) {
        runOnMainThread {
            if (updateVideoLayer(true, layer)) {
                // start playback only once the first frame of the new layer is rendered
                videoView?.setOnRenderedFirstFrameListener(createLayerAction(layer) { videoView?.play() })
            } else {
                updateVideoLayer(false, layer)
                videoView?.play()
            }
        }
    }

    private fun attachLayerToEdge(layer: BaseLayer<*, *>, event: MotionEvent) {
        // A gesture shorter than the tap timeout that also has no movement counts as a tap, so it
        // never attaches the layer to an edge.
        if (event.eventTime - event.downTime < ViewConfiguration.getTapTimeout() && !isMovingGesture(event)) {
            return
        }
        // The direction comes from the larger displacement since the down point. For example, dx =
        // 30 and dy = -50 gives TOP. A tie between |dx| and |dy| falls to the left/right branch.
        attachingDetector.attach(
            layer.bounds,
            when {
                //Top or bottom
                abs(event.x - downX) < abs(event.y - downY) -> {
                    if (event.y - downY > 0) AttachingDetector.AttachDirection.BOTTOM
                    else AttachingDetector.AttachDirection.TOP
                }

                //Left or right
                else -> {
                    if (event.x - downX > 0) AttachingDetector.AttachDirection.RIGHT
                    else AttachingDetector.AttachDirection.LEFT
                }
            }
        )
    }

    /**
     * Same flow as for photo layers: play after the first rendered frame, or update with false and
     * play immediately.
     */
    private fun requestBackgroundLayerUpdate(layer: BackgroundLayer) {
        runOnMainThread {
            if (updateVideoLayer(true, layer)) {
                videoView?.setOnRenderedFirstFrameListener(createLayerAction(layer) { videoView?.play() })
            } else {
                updateVideoLayer(false, layer)
                videoView?.play()
            }
        }
    }

    companion object
}
