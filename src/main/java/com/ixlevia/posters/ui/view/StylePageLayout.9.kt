package com.ixlevia.posters.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import org.greenrobot.eventbus.EventBus
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.CenteringGuide
import com.ixlevia.telmelix.utils.ExifUtils
import com.ixlevia.telmelix.utils.FeatureFlags
import com.ixlevia.telmelix.utils.SoftKeyboardStateWatcher
import com.ixlevia.telmelix.utils.packs.PackageInfo2
import com.ixlevia.posters.data.style.FileType
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.data.style.StylePage
import com.ixlevia.posters.history.RatioHistoryItem
import com.ixlevia.posters.ui.layer.BackgroundLayer
import com.ixlevia.posters.ui.layer.BaseLayer
import com.ixlevia.posters.ui.layer.FillLayer
import com.ixlevia.posters.ui.layer.ItemLayer
import com.ixlevia.posters.ui.layer.PhotoLayer
import com.ixlevia.posters.ui.layer.PosterTextLayer
import com.ixlevia.posters.ui.layer.WatermarkLayer
import com.ixlevia.posters.utils.AlignType
import com.ixlevia.posters.utils.AttachingDetector
import com.ixlevia.posters.utils.PosterPackUtils
import com.ixlevia.posters.utils.StylePageLayoutState
import timeline.AnimatedCookie
import cookies.LayerCookie
import events.ReloadStylePageEvent
import java.util.Collections
import java.util.Observer
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import app.listeners.LayerSelectionListener
import app.listeners.LayerTouchListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.abs
import kotlin.math.max

open class StylePageLayout(context: Context) : View(context), Observer, AttachingDetector.AttachListener {

    var layerClickListener: LayerTouchListener? = null
    private var cookieManager: SoftKeyboardStateWatcher? = null
    private var ratioListener: ScaleListener? = null
    private var layerListener: LayerSelectionListener? = null
    private var hasLayers = false
    private var pageWidth = 0
    private var pageHeight = 0
    private var scale = 0f
    private var stylePage: StylePage? = null
    private var selectedLayer: BaseLayer<*, *>? = null
    private var isMoving = false
    private var styleId = 0
    private var lastTouchX = 0f

    private var scaleFactor = 0f
    private var leftOffset = 0
    private var topOffset = 0

    private var touchEnabled = true

    private var selectedIndex: Int = -1

    private val touchableLayers = Collections.synchronizedList(mutableListOf<BaseLayer<*, *>>())

    /**
     * Copy-on-write lets onDraw and the getters iterate a snapshot while layers are changed.
     */
    private val layers = CopyOnWriteArrayList<BaseLayer<*, *>>()

    private var activeIndex = -1
    private lateinit var attachingDetector: AttachingDetector
    private lateinit var scope: CoroutineScope
    private lateinit var paint: Paint
    private lateinit var startPoint: PointF
    private lateinit var endPoint: PointF
    private lateinit var dragHelper: CenteringGuide
    private var hasChanges = false

    val globalLayers: List<BaseLayer<*, *>>
        get() {
            return layers.filter { it.styleItem.pageIndex == -1 }
        }

    val photoLayer: PhotoLayer?
        get() = layers.filterIsInstance<PhotoLayer>().find { !it.isFreePhoto }

    val previousTextLayer: PosterTextLayer<*>
        get() {
            val textObjects = touchableLayers.filterIsInstance<PosterTextLayer<*>>()
            // Falls back to the last text layer. last() throws NoSuchElementException when there
            // are no touchable text layers.
            return textObjects.find { it.isSelected } ?: textObjects.last()
        }

    val selected: BaseLayer<*, *>?
        get() = layers.find { it.isSelected }

    val stylePack: PackItem<PackageInfo2>
        get() = AppCore.packManager.getPack(styleId)

    /**
     * Excludes watermark, background, fill and non-free photo layers.
     */
    val transformableLayers: List<BaseLayer<*, *>>
        get() =
            touchableLayers.filter {
                it !is WatermarkLayer && it !is BackgroundLayer && it !is FillLayer && !(it is PhotoLayer && !it.isFreePhoto)
            }

    val videoLayer: BaseLayer<*, *>?
        get() = layers.find { (it is PhotoLayer && it.isVideoLayer) || (it is BackgroundLayer && it.isComponentEditable) }

    interface TransformListener {
        fun onTransform(deltaX: Int?, deltaY: Int?, deltaScale: Float?)
    }

    interface ScaleListener {
        fun onRatioChanged(ratio: Float, fromHistory: Boolean = false)
    }

    /**
     * Carries only the page id. The layout state itself is stored under a key derived from it.
     */
    class ViewState : BaseSavedState {
        var pageId: Int = 0
            private set

        constructor(source: Parcel) : super(source) {
            pageId = source.readInt()
        }

        constructor(source: Parcelable?, pageId: Int) : super(source) {
            this.pageId = pageId
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(pageId)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ViewState> =
                object : Parcelable.Creator<ViewState> {
                    override fun createFromParcel(source: Parcel): ViewState {
                        return ViewState(source)
                    }

                    override fun newArray(size: Int): Array<ViewState?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    /**
     * Layers that export no state are skipped. With withoutAnimation the animation is cleared on
     * the exported cookie itself.
     */
    open fun collectLayerDrawables(withoutAnimation: Boolean): List<LayerCookie> {
        val cookies = mutableListOf<LayerCookie>()
        for (layer in layers) {
            val state = layer.exportState()
            if (state == null) continue

            if (withoutAnimation && state is AnimatedCookie) {
                state.animation = null
            }

            cookies.add(state)
        }
        return cookies.toList()
    }

    fun getLayerByIndex(layerIndex: Int): BaseLayer<*, *>? {
        return layers.firstOrNull { it.styleItem.layerIndex == layerIndex }
    }

    /**
     * The image source depends on the file and style id. It is null for a non-pack file with id 0,
     * the default pack for a pack file with id 0, and the given pack otherwise. Size is capped by
     * the larger page side.
     */
    fun calculatePhotoSize(photoPath: PhotoPath, simpleStyleId: Int, withRotation: Boolean): IntArray {
        val originalPhotoSize = BitmapLoader.getImageSize(
            photoPath,
            if (!PosterPackUtils.isPackFile(photoPath) && simpleStyleId == 0) {
                null
            } else if (simpleStyleId == 0) {
                PosterPackUtils.getDefaultPackSource()
            } else {
                PosterPackUtils.getPackSource(simpleStyleId)
            },
            0,
            max(pageWidth, pageHeight)
        )
        val imageInfo = ExifUtils.getImageInfo(photoPath)
        // EXIF rotation swaps the pair in place, so 4000x3000 becomes 3000x4000.
        if (withRotation && imageInfo.isRotated) {
            val temp = originalPhotoSize[0]
            originalPhotoSize[0] = originalPhotoSize[1]
            originalPhotoSize[1] = temp
        }
        return originalPhotoSize
    }

    /**
     * Counts non-free photo layers and background layers, skipping those whose uuid2 is in the
     * list. A null or empty list counts them all.
     */
    fun countLayersExcluding(globalLayers: List<UUID>?): Int {
        var count = 0
        for (layer in layers) {
            if ((layer is PhotoLayer && !layer.isFreePhoto) || layer is BackgroundLayer) {
                if (!globalLayers.isNullOrEmpty() && globalLayers.contains((layer as ItemLayer<*, *>).uuid2)) {
                    continue
                }
                count++
            }
        }
        return count
    }

    fun updateLayerPhoto(layer: PhotoLayer, uri: Uri?, filePath: String?, recordHistory: Boolean, simpleStyleId: Int, blendMode: Int, keepAdjustments: Boolean, segmentationApplied: Boolean) {
        updateAfterLayerChange(layer)

        val styleItem = layer.styleItem
        val photoPath = PhotoPath.create(filePath, uri?.toString())
        val originalPhotoSize = calculatePhotoSize(photoPath, simpleStyleId, false)
        val defaultMask = layer.styleItem.name

        // The layer is reset to its content bounds and default mask when it has no photo rect yet,
        // or still uses the default mask.
        if (layer.photoRect.isEmpty || layer.maskPath2 == defaultMask) {
            layer.photoRect = layer.contentBounds
            layer.maskPath = defaultMask
        }

        val photoRect = computeLayerRect(layer, originalPhotoSize)

        // Compares the view's aspect ratio with the photo's, within 0.01. A 1080x1350 view (0.8)
        // and a 4000x5000 photo (0.8) match; a 4000x3000 photo (1.333) does not.
        val isSameRatio = abs(measuredWidth.toFloat() / measuredHeight - originalPhotoSize[0].toFloat() / originalPhotoSize[1]) < 0.01
        // Only layer index 1, and only when a watermark layer exists, may change the page ratio.
        val canAddRatio = layer.styleItem.layerIndex == 1 && layers.any { it is WatermarkLayer }
        // These history entries are made before styleItem is replaced, so they capture the old
        // state and the current view ratio. The notify calls below then update them with the new
        // item and the photo's ratio.
        if (recordHistory) {
            if (canAddRatio && !isSameRatio) {
                val replaceItem = layer.createHistoryItem("REPLACE")
                val ratioItem = RatioHistoryItem("RATIO", layer.styleItem, measuredWidth.toFloat() / measuredHeight)
                addHistoryPair(Pair(replaceItem, ratioItem))
            } else {
                addHistoryItem(layer.createHistoryItem("REPLACE"))
            }
        }

        layer.simpleStyleId = simpleStyleId

        // The name is kept only for an SVG item that gets no new file path. The new item is always
        // built as a photo type, with masked video becoming masked photo.
        val newItem = StyleFile(
            if (filePath == null && styleItem.name.contains(".svg")) styleItem.name else "",
            styleItem.maskName,
            filePath ?: styleItem.path,
            uri?.toString() ?: "",
            if (styleItem.type == FileType.MASKED_VIDEO) FileType.MASKED_PHOTO else styleItem.type,
            layerIndex = styleItem.layerIndex,
            pageIndex = styleItem.pageIndex,
            uuid = styleItem.uuid,
            left = photoRect.left,
            top = photoRect.top,
            right = photoRect.right,
            bottom = photoRect.bottom,
            detachRatio = layer.opacity,
            shadowRadius = layer.shadowRadius,
            shadowAlpha = layer.shadowAlpha,
            tintSize = layer.tintSize,
            tintAlpha = layer.tintAlpha,
            tintColor = layer.tintColor,
            blendMode = blendMode,
            maskSettings = layer.styleItem.maskSettings,
            slide = styleItem.slide,
            slideCount = styleItem.slidesCount,
        ).apply {
            setSegmentationApplied(segmentationApplied)
            if (!keepAdjustments) {
                photoAdjustments = styleItem.photoAdjustments?.copy()
            }
        }

        layer.styleItem = newItem
        // Called after styleItem is assigned, so the delegate is rebuilt from the new item.
        layer.rebuildDelegate()

        if (canAddRatio && !isSameRatio) {
            ratioListener?.onRatioChanged(originalPhotoSize[0].toFloat() / originalPhotoSize[1])
            if (recordHistory) {
                val replaceItem = layer.createHistoryItem("REPLACE")
                val ratioItem = RatioHistoryItem("RATIO", layer.styleItem, originalPhotoSize[0].toFloat() / originalPhotoSize[1])
                notifyHistoryPairChanged(Pair(replaceItem, ratioItem))
            }

        } else if (recordHistory) {
            notifyHistoryItem(layer.createHistoryItem("REPLACE"))
        }
        refreshLayer(layer)
        layerListener?.onLayerSelected(layer)
        runOnMainThread { invalidateView2(this) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (FeatureFlags.USE_EVENT_BUS) {
            EventBus.getDefault().register(this)
        }

        // Rendering of this view is forced into a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * Unregisters before detaching. The scope is cancelled here, so scope must be set before
     * detach, or an UninitializedPropertyAccessException is thrown.
     */
    override fun onDetachedFromWindow() {
        if (FeatureFlags.USE_EVENT_BUS) {
            EventBus.getDefault().unregister(this)
        }

        super.onDetachedFromWindow()
        scope.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (layers.isEmpty()) return
        // activeIndex is used as the fill color, and 0 skips the fill. It is drawn first so the
        // layers paint over it.
        if (activeIndex != 0) canvas.drawColor(activeIndex)
        for (layer in layers) {
            // The guide is drawn just before the selected layer, under it but above the layers
            // before it.
            if (layer.isSelected) {
                dragHelper.draw(canvas)
            }
            layer.draw(canvas)
        }
        if (attachingDetector.hasSelection()) {
            val selectedItem = touchableLayers.find { it.styleItem.layerIndex == attachingDetector.selectedId }
            if (selectedItem != null) {
                val rect = selectedItem.clipBounds

                when (attachingDetector.selectedAlignType) {
                    // Top and bottom alignments draw a full-width horizontal line. Left and right
                    // alignments draw a full-height vertical line at the layer's edge.
                    AlignType.TOP, AlignType.BOTTOM -> {
                        startPoint[0f] = rect.top
                        endPoint[width.toFloat()] = rect.top
                    }
                    AlignType.BOTTOM_TO_TOP, AlignType.TOP_TO_BOTTOM -> {
                        startPoint[0f] = rect.bottom
                        endPoint[width.toFloat()] = rect.bottom
                    }
                    AlignType.LEFT_TO_RIGHT, AlignType.RIGHT_TO_LEFT -> {
                        startPoint[rect.left] = 0f
                        endPoint[rect.left] = height.toFloat()
                    }
                    AlignType.RIGHT, AlignType.LEFT -> {
                        startPoint[rect.right] = 0f
                        endPoint[rect.right] = height.toFloat()
                    }
                    else -> {}
                }

                val state = canvas.save()

                try {
                    canvas.save()
                    canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint)
                    canvas.restore()
                } finally {
                    canvas.restoreToCount(state)
                }
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Bounds are in local coordinates, sized to the laid-out view.
        dragHelper.setBounds(0, 0, right - left, bottom - top)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReloadStylePageEvent(event: ReloadStylePageEvent) {
        throw NullPointerException()
    }

    override fun onRestoreInstanceState(parcelable: Parcelable?) {
        // Any other state, such as the plain super state saved when there was no page, goes to
        // super unchanged.
        if (parcelable !is ViewState) {
            super.onRestoreInstanceState(parcelable)
            return
        }
        val pageId = parcelable.pageId
        super.onRestoreInstanceState(parcelable.superState)

        // State is kept in AppCore.fileStore, not in the parcel. The key must be built the same
        // way as in onSaveInstanceState, from the page id and the host context's class name.
        val key = "StylePageLayout$pageId${context.javaClass.simpleName}"

        val bundle = AppCore.fileStore.load(key) ?: return
        val state = bundle.getParcelable<StylePageLayoutState>(key) ?: return

        // The entry is removed once read, so a second restore with the same key finds nothing and
        // returns early.
        AppCore.fileStore.remove(key)

        styleId = state.styleId
        stylePage = state.stylePage
        pageWidth = state.stylePageWidth
        pageHeight = state.stylePageHeight
        leftOffset = state.viewRect.left
        topOffset = state.viewRect.top
        hasLayers = state.isPhotoBook

        // The parent must supply MarginLayoutParams, or this cast throws. Reassigning layoutParams
        // requests a new layout.
        val params = layoutParams as ViewGroup.MarginLayoutParams
        params.leftMargin = leftOffset
        params.topMargin = topOffset
        params.width = state.viewRect.width()
        params.height = state.viewRect.height()
        layoutParams = params

        scale = state.ratio

        updateLayers(state.layerStates)
    }

    override fun onSaveInstanceState(): Parcelable? {
        // With no page there is no key, so nothing is written to fileStore and only the super
        // state is returned.
        val pageId = stylePage?.id ?: return super.onSaveInstanceState()

        val key = "StylePageLayout$pageId${context.javaClass.simpleName}"
        val bundle = Bundle().apply {
            putParcelable(key, buildLayoutState())
        }
        AppCore.fileStore.save(key, bundle)

        return ViewState(super.onSaveInstanceState(), pageId)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {

        // While moving or with touch disabled, events are consumed and dropped.
        if (isMoving || !touchEnabled) return true

        // Layers see every event before the studio or the normal handler does.
        dispatchTouchToLayers(event)

        return if (hasChanges) processStudioMotionEvent(event) else handleTouchInput(event)
    }

}
