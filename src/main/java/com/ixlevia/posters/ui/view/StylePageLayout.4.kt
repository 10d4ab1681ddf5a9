package com.ixlevia.posters.ui.view

import android.content.Context
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.lifecycle.MutableLiveData
import app.history.HistoryStack
import app.listeners.BooleanChangeListener
import app.listeners.HistoryListener
import app.listeners.LayerEventHandler
import app.listeners.LayerSelectionListener
import app.listeners.LayerTouchListener
import app.listeners.MaskParamsProvider
import app.listeners.PreviousValueListener
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.AppConstants
import com.ixlevia.telmelix.utils.CenteringGuide
import com.ixlevia.telmelix.utils.SoftKeyboardWatcher
import com.ixlevia.posters.history.BaseStyleHistoryItem
import com.ixlevia.posters.ui.layer.BaseLayer
import com.ixlevia.posters.ui.layer.GifStyleLayer
import com.ixlevia.posters.ui.layer.PhotoLayer
import com.ixlevia.posters.ui.layer.PosterTextLayer
import com.ixlevia.posters.ui.layer.ShapeLayer
import com.ixlevia.posters.ui.layer.StyleTextListLayer
import com.ixlevia.posters.ui.layer.SvgLayerElement
import com.ixlevia.posters.ui.layer.TextComponent
import com.ixlevia.posters.ui.layer.WatermarkLayer
import com.ixlevia.posters.utils.AttachingDetector
import com.ixlevia.posters.utils.PosterPackUtils
import com.ixlevia.posters.utils.VideoUtils
import java.util.Collections
import java.util.Observer
import java.util.UUID

open class StylePageLayout @JvmOverloads constructor(
        context: Context
) : View(context), Observer, AttachingDetector.AttachListener {

    interface ScaleListener {
        fun onRatioChanged(ratio: Float, animated: Boolean)
    }

    interface StateListener {
        fun onChanged(hasChanges: Boolean)
    }

    interface TransformListener {
        fun onTransform(deltaX: Int?, deltaY: Int?, deltaScale: Float?)
    }

    private var selectedLayer: BaseLayer<*, *>? = null

    private val lastLayerUuids: MutableList<UUID> = mutableListOf()

    private val attachingDetector: AttachingDetector = AttachingDetector(context)

    private val dragHelper: CenteringGuide = CenteringGuide(context)

    private var layerClickListener: LayerTouchListener? = null
    private var cookieManager: SoftKeyboardWatcher? = null
    private var dataListener: HistoryListener<Any>? = null
    private var selectionListener: PreviousValueListener<Any>? = null
    private var historyListener: HistoryStack.HistoryItemListener<BaseStyleHistoryItem>? = null
    private var layerListener: LayerSelectionListener? = null
    private var ratioListener: ScaleListener? = null
    private var stateListener: StateListener? = null
    private var stateListener2: BooleanChangeListener? = null
    private var layerEventHandler: LayerEventHandler? = null
    private var transformListener: TransformListener? = null
    private var doubleTapOccurred = false
    private var selectedIndex = -1
    private var activeIndex = -1
    private var hasChanges = false
    private var isDragging = false
    private var downX = 0f
    private var downY = 0f
    private val handler = Handler(Looper.getMainLooper())


    private val touchableLayers: MutableList<BaseLayer<*, *>> = Collections.synchronizedList(mutableListOf())

    private val aligningLayersCountData = MutableLiveData(0)

    /**
     * Returns the duration of the video at [photoPath] in milliseconds, or 0 if it can't be read.
     */
    private fun getVideoDuration(photoPath: PhotoPath, simpleStyleId: Int): Long {
        // A pack key is needed only for encrypted pack content. A style id of 0 falls back to the
        // default pack key.
        val packKey = if (PosterPackUtils.isPackContent(photoPath) && AppConstants.ENCRYPTED_PACKS) {
            if (simpleStyleId == 0) PosterPackUtils.getDefaultPackKey() else PosterPackUtils.getPackKey(simpleStyleId)
        } else null
        // If no retriever can be created, the duration is 0.
        val retriever = VideoUtils.createRetriever(photoPath, packKey) ?: return 0L
        val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong()
        // The retriever is released before returning. A missing duration entry yields 0.
        retriever.release()
        return duration ?: 0L
    }

    private fun notifyLayerPosition(layer: BaseLayer<*, *>) {
        // Only layers with pageIndex -1 report, and only photo layers send a transform.
        layer.takeIf { it.styleItem.pageIndex == -1 }?.let { layer ->
            if (layer is PhotoLayer) {
                val (deltaX, deltaY) = layer.takeMaskPoints()
                val deltaScale = layer.consumeMaskAlpha()
                transformListener?.onTransform(deltaX, deltaY, deltaScale)
            }
        }
    }

    private fun attachToTarget(layer: BaseLayer<*, *>): Boolean {
        // Attaching happens only when the detector holds a selection and either attaching
        // preference is on.
        if (attachingDetector.hasSelection() && (AppCore.getPreferences().isEnabled("ALLOW_ATTACHING") || AppCore.getPreferences().isEnabled("SHOW_ATTACHING_DIALOG"))) {
            val targetLayer = touchableLayers.find { it.styleItem.layerIndex == attachingDetector.selectedId }
            targetLayer?.let {
                when (layer) {
                    is PhotoLayer -> layer.alignPhoto(it.clipBounds, attachingDetector.selectedAlignType!!)
                    is PosterTextLayer -> if (layer.textComponent is TextComponent) {
                        (layer.textComponent as TextComponent).alignTo(it.clipBounds, attachingDetector.selectedAlignType!!)
                    }
                    is GifStyleLayer -> layer.renderer.alignTo(it.clipBounds, attachingDetector.selectedAlignType!!)
                    is SvgLayerElement -> layer.renderer.alignTo(it.clipBounds, attachingDetector.selectedAlignType!!)
                    is StyleTextListLayer -> layer.renderer.alignTo(it.clipBounds, attachingDetector.selectedAlignType!!)
                    is ShapeLayer -> layer.shape.alignTo(it.clipBounds, attachingDetector.selectedAlignType!!)
                }
                it.setVideoPresent(false)
            }
            attachingDetector.clearSelection()
            // The dialog appears only when the dialog preference is on and attaching is off. By
            // then the alignment has already been applied.
            if (AppCore.getPreferences().isEnabled("SHOW_ATTACHING_DIALOG") && !AppCore.getPreferences().isEnabled("ALLOW_ATTACHING"))
                showAttachingDialog()
            return true
        }
        // Without an attach, the target's video flag and the detector selection are still cleared,
        // so a stale selection does not carry into the next gesture.
        touchableLayers.find { it.styleItem.layerIndex == attachingDetector.selectedId }?.setVideoPresent(false)
        attachingDetector.clearSelection()
        return false
    }

    private fun setListeners(context: Context) {
        attachingDetector.listener = this
        // Casting with as? leaves a listener null when the context does not implement it.
        ratioListener = context as? ScaleListener
        stateListener2 = context as? BooleanChangeListener
        stateListener = context as? StateListener
        layerListener = context as? LayerSelectionListener
        dataListener = context as? HistoryListener<Any>
        historyListener = context as? HistoryStack.HistoryItemListener<BaseStyleHistoryItem>
        layerEventHandler = context as? LayerEventHandler

        if (context is MaskParamsProvider) {
            cookieManager = context.params
        }
        if (context is BooleanChangeListener)
            stateListener2 = context
        if (context is StateListener)
            stateListener = context
        if (context is TransformListener) {
            transformListener = context
        }
        if (context is PreviousValueListener<*>)
            selectionListener = context as PreviousValueListener<Any>
        // If the context does not handle layer touches, the fallback listener selects the layer
        // under the touch, or clears the selection.
        if (context is LayerTouchListener)
            layerClickListener = context
        else
            layerClickListener = object : LayerTouchListener {
                override fun onLayerTouch(layer: BaseLayer<*, *>, event: MotionEvent) {
                    viewInTheSamePoint?.let { currLayer ->
                        currLayer.handleTouch(event)
                        currLayer.isPressed = false
                        // A watermark layer takes the selection over a non-free photo layer.
                        selectLayer(
                            if (layers.any { it is WatermarkLayer } && currLayer is PhotoLayer && !currLayer.isFreePhoto)
                                layers.find { it is WatermarkLayer } ?: viewInTheSamePoint else viewInTheSamePoint
                        )
                    } ?: selectLayer(null)
                }
            }
    }

    /**
     * Set layer that should be selected in some sequence of interconnected layers.
     * The choice depends on the layer that interacts.
     */
    private fun setViewSamePoint(layer: BaseLayer<*, *>) {
        // choose layer that can be touched
        val viewList = touchableLayers.filter { it.isPressed }.toList()
        // List equality depends on order. This bails out unless the pressed layers match
        // lastLayerUuids in the same order.
        if (lastLayerUuids != viewList.map { it.styleItem.uuid }) return
        // With one or no pressed layer, or only unplaced stickers and edited text, any other
        // pressed layer is picked. The result is null if there is none.
        if (viewList.size <= 1 || viewList.all { it.isUnplacedSticker() || it.isInTextEdit() }) {
            selectedLayer = touchableLayers.find { l ->
                l.styleItem.layerIndex != layer.styleItem.layerIndex && l.isPressed
            }
            return
        }

        // find a new layer
        selectedLayer = if (layer.isUnplacedSticker() || layer.isInTextEdit()) {
            val stickerOrTextView = viewList.firstOrNull { it.isUnplacedSticker() || it.isInTextEdit() }
            // If the interacting layer is the first sticker or text layer, the topmost regular
            // layer wins. If there is none, the last pressed layer wins.
            if (stickerOrTextView == layer) {
                viewList.findLast { !it.isUnplacedSticker() && !it.isInTextEdit() }
                    ?: viewList.last()
            } else {
                // If the layer is not in the list, the bound is 0, so nothing matches and the last
                // pressed layer is used.
                viewList.findLast {
                    (it.isUnplacedSticker() || it.isInTextEdit())
                            && viewList.indexOf(it) < if (viewList.contains(layer)) {
                        viewList.indexOf(layer)
                    } else 0
                }
                    ?: viewList.last()
            }
        } else {
            // For a regular layer, the preference order is: the topmost other regular layer below
            // it by layerIndex, then a sticker or text layer, then any other pressed layer.
            viewList.findLast {
                it != layer && !it.isUnplacedSticker()
                        && !it.isInTextEdit()
                        && layer.styleItem.layerIndex > it.styleItem.layerIndex
            }
                ?: viewList.findLast { it.isUnplacedSticker() || it.isInTextEdit() }
                ?: viewList.findLast { it != layer }
        }
    }

    private fun dispatchTouchToLayers(event: MotionEvent) {
        touchableLayers.forEach { layer ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // A lone touchable layer counts as pressed wherever the touch lands.
                    layer.isPressed = layer.containsTouch(event) || touchableLayers.size == 1
                    // keep selected text and SVG layers pressed while they are in their active state
                    if (hasChanges) {
                        if (layer is PosterTextLayer) {
                            layer.isPressed = layer.isPressed || (layer.isSelected && layer.isDragging)
                        } else if (layer is SvgLayerElement) {
                            layer.isPressed = layer.isPressed || (layer.isSelected && layer.isForceUpdate)
                        }
                    }
                    // handleTouchUp's result is kept as the clipped state, and a clipped layer is
                    // forced to stay pressed.
                    if (layer.isSelected) {
                        layer.isClipped = layer.handleTouchUp(event)
                        if (layer.isClipped)
                            layer.isPressed = true
                    }
                    downX = event.x
                    downY = event.y
                }
                MotionEvent.ACTION_POINTER_DOWN -> {
                    // Once a second finger goes down, only the selected layer stays pressed.
                    layer.isPressed = layer.isSelected
                }
                MotionEvent.ACTION_UP -> {
                    // reset the clipped state
                    layer.isClipped = false
                }
            }
        }
    }

    private fun handleTouchUpSelectedLayer(event: MotionEvent, layer: BaseLayer<*, *>) {
        if (!layer.isPressed) return
        // Snapping to the centering guides applies only when the layer did not attach to another
        // layer. After an attach, the guide is reset instead.
        if (!attachToTarget(layer)) {
            dragHelper.applySnap(
                    layer.clipBounds,
                    object : CenteringGuide.SnapCallback {
                        override fun onSnap(snapDx: Int, snapDy: Int) {
                            layer.moveBy(snapDx.toFloat(), snapDy.toFloat())
                        }
                    }
            )
        } else
            dragHelper.reset()
        val elapsed = event.eventTime - event.downTime

        // A history item is recorded only for a long press or a drag, and never while a poster
        // text layer's text component is selected.
        if ((layer !is PosterTextLayer || !layer.textComponent.isSelected) && (elapsed > ViewConfiguration.getTapTimeout() || isDragging))
            notifyHistoryItem(layer.createHistoryItem("COMMON"))

        // A quick tap is handled only after the double-tap window closes, so that a second tap can
        // set doubleTapOccurred first. The delay is counted from the down event: with a 300 ms
        // double-tap timeout and a tap lasting 80 ms, the click fires 220 ms after release.
        if (!doubleTapOccurred && elapsed <= ViewConfiguration.getTapTimeout() && !isDragging) {
            handler.postDelayed({
                doubleTapOccurred = false
                layerClickListener?.onLayerTouch(layer, event)
                layer.isPressed = false
                isDragging = false
                selectedLayer = null
            }, ViewConfiguration.getDoubleTapTimeout() - elapsed)
        } else {
            if (doubleTapOccurred) {
                onLayerChanged(layer)
            }
            deselectLayer(layer)
            invalidate()
        }
    }

    companion object
}
