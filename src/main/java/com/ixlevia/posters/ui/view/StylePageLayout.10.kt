package com.ixlevia.posters.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.net.Uri
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.f0_2
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.CenteringGuide
import com.ixlevia.telmelix.utils.FeatureFlags
import com.ixlevia.telmelix.utils.FileUtils
import com.ixlevia.telmelix.utils.SoftKeyboardStateWatcher
import com.ixlevia.posters.data.style.FileType
import com.ixlevia.posters.data.style.Style
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.data.style.StylePage
import com.ixlevia.posters.history.RatioHistoryItem
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.layer.BackgroundLayer
import com.ixlevia.posters.ui.layer.BaseLayer
import com.ixlevia.posters.ui.layer.FillLayer
import com.ixlevia.posters.ui.layer.PhotoLayer
import com.ixlevia.posters.ui.layer.SvgLayerElement
import com.ixlevia.posters.ui.layer.WatermarkLayer
import com.ixlevia.posters.utils.AttachingDetector
import com.ixlevia.posters.utils.PhotoSizeUtils
import com.ixlevia.posters.utils.PosterPackUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import app.listeners.HistoryListener
import app.listeners.LayerSelectionListener
import app.listeners.LayerTouchListener
import app.resources.ColorRes2
import app.resources.DimenRes
import app.resources.ResStyleable
import java.util.Collections
import java.util.Observable
import java.util.Observer
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.collections.o_2
import kotlin.math.abs

open class StylePageLayout(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), Observer, AttachingDetector.AttachListener {
    private var dataListener: HistoryListener<Any>? = null
    private var layerListener: LayerSelectionListener? = null
    private var layerClickListener: LayerTouchListener? = null

    var ratio: Float = 0f
    private var textOutlineThickness: Float = 0f
    protected var styleLeft: Int = 0
    protected var styleTop: Int = 0
    protected var isDoubleTapOccurred: Boolean = false
    var touchEnabled: Boolean = true
    var stylePageWidth: Int = 0
    var stylePageHeight: Int = 0
    private var styleId: Int = 0
    var stylePage: StylePage? = null

    var viewInTheSamePoint: BaseLayer<*, *>? = null

    var isStudioVersion: Boolean = false
    var mainAligningLayer: Int = -1

    open var shiftMenuOpened: Boolean = false

    /**
     * Layers can be iterated while they are being changed. touchableLayers is a synchronized list
     * that is cleared and refilled as a whole.
     */
    val layers: CopyOnWriteArrayList<BaseLayer<*, *>> = CopyOnWriteArrayList<BaseLayer<*, *>>()
    val touchableLayers: MutableList<BaseLayer<*, *>> =
        Collections.synchronizedList(ArrayList<BaseLayer<*, *>>())
    protected var fillColor: Int = -1
    protected val doubleTapGestureDetector: GestureDetector
    val attachingDetector: AttachingDetector = AttachingDetector()
    protected var isPhotoBook: Boolean = false

    var videoView: VideoView? = null
    protected val coroutineScope: CoroutineScope = MainScope()
    private var cookieManager: SoftKeyboardStateWatcher? = null

    val aligningLayersCountData: f0_2<Int> = f0_2(0)
    var showAttachingLines: Boolean = false
    var isTransformDisabled: Boolean = false
    private val paint: Paint
    private val startPoint: PointF = PointF()
    private val endPoint: PointF = PointF()
    private val animationLayers: MutableList<BaseLayer<*, *>> = ArrayList<BaseLayer<*, *>>()
    private var ratioListener: ScaleListener? = null
    private val dragHelper: CenteringGuide = CenteringGuide()

    init {
        doubleTapGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                // This only raises the flag; the gesture itself still returns the default result.
                isDoubleTapOccurred = true
                return super.onDoubleTap(e)
            }
        })

        paint = Paint(3).apply {
            style = Paint.Style.FILL
            strokeWidth = AppCore.appContext.resources.getDimension(DimenRes.paintStrokeWidth)
            color = ContextCompat.getColor(AppCore.appContext, ColorRes2.paintColor)
        }

        // Attributes that are not set keep these defaults: not studio, fill colour -1, transforms
        // enabled. The array is recycled once it has been read.
        context.obtainStyledAttributes(attrs, ResStyleable.StylePageLayout, defStyleAttr, 0).apply {
            isStudioVersion = getBoolean(ResStyleable.StylePageLayout_studioVersion, false)
            fillColor = getColor(ResStyleable.StylePageLayout_fillColor, -1)
            isTransformDisabled = getBoolean(ResStyleable.StylePageLayout_transformDisabled, false)
            recycle()
        }

        this.setListeners(context)
    }

    // Created after the listeners are set up
    private val svgCookies: SvgCookies = SvgCookies(0)
    private val maskSvgCookies: SvgCookies = SvgCookies(0)

    fun replaceLayerWithVideo(
        layer: PhotoLayer,
        uri: Uri,
        filename: String?,
        videoStart: Long,
        videoEnd: Long,
        addHistory: Boolean,
        packId: Int,
        loop: Boolean = false
    ) {
        // The old styleItem is kept because the new StyleFile copies its mask name, path, layer
        // and page indexes and uuid.
        val currentFile = layer.styleItem

        updateAfterLayerChange(layer)
        updateLayerAsync(layer, false)

        val videoPath = PhotoPath.create(filename, uri.toString())
        val isMp4ImageFile = PosterPackUtils.isMp4ImageFile(videoPath!!)
        // A pack is looked up only for mp4 image files in the ads build. A packId of 0 means the
        // current pack; otherwise no pack is passed to the size lookup.
        val stylePack = if (isMp4ImageFile && FeatureFlags.ADS_VERSION) {
            if (packId == 0) {
                PosterPackUtils.getCurrentStylePack()
            } else {
                PosterPackUtils.getStylePack(packId)
            }
        } else {
            null
        }

        val videoSize = PhotoSizeUtils.getSize(videoPath, pack = stylePack)

        // Aspect ratios within 0.01 count as equal, so 1080x1920 (0.5625) and 720x1280 (0.5625)
        // match, but 1080x1080 (1.0) does not. A zero height gives Infinity or NaN, which is never
        // below 0.01, so it counts as not close.
        val areRatiosClose = abs((measuredWidth.toFloat() / measuredHeight) - (videoSize[0].toFloat() / videoSize[1])) < .01

        // The page ratio goes into history only when this is layer index 1, a watermark layer
        // exists and the ratios differ.
        val shouldWriteHistoryWithRatio = layer.styleItem.layerIndex == 1 && layers.find { it is WatermarkLayer } != null && !areRatiosClose

        // This half of the history pair records the state before the swap, with the current view
        // ratio. The matching half below is sent after the swap, so the two must stay in this
        // order around the styleItem change.
        if (addHistory) {
            if (shouldWriteHistoryWithRatio) {
                val replaceHistoryItem = layer.createHistoryItem("REPLACE")
                val newRatioHistoryItem = RatioHistoryItem("RATIO", layer.styleItem, measuredWidth.toFloat() / measuredHeight)
                addHistoryPair(Pair(replaceHistoryItem, newRatioHistoryItem))
            } else {
                addHistoryItem(layer.createHistoryItem("REPLACE"))
            }
        }

        layer.simpleStyleId = packId

        layer.styleItem = StyleFile(
            "", currentFile.maskName, currentFile.path, uri.toString(), FileType.MASKED_VIDEO,
            0, currentFile.layerIndex, currentFile.pageIndex, currentFile.uuid,
            0f, 0f, 0f, 0f,
            1f, 1f, layer.opacity
        )
        layer.styleItem.videoStart = videoStart
        layer.styleItem.videoEnd = videoEnd
        layer.styleItem.repeatVideo = loop

        // Only the animation's order survives the swap; everything else is reset. A layer without
        // an animation gets order -1.
        val order = layer.animation?.order ?: -1
        layer.animation = Animation(order = order)

        // The delegate is rebuilt after styleItem and its video start, end and repeat fields are
        // set, so it sees the final values.
        layer.rebuildDelegate()

        // This is the after half, taken from the rebuilt layer and paired with the video's own
        // width/height ratio.
        if (addHistory) {
            if (shouldWriteHistoryWithRatio) {
                val replaceHistoryItem = layer.createHistoryItem("REPLACE")
                val newRatioHistoryItem = RatioHistoryItem("RATIO", layer.styleItem, videoSize[0].toFloat() / videoSize[1])
                notifyHistoryPairChanged(Pair(replaceHistoryItem, newRatioHistoryItem))
            } else {
                notifyHistoryItem(layer.createHistoryItem("REPLACE"))
            }
        }

        if (shouldWriteHistoryWithRatio) {
            // Only fires when the ratio pair was recorded. It passes the video's ratio with
            // isEditMode false.
            ratioListener?.onRatioChanged(videoSize[0].toFloat() / videoSize[1], false)
        }
        layerListener?.onLayerSelected(layer)

        runOnMainThread {
            invalidateAndUpdateLayer(this, layer)
        }
    }

    fun setEmptyPhotoLayer(layer: PhotoLayer) {
        val layerFile = layer.styleItem
        addHistoryItem(layer.createHistoryItem("REPLACE"))
        // An empty RectF gives all-zero bounds for the cleared file.
        val rect = RectF()
        val index = layerFile.layerIndex
        // An emptied masked-video slot falls back to a masked photo. Every other type keeps its
        // own type.
        val fileType = if (layerFile.type === FileType.MASKED_VIDEO) FileType.MASKED_PHOTO else layerFile.type
        layer.styleItem = StyleFile(
            "", layerFile.maskName, layerFile.path, "", fileType,
            0, index, layerFile.pageIndex, layerFile.uuid,
            rect.left, rect.top, rect.right, rect.bottom,
            layer.opacity
        )
        layer.simpleStyleId = 0
        layer.rebuildDelegate()
        notifyHistoryItem(layer.createHistoryItem("REPLACE"))
        layerListener?.onLayerSelected(layer)
        runOnMainThread {
            invalidateView3(this)
        }
    }

    fun setLayerClickListener(listener: LayerTouchListener?) {
        layerClickListener = listener
    }

    fun setNotSelectedLayersTouchable(packEnabled: Boolean) {
        for (layer in layers) {
            if (!layer.isSelected) {
                // Selected layers are skipped. Unselected ones become untouchable when the pack is
                // disabled, and otherwise get the flag from their styleItem.
                layer.isTouchable = if (!packEnabled) false else layer.styleItem.isTouchable
            }
        }
        // This is rebuilt after the flags change so it only holds layers that are touchable now.
        touchableLayers.clear()
        touchableLayers.addAll(o_2.T(layers).asSequence().filter { it.isTouchable })
    }

    fun setSelectionChangedListener(listener: HistoryListener<Any>?) {
        dataListener = listener
    }

    fun replaceLayerContent(
        layer: BaseLayer<*, *>?,
        uri: Uri,
        filename: String?,
        simpleStyleId: Int,
        withAnimation: Boolean,
        addHistory: Boolean,
        centerPhoto: Boolean,
        angle: Int,
        mirror: Boolean
    ) {
        // Other layer types are ignored, as are URIs that are neither image nor video. SVG
        // elements accept only images.
        when (layer) {
            is PhotoLayer -> {
                if (FileUtils.isImageUri(uri)) {
                    updateLayerPhoto(layer, uri, null, addHistory, simpleStyleId, angle, centerPhoto, mirror)
                } else if (FileUtils.isVideoUri(uri)) {
                    val path = PhotoPath.create(filename, uri.toString())
                    // A new video always plays from 0 to its full measured duration.
                    val len = extractVideoDurationMs(path, simpleStyleId)
                    replaceLayerWithVideo(layer, uri, filename, 0, len, addHistory, simpleStyleId)
                }
            }
            is FillLayer -> {
                if (FileUtils.isImageUri(uri)) {
                    replaceLayerPhoto(layer, uri, null, simpleStyleId, withAnimation, addHistory)
                } else if (FileUtils.isVideoUri(uri)) {
                    val path = PhotoPath.create(filename, uri.toString())
                    val len = extractVideoDurationMs(path, simpleStyleId)
                    replaceLayerFillWithVideo(layer, uri, filename, 0, len, addHistory, simpleStyleId, withAnimation)
                }
            }
            is BackgroundLayer -> {
                if (FileUtils.isImageUri(uri)) {
                    replaceLayerImage(layer, uri, filename, simpleStyleId, withAnimation, false)
                } else if (FileUtils.isVideoUri(uri)) {
                    val path = PhotoPath.create(filename, uri.toString())
                    val len = extractVideoDurationMs(path, simpleStyleId)
                    replaceLayerVideo(layer, uri, filename, 0, len, addHistory, simpleStyleId, withAnimation)
                }
            }
            is SvgLayerElement -> {
                if (FileUtils.isImageUri(uri)) {
                    setTextureFromUri(layer, uri, filename, addHistory)
                }
            }
        }
    }

    override fun update(o: Observable?, arg: Any?) {
        // invalidate() is used on the main thread. Any other thread goes through postInvalidate().
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            invalidate()
        } else {
            postInvalidate()
        }
    }

    fun hasAnimationLayers(): Boolean {
        return getAnimationLayers().isNotEmpty()
    }

    fun getBackgroundColor(style: Style, styleBgColor: Int): Int {
        // The first style colour wins. Only when the style has none is the colour taken from the
        // pack of a matching layer.
        return if (style.colors.isEmpty()) {
            val photoLayer =
                layers.find { it is PhotoLayer && it.simpleStyleId != 0 || it is FillLayer && it.photoAlpha != 0 }
            val simpleIds = when (photoLayer) {
                is PhotoLayer -> {
                    photoLayer.simpleStyleId
                }
                is FillLayer -> {
                    photoLayer.photoAlpha
                }
                else -> 0
            }
            // 0 means no layer supplied a pack, so the caller's colour is used.
            if (simpleIds == 0) return styleBgColor

            val possibleStyle = AppCore.packManager.getPack(simpleIds).descriptor as Style
            if (possibleStyle.colors.isEmpty()) {
                styleBgColor
            } else if (Color.alpha(possibleStyle.colors[0]) != 0) {
                possibleStyle.colors[0]
            } else {
                // ORing with BLACK forces alpha to 0xFF and keeps the RGB, e.g. 0x00FF0000 becomes
                // 0xFFFF0000.
                Color.BLACK or possibleStyle.colors[0]
            }
        } else {
            if (Color.alpha(style.colors[0]) != 0) {
                style.colors[0]
            } else {
                Color.BLACK or style.colors[0]
            }
        }
    }

    fun interface TransformListener {
        fun onTransform(deltaX: Int?, deltaY: Int?, deltaScale: Float?)
    }

    fun interface StateListener {
        fun onChanged(hasChanges: Boolean)
    }

    fun interface ScaleListener {
        fun onRatioChanged(ratio: Float, isEditMode: Boolean)
    }

    class ViewState : BaseSavedState {

        val pageId: Int

        constructor(source: Parcel): super(source) {
            pageId = source.readInt()
        }

        constructor(parcelable: Parcelable?, pageId: Int): super(parcelable) {
            this.pageId = pageId
        }

        /**
         * pageId is written after the parent state, and the Parcel constructor reads it back in
         * the same order.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(pageId)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ViewState> {
                override fun createFromParcel(source: Parcel): ViewState {
                    return ViewState(source)
                }

                override fun newArray(size: Int): Array<ViewState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object
}
