package com.ixlevia.posters.ui.view

import android.content.Context
import android.view.MotionEvent
import android.view.View
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.posters.data.style.StyleBackground
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.data.style.StyleShape
import com.ixlevia.posters.data.style.StyleText
import com.ixlevia.posters.data.style.StyleTextList
import com.ixlevia.posters.data.style.StyleWatermark
import com.ixlevia.posters.ui.layer.BackgroundLayer
import com.ixlevia.posters.ui.layer.BaseLayer
import com.ixlevia.posters.ui.layer.PhotoLayer
import com.ixlevia.posters.ui.layer.PosterTextLayer
import com.ixlevia.posters.utils.AttachingDetector
import com.ixlevia.posters.utils.LayerState
import app.listeners.BooleanChangeListener
import app.listeners.HistoryListener
import app.listeners.PreviousValueListener
import java.util.ArrayList
import java.util.Collections
import java.util.Observer
import java.util.concurrent.CopyOnWriteArrayList

open class StylePageLayout @JvmOverloads constructor(
    context: Context,
    private var pageIndex: Int,
) : View(context, null, 0), AttachingDetector.AttachListener, Observer {

    private lateinit var svgCookies: SvgCookies

    private val layers = CopyOnWriteArrayList<BaseLayer<*, *>>()
    private val layerBuffer = ArrayList<BaseLayer<*, *>>()

    private var dataListener: HistoryListener<Any?>? = null
    private var selectionListener: PreviousValueListener<Any?>? = null
    private var stateListener2: BooleanChangeListener? = null

    private var hasVideoPage = false

    private var videoView: VideoView? = null

    private var isAttachingAllowed = false

    private var selectedLayer: BaseLayer<*, *>? = null
    private var isMoving = false
    private var touchEnabled = true
    private var selectedIndex = -1

    private val touchableLayers = Collections.synchronizedList(ArrayList<BaseLayer<*, *>>())

    private var allLayersLocked = false

    interface TransformListener {
        fun onTransform(
            deltaX: Int?,
            deltaY: Int?,
            deltaScale: Float?
        )
    }

    interface ScaleListener {
        fun onRatioChanged(ratio: Float, isFinished: Boolean)
    }

    /**
     * Rebuilds all layers from the saved states, then replaces the current list and notifies
     * listeners.
     */
    private fun updateLayers(list: List<LayerState>) {
        layerBuffer.clear()

        val w = layoutParams.width
        val h = layoutParams.height

        // States whose item is none of the listed style types produce no layer and are skipped.
        for (layerState in list) {
            when (layerState.styleItem) {
                is StyleFile -> restoreStyleFile(layerState, w, h)
                is StyleText -> restoreStyleText(layerState, w, h)
                is StyleWatermark -> restoreStyleWatermark(layerState, w, h)
                is StyleBackground -> restoreStyleBackground(layerState, w, h)
                is StyleTextList -> restoreStyleTextList(layerState, w, h)
                is StyleShape -> restoreStyleShape(layerState, w, h)
                else -> continue
            }
        }

        // The lock is applied to the new layers before they replace the old ones, so no unlocked
        // layer is ever in the list.
        if (allLayersLocked) {
            for (layer in layerBuffer) {
                layer.setInterceptingTouch(true)
            }
        }

        layers.clear()
        layers.addAll(layerBuffer)

        rebuildLayerOrder()
        onPostLayout()

        stateListener2?.onToggled(hasAnimationLayers())
        // Posted so the history callback runs after the current message, once the new layers are
        // in place.
        post { dataListener?.onHistoryChanged(null) }
        postInvalidate()
    }

    private fun createLayerAction(layer: BaseLayer<*, *>, actionAfterListenerEvent: () -> Unit): () -> Unit {
        return {
            // Video rendering is switched back on for this layer before the follow-up action runs.
            updateVideoLayer(false, layer)
            actionAfterListenerEvent()
        }
    }

    fun resetLayerStates() {
        layers.forEach {
            if (it is PosterTextLayer) it.setWrapLines(true)
        }
    }

    fun selectLayer(selectedLayer: BaseLayer<*, *>?, useHistory: Boolean) {
        // A null layer clears the selection only when selectedIndex is -1.
        if (!shiftMenuOpened && (selectedLayer != null || selectedIndex == -1))
            setSelectedLayer(selectedLayer, false, useHistory)
    }

    fun handleTouchEvent(event: MotionEvent): Boolean {
        // Events are still reported as handled while moving or while touch is disabled, so they go
        // no further.
        if (isMoving || !touchEnabled) return true

        dispatchTouchToLayers(event)

        // The first touchable layer that consumes the event wins; on ACTION_DOWN it becomes the
        // selected layer.
        for (index in touchableLayers) {
            if (index.dispatchTouch(event)) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> setSelectedLayer(index, false, false)
                    MotionEvent.ACTION_UP -> index.isPressed = false
                }
                return true
            }
        }

        // An unclaimed ACTION_DOWN is still reported as handled; other unclaimed actions are not.
        return event.action == MotionEvent.ACTION_DOWN
    }

    fun setSelectedLayer(targetLayer: BaseLayer<*, *>?, fromUser: Boolean, useHistory: Boolean) {
        if (shiftMenuOpened) {
            return
        }

        var targetLayerValue = targetLayer
        // This flag lets exactly one repeated selection of the same layer pass; it is cleared when
        // that happens.
        if (targetLayerValue != null && layers.isEmpty()) {
            hasVideoPage = true
        }

        val currentSelected = layers.firstOrNull { it.isSelected }
        // Stays null when the already selected layer is selected again
        var previous: BaseLayer<*, *>? = null
        if (currentSelected == targetLayerValue && targetLayerValue != null) {
            if (!hasVideoPage) return
            hasVideoPage = false
        } else {
            previous = currentSelected
        }

        targetLayerValue?.isSelected = true
        if (previous != targetLayerValue) {
            previous?.isSelected = false
            previous?.isPressed = false
        }

        // Both paths receive the layer that lost selection, or null if nothing changed.
        if (useHistory) {
            dataListener?.onHistoryChanged(previous, fromUser)
        } else {
            selectionListener?.onRestore(previous)
        }
        runOnMainThread { invalidate() }
    }

    fun updateVideoLayer(enabled: Boolean, layer: BaseLayer<*, *>?): Boolean {
        // A null layer falls back to videoLayer. Without a videoView nothing changes and false is
        // returned.
        val targetLayer = layer ?: videoLayer
        val videoView = videoView ?: return false

        val videoPlaying = when (targetLayer) {
            is PhotoLayer -> {
                videoView.playStyleFile(
                    targetLayer.styleItem,
                    targetLayer.styleId
                ).also {
                    targetLayer.videoView = videoView
                    // When enabled is true, the layer stops drawing itself and the video view is
                    // hidden. When it is false, the reverse applies.
                    targetLayer.setVideoRenderEnabled(!enabled)
                }
            }

            is BackgroundLayer -> {
                videoView.playBackground(
                    targetLayer.styleItem,
                    targetLayer.opacity
                ).also {
                    targetLayer.attachVideoView(videoView)
                    targetLayer.setFullDraw(!enabled)
                }
            }

            else -> false
        }
        setVideoVisible(!enabled)
        invalidate()

        return videoPlaying
    }

    companion object
}
