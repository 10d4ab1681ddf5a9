package com.ixlevia.posters.ui.view

import android.app.Activity
import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.os.Looper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.lifecycle.f0_2
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.AppConstants
import com.ixlevia.telmelix.utils.CenteringGuide
import com.ixlevia.telmelix.utils.SoftKeyboardWatcher
import com.ixlevia.posters.data.style.Style
import com.ixlevia.posters.data.style.StylePage
import com.ixlevia.posters.data.style.StyleText
import com.ixlevia.posters.history.BaseStyleHistoryItem
import com.ixlevia.posters.ui.layer.BackgroundLayer
import com.ixlevia.posters.ui.layer.BaseLayer
import com.ixlevia.posters.ui.layer.FillLayer
import com.ixlevia.posters.ui.layer.PhotoLayer
import com.ixlevia.posters.ui.layer.PosterTextLayer
import com.ixlevia.posters.ui.layer.WatermarkLayer
import com.ixlevia.posters.utils.AnimationJsonHelper
import com.ixlevia.posters.utils.AttachingDetector
import com.ixlevia.posters.utils.LayerState
import com.ixlevia.posters.utils.LayerTextState
import com.ixlevia.posters.utils.StylePageLayoutState
import dx.a_2
import hw.c_2
import java.util.Collections
import java.util.Observer
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.o0_2
import app.listeners.LayerTouchListener
import app.listeners.LayoutStateListener
import text.layout.LayersChangedEvent

open class StylePageLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr), Observer, AttachingDetector.AttachListener {

    interface StateListener {
        fun onChanged(value: Boolean)
    }

    interface ScaleListener {
        fun onRatioChanged(ratio: Float, fromUser: Boolean)
    }

    interface TransformListener {
        fun onTransform(deltaX: Int?, deltaY: Int?, deltaScale: Float?)
    }

    private var transformListener: TransformListener? = null
    private var stateListener: LayoutStateListener? = null
    private var layerClickListener: LayerTouchListener? = null
    private var ratioListener: ScaleListener? = null

    private var scale = 0f
    private var scaleFactor = 0f
    private var leftOffset = 0
    private var topOffset = 0
    private var pageWidth = 0
    private var pageHeight = 0
    private val dragHelper = CenteringGuide()

    private lateinit var gestureDetector: GestureDetector
    private lateinit var attachingDetector: AttachingDetector
    private lateinit var scope: o0_2

    private var hasLayers = false

    private var stylePage: StylePage? = null

    private var videoView: VideoView? = null

    private val layers = CopyOnWriteArrayList<BaseLayer<*, *>>()
    private var selectedLayer: BaseLayer<*, *>? = null
    private val touchableLayers = Collections.synchronizedList(mutableListOf<BaseLayer<*, *>>())
    private val lastLayerUuids = mutableListOf<UUID>()
    private var isDragging = false
    private var hasChanges = false

    private var doubleTapOccurred = false
    private var isSelectionLocked = false

    private var isAttachingAllowed = false

    private var allLayersLocked = false
    private var lastHistoryItem: BaseStyleHistoryItem? = null
    private var styleId = 0

    private var isTouchable = true
    private var isReleased = false

    private var cookieManager: SoftKeyboardWatcher? = null
    private val aligningLayersCountData = f0_2(0)

    private val startPoint = PointF(0f, 0f)
    private val endPoint = PointF(0f, 0f)
    private val animationLayers: List<BaseLayer<*, *>> = emptyList()

    private var lastTouchX = 0f
    private var lastTouchY = 0f

    private var selectedIndex = -1

    /**
     * Handles and interprets user touch gestures.
     *
     * This method processes touch events to support actions such as tapping and dragging
     * layers. It also manages layer selection, touch interception, and
     * touch-up behavior based on the current gesture and active components.
     *
     * @param event The motion event containing user input.
     * @return True if the touch input was handled and should not be passed down the view hierarchy.
     */
    private fun handleTouchInput(event: MotionEvent): Boolean {
        // Selection is recomputed on release only when no drag happened, and before top is read,
        // so a drag release keeps the current selection.
        if (event.action == MotionEvent.ACTION_UP) {
            if (!isDragging) {
                updateLayerSelection()
            }
        }

        val isWatermarkSelected = getSelected() is WatermarkLayer
        // With the watermark selected, the photo layer becomes the touch target instead of the
        // selected pressed layer.
        val top = if (!isWatermarkSelected) {
            touchableLayers.firstOrNull { it.isSelected && it.isPressed }
        } else {
            getPhotoLayer()
        }

        // The gesture detector sees every event, whichever layer consumes it below.
        gestureDetector.onTouchEvent(event)
        for (layer in touchableLayers) {
            if (layer === top && !layer.isInterceptingTouch) {
                val isText = layer is PosterTextLayer<*> && layer.textComponent.isMultiline
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        isDragging = false
                        // Multiline text layers take no history snapshot on DOWN, and their first
                        // MOVE only sets isDragging.
                        if (!isText) {
                            lastHistoryItem = layer.createHistoryItem("COMMON")
                        }
                    }

                    MotionEvent.ACTION_MOVE -> if (!isDragging) {
                        if (isText) {
                            isDragging = true
                        } else {
                            // A move becomes a drag once the press outlasts the tap timeout or
                            // isMovingGesture reports movement. Only then is the snapshot taken at
                            // DOWN pushed to history, so a plain tap adds no history entry. If
                            // DOWN was missed, a snapshot is created here instead.
                            if (event.eventTime - event.downTime > ViewConfiguration.getTapTimeout() || isMovingGesture(
                                    event
                                )
                            ) {
                                isDragging = true
                                addHistoryItem(lastHistoryItem ?: layer.createHistoryItem("COMMON"))
                                lastHistoryItem = null
                            }
                        }
                    }

                    // The pending snapshot is dropped so a later gesture cannot reuse it.
                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> lastHistoryItem = null
                }
            }
            // The target receives the event only when it is not the layer at selectedIndex and
            // handleTouch accepts it. Returning true ends dispatch, so layers after it in
            // touchableLayers never see this event.
            if (layer === top && top != null && selectedIndex != top.styleItem.layerIndex && layer.handleTouch(event)) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Snap rects are rebuilt on every DOWN and keyed by layerIndex.
                        attachingDetector.rects.clear()
                        // && binds tighter than ||, so either settings flag alone fills the snap
                        // rects, even for a non-attachable layer or inside
                        // AnimationStylePageLayout. The isAttachingAllowed branch needs all four
                        // conditions.
                        if (AppCore.getSettings().getBoolean("SHOW_ATTACHING_DIALOG") ||
                            AppCore.getSettings().getBoolean("ALLOW_ATTACHING") ||
                            isAttachingAllowed && this !is AnimationStylePageLayout && !layer.handleTouchUp(
                                event
                            ) && layer.isAttachable
                        ) {
                            // The selected layer and the watermark, background, fill and non-free
                            // photo layers never serve as snap targets.
                            touchableLayers.filter {
                                !(it.isSelected || it is WatermarkLayer || it is BackgroundLayer ||
                                        (it is FillLayer) || (it is PhotoLayer && !it.isFreePhoto))
                            }.forEach {
                                attachingDetector.rects[it.styleItem.layerIndex] = it.clipBounds
                            }
                        }

                        setViewSamePoint(top)
                        lastTouchX = event.x
                        lastTouchY = event.y
                    }

                    MotionEvent.ACTION_MOVE -> {
                        notifyLayerPosition(layer)
                        attachLayerToEdge(layer, event)
                        postLayersChangedEvent()
                        lastTouchX = event.x
                        lastTouchY = event.y

                        dragHelper.updateSnapFromRectF(layer.clipBounds)
                        invalidate()
                    }

                    MotionEvent.ACTION_UP -> handleTouchUpSelectedLayer(event, layer)
                }
                return true
            }
            // A selected layer other than the one at selectedIndex gets DOWN directly, and
            // dispatch moves on to the next layer.
            if (layer.isSelected && event.action == MotionEvent.ACTION_DOWN) {
                if (selectedIndex != layer.styleItem.layerIndex) {
                    layer.handleTouch(event)
                    continue
                }
            }
            if ((layer.isSelected && selectedIndex != layer.styleItem.layerIndex) || !layer.isPressed) {
                if (layer === top && isWatermarkSelected) {
                    when (event.action) {
                        MotionEvent.ACTION_MOVE ->
                            invalidate()

                        MotionEvent.ACTION_UP -> {
                            // Releasing while the watermark is selected records a history item and
                            // clears the pressed and drag state.
                            notifyHistoryItem(layer.createHistoryItem("COMMON"))
                            layer.isPressed = false
                            isDragging = false
                            invalidate()
                        }
                    }
                }
                continue
            }
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (hasChanges && layer is PhotoLayer && layer.isEmptyPhoto) {
                        layerClickListener?.onLayerTouch(layer, event)
                    }
                    // With no target, DOWN is consumed by the first pressed layer reaching this
                    // point, unless the yield below applies.
                    if (top == null) {
                        if ((layer.isUnplacedSticker || layer.isInTextEdit) && selectedLayer == null) {
                            // Let a pressed regular layer further down take the touch instead
                            if ((touchableLayers.filter {
                                    !(it.isUnplacedSticker || it.isInTextEdit) &&
                                            (!it.isSelected || selectedIndex == it.styleItem.layerIndex) && it.isPressed
                                }).isNotEmpty()) continue
                        }
                        return true
                    }
                }

                MotionEvent.ACTION_MOVE -> {
                    if (top == null) return true
                }

                MotionEvent.ACTION_UP -> {
                    // While selectedIndex is set, a release toggles isBusy on eligible layers and
                    // publishes the count of busy, unselected transformable layers. The release is
                    // consumed even when the layer is not eligible.
                    if (selectedIndex != -1) {
                        if (selectedIndex != layer.styleItem.layerIndex && layer !is WatermarkLayer && layer !is BackgroundLayer && (layer !is PhotoLayer || layer.isFreePhoto)) {
                            layer.isBusy = !layer.isBusy
                            aligningLayersCountData.n(getTransformableLayers().filter { it.isBusy && !it.isSelected }.size)
                            runOnMainThread {
                                this.invalidate()
                            }
                        }
                        return true
                    }
                    // An unplaced sticker or a layer in text edit yields the release to a pressed
                    // regular layer.
                    if ((layer.isUnplacedSticker || layer.isInTextEdit) && (touchableLayers.filter {
                            it.isPressed && !(it.isUnplacedSticker || it.isInTextEdit)
                        }).isNotEmpty()
                    ) continue
                    // No reselection happens while a layer is already selected, or when the
                    // release ends a drag of the target.
                    if (selectedLayer != null || (isDragging && top != null)) continue
                    layer.handleTouch(event)
                    isDragging = false
                    // This snapshot of pressed layers is what updateLayerSelection compares on the
                    // next release.
                    lastLayerUuids.clear()
                    lastLayerUuids.addAll(
                        touchableLayers.filter { it.isPressed }.map { it.styleItem.uuid })
                    // Tapping a fill layer or a non-free photo layer selects the watermark
                    // instead, when there is one.
                    if (layer is FillLayer || (layer is PhotoLayer && !layer.isFreePhoto)) {
                        val watermark = layers.firstOrNull { it is WatermarkLayer }
                        if (watermark != null) {
                            selectLayer(watermark)
                            return true
                        }
                    }

                    selectLayer(layer)
                    return true
                }
            }
        }
        // An unhandled DOWN still returns true so this view keeps receiving the rest of the
        // gesture. Any other unhandled event returns false.
        return event.action == MotionEvent.ACTION_DOWN

    }

    /**
     * Enables the video of the given photo layer on the main thread.
     *
     * The actual work is delegated to [applyTextVideoLayer].
     *
     * @param layer The photo layer to apply video rendering to.
     */
    private fun prepareTextVideoLayer(layer: PhotoLayer) {
        runOnMainThread { applyTextVideoLayer(layer) }
    }

    /**
     * Enables the video of the given layer and stops the playback once its first frame is rendered.
     * If the video cannot be enabled, stops the playback and disables it for the layer.
     *
     * @param layer The photo layer to which the video rendering is applied.
     */
    private fun applyTextVideoLayer(layer: PhotoLayer) {
        // On success, playback stops at the first rendered frame so the layer shows a single
        // frame. On failure, playback is stopped and the video is disabled for the layer.
        if (updateVideoLayer(true, layer)) {
            videoView?.setOnRenderedFirstFrameListener(createLayerAction(layer) {
                stopVideoRender()
            })
        } else {
            videoView?.seekToEnd()
            updateVideoLayer(false, layer)
        }
    }


    /**
     * Stops the video render after the first frame of a photo layer video.
     */
    private fun stopVideoRender() {
        videoView?.seekToEnd()
    }

    /**
     * Creates a new [StyleText] instance, typically using a previously selected/text layer as a styling template.
     *
     * This function duplicates styling information from the last applicable text layer (if any), and creates a new
     * text layer with updated properties, such as page/layer indices and an empty string. If no previous text layer
     * exists, it falls back to [StyleText.createBlank].
     *
     * @param defaultPageIndex The fallback page index to use if no previous text layer exists.
     * @param styleBgColor Optional background color to use if no style-based background color is available.
     *
     * @return A new [StyleText] instance with appropriate layout and styling applied.
     */
    private fun createStyleText(defaultPageIndex: Int = 0, styleBgColor: Int = -1): StyleText {
        val lastLayer = layers.lastOrNull()
        val selectedText = getPreviousTextLayer()?.let {
            val st = AnimationJsonHelper.getInstance().fromJson(
                it.exportState(false, false),
                StyleText::class.java
            )
            // The template is placed two indices above the last layer, e.g. last index 5 gives 7.
            st.layerIndex = (lastLayer?.styleItem?.layerIndex ?: it.styleItem.layerIndex) + 2
            st.pageIndex = (it.styleItem.pageIndex)
            return@let st
        }

        val pageIndex = selectedText?.pageIndex ?: defaultPageIndex
        // layerIndex is only used by the blank-text branches, where it is the last layer's index +
        // 1, e.g. 5 gives 6. With no layers it is 0x3fffffff + 1, which does not overflow Int.
        val layerIndex = (selectedText?.layerIndex ?: lastLayer?.styleItem?.layerIndex
        ?: 0x3fffffff) + 1
        val sText: StyleText = if (selectedText != null) {
            StyleText.copyWithText(
                selectedText,
                "",
                this.pageWidth,
                this.pageHeight
            )
        } else {
            // Without a previous text layer, the page's first string is the template.
            val list = stylePage?.strings ?: emptyList()
            if (list.isNotEmpty()) {
                StyleText.copyWithText(
                    list.first(),
                    "",
                    this.pageWidth,
                    this.pageHeight
                )
            } else {
                val pack = AppCore.getPackageStore().getPack(styleId)
                // A missing pack is reported and still yields a blank text using styleBgColor.
                // This path casts context to Activity and throws ClassCastException for any other
                // context.
                if (pack == null) {
                    a_2.f(
                        IllegalStateException("pack must not be null"),
                        "styleId %s, isStoreInitialized %s, intentStyleId %s",
                        styleId, AppCore.getPackageStore().isStoreInitialized,
                        (context as Activity).intent?.getIntExtra("PACKAGE_ID", 0)
                    )

                    StyleText.createBlank(
                        this.pageWidth,
                        this.pageHeight,
                        layerIndex,
                        pageIndex,
                        styleBgColor,
                        false
                    )

                } else StyleText.createBlank(
                    this.pageWidth,
                    this.pageHeight,
                    layerIndex,
                    pageIndex,
                    getBackgroundColor(pack.item as Style, styleBgColor),
                    false
                )
            }
        }

        return sText
    }


    /**
     * Enables the video of the given background layer and stops the playback once its first frame is rendered.
     * Otherwise disables the video for the layer and stops the playback.
     *
     * @param layer The background layer to apply the video on.
     */
    private fun applyOtherVideoLayer(layer: BackgroundLayer) {
        if (updateVideoLayer(true, layer)) {
            videoView?.setOnRenderedFirstFrameListener(createLayerAction(layer) {
                stopVideoRenderRetry()
            })
        } else {
            updateVideoLayer(false, layer)
            videoView?.seekToEnd()
        }
    }

    /**
     * Releases the current video resources and hides the video view from the layout.
     */
    private fun releaseVideoAndReset() {
        videoView?.release()
        setVideoVisible(false)
    }

    /**
     * Stops the video render after the first frame of a background layer video.
     */
    private fun stopVideoRenderRetry() {
        videoView?.seekToEnd()
    }

    /**
     * Constructs and returns the current state of the layout.
     *
     * This includes all layer states, the style page, scale and dimensions,
     * and the layout bounds offset by the layout position.
     *
     * @return A [StylePageLayoutState] instance representing the current layout snapshot.
     */
    private fun buildLayoutState(): StylePageLayoutState {
        // layoutParams must be set. For example, 1080x1350 with offsets 20 and 40 gives Rect(20,
        // 40, 1100, 1390).
        val rect = Rect(0, 0, layoutParams.width, layoutParams.height).apply {
            offset(this@StylePageLayout.leftOffset, this@StylePageLayout.topOffset)
        }
        // Every layer gets a fresh COMMON history item. Text layers also keep isWrapLines.
        val mappedLayers = layers.map { layer ->
            if (layer is PosterTextLayer<*>) {
                LayerTextState(
                    layer.styleItem,
                    layer.createHistoryItem("COMMON"),
                    layer.isSelected,
                    layer.isWrapLines
                )
            } else {
                LayerState(layer.styleItem, layer.createHistoryItem("COMMON"), layer.isSelected)

            }
        }
        return StylePageLayoutState(
            mappedLayers,
            stylePage,
            scale,
            pageWidth,
            pageHeight,
            styleId,
            rect,
            hasLayers
        )

    }

    private fun runOnMainThread(function: () -> Unit) {
        // Off the main thread the call is posted through the view's handler. When handler is null
        // the callback is silently dropped. On the main thread it runs synchronously.
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            handler?.post { runCallback(function) }
        } else {
            function.invoke()
        }
    }

    private fun runCallback(callback: () -> Unit) {
        callback.invoke()
    }

    /**
     * Posts a [LayersChangedEvent] when [AppConstants.FULL_VERSION] is set.
     */
    private fun postLayersChangedEvent() {
        // Only builds with FULL_VERSION set post the event.
        if (AppConstants.FULL_VERSION) {
            c_2.c().l(LayersChangedEvent())
        }
    }

    /**
     * Updates the currently selected layer based on pressed layers.
     *
     * If the list of pressed layers has changed, clears the current selection.
     * A previously selected layer that is still pressed is marked as pressed again
     * unless it is the topmost layer that is neither an unplaced sticker nor in text edit.
     */
    private fun updateLayerSelection() {
        val currentPressed = touchableLayers.filter { it.isPressed }
        // List equality is ordered, so the same pressed layers in a different order also count as
        // a change. The snapshot compared here is written on ACTION_UP in handleTouchInput.
        if (lastLayerUuids != currentPressed.map { it.styleItem.uuid }) {
            selectedLayer = null
            val visibleLayer = layers.firstOrNull { it.isSelected }
            selectLayer(null, false)

            if (visibleLayer != null) {
                if (currentPressed.contains(visibleLayer)) {
                    // The previously selected layer is marked pressed again only when it is not
                    // the target. The target is the last pressed layer that is neither an unplaced
                    // sticker nor in text edit, or the first pressed layer if none qualifies.
                    val targetLayer = currentPressed.lastOrNull {
                        !(it.isUnplacedSticker || it.isInTextEdit)
                    } ?: currentPressed.first()

                    if (targetLayer != visibleLayer) {
                        visibleLayer.isPressed = true
                    }
                    return
                }
            }
        }
    }

}
