package com.ixlevia.posters.ui.view

import android.content.Context
import android.graphics.Paint
import android.graphics.PointF
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.CenteringGuide
import com.ixlevia.telmelix.utils.SoftKeyboardWatcher
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.data.style.StyleItem
import com.ixlevia.posters.history.BaseStyleHistoryItem
import com.ixlevia.posters.history.PhotoHistoryItem
import com.ixlevia.posters.ui.layer.BackgroundLayer
import com.ixlevia.posters.ui.layer.BaseLayer
import com.ixlevia.posters.ui.layer.FillLayer
import com.ixlevia.posters.ui.layer.GifStyleLayer
import com.ixlevia.posters.ui.layer.PhotoLayer
import com.ixlevia.posters.ui.layer.PosterTextLayer
import com.ixlevia.posters.ui.layer.ShapeLayer
import com.ixlevia.posters.ui.layer.StyleTextListLayer
import com.ixlevia.posters.ui.layer.SvgLayerElement
import com.ixlevia.posters.ui.layer.WatermarkLayer
import com.ixlevia.posters.utils.AlignType
import com.ixlevia.posters.utils.AttachingDetector
import editor.json.TemplateBuilder
import java.util.ArrayList
import java.util.Collections
import java.util.Observer
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import app.listeners.BooleanChangeListener
import app.listeners.LayerTouchListener
import callback.TextDoubleClickListener
import callback.TextActionListener

open class StylePageLayout @JvmOverloads constructor(context: Context) : View(context), Observer, AttachingDetector.AttachListener {

    private var isAttachingAllowed = false

    fun interface ScaleListener {
        fun onRatioChanged(ratio: Float, allowEmpty: Boolean)
    }

    fun interface TransformListener {
        fun onTransform(deltaX: Int?, deltaY: Int?, deltaScale: Float?)
    }

    interface StateListener {
        fun onChanged(active: Boolean = false)
    }

    private var doubleTapOccurred = false

    private val handler = Handler(Looper.getMainLooper())

    private val layers = CopyOnWriteArrayList<BaseLayer<*, *>>()
    private var stateListener: StateListener? = null
    private var stateListener2: BooleanChangeListener? = null


    private var videoView: VideoView? = null

    private var selectedLayer: BaseLayer<*, *>? = null
    private var cookieManager: SoftKeyboardWatcher? = null
    private var hasChanges = false
    private var lastEditTime = 0L
    private var lastHistoryItem: BaseStyleHistoryItem? = null

    private var layerClickListener: LayerTouchListener? = null

    private val touchableLayers: MutableList<BaseLayer<*, *>> = Collections.synchronizedList(ArrayList())
    private lateinit var dragHelper: CenteringGuide

    private lateinit var animationLayers: MutableList<BaseLayer<*, *>>
    private lateinit var svgCookies: SvgCookies
    private lateinit var maskSvgCookies: SvgCookies
    private lateinit var scope: CoroutineScope

    private var pageWidth = 0
    private var pageHeight = 0
    private lateinit var paint: Paint
    private lateinit var startPoint: PointF

    fun postRefreshLayers() {
        runOnMainThread { playVideo() }
    }

    fun deselectAll() {
        layers
            .map {
                if (it.isSelected) it.isSelected = false
            }.also {
                animationLayers.clear()
                postRefreshLayers()
            }.also {
                // map yields one entry per layer, so this invalidates whenever any layer exists,
                // not only when one was deselected.
                if (it.isNotEmpty()) invalidate()
            }
    }

    protected open fun onLayerChanged(layer: BaseLayer<*, *>) {
        doubleTapOccurred = false
        // Drops every pending callback posted on this handler, along with the double-tap flag.
        handler.removeCallbacksAndMessages(null)
        when (layer) {
            is PosterTextLayer -> (context as? TextDoubleClickListener)?.onTextLayerSelected()
            is StyleTextListLayer -> (context as? TextActionListener)?.onTextListLayerSelected()
        }
    }


    fun duplicateLayer(
        layer: BaseLayer<*, *>,
        shiftLeft: Float,
        shiftTop: Float,
        withUUID: UUID? = null,
        index: Int? = null
    ): BaseLayer<*, *>? {
        val item = layer.createHistoryItem("COMMON")
        item.styleItem.uuid = withUUID ?: UUID.randomUUID()
        // The copy takes the next layer index, so it sits one step above the source layer.
        item.styleItem.layerIndex++
        val duplicatedLayer = createLayer(item.styleItem)

        if (layer is PhotoLayer && layer.isFreePhoto) {
            val bitmap = layer.bitmap
            if (bitmap != null) {
                // A free photo's cookie scale is relative to the layer size. When the bitmap's
                // long side differs from the layer's, the copy's scale is corrected by their
                // ratio. For example, a 2000x1000 bitmap in a 500x400 layer gives scale *= 2000 /
                // 500 = 4.
                val oldSize = max(bitmap.width, bitmap.height)

                val newSize = max(layer.layerWidth, layer.layerHeight)
                if (oldSize != newSize) {
                    val newCookie = (item as PhotoHistoryItem).cookie
                    newCookie.scale *= oldSize.toFloat() / newSize.toFloat()
                }
            }
        }
        duplicatedLayer?.let { newLayer ->
            newLayer.applyHistoryItem(item)
            newLayer.moveBy(shiftLeft, shiftTop)
            if (newLayer is PhotoLayer) {
                newLayer.copyPixelsFrom(layer as PhotoLayer)
            }

            // An explicit index positions the copy directly. Only when no index is given is the
            // copy relaid out.
            index?.let { newLayer.moveToIndex(it) }
            index ?: relayoutLayer(newLayer)
            // This records a REMOVE item and then notifies an ADD item. removeSelectedLayer
            // records the same pair in the opposite order.
            addHistoryItem(newLayer.createHistoryItem("REMOVE"))
            notifyHistoryItem(newLayer.createHistoryItem("ADD"))

        }
        return duplicatedLayer
    }

    fun keepLayerInView(layer: BaseLayer<*, *>) {
        val rect = layer.bounds

        // The shift is half the layer's shorter side. For example, a 200x100 layer is shifted by
        // 50 on each axis.
        val offsetValueHorizontal = min(rect.width() / 2f, rect.height() / 2f)
        val xOffset = when {
            // Shift left or up only if the copy would cross the far edge and the near edge still
            // leaves room. Otherwise shift right or down while that stays inside the page. If
            // neither applies, there is no shift on that axis.
            rect.right + offsetValueHorizontal > width && rect.left - offsetValueHorizontal > 0f -> -offsetValueHorizontal
            rect.left + offsetValueHorizontal < width -> offsetValueHorizontal
            else -> 0f
        }

        val offsetValueVertical = min(rect.width() / 2f, rect.height() / 2f)

        val yOffset = when {
            rect.bottom + offsetValueVertical > height && rect.top - offsetValueVertical > 0f -> -offsetValueVertical
            rect.top + offsetValueVertical < height -> offsetValueVertical
            else -> 0f
        }


        duplicateLayer(
            layer = layer,
            shiftLeft = xOffset,
            shiftTop = yOffset,
        )
    }


    protected open fun processStudioMotionEvent(event: MotionEvent): Boolean {
        // Если у выбранного слоя установлен isClipped, касания получает только выбранный слой
        val onlySelected = selected?.isClipped == true

        // The first touchable layer whose handleTouch accepts the event consumes it, and the
        // remaining layers are not asked.
        touchableLayers.forEach { layer ->
            if ((layer.isSelected || !onlySelected)
                && layer.handleTouch(event)
            ) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        var makeHistory = true
                        if (layer is PhotoLayer && layer.isEmptyPhoto) {
                            // Clicks on an empty photo are reported at most once per 500 ms.
                            if (System.currentTimeMillis() - lastEditTime >= 500L) {
                                layerClickListener?.onLayerClick(layer, event)
                                lastEditTime = System.currentTimeMillis()
                            }
                            makeHistory = false
                        } else if (layer is PosterTextLayer) {
                            if (layer.textComponent.isModified) {
                                notifyHistoryItem(layer.createHistoryItem("COMMON"))
                            }
                        }
                        // A layer counts as locked for this gesture only if it was already
                        // selected when pressed. The tap check on ACTION_UP depends on this.
                        layer.isLocked = layer.isSelected
                        //Если это первое размещение фото, историю не надо записывать
                        relayoutLayer(layer)
                        if (makeHistory) {
                            addHistoryItem(layer.createHistoryItem("COMMON"))
                        }
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // This parses as (selected text layer) || (any SVG layer), so SVG layers
                        // drive the centering guide even when not selected.
                        if (layer.isSelected && layer is PosterTextLayer || layer is SvgLayerElement) {
                            dragHelper.onMove(layer.bounds)
                        }
                        invalidate()
                    }

                    MotionEvent.ACTION_UP -> {

                        // A tap is a press of 200 ms or less on a locked, non-empty photo. It
                        // shares the 500 ms click throttle with ACTION_DOWN.
                        if (layer.isLocked
                            && layer is PhotoLayer
                            && !layer.isEmptyPhoto
                            && event.eventTime - event.downTime <= 200L
                            && System.currentTimeMillis() - lastEditTime >= 500L
                        ) {
                            layerClickListener?.onLayerClick(layer, event)
                            lastEditTime = System.currentTimeMillis()
                        }
                        dragHelper.applySnap(layer.bounds) { dx, dy -> layer.moveBy(dx, dy) }
                        // Only presses longer than 200 ms produce a history item on release, so
                        // plain taps add no history.
                        if (event.eventTime - event.downTime > 200L) {
                            notifyHistoryItem(layer.createHistoryItem("COMMON"))
                        }
                        layer.isPressed = false
                        layer.isLocked = false
                        layer.isClipped = false

                    }
                }
                return true
            }
        }
        // An unhandled DOWN still returns true. Any other unhandled action returns false.
        return event.action == MotionEvent.ACTION_DOWN
    }

    fun postUpdateLayers() {
        runOnMainThread { releaseVideoAndReset() }
    }

    fun updateAfterLayerChange(layer: BaseLayer<*, *>?) {
        if (layer is PhotoLayer) {
            // Only photo and background layers that report needsRefresh trigger a reset.
            if (layer.needsRefresh) postUpdateLayers()
        } else if (layer is BackgroundLayer) {
            if (layer.needsRefresh) postUpdateLayers()
        }
    }

    fun removeLayerForStyle(styleItem: StyleItem) {
        layers.find { it.styleItem.uuid == styleItem.uuid }
            .also {
                // If no layer has the style's uuid, removeLayer receives null and does nothing.
                removeLayer(it)
            }
    }

    fun removeLayer(layer: BaseLayer<*, *>?) {
        layer?.let {
            // The layer is released before removal and detached from cookieManager when it is a
            // text layer. rebuildLayerOrder then runs on the shortened list.
            it.release()
            layers.remove(it)
            if (it is PosterTextLayer) {
                cookieManager?.removeListener(it.textComponent)
            }
            rebuildLayerOrder()

            stateListener2?.onToggled(hasAnimationLayers())
            stateListener?.onChanged()
        }
    }

    fun updateLayerAsync(layer: BaseLayer<*, *>, isSelected: Boolean) {
        runOnMainThread { applyFlagToLayer(layer, isSelected) }
    }

    override fun onAttached(layerIndex: Int, type: AlignType) {
        // Matched by layer index. If no touchable layer has that index, nothing changes.
        touchableLayers.find { it.styleItem.layerIndex == layerIndex }?.isVideoPresent = true
    }

    fun removeAllLayers() {
        layers.forEach {
            when (it) {
                is PosterTextLayer -> cookieManager?.removeListener(it.textComponent)
                is WatermarkLayer -> cookieManager?.removeListener(it.colorController)
            }
            it.release()
        }
        // Listeners are detached and layers released before the list is cleared.
        postUpdateLayers()
        layers.clear()
    }


    fun removeSelectedLayer(withHistoryItem: Boolean) {
        // Both history items are created before release(), while the layer still holds its state.
        selected?.let {
            if (withHistoryItem) {
                addHistoryItem(it.createHistoryItem("ADD"))
            }
            layers.remove(it)
            if (withHistoryItem) {
                notifyHistoryItem(it.createHistoryItem("REMOVE"))
            }
            it.release()
            rebuildLayerOrder()
            stateListener2?.onToggled(hasAnimationLayers())
            stateListener?.onChanged()
            invalidate()
        }
    }

    override fun onDetached(layerIndex: Int) {
        touchableLayers.find { it.styleItem.layerIndex == layerIndex }?.isVideoPresent = false
    }

    open fun onLayersChanged() {

    }

    fun removeTopMargin() {
        // The margins are reset only when the top margin is non-zero, and only for
        // ConstraintLayout params.
        if (((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) != 0) {
            (layoutParams as? ConstraintLayout.LayoutParams)?.setMargins(0, 0, 0, 0)
            post { requestLayoutOnUi() }
        }
    }

    fun setVideoVisible(isVisible: Boolean) {
        videoView?.isInvisible = !isVisible
    }

    fun serializeLayers(savePaths: Boolean, isForEditor: Boolean): JsonObject {

        val jsonStrings = JsonArray()
        val jsonFiles = JsonArray()
        val jsonTextLists = JsonArray()
        val jsonFigures = JsonArray()

        var jsonBackground: JsonObject? = null
        var jsonWatermark: JsonObject? = null

        layers.forEach {
            // Off-page layers are left out of the template.
            if (it.isOffPage) return@forEach
            when (it) {
                is BackgroundLayer -> jsonBackground = it.toJson(savePaths, isForEditor)

                is PosterTextLayer -> jsonStrings.add(it.toJson(savePaths, isForEditor))

                is FillLayer, is PhotoLayer, is GifStyleLayer, is SvgLayerElement -> jsonFiles.add(
                    it.toJson(savePaths, isForEditor)
                )

                is StyleTextListLayer -> jsonTextLists.add(it.toJson(savePaths, isForEditor))

                is WatermarkLayer -> jsonWatermark = it.toJson(savePaths, isForEditor)
                is ShapeLayer -> jsonFigures.add(it.toJson(savePaths, isForEditor))
                else -> {}
            }
        }

        return TemplateBuilder()
            .setBackground(jsonBackground)
            .setFiles(jsonFiles)
            .setWatermark(jsonWatermark)
            .setStrings(jsonStrings)
            .setSize(pageWidth, pageHeight)
            .setTextLists(jsonTextLists)
            .setShapes(jsonFigures)
            .build()
    }


    fun applyPictures(pictures: List<Uri>) {
        val sortedLayers = touchableLayers
            .asSequence()
            .filter(::isSelectableLayer)
            .sortedWith { a, b -> compareLayers(a, b) }
            .toMutableList()
        val pendingUris = pictures.toMutableList()

        var index = 0

        // The selected layer receives the first URI. The remaining URIs go, in sorted order, to
        // fixed photo, fill and background layers. For example, with 3 URIs and a selection, the
        // selection takes URI 0 and the next two eligible layers take URIs 1 and 2.
        val selectedIndex = sortedLayers.indexOfFirst { it.isSelected }
        if (selectedIndex > -1) {
            applyPictureToLayer(
                sortedLayers.removeAt(selectedIndex),
                pendingUris[0],
                null
            )
            pendingUris.removeAt(0)
        }

        sortedLayers.forEach { layer ->
            if (index > pendingUris.size - 1) return
            if ((layer is PhotoLayer && !layer.isFreePhoto) ||
                layer is FillLayer ||
                layer is BackgroundLayer
            ) {
                applyPictureToLayer(
                    layer,
                    pendingUris[index],
                    null,
                    rebuildLayers = true
                )
                index++
            }
        }
    }


    fun getAnimationLayers(): List<BaseLayer<*, *>> {
        return layers
            .filter {
                it.isTouchable &&
                        !it.isOffPage &&
                        (it is PosterTextLayer ||
                                it is SvgLayerElement ||
                                (it is PhotoLayer && (it.isFreePhoto || it.styleItem.maskName.isNotEmpty())) ||
                                it is GifStyleLayer ||
                                it is WatermarkLayer ||
                                it is StyleTextListLayer ||
                                it is ShapeLayer)
            }
    }

    fun getBackgroundPhotoSize(): IntArray? {

        val layer = selected

        when (layer) {
            is BackgroundLayer -> {
                val backgroundPhotoPath: PhotoPath? = when {
                    // A component path takes precedence over a texture. A texture id of -1 or
                    // below means there is no texture.
                    layer.component.path.isNotEmpty() -> {
                        PhotoPath.create(layer.component.path)
                    }

                    layer.component.textureId > -1 -> {
                        TextureRepository.getInstance().getTexture(layer.component.textureId)
                            ?.let { texture ->
                                if (texture.path != null || texture.uri != null)
                                    PhotoPath.create(
                                        texture.path,
                                        texture.uri
                                    ) else null
                            }
                    }

                    else -> null
                }

                backgroundPhotoPath?.let {
                    return calculatePhotoSize(
                        path = it,
                    )
                }
            }

            is FillLayer -> {
                // A fill layer is sized only when its style file has a non-empty URI.
                val styleFile = layer.styleItem as StyleFile
                (if (styleFile.uri.isNotEmpty()) PhotoPath.create(styleFile.path, styleFile.uri) else null)?.let { photoPath ->
                    return calculatePhotoSize(
                        path = photoPath,
                    )
                }
            }

            else -> {
                return null
            }
        }
        return null
    }

}
