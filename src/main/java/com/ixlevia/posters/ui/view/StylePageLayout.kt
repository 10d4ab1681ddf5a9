/*
 * Holds the layers of one poster page as an Android View, draws them bottom to top, routes touches
 * to them and reports each edit to host listeners as before and after history items. setStylePage,
 * or updateLayers on state restore, builds new layers into layerBuffer and moves them into layers;
 * rebuildLayerOrder then sorts layers into drawing order and derives touchableLayers, the same
 * layers topmost first and filtered by isTouchable. onTouchEvent first marks which layers are
 * pressed in dispatchTouchToLayers, then hands the event to onLayerTouchEvent when hasChanges is
 * set or to handleTouchInput otherwise. The replace, duplicate, add and remove methods bracket
 * each change with an add call before it and a notify call after it, and report a new page aspect
 * ratio through ScaleListener. Listeners come from the host context in setListeners during init.
 * Instance state goes to AppCore.getFileStore() under a key built from the page id and the context
 * class, and only the page id stays in the parcel.
 */
package com.ixlevia.posters.ui.view

import android.content.Context
import org.greenrobot.eventbus.EventBus
import timber.log.Timber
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
import listeners.LayerEventHandler
import app.listeners.LayerSelectionListener
import app.listeners.LayerTouchListener
import app.listeners.PreviousValueListener
import android.app.Activity
import android.graphics.Rect
import com.ixlevia.telmelix.utils.AppConstants
import com.ixlevia.posters.data.style.Style
import com.ixlevia.posters.ui.layer.PosterTextComponent
import com.ixlevia.posters.ui.layer.PosterTextLayer
import com.ixlevia.posters.utils.AnimationJsonHelper
import com.ixlevia.posters.utils.StylePageLayoutState
import text.layout.LayersChangedEvent
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.MediaUriUtils
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.posters.history.RatioHistoryItem
import com.ixlevia.posters.utils.PhotoSizeUtils
import com.ixlevia.posters.utils.PosterPackUtils
import com.ixlevia.telmelix.utils.packs.PackKey
import android.media.MediaMetadataRetriever
import app.listeners.HistoryListener
import app.listeners.MaskParamsProvider
import java.util.ArrayList
import com.ixlevia.telmelix.visual.components.GridPainter
import com.ixlevia.posters.data.style.FileType
import logging.Logger2
import java.io.File
import android.graphics.Color
import com.ixlevia.telmelix.data.MultiClipart
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.utils.StickersStore
import com.ixlevia.posters.data.cookie.BaseTextCookie
import com.ixlevia.posters.data.style.StyleItem
import com.ixlevia.telmelix.R
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixlevia.posters.history.PhotoHistoryItem
import com.ixlevia.posters.utils.AlignType
import editor.json.TemplateBuilder
import kotlin.math.max
import kotlin.math.min
import callback.TextDoubleClickListener
import callback.TextActionListener
import android.graphics.Canvas
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.ExifUtils
import com.ixlevia.telmelix.utils.FeatureFlags
import com.ixlevia.telmelix.utils.packs.PackageInfo2
import com.ixlevia.posters.ui.layer.ItemLayer
import timeline.AnimatedCookie
import com.ixlevia.posters.data.cookie.LayerCookie
import events.ReloadStylePageEvent
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import androidx.core.content.ContextCompat
import com.ixlevia.telmelix.utils.FileUtils
import com.ixlevia.posters.ui.animation.Animation
import kotlinx.coroutines.MainScope
import app.resources.ColorRes2
import app.resources.DimenRes
import app.resources.ResStyleable
import java.util.Observable

/**
 * Registered as Observer on layer components, renderers and color controllers, so their
 * notifications reach update() and redraw the page; as the attaching detector's listener it
 * highlights or unhighlights the layer that a dragged layer would align to.
 */
open class StylePageLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), Observer, AttachingDetector.AttachListener {

    /**
     * Draws the attachment guide line in onDraw; its stroke width and color come from app
     * resources in init.
     */
    private val paint: Paint

    // touch and move
    private var downX = 0F

    private var downY = 0F

    private var lastTouchX = 0F

    private var lastTouchY = 0F

    /**
     * Becomes true once a gesture on the top layer passes the tap timeout or moves at least 2 px;
     * while true, ACTION_UP records an after item and is not treated as a tap that selects.
     */
    private var isDragging = false

    private var isSelectionLocked = false

    /**
     * While true, onTouchEvent and handleTouchEvent consume every event without passing it to any
     * layer.
     */
    private var isMoving = false

    /**
     * Alternate layer picked by setViewSamePoint among overlapping pressed layers; while non-null,
     * handleTouchInput does not select on ACTION_UP. deselectLayer, the delayed tap runnable and
     * updateLayerSelection set it back to null.
     */
    private var selectedLayer: BaseLayer<*, *>? = null


    /**
     * Wall-clock millis of the last click sent for a photo in onLayerTouchEvent; a click less than
     * 500 ms after it is dropped, so two quick presses report one click.
     */
    private var lastEditTime = 0L

    /**
     * Layer index of the layer that drives alignment, or -1 for none. While set, a tap on another
     * transformable layer toggles its isBusy mark instead of selecting it, and selectLayer(null)
     * is ignored.
     */
    private var selectedIndex = -1

    // Created after the listeners are set up
    private val svgCookies: SvgCookies = SvgCookies(0)

    /**
     * Scratch cookie reused by every setTextureFromUri call; each call overwrites it from the
     * target layer's cookie before giving it the new texture id.
     */
    private val maskSvgCookies: SvgCookies = SvgCookies(0)

    /**
     * Center-snapping guide: fed the dragged layer's bounds on each move, asked to snap on
     * release, drawn right before the selected layer in onDraw, and sized to the view in onLayout.
     */
    private val dragHelper: CenteringGuide = CenteringGuide()

    /**
     * All layers in drawing order after rebuildLayerOrder, bottom first. Its copy-on-write
     * iterators walk a snapshot, so onDraw can iterate it while other code adds or removes layers.
     */
    val layers: CopyOnWriteArrayList<BaseLayer<*, *>> = CopyOnWriteArrayList<BaseLayer<*, *>>()

    /**
     * The touchable members of layers in reverse, topmost first, so touch loops offer each event
     * to the layer drawn on top before those under it. Only rebuildLayerOrder and
     * setNotSelectedLayersTouchable rebuild it.
     */
    val touchableLayers: MutableList<BaseLayer<*, *>> =
        Collections.synchronizedList(ArrayList<BaseLayer<*, *>>())

    /**
     * Passed to setStylePage and saved as isPhotoBook; when false while hasChanges is true,
     * onLayersChanged runs once the page is built.
     */
    private var hasLayers = false

    /**
     * Receives taps on layers: the host context when it implements LayerTouchListener, otherwise a
     * default built in setListeners that selects viewInTheSamePoint.
     */
    private var layerClickListener: LayerTouchListener? = null

    private var stateListener: StateListener? = null

    private var animationToggleListener: BooleanChangeListener? = null

    private var ratioListener: ScaleListener? = null

    private var transformListener: TransformListener? = null

    private var layerListener: LayerSelectionListener? = null

    /**
     * Told of selection changes with the previously selected layer when the change goes through
     * history, and once with null after updateLayers restores the page.
     */
    private var dataListener: HistoryListener<Any?>? = null

    /**
     * Gets the previously selected layer through onRestore when a selection change is made without
     * history.
     */
    private var selectionListener: PreviousValueListener<Any?>? = null

    private var layerEventHandler: LayerEventHandler? = null

    /**
     * Implemented by the host to receive the mask offset and alpha change of a page-independent
     * photo layer while it is dragged; see notifyLayerPosition.
     */
    interface TransformListener {
        fun onTransform(deltaX: Int? = null, deltaY: Int? = null, deltaScale: Float? = null)
    }

    /**
     * Implemented by the host; called after layers are added or removed and after a page is built.
     * addLayer passes false for a fill file that carries a color and true for other items.
     */
    interface StateListener {
        fun onChanged(hasChanges: Boolean = false)
    }

    /**
     * Implemented by the host; receives the new width/height ratio of the page when replaced
     * content has a different aspect ratio than the view.
     */
    interface ScaleListener {
        fun onRatioChanged(ratio: Float, centered: Boolean = false)
    }

    /**
     * Edit mode switch: when true, touches go to onLayerTouchEvent instead of handleTouchInput,
     * and new layers are created editable.
     */
    private var hasChanges = false

    /**
     * The view's left position captured by setStylePage, handed to text and SVG layers as offset
     * or clip and saved in the layout state rect; topOffset below does the same for the top.
     */
    private var leftOffset = 0

    private var topOffset = 0

    private var activeIndex = -1

    /**
     * Page size in page units. setStylePage takes it from the page or, for a watermark page with a
     * replacement background, from the view size; scale is the view width divided by pageWidth.
     */
    private var pageWidth = 0

    private var pageHeight = 0

    /**
     * Pack id used with getPack for style colors; stays -1 until setStylePage or a state restore
     * sets it.
     */
    private var styleId = -1

    /**
     * Host receiver of history items: onItemChanged and onItemSelected for single items,
     * onPairRemoved and onPairAdded for a replace item paired with a ratio item.
     */
    private var historyListener: HistoryStack.HistoryItemListener<BaseStyleHistoryItem>? = null

    /**
     * Snapshot taken on ACTION_DOWN of the top layer; it is pushed only when the gesture turns
     * into a drag, so a plain tap leaves no history, and it is dropped on up and cancel.
     */
    private var lastHistoryItem: BaseStyleHistoryItem? = null

    /**
     * The page the layers were built from; buildStylePage needs it non-null, and
     * onSaveInstanceState uses its id in the storage key.
     */
    var stylePage: StylePage? = null

    /**
     * Number of transformable layers marked busy while not selected, updated after each align-mode
     * tap in handleTouchInput.
     */
    val aligningLayersCountData: MutableLiveData<Int> = MutableLiveData(0)

    /**
     * Shared scratch list: setStylePage and updateLayers build new layers into it and
     * rebuildLayerOrder copies layers into it, each clearing it first, so its content only holds
     * meaning inside one of those calls.
     */
    private val layerBuffer = mutableListOf<BaseLayer<*, *>>()

    /**
     * Uuids of the pressed layers, in touchableLayers order, at the last tap that selected a
     * layer. A later tap over the same stack matches it and lets setViewSamePoint move to another
     * layer; a different stack makes updateLayerSelection clear the selection.
     */
    private val lastLayerUuids = mutableListOf<UUID>()

    /**
     * One of the alternative conditions under which ACTION_DOWN in handleTouchInput collects
     * attach targets; it also needs an attachable layer whose handleTouchUp rejects the press,
     * outside AnimationStylePageLayout.
     */
    private var isAttachingAllowed = false

    /**
     * Main-thread scope for deferred history application and video starts; onDetachedFromWindow
     * cancels it and onAttachedToWindow creates a new one when it is no longer active.
     */
    private var scope: CoroutineScope = MainScope()

    private var isTouchEnabled = true

    /**
     * When true, every layer built by setStylePage or updateLayers gets isInterceptingTouch, which
     * makes handleTouchInput skip its drag and history bookkeeping for that layer.
     */
    private var allLayersLocked = false

    /**
     * View width divided by pageWidth, for example 540 / 1080 = 0.5; saved and restored as the
     * state ratio.
     */
    private var scale = 0F

    /**
     * Start of the attachment guide line, rewritten on each draw; endPoint below holds its other
     * end.
     */
    private val startPoint: PointF = PointF()

    private val endPoint: PointF = PointF()

    /**
     * Main-looper handler used by runOnMainThread and the delayed single tap; onLayerDoubleTap
     * removes every callback and message on it.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Set when a layer is selected while layers is still empty; it lets the next selection of the
     * already selected layer run once more and notify the listeners, and is then cleared.
     */
    private var hasVideoPage = false

    /**
     * Shared player for video content; with no view set, updateVideoLayer returns false and the
     * play and seek calls do nothing.
     */
    var videoView: VideoView? = null

    /**
     * Supplied by a MaskParamsProvider host; text components and watermark color controllers are
     * removed from it when their layers are removed.
     */
    private var cookieManager: SoftKeyboardWatcher? = null

    /**
     * Collects candidate target rects keyed by layer index on ACTION_DOWN, tracks which target the
     * drag direction points to, and reports highlight changes back through onAttached and
     * onDetached.
     */
    val attachingDetector: AttachingDetector = AttachingDetector()

    /**
     * Counts as movement only when the move event batches at least two historical samples and the
     * first and last of them lie at least 2 px apart on either axis; historical x of 10.0 and 12.5
     * gives 2.5, so true. A move carrying fewer than two batched samples returns false however far
     * it went.
     */
    private fun isMovingGesture(event: MotionEvent): Boolean {
        return event.action == MotionEvent.ACTION_MOVE && event.historySize >= 2 &&
                (abs(event.getHistoricalX(0) - event.getHistoricalX(event.historySize - 1)) >= 2 ||
                        abs(event.getHistoricalY(0) - event.getHistoricalY(event.historySize - 1)) >= 2)
    }

    /** The pressed photo layer, which takes the touches while the watermark is selected. */
    @JvmName("findPressedPhotoLayer")
    private fun getPhotoLayer(): PhotoLayer? =
        touchableLayers.filterIsInstance<PhotoLayer>().firstOrNull { it.isPressed }

    /** Layers that can be moved and aligned: all but the watermark, background and masked photos. */
    @JvmName("findTransformableLayers")
    private fun getTransformableLayers(): List<BaseLayer<*, *>> =
        layers.filter { it !is WatermarkLayer && it !is BackgroundLayer && (it !is PhotoLayer || it.isFreePhoto) }

    /** The selected text layer, else the topmost one, that a new text copies its look from. */
    @JvmName("findPreviousTextLayer")
    private fun getPreviousTextLayer(): PosterTextLayer<*>? =
        (selected as? PosterTextLayer<*>) ?: layers.filterIsInstance<PosterTextLayer<*>>().maxByOrNull { it.styleItem.layerIndex }

    /**
     * Rebuilds a background layer from saved state. It enters layerBuffer at once, while its saved
     * history item is applied on a background thread and listeners hear of it on the main thread
     * afterwards, so the layer may be drawn once before its saved state lands.
     */
    private fun restoreStyleBackground(state: LayerState, layerWidth: Int, layerHeight: Int) {
        val background = state.styleItem as StyleBackground
        val layer = BackgroundLayer(context, background, layerWidth, layerHeight, pageWidth)
        layer.apply {
            isEditable = hasChanges
            component.addObserver(this@StylePageLayout)
            isTouchable = state.isSelected
            layerBuffer.add(this)
        }

        scope.launch(Dispatchers.Default) {
            layer.applyHistoryItem(state.historyItem)
            withContext(Dispatchers.Main) {
                layerListener?.onLayerSelected(layer)
            }
        }
    }

    /**
     * Picks the layer class by the ordinal of the saved file type, so the choice follows the
     * declaration order of the FileType constants, not their names: ordinals 0, 1 and 5 give a
     * photo layer, 3 a fill, 4 a GIF, any other an SVG element.
     */
    private fun restoreStyleFile(state: LayerState, layerWidth: Int, layerHeight: Int) {
        val styleFile = state.styleItem as StyleFile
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
                    renderer.setClip(leftOffset, topOffset)
                }.also { if (!it.renderer.hasCookies()) return }
            }
        }
        // Applied to whichever layer the type switch produced; only photo, GIF and SVG layers were
        // registered as observers above.
        layer.isEditable = hasChanges
        layer.isTouchable = state.isSelected
        layerBuffer.add(layer)

        // Same deferred restore as the background: history applied off the main thread, the
        // listener called back on it.
        scope.launch(Dispatchers.Default) {
            layer.applyHistoryItem(state.historyItem)
            withContext(Dispatchers.Main) {
                layerListener?.onLayerSelected(layer)
            }
        }
    }

    /**
     * Unlike the background and file cases, shapes, texts, text lists and watermarks apply their
     * saved history on the calling thread before the layer is buffered.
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

    /**
     * The cast below needs the state to be a LayerTextState, which buildLayoutState writes for
     * each PosterTextLayer; the layer gets the page offset and reports its changes to this view.
     */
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
        layer.isWrapLines = (state as LayerTextState).showKeyboardOnSelection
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

    /**
     * Restores the watermark; its color controller is observed so color changes redraw the page.
     */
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

    /**
     * Shown by attachToTarget while SHOW_ATTACHING_DIALOG is set and ALLOW_ATTACHING is not; OK
     * stores ALLOW_ATTACHING, after which attachToTarget stops showing it, and Close only
     * dismisses it.
     */
    private fun showAttachingDialog() {
        AppCore.getPreferences().putString("SHOW_ATTACHING_DIALOG", "0")
        AlertDialog.Builder(context)
            .setMessage(R.string.layer_will_be_attached_dialog)
            .setPositiveButton(R.string.ok) { _, _ ->
                AppCore.getPreferences().putBoolean("ALLOW_ATTACHING", true)
            }
            .setNegativeButton(R.string.close) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

    /**
     * Before-change half of a history entry. Each edit calls an add method before it mutates a
     * layer and the matching notify method after, so the host receives the old and then the new
     * snapshot.
     */
    private fun addHistoryItem(item: BaseStyleHistoryItem) {
        historyListener?.onItemChanged(item)
    }

    /**
     * Before-change half of a replace plus ratio edit; notifyHistoryItem(Pair) later delivers the
     * after pair.
     */
    private fun addHistoryPair(item: Pair<BaseStyleHistoryItem, BaseStyleHistoryItem>) {
        historyListener?.onPairRemoved(item)
    }

    /**
     * After-change half of a single history entry.
     */
    private fun notifyHistoryItem(item: BaseStyleHistoryItem) {
        historyListener?.onItemSelected(item)
    }

    /**
     * After-change half of a replace plus ratio entry.
     */
    private fun notifyHistoryItem(item: Pair<BaseStyleHistoryItem, BaseStyleHistoryItem>) {
        historyListener?.onPairAdded(item)
    }

    /**
     * Clears the press and drag state after a gesture; the layer's selection is left as it is.
     */
    private fun deselectLayer(layer: BaseLayer<*, *>) {
        layer.isPressed = false
        isDragging = false
        selectedLayer = null
    }

    /**
     * When updateVideoLayer(true) reports playback, the follow-up waits for the first frame and
     * resets the layer with updateVideoLayer(false) before playing; when it does not, the layer is
     * reset at once and play() is called directly.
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

    /**
     * A short press that has not moved is ignored, so a tap never triggers an attachment.
     * Otherwise the dominant axis of the offset from the down point picks the direction: dx 5 and
     * dy -20 is vertical, and a negative dy gives TOP. Equal offsets fall to the horizontal
     * branch.
     */
    private fun attachLayerToEdge(layer: BaseLayer<*, *>, event: MotionEvent) {
        if (event.eventTime - event.downTime < ViewConfiguration.getTapTimeout() && !isMovingGesture(event)) {
            return
        }
        attachingDetector.updateAttachment(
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
     * Same video start sequence as requestVideoLayerRender, for a background layer.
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

    private var scaleFactor = 0f

    private var isTouchable = true

    private var isReleased = false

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
        // A release that was not a drag first reconciles the selection with the layers pressed
        // now, before the loop below decides what the tap hits.
        if (event.action == MotionEvent.ACTION_UP) {
            if (!isDragging) {
                updateLayerSelection()
            }
        }

        // Normally the top layer is the one both selected and pressed; while the watermark is
        // selected, a pressed photo layer takes that role.
        val isWatermarkSelected = selected is WatermarkLayer
        val top = if (!isWatermarkSelected) {
            touchableLayers.firstOrNull { it.isSelected && it.isPressed }
        } else {
            getPhotoLayer()
        }

        // Every event reaches the double-tap detector first, so isDoubleTapOccurred is already set
        // when handleTouchUpSelectedLayer decides between a single and a double tap.
        doubleTapGestureDetector.onTouchEvent(event)
        // Topmost first; any branch that returns ends the routing, so a lower layer only sees the
        // event when all layers above it passed it on.
        for (layer in touchableLayers) {
            // Drag bookkeeping runs only for the top layer and only when it does not intercept
            // touches, as layers locked by allLayersLocked do.
            if (layer === top && !layer.isInterceptingTouch) {
                // A text layer with more than one line starts dragging on its first move and takes
                // no down snapshot; other layers snapshot on down and start dragging only after
                // the tap timeout or a real movement.
                val isText = layer is PosterTextLayer<*> && layer.textComponent.getLineCount2() > 1
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        isDragging = false
                        if (!isText) {
                            lastHistoryItem = layer.createHistoryItem("COMMON")
                        }
                    }

                    MotionEvent.ACTION_MOVE -> if (!isDragging) {
                        if (isText) {
                            isDragging = true
                        } else {
                            // For example, with a 100 ms tap timeout a move arriving 150 ms after
                            // down, or one whose batched samples span 2 px, starts the drag and
                            // pushes the down snapshot as the before item exactly once.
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

                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> lastHistoryItem = null
                }
            }
            // The top layer gets the event only when it is not the alignment driver and its own
            // handleTouch consumes it; this branch then always returns true.
            if (layer === top && top != null && selectedIndex != top.styleItem.layerIndex && layer.handleTouch(event)) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Attach targets are rebuilt from scratch on each press.
                        attachingDetector.rects.clear()
                        // Targets are collected when either attaching preference is set, or
                        // attaching is allowed for an attachable layer outside
                        // AnimationStylePageLayout whose handleTouchUp rejects the press.
                        if (AppCore.getPreferences().getBoolean("SHOW_ATTACHING_DIALOG") ||
                            AppCore.getPreferences().getBoolean("ALLOW_ATTACHING") ||
                            isAttachingAllowed && this !is AnimationStylePageLayout && !layer.handleTouchUp(
                                event
                            ) && layer.isAttachable
                        ) {
                            // Candidates are the touchable layers that are not selected, not
                            // watermark, background or fill, and not masked photos, keyed by layer
                            // index with their clip bounds.
                            touchableLayers.filter {
                                !(it.isSelected || it is WatermarkLayer || it is BackgroundLayer ||
                                        (it is FillLayer) || (it is PhotoLayer && !it.isFreePhoto))
                            }.forEach {
                                attachingDetector.rects[it.styleItem.layerIndex] = it.clipBounds
                            }
                        }

                        // Picks the layer to select if this press ends as a repeat tap on the same
                        // stack of overlapping layers.
                        setViewSamePoint(top)
                        lastTouchX = event.x
                        lastTouchY = event.y
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // On each move a page-independent photo reports its mask deltas, the
                        // attach target follows the drag direction, and the snap guide follows the
                        // layer's clip bounds.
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
            // A selected layer other than the alignment driver takes the down event itself, and
            // the loop moves on to the next layer.
            if (layer.isSelected && event.action == MotionEvent.ACTION_DOWN) {
                if (selectedIndex != layer.styleItem.layerIndex) {
                    layer.handleTouch(event)
                    continue
                }
            }
            // Unpressed layers, and selected layers other than the alignment driver, get nothing
            // more; only the watermark-mode photo still redraws on move and records an after item
            // on release.
            if ((layer.isSelected && selectedIndex != layer.styleItem.layerIndex) || !layer.isPressed) {
                if (layer === top && isWatermarkSelected) {
                    when (event.action) {
                        MotionEvent.ACTION_MOVE ->
                            invalidate()

                        MotionEvent.ACTION_UP -> {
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
                    if (hasChanges && layer is PhotoLayer && layer.isSourceEmpty()) {
                        layerClickListener?.onLayerTouch(layer, event)
                    }
                    // With no top layer a press is consumed here so later events arrive, unless an
                    // unplaced sticker or a text in edit is pressed with no alternate chosen and a
                    // regular pressed layer lies under it; then the loop goes on to that layer.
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
                    // Moves with no top layer are consumed without effect.
                    if (top == null) return true
                }

                MotionEvent.ACTION_UP -> {
                    // In align mode a tap on another transformable layer toggles its busy mark;
                    // marking a second layer sets the LiveData to 2. Any release in align mode
                    // ends the routing here.
                    if (selectedIndex != -1) {
                        if (selectedIndex != layer.styleItem.layerIndex && layer !is WatermarkLayer && layer !is BackgroundLayer && (layer !is PhotoLayer || layer.isFreePhoto)) {
                            layer.isBusy = !layer.isBusy
                            aligningLayersCountData.setValue(getTransformableLayers().filter { it.isBusy && !it.isSelected }.size)
                            runOnMainThread {
                                this.invalidate()
                            }
                        }
                        return true
                    }
                    // A release over an unplaced sticker or a text in edit yields to a regular
                    // pressed layer further down.
                    if ((layer.isUnplacedSticker || layer.isInTextEdit) && (touchableLayers.filter {
                            it.isPressed && !(it.isUnplacedSticker || it.isInTextEdit)
                        }).isNotEmpty()
                    ) continue
                    // An alternate already picked by setViewSamePoint, or a drag on the top layer,
                    // means this release does not select.
                    if (selectedLayer != null || (isDragging && top != null)) continue
                    layer.handleTouch(event)
                    isDragging = false
                    // Remembers the stack under the finger so the next tap at the same spot can
                    // move the selection down it.
                    lastLayerUuids.clear()
                    lastLayerUuids.addAll(
                        touchableLayers.filter { it.isPressed }.map { it.styleItem.uuid })
                    // Tapping a fill or a masked photo selects the watermark instead when the page
                    // has one.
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
        // Claiming ACTION_DOWN keeps the rest of the gesture coming to this view even when no
        // layer took it.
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
     * exists, it falls back to [StyleText.createText].
     *
     * @param defaultPageIndex The fallback page index to use if no previous text layer exists.
     * @param styleBgColor Optional background color to use if no style-based background color is available.
     *
     * @return A new [StyleText] instance with appropriate layout and styling applied.
     */
    private fun createStyleText(defaultPageIndex: Int = 0, styleBgColor: Int = -1): StyleText {
        val lastLayer = layers.lastOrNull()
        // Copying through the layer's exported JSON gives a separate StyleText with the same look;
        // it is placed two above the topmost layer, or two above the source text's own index when
        // layers is empty.
        val selectedText = getPreviousTextLayer()?.let {
            val st = AnimationJsonHelper.getGson().fromJson(
                it.exportState(false, false),
                StyleText::class.java
            )
            st.layerIndex = (lastLayer?.styleItem?.layerIndex ?: it.styleItem.layerIndex) + 2
            st.pageIndex = (it.styleItem.pageIndex)
            return@let st
        }

        val pageIndex = selectedText?.pageIndex ?: defaultPageIndex
        // Used only when no text is copied: the topmost index plus one, or 0x3fffffff + 1 on an
        // empty page. A top layer at index 10 gives 11 here, while a copied text gets 12 above.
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
            // Without a text to copy, the page's first template text supplies the look.
            val list = stylePage?.strings ?: emptyList()
            if (list.isNotEmpty()) {
                StyleText.copyWithText(
                    list.first(),
                    "",
                    this.pageWidth,
                    this.pageHeight
                )
            } else {
                // The pack's first style color becomes the text background; without a pack the
                // caller's color is used and the case is logged with the PACKAGE_ID extra of the
                // host Activity.
                val pack = AppCore.getPackManager<PackItem<*>, Any>().getPack(styleId)
                if (pack == null) {
                    Timber.e(
                        IllegalStateException("pack must not be null"),
                        "styleId %s, isStoreInitialized %s, intentStyleId %s",
                        styleId, AppCore.getPackManager<PackItem<*>, Any>().isReady,
                        (context as Activity).intent?.getIntExtra("PACKAGE_ID", 0)
                    )

                    StyleText.createText(
                        this.pageWidth,
                        this.pageHeight,
                        layerIndex,
                        pageIndex,
                        styleBgColor,
                        false
                    )

                } else StyleText.createText(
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
        // The view's laid-out size shifted by the page offsets; onRestoreInstanceState turns it
        // back into margins and size.
        val rect = Rect(0, 0, layoutParams.width, layoutParams.height).apply {
            offset(this@StylePageLayout.leftOffset, this@StylePageLayout.topOffset)
        }
        // Each layer's full look is captured as a fresh COMMON history item, which updateLayers
        // applies to the rebuilt layer.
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

    /**
     * Runs the block inline on the main thread; from any other thread it is posted, so it runs
     * later, after the caller has returned.
     */
    private fun runOnMainThread(function: () -> Unit) {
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
        if (AppConstants.FULL_VERSION) {
            EventBus.getDefault().post(LayersChangedEvent())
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
        // The comparison is order-sensitive, so the same layers pressed in a different order count
        // as a new stack.
        if (lastLayerUuids != currentPressed.map { it.styleItem.uuid }) {
            selectedLayer = null
            val visibleLayer = layers.firstOrNull { it.isSelected }
            // This clears the selection only when no alignment driver is set and the shift menu is
            // closed.
            selectLayer(null, false)

            if (visibleLayer != null) {
                if (currentPressed.contains(visibleLayer)) {
                    // Example: pressed [sticker S, photo A, photo B] with A selected gives target
                    // B, the last regular layer, so A is marked pressed again.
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

    var touchEnabled: Boolean = true

    private var isModified = false

    private fun setTextureFromUri(
        layer: SvgLayerElement,
        uri: Uri,
        filePath: String?,
        needHistory: Boolean
    ) {
        var textureId: Int
        // A uri with a plain file path is registered by path and uri; otherwise the path resolved
        // with the true flag is registered alone. Either way TextureRepository returns an existing
        // or new id.
        val texturePath: String? = MediaUriUtils.getFilePath(AppCore.getAppContext(), uri, false)
        if (texturePath == null) {
            textureId = TextureRepository.getInstance()
                .findOrAdd(MediaUriUtils.getFilePath(AppCore.getAppContext(), uri, true))
        } else {
            textureId = TextureRepository.getInstance().findOrAddTexture(texturePath, uri.toString())
        }
        // The scratch cookie takes the layer's id, values and full alpha; the before item is taken
        // from the layer, which is still unchanged at that point.
        maskSvgCookies.id = layer.getCookie().id
        maskSvgCookies.copy(layer.getCookie())
        maskSvgCookies.setAlpha(255)
        if (needHistory) addHistoryItem(layer.createHistoryItem("COMMON"))
        maskSvgCookies.setTextureId(textureId)
        layer.renderer.setAlpha(maskSvgCookies.getAlpha())
        // The layer changes only now, so the after item below differs from the before item by
        // texture and alpha.
        layer.renderer.setTextureId(textureId, maskSvgCookies)
        if (needHistory) notifyHistoryItem(layer.createHistoryItem("COMMON"))
        runOnMainThread { invalidate() }
    }

    private fun replaceLayerImage(
        iLayer: BackgroundLayer,
        uri: Uri?,
        path: String?,
        simpleStyleId: Int,
        changeRatio: Boolean,
        needHistory: Boolean
    ) {
        // A background that was playing video releases the player first.
        updateAfterLayerChange(iLayer)
        val photoSize: IntArray = PhotoSizeUtils.getPhotoSize(PhotoPath.create(path, uri?.toString()))
        // Ratios count as equal within 0.01. A 1080 x 1080 view (1.0) and a 1600 x 1200 photo
        // (1.333) differ, so with changeRatio the before pair carries ratio 1.0, the after pair
        // 1.333, and ratioListener gets 1.333.
        val isSameRatio = Math.abs(
            measuredWidth.toFloat() / measuredHeight - photoSize.get(0)
                .toFloat() / photoSize.get(1)
        ) < 0.01
        if (needHistory) {
            if (!isSameRatio && changeRatio) {
                val pair = Pair(
                    iLayer.createHistoryItem("REPLACE"),
                    RatioHistoryItem(
                        "RATIO",
                        iLayer.styleItem,
                        measuredWidth.toFloat() / measuredHeight
                    )
                )
                addHistoryPair(pair)
            } else {
                addHistoryItem(iLayer.createHistoryItem("REPLACE"))
            }
        }
        iLayer.setPageOffset(simpleStyleId)
        iLayer.styleItem.path = if (path == null) "" else path
        iLayer.styleItem.simpleStyleId = simpleStyleId
        // Id 0 registers the photo as a texture and stores its id; a nonzero simpleStyleId names a
        // pack image, so texture and gradient ids are cleared.
        if (simpleStyleId == 0) {
            val textureId = TextureRepository.getInstance().findOrAddTexture(path, uri?.toString())
            iLayer.styleItem.textureId = textureId
        } else {
            iLayer.styleItem.textureId = -1
            iLayer.styleItem.gradientId = -1
        }
        // Rebuilds the background component from the updated style item before the after item is
        // taken.
        iLayer.refreshComponent()
        if (!isSameRatio && changeRatio) {
            ratioListener?.onRatioChanged(
                photoSize.get(0)
                    .toFloat() / photoSize.get(1), false
            )
            if (needHistory) notifyHistoryItem(
                Pair(
                    iLayer.createHistoryItem("REPLACE"),
                    RatioHistoryItem(
                        "RATIO",
                        iLayer.styleItem,
                        photoSize.get(0)
                            .toFloat() / photoSize.get(1)
                    )
                )
            )
        } else if (needHistory) {
            notifyHistoryItem(iLayer.createHistoryItem("REPLACE"))
        }
        layerListener?.onLayerSelected(iLayer)
        runOnMainThread { invalidate() }
    }

    private fun replaceLayerVideo(
        iLayer: BackgroundLayer,
        uri: Uri?,
        path: String?,
        start: Long,
        end: Long,
        needHistory: Boolean,
        simpleStyleId: Int,
        changeRatio: Boolean
    ) {
        val photoPath = PhotoPath.create(path, uri.toString())
        val posterPackUtils = PosterPackUtils
        // A pack key is passed only for an MP4 that PosterPackUtils recognizes and only in the ADS
        // build, from the current pack for id 0 or the given pack otherwise; other videos are
        // measured without one.
        val packKey: PackKey? = if (posterPackUtils.isMp4ImageFile(photoPath))
            if (AppConstants.ADS_VERSION)
                if ((simpleStyleId == 0)) posterPackUtils.getCurrentStylePack() else posterPackUtils.getStylePack(
                    simpleStyleId
                )
            else null
        else null
        val photoSize: IntArray = PhotoSizeUtils.getPhotoSize(photoPath, packKey = packKey)
        val isSame = Math.abs(
            measuredWidth.toFloat() / measuredHeight - photoSize[0]
                .toFloat() / photoSize[1]
        ) < 0.01
        if (needHistory) {
            if (!isSame && changeRatio) {
                val pair = Pair(
                    iLayer.createHistoryItem("REPLACE"),
                    RatioHistoryItem(
                        "RATIO",
                        iLayer.styleItem,
                        measuredWidth.toFloat() / measuredHeight
                    )
                )
                addHistoryPair(pair)
            } else {
                addHistoryItem(iLayer.createHistoryItem("REPLACE"))
            }
        }
        iLayer.setPageOffset(simpleStyleId)
        // Texture id -1 leaves the path and video range as the background's source.
        iLayer.styleItem.textureId = -1
        iLayer.styleItem.path = if (path == null) "" else path
        iLayer.styleItem.simpleStyleId = simpleStyleId
        iLayer.styleItem.videoStart = start
        iLayer.styleItem.videoEnd = end
        iLayer.refreshComponent()
        if (needHistory) {
            if (!isSame && changeRatio) {
                val pair = Pair(
                    iLayer.createHistoryItem("REPLACE"),
                    RatioHistoryItem(
                        "RATIO",
                        iLayer.styleItem,
                        photoSize[0].toFloat() / photoSize[1]
                    )
                )
                notifyHistoryItem(pair)
            } else {
                notifyHistoryItem(iLayer.createHistoryItem("REPLACE"))
            }
        }
        // Unlike replaceLayerImage, the after item goes out before ratioListener hears of the new
        // ratio.
        if (!isSame && changeRatio) ratioListener?.onRatioChanged(
            photoSize[0].toFloat() / photoSize[1],
            false
        )
        runOnMainThread { invalidate() }

        // Playback restarts only when the background is the selected layer.
        if (selected == iLayer) {
            refreshLayer(iLayer)
        }
    }

    private fun replaceLayerPhoto(
        iLayer: FillLayer,
        uri: Uri?,
        path: String?,
        simpleStyleId: Int,
        changeRatio: Boolean,
        needHistory: Boolean
    ) {
        updateAfterLayerChange(iLayer)
        val photoSize: IntArray = PhotoSizeUtils.getPhotoSize(PhotoPath.create(path, uri?.toString()))
        val isSame = Math.abs(
            measuredWidth.toFloat() / measuredHeight - photoSize[0]
                .toFloat() / photoSize[1]
        ) < 0.01
        if (needHistory) {
            if (changeRatio) {
                if (isSame) {
                    addHistoryItem(iLayer.createHistoryItem("REPLACE"))
                } else {
                    val pair = Pair(
                        iLayer.createHistoryItem("REPLACE"),
                        RatioHistoryItem(
                            "RATIO",
                            iLayer.styleItem,
                            measuredWidth.toFloat() / measuredHeight
                        )
                    )
                    addHistoryPair(pair)
                }
            } else {
                addHistoryItem(iLayer.createHistoryItem("REPLACE"))
            }
        }
        // A fresh StyleFile replaces the fill's item, keeping mask, type, indices and uuid with
        // the new path and uri; the old color and fill color are cleared so the image shows.
        iLayer.setSimpleStyleId(simpleStyleId)
        val file = iLayer.styleItem
        iLayer.styleItem = (
            StyleFile(
                "", file.maskName, if (path == null) "" else path,
                uri?.toString() ?: "", file.type, 0, file.layerIndex, file.pageIndex, file.uuid
            )
        )
        iLayer.styleItem.color = ""
        iLayer.setFillColor(null)
        iLayer.initFill()
        if (needHistory) {
            if (changeRatio) {
                if (isSame) {
                    notifyHistoryItem(iLayer.createHistoryItem("REPLACE"))
                } else {
                    notifyHistoryItem(
                        Pair(
                            iLayer.createHistoryItem("REPLACE"),
                            RatioHistoryItem(
                                "RATIO",
                                iLayer.styleItem,
                                photoSize.get(0).toFloat() / photoSize.get(1)
                            )
                        )
                    )
                }
            } else {
                notifyHistoryItem(iLayer.createHistoryItem("REPLACE"))
            }
            // Here ratioListener is called only inside the history branch, so a replace with
            // needHistory false keeps the page ratio.
            if (changeRatio && !isSame) ratioListener?.onRatioChanged(
                photoSize[0].toFloat() / photoSize[1],
                false
            )
        }
        layerListener?.onLayerSelected(iLayer)
        runOnMainThread { invalidate() }
        refreshLayer(iLayer)
    }

    /**
     * Computes the rect that updateLayerPhoto stores as the photo's x1..y2; two of the cases below
     * return an empty rect.
     */
    private fun computeLayerRect(newLayer: PhotoLayer, photoSize: IntArray): RectF {
        var layerRC: RectF
        // View pixels per page unit; a 540 px wide view on a 1080 wide page gives 0.5.
        val pageScale = this.width.toFloat() / pageWidth
        val emptyLayer: Float = photoSize[0] / photoSize[1].toFloat()
        val sameRatio = Math.abs(
            measuredWidth
                .toFloat() / measuredHeight - photoSize.get(0)
                .toFloat() / photoSize.get(1)
        ) < 0.01
        var needScroll = false
        for (l in layers) {
            if (l is WatermarkLayer) {
                needScroll = true
                break
            }
        }
        // The base photo at index 1 on a watermark page gets an empty rect when its ratio differs
        // from the view's, the same condition under which updateLayerPhoto changes the page ratio.
        if (newLayer.styleItem.layerIndex == 1 && needScroll && !sameRatio) layerRC =
            RectF() else if (newLayer.isFreePhoto) {
            // Prefers the current photo rect and falls back to the layer's content bounds when it
            // is missing or empty.
            var maxPhotoRect: RectF? = newLayer.photoRect
            if (maxPhotoRect?.isEmpty() == true) maxPhotoRect = null
            if (maxPhotoRect == null) maxPhotoRect = newLayer.contentBounds
            val initialLayerRatio: Float = maxPhotoRect.width() / maxPhotoRect.height()
            val pageLayerRatio = 1 / emptyLayer
            // The rect's width/height is compared with the photo's width/height. When they match
            // within 0.01, the rect is only converted from view to page units.
            if (Math.abs(initialLayerRatio - emptyLayer) < 0.01) {
                var scalePageRC = RectF(maxPhotoRect)
                val scale = 1 / pageScale
                scalePageRC = RectF(scalePageRC)
                scalePageRC.top *= scale
                scalePageRC.left *= scale
                scalePageRC.right *= scale
                scalePageRC.bottom *= scale
                layerRC = scalePageRC
            } else layerRC = if (maxPhotoRect.width() >= maxPhotoRect.height()) {
                val layerWidth = maxPhotoRect.width()
                val layerHeight = maxPhotoRect.width() * pageLayerRatio
                val layerX = maxPhotoRect.centerX() - layerWidth / 2
                val layerY = maxPhotoRect.centerY() - layerHeight / 2
                RectF(layerX, layerY, layerX + layerWidth, layerY + layerHeight)
            } else {
                val layerWidth = maxPhotoRect.height() * emptyLayer
                val layerHeight = maxPhotoRect.height()
                val layerX = maxPhotoRect.centerX() - layerWidth / 2
                val layerY = maxPhotoRect.centerY() - layerHeight / 2
                RectF(layerX, layerY, layerX + layerWidth, layerY + layerHeight)
            }
        } else {
            layerRC =
                if (newLayer.styleItem.maskName.isEmpty() && newLayer.styleItem.layerIndex > 1) {
                    val photoWidth = photoSize[0] * pageScale
                    val photoHeight = photoSize[1] * pageScale
                    layerRC = RectF(0f, 0f, photoWidth, photoHeight)
                    val center = newLayer.getCenter()
                    val matrix = Matrix()
                    matrix.preScale(0.45f, 0.45f)
                    matrix.mapRect(layerRC)
                    layerRC.offset(center.x - layerRC.centerX(), center.y - layerRC.centerY())
                    layerRC
                } else RectF()
        }
        return layerRC
    }

    /**
     * Same history and ratio sequence as replaceLayerPhoto, but the new item also carries the
     * video range and repeat flag, and the ratio listener is told whatever needHistory is.
     */
    private fun replaceLayerFillWithVideo(
        iLayer: FillLayer, uri: Uri?, path: String?, start: Long, end: Long,
        needHistory: Boolean = true, simpleStyleId: Int = 0, changeRatio: Boolean = true, repeat: Boolean = true
    ) {
        val photoPath = PhotoPath.create(path, uri.toString())
        val posterPackUtils = PosterPackUtils
        val packKey: PackKey? = if (posterPackUtils.isMp4ImageFile(photoPath))
            if (AppConstants.ADS_VERSION)
                if ((simpleStyleId == 0)) posterPackUtils.getCurrentStylePack() else posterPackUtils.getStylePack(
                    simpleStyleId
                )
            else null
        else null
        val photoSize: IntArray = PhotoSizeUtils.getPhotoSize(photoPath, packKey = packKey)
        val isSame = Math.abs(
            measuredWidth.toFloat() / measuredHeight - photoSize[0]
                .toFloat() / photoSize[1]
        ) < 0.01
        if (needHistory) {
            if (changeRatio) {
                if (isSame) {
                    addHistoryItem(iLayer.createHistoryItem("REPLACE"))
                } else {
                    addHistoryPair(
                        Pair(
                            iLayer.createHistoryItem("REPLACE"),
                            RatioHistoryItem(
                                "RATIO",
                                iLayer.styleItem,
                                measuredWidth.toFloat() / measuredHeight
                            )
                        )
                    )
                }
            } else {
                addHistoryItem(iLayer.createHistoryItem("REPLACE"))
            }
        }
        iLayer.setSimpleStyleId(simpleStyleId)
        val file = iLayer.styleItem
        iLayer.styleItem = (
            StyleFile(
                "", file.maskName, if (path == null) "" else path,
                uri?.toString() ?: "",
                file.type, 0, file.layerIndex, file.pageIndex, file.uuid
            )
        )
        iLayer.styleItem.videoStart = start
        iLayer.styleItem.videoEnd = end
        iLayer.styleItem.repeatVideo = repeat
        iLayer.initFill()
        if (needHistory) {
            if (changeRatio) {
                if (isSame) {
                    notifyHistoryItem(iLayer.createHistoryItem("REPLACE"))
                } else {
                    notifyHistoryItem(
                        Pair(
                            iLayer.createHistoryItem("REPLACE"),
                            RatioHistoryItem(
                                "RATIO", iLayer.styleItem,
                                photoSize[0].toFloat() / photoSize[1]
                            )
                        )
                    )
                }
            } else {
                notifyHistoryItem(iLayer.createHistoryItem("REPLACE"))
            }
        }
        if (changeRatio && !isSame) ratioListener?.onRatioChanged(
            photoSize[0].toFloat() / photoSize[1],
            false
        )
        layerListener?.onLayerSelected(iLayer)
        runOnMainThread { invalidate() }
        refreshLayer(iLayer)
    }

    /**
     * Returns the duration of the video at [photoPath] in milliseconds, or 0 if it can't be read.
     */
    private fun getVideoDuration(photoPath: PhotoPath, simpleStyleId: Int): Long {
        val packKey = if (PosterPackUtils.isMp4ImageFile(photoPath) && AppConstants.ADS_VERSION) {
            if (simpleStyleId == 0) PosterPackUtils.getCurrentStylePack() else PosterPackUtils.getStylePack(simpleStyleId)
        } else null
        // The retriever serves one duration read and is released right after.
        val retriever = PhotoSizeUtils.createRetriever(photoPath, packKey) ?: return 0L
        val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong()
        retriever.release()
        return duration ?: 0L
    }

    private fun notifyLayerPosition(layer: BaseLayer<*, *>) {
        // Only layers not tied to a page, pageIndex -1, and only photos among them report; their
        // mask points and alpha are taken once per move.
        layer.takeIf { it.styleItem.pageIndex == -1 }?.let { layer ->
            if (layer is PhotoLayer) {
                val (deltaX, deltaY) = layer.takeMaskPoints()
                val deltaScale = layer.consumeMaskAlpha()
                transformListener?.onTransform(deltaX, deltaY, deltaScale)
            }
        }
    }

    private fun attachToTarget(layer: BaseLayer<*, *>): Boolean {
        // Aligns only when the detector has a target and attaching is on through either
        // preference; the true result makes the caller reset the snap guide instead of snapping.
        if (attachingDetector.hasSelection() && (AppCore.getPreferences().getBoolean("ALLOW_ATTACHING") || AppCore.getPreferences().getBoolean("SHOW_ATTACHING_DIALOG"))) {
            val targetLayer = touchableLayers.find { it.styleItem.layerIndex == attachingDetector.selectedId }
            targetLayer?.let {
                // Each layer type aligns its own geometry to the target's clip bounds with the
                // detector's align type; other types stay where they are.
                when (layer) {
                    is PhotoLayer -> layer.align(it.clipBounds, attachingDetector.selectedAlignType!!)
                    is PosterTextLayer -> if (layer.textComponent is PosterTextComponent) {
                        (layer.textComponent as PosterTextComponent).alignTo(it.clipBounds, attachingDetector.selectedAlignType!!)
                    }
                    is GifStyleLayer -> layer.renderer.alignTo(it.clipBounds, attachingDetector.selectedAlignType!!)
                    is SvgLayerElement -> layer.renderer.alignTo(it.clipBounds, attachingDetector.selectedAlignType!!)
                    is StyleTextListLayer -> layer.renderer.alignTo(it.clipBounds, attachingDetector.selectedAlignType!!)
                    is ShapeLayer -> layer.shape.alignTo(it.clipBounds, attachingDetector.selectedAlignType!!)
                }
                it.isHighlighted = false
            }
            attachingDetector.reset()
            // An attachment while only SHOW_ATTACHING_DIALOG is set still aligns, then shows the
            // dialog.
            if (AppCore.getPreferences().getBoolean("SHOW_ATTACHING_DIALOG") && !AppCore.getPreferences().getBoolean("ALLOW_ATTACHING"))
                showAttachingDialog()
            return true
        }
        // Without an attachment the highlighted candidate is cleared and the detector reset
        // anyway.
        touchableLayers.find { it.styleItem.layerIndex == attachingDetector.selectedId }?.isHighlighted = false
        attachingDetector.reset()
        return false
    }

    private fun setListeners(context: Context) {
        attachingDetector.setAttachListener(this)
        // Each host role is taken by a safe cast, so a context that does not implement it leaves
        // that listener null and the related callbacks are skipped.
        ratioListener = context as? ScaleListener
        animationToggleListener = context as? BooleanChangeListener
        stateListener = context as? StateListener
        layerListener = context as? LayerSelectionListener
        dataListener = context as? HistoryListener<Any?>
        historyListener = context as? HistoryStack.HistoryItemListener<BaseStyleHistoryItem>
        layerEventHandler = context as? LayerEventHandler

        // The keyboard watcher comes from the host's params.
        if (context is MaskParamsProvider) {
            cookieManager = context.getParams()
        }
        if (context is BooleanChangeListener)
            animationToggleListener = context
        if (context is StateListener)
            stateListener = context
        if (context is TransformListener) {
            transformListener = context
        }
        if (context is PreviousValueListener<*>)
            selectionListener = context as PreviousValueListener<Any?>
        if (context is LayerTouchListener)
            layerClickListener = context
        else
            layerClickListener = object : LayerTouchListener {
                override fun onLayerTouch(layer: BaseLayer<*, *>, event: MotionEvent) {
                    viewInTheSamePoint?.let { currLayer ->
                        currLayer.handleTouch(event)
                        currLayer.isPressed = false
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
        // Acts only on a repeat tap over the stack recorded in lastLayerUuids; a new stack leaves
        // the alternate as it was.
        if (lastLayerUuids != viewList.map { it.styleItem.uuid }) return
        // A single pressed layer, or a stack of only stickers and texts in edit, picks any other
        // pressed layer by index, which is null when there is none.
        if (viewList.size <= 1 || viewList.all { it.isUnplacedSticker || it.isInTextEdit }) {
            selectedLayer = touchableLayers.find { l ->
                l.styleItem.layerIndex != layer.styleItem.layerIndex && l.isPressed
            }
            return
        }

        // find a new layer
        selectedLayer = if (layer.isUnplacedSticker || layer.isInTextEdit) {
            // Tapping the first sticker or text picks the lowest regular layer; tapping a later
            // one picks the sticker or text before it in the stack. Pressed [sticker S, photo A,
            // photo B] with a tap on S picks B.
            val stickerOrTextView = viewList.firstOrNull { it.isUnplacedSticker || it.isInTextEdit }
            if (stickerOrTextView == layer) {
                viewList.findLast { !it.isUnplacedSticker && !it.isInTextEdit }
                    ?: viewList.last()
            } else {
                viewList.findLast {
                    (it.isUnplacedSticker || it.isInTextEdit)
                            && viewList.indexOf(it) < if (viewList.contains(layer)) {
                        viewList.indexOf(layer)
                    } else 0
                }
                    ?: viewList.last()
            }
        } else {
            // A regular layer picks the lowest pressed regular layer with a smaller layer index,
            // else a sticker or text, else any other pressed layer.
            viewList.findLast {
                it != layer && !it.isUnplacedSticker
                        && !it.isInTextEdit
                        && layer.styleItem.layerIndex > it.styleItem.layerIndex
            }
                ?: viewList.findLast { it.isUnplacedSticker || it.isInTextEdit }
                ?: viewList.findLast { it != layer }
        }
    }

    private fun dispatchTouchToLayers(event: MotionEvent) {
        touchableLayers.forEach { layer ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Every layer is pressed or unpressed on each down: pressed when the point is
                    // inside it or when it is the only touchable layer.
                    layer.isPressed = layer.containsTouch(event) || touchableLayers.size == 1
                    // keep selected text and SVG layers pressed while they are in their active state
                    if (hasChanges) {
                        if (layer is PosterTextLayer) {
                            layer.isPressed = layer.isPressed || (layer.isSelected && layer.isDragging)
                        } else if (layer is SvgLayerElement) {
                            layer.isPressed = layer.isPressed || (layer.isSelected && layer.isForceUpdate())
                        }
                    }
                    // A selected layer whose handleTouchUp accepts the down is marked clipped and
                    // pressed; onLayerTouchEvent then offers the gesture to the selected layer
                    // only.
                    if (layer.isSelected) {
                        layer.isClipped = layer.handleTouchUp(event)
                        if (layer.isClipped)
                            layer.isPressed = true
                    }
                    downX = event.x
                    downY = event.y
                }
                // A second finger keeps only the selected layer pressed, so multi-finger gestures
                // go to it.
                MotionEvent.ACTION_POINTER_DOWN -> {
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
        // Only a layer still pressed at release ends its gesture here.
        if (!layer.isPressed) return
        // Attachment and center snapping exclude each other: after attaching, the snap guide is
        // reset instead of applied.
        if (!attachToTarget(layer)) {
            dragHelper.applySnap(layer.clipBounds) { snapDx, snapDy -> layer.onMove(snapDx, snapDy) }
        } else
            dragHelper.reset()
        val elapsed = event.eventTime - event.downTime

        // The after item is recorded for a long press or a drag, except for a text layer whose
        // text component is selected.
        if ((layer !is PosterTextLayer || !layer.textComponent.isSelected) && (elapsed > ViewConfiguration.getTapTimeout() || isDragging))
            notifyHistoryItem(layer.createHistoryItem("COMMON"))

        // A quick tap is handled only after the double-tap window closes, so that a second tap can
        // set isDoubleTapOccurred first. The delay is counted from the down event: with a 300 ms
        // double-tap timeout and a tap lasting 80 ms, the click fires 220 ms after release.
        if (!isDoubleTapOccurred && elapsed <= ViewConfiguration.getTapTimeout() && !isDragging) {
            val tapEvent = MotionEvent.obtain(event)
            handler.postDelayed({
                isDoubleTapOccurred = false
                layerClickListener?.onLayerTouch(layer, tapEvent)
                tapEvent.recycle()
                layer.isPressed = false
                isDragging = false
                selectedLayer = null
            }, ViewConfiguration.getDoubleTapTimeout() - elapsed)
        } else {
            // A release after a double tap, a drag or a long press ends at once; the double-tap
            // handler also cancels any pending single tap.
            if (isDoubleTapOccurred) {
                onLayerDoubleTap(layer)
            }
            deselectLayer(layer)
            invalidate()
        }
    }

    /**
     * Rebuilds every layer from saved states at the current layoutParams size; states of other
     * item types are skipped.
     */
    private fun updateLayers(list: List<LayerState>) {
        layerBuffer.clear()

        val w = layoutParams.width
        val h = layoutParams.height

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

        if (allLayersLocked) {
            for (layer in layerBuffer) {
                layer.isInterceptingTouch = true
            }
        }

        // The buffered layers replace the list in one step and are reordered before onPostLayout
        // runs.
        layers.clear()
        layers.addAll(layerBuffer)

        rebuildLayerOrder()
        onPostLayout()

        animationToggleListener?.onToggled(hasAnimationLayers())
        // The listener is told after the current frame, with no previous layer.
        post { dataListener?.onHistoryChanged(null, false) }
        postInvalidate()
    }

    /**
     * Wraps a follow-up so the layer's video state is switched back with updateVideoLayer(false)
     * before it runs; used as a first-frame callback.
     */
    private fun createLayerAction(layer: BaseLayer<*, *>, actionAfterListenerEvent: () -> Unit): () -> Unit {
        return {
            updateVideoLayer(false, layer)
            actionAfterListenerEvent()
        }
    }

    /**
     * Sets wrap lines on every text layer; other layers are untouched.
     */
    fun resetLayerStates() {
        layers.forEach {
            if (it is PosterTextLayer) it.isWrapLines = true
        }
    }

    /**
     * Ignored while the shift menu is open; clearing with null also needs selectedIndex to be -1.
     * Goes through setSelectedLayer as a non-user change.
     */
    fun selectLayer(selectedLayer: BaseLayer<*, *>?, useHistory: Boolean = true) {
        if (!shiftMenuOpened && (selectedLayer != null || selectedIndex == -1))
            setSelectedLayer(selectedLayer, false, useHistory)
    }

    /**
     * Alternative entry point that lets each layer's dispatchTouch claim the event, topmost first;
     * the claiming layer is selected on down without history and unpressed on up.
     */
    fun handleTouchEvent(event: MotionEvent): Boolean {
        if (isMoving || !touchEnabled) return true

        dispatchTouchToLayers(event)

        for (index in touchableLayers) {
            if (index.dispatchTouch(event)) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> setSelectedLayer(index, false, false)
                    MotionEvent.ACTION_UP -> index.isPressed = false
                }
                return true
            }
        }

        return event.action == MotionEvent.ACTION_DOWN
    }

    /**
     * Makes targetLayer selected, deselects and unpresses the layer selected before, and tells
     * listeners which layer that was; null only clears.
     */
    fun setSelectedLayer(targetLayer: BaseLayer<*, *>?, fromUser: Boolean, useHistory: Boolean) {
        if (shiftMenuOpened) {
            return
        }

        var targetLayerValue = targetLayer
        if (targetLayerValue != null && layers.isEmpty()) {
            hasVideoPage = true
        }

        val currentSelected = layers.firstOrNull { it.isSelected }
        // Stays null when the already selected layer is selected again
        var previous: BaseLayer<*, *>? = null
        // Selecting the already selected layer does nothing, except once after hasVideoPage was
        // set, when listeners hear a change with previous null.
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

        // With history the data listener gets the previous layer and the user flag; without it the
        // selection listener restores it. Both get null when nothing was selected.
        if (useHistory) {
            dataListener?.onHistoryChanged(previous, fromUser)
        } else {
            selectionListener?.onRestore(previous)
        }
        runOnMainThread { invalidate() }
    }

    /**
     * Binds the shared video view to a photo or background layer, videoLayer when layer is null.
     * enabled true turns the layer's own video drawing off and hides the view; false does the
     * reverse. Returns the play call's result, false without a view or for other layer types.
     */
    fun updateVideoLayer(enabled: Boolean, layer: BaseLayer<*, *>?): Boolean {
        val targetLayer = layer ?: videoLayer
        val videoView = videoView ?: return false

        val videoPlaying = when (targetLayer) {
            is PhotoLayer -> {
                videoView.playStyleFile(
                    targetLayer.styleItem,
                    targetLayer.simpleStyleId
                ).also {
                    targetLayer.setVideoView(videoView)
                    targetLayer.setVideoRenderEnabled(!enabled)
                }
            }

            is BackgroundLayer -> {
                videoView.playBackground(
                    targetLayer.styleItem,
                    targetLayer.getOpacity()
                ).also {
                    targetLayer.attachVideoView(videoView)
                    targetLayer.isFullDraw = !enabled
                }
            }

            else -> false
        }
        // Visibility changes even when the layer type matched no branch.
        setVideoVisible(!enabled)
        invalidate()

        return videoPlaying
    }

    private var editable = false

    /**
     * Builds the page's layers only while layers is empty; otherwise only styleId and the edit
     * flags change. Layers are created into layerBuffer in the order background, global photos,
     * page files, texts, text lists, shapes, watermark, and rebuildLayerOrder then puts them in
     * drawing order.
     */
    fun setStylePage(
        styleId: Int,
        stylePage: StylePage,
        bg: Uri?,
        hasChanges: Boolean,
        files: List<StyleFile>?,
        previewOpacity: Int,
        hasLayers: Boolean
    ) {
        this.styleId = styleId
        this.hasChanges = hasChanges
        editable = hasChanges
        if (layers.isEmpty()) {
            // Create Buffer for all layers object this page
            layerBuffer.clear()
            this.hasLayers = hasLayers
            val width = measuredWidth
            val height = measuredHeight
            // The current layout position becomes the offset for grid bounds, text and SVG layers,
            // so the view needs to be laid out before this call.
            leftOffset = left
            topOffset = top
            if (GridPainter.instance != null) {
                GridPainter.setBounds(
                    leftOffset.toFloat(),
                    topOffset.toFloat(),
                    width + leftOffset.toFloat(),
                    height + topOffset.toFloat()
                )
            }
            this.stylePage = stylePage
            // A watermark page with a replacement background uses view pixels as page units, which
            // makes scale 1; otherwise the page's own size applies, and a 540 px view on a 1080
            // wide page gives scale 0.5.
            if (stylePage.watermark != null && bg != null) {
                pageWidth = width
                pageHeight = height
            } else {
                pageWidth = stylePage.width
                pageHeight = stylePage.height
            }
            scale = width.toFloat() / pageWidth
            var backgroundLayer: BackgroundLayer
            // Background
            if (stylePage.background != null) {
                backgroundLayer =
                    BackgroundLayer(
                        context,
                        stylePage.background!!,
                        width,
                        height,
                        pageWidth
                    )
                backgroundLayer.isEditable = this.editable
                backgroundLayer.component.addObserver(this)
                layerBuffer.add(backgroundLayer)

                // Video Background
                val simpleStyleId = stylePage.background!!.simpleStyleId
                // A background tied to a pack looks at the first file of that pack's first page;
                // when it has video, it replaces the background content without history and
                // without a ratio change.
                if (simpleStyleId != 0) {
                    val styleFiles = AppCore.getPackManager<PackItem<*>, Any>().getPack(simpleStyleId).item as Style

                    if (styleFiles.pages.isNotEmpty() && styleFiles.pages[0].files.isNotEmpty()) {
                        val file = styleFiles.pages[0].files[0]
                        if (file.hasVideo()) {
                            val videoPath = file.path + file.name
                            replaceLayerImage(
                                backgroundLayer,
                                Uri.fromFile(File(videoPath)),
                                videoPath,
                                simpleStyleId,
                                false,
                                false
                            )
                        }
                    }
                } else {
                    // Other backgrounds attach to the video view on the main thread once the
                    // coroutine runs, when a view is set.
                    scope.launch(Dispatchers.Main) {
                        videoView?.let { view ->
                            view.playBackground(backgroundLayer.styleItem, backgroundLayer.getOpacity())
                            backgroundLayer.attachVideoView(view)
                        }
                    }
                }

                layerListener?.onLayerSelected(backgroundLayer)
            }

            // Photo Global
            if (files != null) {
                val matrix = Matrix()
                for (file in files) {
                    // A global file spans slidesCount pages from its slide; slide 2 with 3 slides
                    // covers page ids 2, 3 and 4.
                    if (file.slide == stylePage.id || stylePage.id > file.slide && stylePage.id < file.slide + file.slidesCount) {
                        when (file.type) {
                            FileType.FREE_PHOTO, FileType.MASKED_PHOTO, FileType.MASKED_VIDEO -> {
                                // The layer is as wide as all its pages and shifted left by the
                                // pages before this one; for page id 3 in that example the shift
                                // is one page width, applied to the mask rect and through
                                // setMaskAlpha.
                                val translate =
                                    -((stylePage.id - file.slide) * stylePage.width).toFloat()
                                val layer =
                                    PhotoLayer(
                                        context,
                                        file.clone(),
                                        stylePage.width * file.slidesCount,
                                        height,
                                        pageWidth,
                                        pageHeight
                                    )
                                layer.isEditable = this.editable
                                layer.addObserver(this)
                                // Crop Mask Global
                                matrix.reset()
                                matrix.postTranslate(translate, 0f)
                                // Mask
                                layer.getMaskRect()?.let {
                                    matrix.mapRect(it)
                                }
                                layer.setMaskAlpha(translate)
                                layerBuffer.add(layer)
                            }

                            else -> {
                                Logger2.log(":::: Global layers not support this type of file")
                            }
                        }
                    }
                }
            }
            // Photo
            for ((index, file) in stylePage.files.withIndex()) {
                when (file.type) {
                    FileType.FREE_PHOTO, FileType.MASKED_PHOTO, FileType.MASKED_VIDEO -> {
                        val layer =
                            PhotoLayer(
                                context,
                                file.clone(),
                                width,
                                height,
                                pageWidth,
                                pageHeight
                            )
                        layer.isEditable = this.editable
                        layer.addObserver(this)
                        layerBuffer.add(layer)
                        // Photo background replace
                        if (file.layerIndex == 1 && file.type == FileType.MASKED_PHOTO && bg != null) {
                            // The base masked photo at layer index 1 takes the given background
                            // uri, without history, ratio change or animation.
                            replaceLayerContent(layer, bg, null, 0, false, false, false, 0, false)
                        }

                        // Masked videos are bound to the video view on the main thread after the
                        // page is built.
                        if (file.type == FileType.MASKED_VIDEO) {
                            scope.launch(Dispatchers.Main) {
                                videoView?.let { view ->
                                    view.playStyleFile(file, layer.simpleStyleId)
                                    layer.setVideoView(view)
                                    invalidate()
                                }
                            }
                        }

                        layerListener?.onLayerSelected(layer)
                    }

                    FileType.ELEMENT -> {
                        val svgLayerElement =
                            SvgLayerElement(
                                context,
                                file.clone(),
                                width,
                                height,
                                pageWidth = pageWidth,
                                pageHeight = pageHeight
                            )
                        svgLayerElement.isEditable = this.editable
                        // An element whose image failed to load is not added and no listener hears
                        // of it.
                        if (svgLayerElement.renderer.hasCookies()) {
                            svgLayerElement.renderer.setPosition(leftOffset.toFloat(), topOffset.toFloat())
                            svgLayerElement.renderer.addObserver(this)
                            layerBuffer.add(svgLayerElement)

                            layerListener?.onLayerSelected(svgLayerElement)
                        }
                    }

                    FileType.GIF, FileType.FILL -> {
                        val layer = when (file.type) {
                            FileType.FILL -> FillLayer(context, file.clone(), width, height, pageWidth)

                            FileType.GIF -> GifStyleLayer(context, file.clone(), width, height, pageWidth).apply {
                                isEditable = this@StylePageLayout.editable
                                renderer.addObserver(this@StylePageLayout)
                                // GIF layers without an index get a high one, in file order
                                if (styleItem.layerIndex == 0) {
                                    // Example: a GIF at position 2 in the files gets 2 + 715827882
                                    // = 715827884.
                                    styleItem.layerIndex = index + Int.MAX_VALUE / 3
                                }
                            }

                            else -> null
                        }
                        layerBuffer.add(layer ?: continue)

                        layerListener?.onLayerSelected(layer)
                    }
                }
            }
            // Text
            stylePage.strings?.forEach { item ->
                LayerFactory.createTextLayer(
                    context,
                    item.clone(),
                    width,
                    height,
                    pageWidth,
                    pageHeight,
                    editable = this.editable,
                    listener = this
                ).also { layer ->
                    layer.textComponent.setOffset(leftOffset, topOffset)
                    // Text layers get the page offset and are observed so text edits redraw the
                    // page; each one is then reported to the layer listener.
                    layer.textComponent.addObserver(this)
                    layerBuffer.add(layer)
                }.let { layerListener?.onLayerSelected(it) }
            }
            // Draw text list
            stylePage.textLists?.let {
                for (textList in it) {
                    // Text lists are buffered without an observer or listener call.
                    layerBuffer.add(
                        StyleTextListLayer(
                            context,
                            textList.clone(),
                            width,
                            height,
                            pageWidth,
                            pageHeight,
                            this,
                            this.editable
                        )
                    )
                }
            }
            // Draw shapes
            stylePage.shapes?.let {
                for (shape in it) {
                    val layer = ShapeLayer(
                        context,
                        shape.clone(),
                        width,
                        height,
                        pageWidth,
                        pageHeight
                    )
                    // Shapes are observed so shape edits redraw the page; no listener call is made
                    // for them.
                    layer.shape.addObserver(this)
                    layerBuffer.add(layer)
                }
            }
            // Draw logo
            if (stylePage.watermark != null) {
                val watermarkLayer =
                    WatermarkLayer(
                        context,
                        stylePage.watermark!!,
                        width,
                        height,
                        pageWidth,
                        pageHeight
                    )
                watermarkLayer.isEditable = this.editable
                // The watermark starts selected, so a watermark page opens with it as the selected
                // layer.
                watermarkLayer.isSelected = true
                watermarkLayer.colorController.addObserver(this)
                layerBuffer.add(watermarkLayer)


                layerListener?.onLayerSelected(watermarkLayer)

                // A logo becomes its own SVG layer with page index 1 and layer index Int.MAX_VALUE
                // / 2, with its bounds locked; it is dropped when its image cannot be loaded.
                if (stylePage.watermark!!.logo.isNotEmpty()) {
                    val logoStyleFile = watermarkLayer.createLogoStyleFile()
                    if (logoStyleFile != null) {
                        logoStyleFile.pageIndex = 1
                        logoStyleFile.parseFileType()
                        logoStyleFile.layerIndex = Int.MAX_VALUE / 2

                        val logoLayer =
                            SvgLayerElement(
                                context,
                                logoStyleFile,
                                width,
                                height,
                                pageWidth = pageWidth,
                                pageHeight = pageHeight
                            )
                        logoLayer.isEditable = this.editable
                        logoLayer.setBoundsLocked(true)

                        if (logoLayer.renderer.hasCookies()) {
                            logoLayer.renderer.addObserver(this)
                            layerBuffer.add(logoLayer)


                            layerListener?.onLayerSelected(logoLayer)
                        }
                    }
                }
            }

            // Locking applies to every layer just built.
            if (allLayersLocked) {
                layerBuffer.forEach { it.isInterceptingTouch = true }
            }

            layers.addAll(layerBuffer)
            rebuildLayerOrder()
            // A selection made while layers was still empty set hasVideoPage; the selected layer
            // is selected again on the main thread, which notifies the listeners.
            if (hasVideoPage) {
                scope.launch(Dispatchers.Main) {
                    layers.firstOrNull { it.isSelected }.let { selectLayer(it) }
                }
            }
            // A fresh editable page that is not a photo book triggers onLayersChanged.
            if (hasChanges && !hasLayers) {
                onLayersChanged()
            }
            onPostLayout()
            animationToggleListener?.onToggled(hasAnimationLayers())
            postInvalidate()
            stateListener?.onChanged()
        }
    }

    interface OnTransformListener {
        fun onTransform(deltaX: Int?, deltaY: Int?, deltaScale: Float?)
    }

    interface OnValueChangeListener {
        fun onValueChanged(value: Float, state: Boolean)
    }

    private val cornerPoint = PointF()

    /**
     * Creates the layer for one style item at the given size, defaulting to the measured view
     * size, adds it in drawing order and tells the listeners. Returns null for an unknown item
     * type or an element whose image failed to load.
     */
    fun addLayer(styleItem: StyleItem, layerWidth: Int? = null, layerHeight: Int? = null, fromHistoryChanging: Boolean = false): BaseLayer<*, *>? {

        val mWidth = layerWidth ?: measuredWidth
        val mHeight = layerHeight ?: measuredHeight

        var layer: BaseLayer<*, *>? = null
        var isText = false

        when (styleItem) {
            is StyleText -> {
                isText = true
                layer = LayerFactory.createTextLayer(context, styleItem, mWidth, mHeight, pageWidth, pageHeight, hasChanges, this)
                layer.textComponent.setOffset(leftOffset, topOffset)
                layer.textComponent.addObserver(this)
            }

            is StyleTextList -> {
                // The last argument is true unless the item comes back from history.
                layer = StyleTextListLayer(context, styleItem, mWidth, mHeight, pageWidth, pageHeight, this, hasChanges, !fromHistoryChanging)
            }

            is StyleFile -> {
                layer = when (styleItem.type) {
                    FileType.FREE_PHOTO,
                    FileType.MASKED_PHOTO,
                    FileType.MASKED_VIDEO -> {
                        val photoLayer = PhotoLayer(context, styleItem, mWidth, mHeight, pageWidth, pageHeight)
                        photoLayer.addObserver(this)
                        photoLayer
                    }

                    FileType.ELEMENT -> {
                        val svgLayer = SvgLayerElement(context, styleItem, mWidth, mHeight, pageWidth, pageHeight, true)
                        svgLayer.renderer.addObserver(this)
                        svgLayer.renderer.setClip(leftOffset, topOffset)
                        // an element whose image could not be loaded gets no layer
                        if (!svgLayer.renderer.hasCookies()) null else svgLayer
                    }

                    FileType.FILL -> {
                        FillLayer(context, styleItem, mWidth, mHeight, pageWidth)
                    }

                    FileType.GIF -> {
                        val gifLayer = GifStyleLayer(context, styleItem, mWidth, mHeight, pageWidth)
                        gifLayer.renderer.addObserver(this)
                        gifLayer
                    }
                }
            }

            is StyleWatermark -> {
                layer = WatermarkLayer(context, styleItem, mWidth, mHeight, pageWidth, pageHeight)
                layer.colorController.addObserver(this)
            }

            is StyleBackground -> {
                layer = BackgroundLayer(context, styleItem, mWidth, mHeight, pageWidth)
                layer.component.addObserver(this)
            }

            is StyleShape -> {
                layer = ShapeLayer(context, styleItem, mWidth, mHeight, pageWidth, pageHeight)
                layer.shape.addObserver(this)
            }
        }

        // The new layer takes the page's edit mode before rebuildLayerOrder places it by its
        // indices.
        if (layer != null) {
            layer.isEditable = hasChanges
            layers.add(layer)

            rebuildLayerOrder()
            animationToggleListener?.onToggled(hasAnimationLayers())
            layerListener?.onLayerSelected(layer)
        }

        // Text layers report state only when restored from history; a fill file that carries a
        // color reports false.
        if (!isText || fromHistoryChanging) {
            val hasChildren = styleItem is StyleFile && styleItem.type == FileType.FILL && styleItem.color.isNotEmpty()
            stateListener?.onChanged(!hasChildren)
        }

        return layer
    }

    /**
     * Hook for subclasses; runs after setStylePage or updateLayers has put the layers in order.
     */
    protected open fun onPostLayout() { }

    /**
     * Adds a clipart sticker as an SVG layer just above the topmost layer that belongs to a page;
     * returns null when the clipart is unknown, the pack is missing, or the image cannot be
     * loaded.
     */
    fun addSticker(stickerId: Int, defaultPageIndex: Int, styledCookie: SvgCookies? = null, setSelected: Boolean, isNewSticker: Boolean = false, withoutStyle: Boolean = false): SvgLayerElement? {
        val clipart = StickersStore.getInstance().getClipart(stickerId)

        return clipart?.let {
            // the sticker goes above the topmost layer that belongs to a page
            val lastLayerWithMaskedIndex = layers.lastOrNull { it.styleItem.pageIndex != -1 }
            val pageIndex = lastLayerWithMaskedIndex?.styleItem?.pageIndex ?: defaultPageIndex
            // Without such a layer the sticker uses defaultPageIndex and base index 1073741823,
            // equal to Int.MAX_VALUE / 2, the index the watermark logo uses, so the sticker lands
            // one above it.
            val layerIndex = lastLayerWithMaskedIndex?.styleItem?.layerIndex ?: 1073741823

            val path = clipart.path
            // A clipart without a path is loaded from its uri; a multi clipart uses its path as
            // the directory and no file name.
            val styleFile = if (path.isNullOrEmpty()) {
                StyleFile("", "", "", clipart.uri ?: "")
            } else {
                val file = File(path)
                val isMultiClipart = clipart is MultiClipart
                StyleFile(
                    if (isMultiClipart) "" else file.name,
                    "",
                    if (isMultiClipart) clipart.path else file.parentFile.absolutePath + File.separator,
                    clipart.uri ?: ""
                )
            }

            styleFile.stickerId = stickerId
            styleFile.type = FileType.ELEMENT
            styleFile.layerIndex = layerIndex + 1
            styleFile.pageIndex = pageIndex

            val packageItem = AppCore.getPackManager<PackItem<*>, Any>().getPack(styleId)

            // The pack is required unless withoutStyle is set; its absence is logged with the host
            // Activity's intent.
            if (packageItem == null && !withoutStyle) {
                Logger2.error(
                    IllegalStateException("pack must not be null"),
                    "styleId %s, isStoreInitialized %s, intentStyleId %s",
                    styleId,
                    AppCore.getPackManager<PackItem<*>, Any>().isReady,
                    (context as Activity).intent?.getIntExtra("PACKAGE_ID", 0)
                )
                return null
            }

            var svgLayer = addLayer(styleFile) as? SvgLayerElement

            svgLayer?.apply {
                if (styledCookie == null) {
                    // A solid SVG takes the style's first color unless a styled cookie is given,
                    // which is applied as it is.
                    val isFreeText = renderer.cookies?.svgDocument?.isSolid() ?: false

                    if (isFreeText && !withoutStyle) {
                        val style = packageItem.item as Style

                        // A transparent style color is forced opaque: 0x00FF0000 becomes
                        // 0xFFFF0000, and an opaque color is used unchanged.
                        if (style.colors.isNotEmpty()) {
                            // a transparent style color is made opaque
                            val color = if (Color.alpha(style.colors[0]) == 0) style.colors[0] or (0xFF shl 24) else style.colors[0]

                            renderer.setNewColor(color)
                        }
                    }
                } else {
                    renderer.apply(styledCookie)
                }

                if (setSelected) this@StylePageLayout.selectLayer(this)
                // The before item has kind REMOVE and the after item kind ADD, with the selection
                // made before either.
                addHistoryItem(this.createHistoryItem(REMOVE))

                val cookie = renderer.cookies
                // A solid sticker still without a new color gets the theme's text_flag color,
                // between the before and after items, so the after item includes it.
                if (cookie.svgCookies.newColor == 0 && cookie.svgDocument.isSolid() && (StickersStore.isStickerInstalled(stickerId) || cookie.svgDocument.isSolid())) {
                    renderer.setNewColor(ThemeUtils.getColor(this@StylePageLayout.context, R.color.text_flag))
                }
                notifyHistoryItem(this.createHistoryItem(ADD))
            }

            svgLayer
        }
    }

    /**
     * Sorts layers into drawing order and rebuilds touchableLayers from it; needed after any add,
     * remove or index change.
     */
    fun rebuildLayerOrder() {
        layerBuffer.clear()
        layerBuffer.addAll(layers)

        // order: the layer with layer index 1, then layers without a page, then layers placed on pages
        val unplacedLayers = layerBuffer.filter { it.styleItem.layerIndex != 1 && it.styleItem.pageIndex == -1 }.sortedBy { it.styleItem.layerIndex }.toList()
        // Example: layers at (index 5, page 0), (1, page 0), (3, page -1), (2, page 0) end up as
        // 1, 3, 2, 5, and touchableLayers as 5, 2, 3, 1 filtered by isTouchable.
        val placedLayers = layerBuffer.filter { it.styleItem.layerIndex != 1 && it.styleItem.pageIndex != -1 }.sortedBy { it.styleItem.layerIndex }

        layers.clear()
        layerBuffer.firstOrNull { it.styleItem.layerIndex == 1 }?.also { layers.add(it) }
        layers.addAll(unplacedLayers)
        layers.addAll(placedLayers)

        // touchable layers are kept topmost first
        touchableLayers.clear()
        // Reversed so the layer drawn last is offered each touch first.
        touchableLayers.addAll(layers.reversed().asSequence().filter { it.isTouchable })
    }

    /**
     * Resumes playback, adds a text styled after the previous one, and selects it without history
     * when asked.
     */
    fun addTextLayer(defaultPageIndex: Int, styleBgColor: Int, setSelected: Boolean): PosterTextLayer<BaseTextCookie> {
        postRefreshLayers()
        val textLayer = addLayer(createStyleText(defaultPageIndex, styleBgColor)) as PosterTextLayer<BaseTextCookie>
        if (setSelected) this.setSelectedLayer(textLayer, false, false)
        return textLayer
    }

    /**
     * Restarts video for a video photo, or for a background whose component is editable; a looping
     * photo goes through prepareTextVideoLayer, which stops after the first frame, and others
     * play. Other layer types are ignored.
     */
    fun refreshLayer(layer: BaseLayer<*, *>) {
        when (layer) {
            is PhotoLayer -> {
                if (layer.isVideoLayer) {
                    if (layer.styleItem.repeatVideo) {
                        prepareTextVideoLayer(layer)
                    } else {
                        requestVideoLayerRender(layer)
                    }
                }
            }
            is BackgroundLayer -> {
                if (layer.isComponentEditable) {
                    requestBackgroundLayerUpdate(layer)
                }
            }
        }
    }

    /**
     * Applies a cookie to the layer at position index in drawing order; an index past the end
     * creates a new text or sticker first. A text cookie needs a text layer at that position.
     */
    fun applyCookie(index: Int, cookie: Any) {
        if (cookie is BaseTextCookie) {
            val textLayer = if (index < layers.size) layers[index] as PosterTextLayer<*> else {
                val pageIndex = layers.lastOrNull()?.styleItem?.pageIndex ?: 0
                addLayer(createStyleText(pageIndex)) as PosterTextLayer<*>
            }
            textLayer.applyCookie(cookie)
        } else if (cookie is SvgCookies) {
            val svgLayer = if (index >= layers.size) {
                addSticker(cookie.id, defaultPageIndex = 0, styledCookie = null, setSelected = false)
            } else {
                layers.getOrNull(index) as? SvgLayerElement
            }

            if (svgLayer != null && svgLayer.renderer.hasCookies()) {
                svgLayer.applyCookie(cookie)
            }
        }
    }

    /**
     * Rebuilds a StylePage from the current layers with the original page's id and size, and
     * throws IllegalStateException when stylePage is null. Text lists and shapes are not part of
     * the result; serializeLayers exports them.
     */
    fun buildStylePage(): StylePage {
        return StylePage(
            id = checkNotNull(stylePage).id,
            background = layers.firstOrNull { it.styleItem is StyleBackground }?.styleItem as? StyleBackground,
            files = layers.filter { it.styleItem is StyleFile }.mapTo(ArrayList()) { it.styleItem as StyleFile },
            watermark = layers.firstOrNull { it.styleItem is StyleWatermark }?.styleItem as? StyleWatermark,
            strings = layers.filter { it.styleItem is StyleText }.map { it.styleItem as StyleText },
            width = checkNotNull(stylePage).width,
            height = checkNotNull(stylePage).height
        )
    }

    fun postRefreshLayers() {
        runOnMainThread { videoView?.play() }
    }

    /**
     * map yields one Unit per layer, so the redraw happens whenever the page has layers, whether
     * or not one was selected.
     */
    fun deselectAll() {
        layers
            .map {
                if (it.isSelected) it.isSelected = false
            }.also {
                postRefreshLayers()
            }.also {
                if (it.isNotEmpty()) invalidate()
            }
    }

    /**
     * Clears the flag and drops every pending handler callback, including the delayed single tap,
     * so a double tap never also reports a click. Text layers notify TextDoubleClickListener, text
     * lists TextActionListener.
     */
    protected open fun onLayerDoubleTap(layer: BaseLayer<*, *>) {
        isDoubleTapOccurred = false
        handler.removeCallbacksAndMessages(null)
        when (layer) {
            is PosterTextLayer -> (context as? TextDoubleClickListener)?.onTextLayerSelected()
            is StyleTextListLayer -> (context as? TextActionListener)?.onTextListLayerSelected()
        }
    }

    /**
     * Copies a layer through its history snapshot with a new uuid and the next layer index, moves
     * the copy by the given shift, and records REMOVE before and ADD after for it.
     */
    fun duplicateLayer(
        layer: BaseLayer<*, *>,
        shiftLeft: Float,
        shiftTop: Float,
        withUUID: UUID? = null,
        index: Int? = null
    ): BaseLayer<*, *>? {
        val item = layer.createHistoryItem("COMMON")
        // The snapshot's style item gets the new uuid and index before addLayer builds the copy
        // from it.
        item.styleItem.uuid = withUUID ?: UUID.randomUUID()
        item.styleItem.layerIndex++
        val duplicatedLayer = addLayer(item.styleItem)

        if (layer is PhotoLayer && layer.isFreePhoto) {
            val bitmap = layer.getPhotoBitmap()
            if (bitmap != null) {
                // The copy's scale is corrected by the bitmap to layer size ratio: a 2000 px
                // bitmap on a 1000 px layer doubles it. The item is changed before
                // applyHistoryItem reads it.
                val oldSize = max(bitmap.width, bitmap.height)

                val newSize = max(layer.width, layer.height)
                if (oldSize != newSize) {
                    val newCookie = (item as PhotoHistoryItem).cookie
                    newCookie.scale *= oldSize.toFloat() / newSize.toFloat()
                }
            }
        }
        duplicatedLayer?.let { newLayer ->
            newLayer.applyHistoryItem(item)
            newLayer.onMove(shiftLeft, shiftTop)
            if (newLayer is PhotoLayer) {
                newLayer.copyPixelsFrom(layer as PhotoLayer)
            }

            // An explicit index positions the copy directly. Only when no index is given is the
            // copy selected.
            index?.let { newLayer.setLayerIndex(it) }
            // The elvis form selects the copy only when index is null.
            index ?: selectLayer(newLayer)
            addHistoryItem(newLayer.createHistoryItem("REMOVE"))
            notifyHistoryItem(newLayer.createHistoryItem("ADD"))

        }
        return duplicatedLayer
    }

    /**
     * Duplicates the layer shifted by half its smaller side toward the side that keeps the copy in
     * the view. In a 1000 px wide view a 200 x 100 rect from 800 to 1000 shifts by 50: its right
     * plus 50 passes 1000 and its left minus 50 stays above 0, so it goes left.
     */
    fun keepLayerInView(layer: BaseLayer<*, *>) {
        val rect = layer.bounds

        val offsetValueHorizontal = min(rect.width() / 2f, rect.height() / 2f)
        val xOffset = when {
            rect.right + offsetValueHorizontal > width && rect.left - offsetValueHorizontal > 0f -> -offsetValueHorizontal
            // Otherwise it shifts right when that stays inside, else not at all; the vertical
            // offset below follows the same rule.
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

    /**
     * Edit-mode routing: offers the event to touchable layers topmost first, and the first whose
     * handleTouch consumes it gets selection, history and snapping handling.
     */
    protected open fun onLayerTouchEvent(event: MotionEvent): Boolean {
        // Если у выбранного слоя установлен isClipped, касания получает только выбранный слой
        val onlySelected = selected?.isClipped == true

        touchableLayers.forEach { layer ->
            if ((layer.isSelected || !onlySelected)
                && layer.handleTouch(event)
            ) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        var makeHistory = true
                        // A press on an empty photo reports a click, at most one per 500 ms, and
                        // records no history.
                        if (layer is PhotoLayer && layer.isSourceEmpty()) {
                            if (System.currentTimeMillis() - lastEditTime >= 500L) {
                                layerClickListener?.onLayerTouch(layer, event)
                                lastEditTime = System.currentTimeMillis()
                            }
                            makeHistory = false
                        } else if (layer is PosterTextLayer) {
                            if (layer.isModified) {
                                notifyHistoryItem(layer.createHistoryItem("COMMON"))
                            }
                        }
                        // isLocked remembers whether the layer was selected before this press; the
                        // release uses it to tell a tap on the selected photo from a first
                        // selection.
                        layer.isLocked = layer.isSelected
                        //Если это первое размещение фото, историю не надо записывать
                        selectLayer(layer)
                        if (makeHistory) {
                            addHistoryItem(layer.createHistoryItem("COMMON"))
                        }
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // && binds tighter than ||, so the snap guide follows a selected text
                        // layer or any SVG element.
                        if (layer.isSelected && layer is PosterTextLayer || layer is SvgLayerElement) {
                            dragHelper.updateSnapFromRectF(layer.bounds)
                        }
                        invalidate()
                    }

                    MotionEvent.ACTION_UP -> {

                        // Example: a 150 ms tap on the already selected photo with content, more
                        // than 500 ms after the last click, reports a click.
                        if (layer.isLocked
                            && layer is PhotoLayer
                            && !layer.isSourceEmpty()
                            && event.eventTime - event.downTime <= 200L
                            && System.currentTimeMillis() - lastEditTime >= 500L
                        ) {
                            layerClickListener?.onLayerTouch(layer, event)
                            lastEditTime = System.currentTimeMillis()
                        }
                        dragHelper.applySnap(layer.bounds) { dx, dy -> layer.onMove(dx, dy) }
                        // Presses longer than 200 ms close the history entry opened on down.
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
        // An unconsumed down is still claimed so the gesture keeps arriving.
        return event.action == MotionEvent.ACTION_DOWN
    }

    /**
     * Releases the player and hides the video view on the main thread.
     */
    fun postUpdateLayers() {
        runOnMainThread { releaseVideoAndReset() }
    }

    fun updateAfterLayerChange(layer: BaseLayer<*, *>?) {
        if (layer is PhotoLayer) {
            // Only photo and background layers that play a video trigger a reset.
            if (layer.isVideoLayer) postUpdateLayers()
        } else if (layer is BackgroundLayer) {
            if (layer.isComponentEditable) postUpdateLayers()
        }
    }

    /**
     * Finds the layer by uuid; removeLayer ignores null, so an unknown item does nothing.
     */
    fun removeLayerForStyle(styleItem: StyleItem) {
        layers.find { it.styleItem.uuid == styleItem.uuid }
            .also {
                removeLayer(it)
            }
    }

    /**
     * Releases the layer before it leaves the list, detaches a text component from the keyboard
     * watcher, then reorders and notifies; no history is recorded.
     */
    fun removeLayer(layer: BaseLayer<*, *>?) {
        layer?.let {
            it.release()
            layers.remove(it)
            if (it is PosterTextLayer) {
                cookieManager?.removeListener(it.textComponent)
            }
            rebuildLayerOrder()

            animationToggleListener?.onToggled(hasAnimationLayers())
            stateListener?.onChanged()
        }
    }

    /**
     * Switches the layer's edit mode on the main thread.
     */
    fun updateLayerAsync(layer: BaseLayer<*, *>, isSelected: Boolean) {
        runOnMainThread { setLayerEditMode(layer, isSelected, this) }
    }

    /**
     * Highlights the layer the drag would attach to; onDetached clears the mark.
     */
    override fun onAttached(layerIndex: Int, type: AlignType) {
        touchableLayers.find { it.styleItem.layerIndex == layerIndex }?.isHighlighted = true
    }

    /**
     * Releases every layer and the player and empties layers, which lets setStylePage build a page
     * again.
     */
    fun removeAllLayers() {
        layers.forEach {
            when (it) {
                is PosterTextLayer -> cookieManager?.removeListener(it.textComponent)
                is WatermarkLayer -> cookieManager?.removeListener(it.colorController)
            }
            it.release()
        }
        postUpdateLayers()
        layers.clear()
    }

    /**
     * The kinds are reversed from addSticker: ADD before and REMOVE after the removal, and the
     * layer is released only after its after item is taken.
     */
    fun removeSelectedLayer(withHistoryItem: Boolean) {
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
            animationToggleListener?.onToggled(hasAnimationLayers())
            stateListener?.onChanged()
            invalidate()
        }
    }

    override fun onDetached(layerIndex: Int) {
        touchableLayers.find { it.styleItem.layerIndex == layerIndex }?.isHighlighted = false
    }

    /**
     * Hook for subclasses; setStylePage calls it for a new editable page that is not a photo book.
     */
    open fun onLayersChanged() {

    }

    /**
     * Only ConstraintLayout params are reset; the layout request is posted so it runs after the
     * current pass.
     */
    fun removeTopMargin() {
        if (((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) != 0) {
            (layoutParams as? ConstraintLayout.LayoutParams)?.setMargins(0, 0, 0, 0)
            post { requestLayoutOnUi(this) }
        }
    }

    /**
     * Invisible keeps the video view's space in the layout.
     */
    fun setVideoVisible(isVisible: Boolean) {
        videoView?.isInvisible = !isVisible
    }

    /**
     * Exports every on-page layer into template JSON grouped by kind, with the page size; a later
     * background or watermark replaces an earlier one.
     */
    fun serializeLayers(savePaths: Boolean, isForEditor: Boolean): JsonObject {

        val jsonStrings = JsonArray()
        val jsonFiles = JsonArray()
        val jsonTextLists = JsonArray()
        val jsonFigures = JsonArray()

        var jsonBackground: JsonObject? = null
        var jsonWatermark: JsonObject? = null

        layers.forEach {
            // offPage layers are left out of the export.
            if (it.offPage) return@forEach
            when (it) {
                is BackgroundLayer -> jsonBackground = it.exportState(savePaths, isForEditor)

                is PosterTextLayer -> jsonStrings.add(it.exportState(savePaths, isForEditor))

                is FillLayer, is PhotoLayer, is GifStyleLayer, is SvgLayerElement -> jsonFiles.add(
                    it.exportState(savePaths, isForEditor)
                )

                is StyleTextListLayer -> jsonTextLists.add(it.exportState(savePaths, isForEditor))

                is WatermarkLayer -> jsonWatermark = it.exportState(savePaths, isForEditor)
                is ShapeLayer -> jsonFigures.add(it.exportState(savePaths, isForEditor))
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
            .json
    }

    /**
     * Fills masked photo and background layers with pictures. The selected one takes the first
     * picture, then the rest go in comparator order, empty or hidden-mask photos first. Three
     * pictures with a selected layer give it picture 0, and pictures 1 and 2 go to the next two
     * layers.
     */
    fun applyPictures(pictures: List<Uri>) {
        val sortedLayers = touchableLayers
            .asSequence()
            .filter(::isSelectableLayer)
            .sortedWith { a, b -> comparator.compare(a, b) }
            .toMutableList()
        val pendingUris = pictures.toMutableList()

        var index = 0

        val selectedIndex = sortedLayers.indexOfFirst { it.isSelected }
        if (selectedIndex > -1) {
            replaceLayerContent(
                sortedLayers.removeAt(selectedIndex),
                pendingUris[0],
                null, 0, false, true, false, 0, false
            )
            pendingUris.removeAt(0)
        }

        sortedLayers.forEach { layer ->
            if (index > pendingUris.size - 1) return
            if ((layer is PhotoLayer && !layer.isFreePhoto) ||
                layer is FillLayer ||
                layer is BackgroundLayer
            ) {
                replaceLayerContent(
                    layer,
                    pendingUris[index],
                    null, 0, false, true, false, 0, false
                )
                index++
            }
        }
    }

    /**
     * Touchable on-page layers that can animate: texts, elements, free or masked photos, GIFs,
     * watermarks, text lists and shapes; backgrounds and fills are excluded.
     */
    val animationLayers: List<BaseLayer<*, *>>
        get() = layers
            .filter {
                it.isTouchable &&
                        !it.offPage &&
                        (it is PosterTextLayer ||
                                it is SvgLayerElement ||
                                (it is PhotoLayer && (it.isFreePhoto || it.styleItem.maskName.isNotEmpty())) ||
                                it is GifStyleLayer ||
                                it is WatermarkLayer ||
                                it is StyleTextListLayer ||
                                it is ShapeLayer)
            }

    /**
     * Returns the fitted size of the selected background or fill image, or null when the selection
     * is another type or has no readable source.
     */
    fun getBackgroundPhotoSize(): IntArray? {

        val layer = selected

        when (layer) {
            is BackgroundLayer -> {
                val backgroundPhotoPath: PhotoPath? = when {
                    // A background path wins over its texture; a texture counts only when it has a
                    // path or uri.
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
                        photoPath = it,
                    )
                }
            }

            is FillLayer -> {
                val styleFile = layer.styleItem as StyleFile
                (if (styleFile.uri.isNotEmpty()) PhotoPath.create(styleFile.path, styleFile.uri) else null)?.let { photoPath ->
                    return calculatePhotoSize(
                        photoPath = photoPath,
                    )
                }
            }

            else -> {
                return null
            }
        }
        return null
    }

    /**
     * Layers not tied to a page, pageIndex -1.
     */
    val globalLayers: List<BaseLayer<*, *>>

        get() {
            return layers.filter { it.styleItem.pageIndex == -1 }
        }

    /**
     * First masked photo in drawing order.
     */
    val photoLayer: PhotoLayer?

        get() = layers.filterIsInstance<PhotoLayer>().find { !it.isFreePhoto }

    /**
     * The selected touchable text, else the last touchable text, the lowest in drawing order;
     * throws NoSuchElementException when no touchable text layer exists.
     */
    val previousTextLayer: PosterTextLayer<*>

        get() {
            val textObjects = touchableLayers.filterIsInstance<PosterTextLayer<*>>()
            return textObjects.find { it.isSelected } ?: textObjects.last()
        }

    /**
     * First selected layer in drawing order.
     */
    val selected: BaseLayer<*, *>?

        get() = layers.find { it.isSelected }

    val stylePack: PackItem<*>?

        get() = AppCore.getPackManager<PackItem<*>, Any>().getPack(styleId)

    /**
     * Touchable layers that can move; unlike findTransformableLayers, fills are excluded as well.
     */
    val transformableLayers: List<BaseLayer<*, *>>

        get() =
            touchableLayers.filter {
                it !is WatermarkLayer && it !is BackgroundLayer && it !is FillLayer && !(it is PhotoLayer && !it.isFreePhoto)
            }

    /**
     * The first layer that plays video, used by updateVideoLayer when no layer is given.
     */
    val videoLayer: BaseLayer<*, *>?

        get() = layers.find { (it is PhotoLayer && it.isVideoLayer) || (it is BackgroundLayer && it.isComponentEditable) }

    /**
     * Parcel state carrying only the page id; the layers sit in the file store under a key built
     * from it.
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
     * One cookie per layer, skipping layers without one; withoutAnimation clears the animation on
     * the returned cookie object.
     */
    open fun collectCookies(withoutAnimation: Boolean): List<LayerCookie> {
        val cookies = mutableListOf<LayerCookie>()
        for (layer in layers) {
            val state = layer.getCookie()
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
     * Fits the photo to the page's longer side with a pack key chosen as none for a non-JPEG with
     * id 0, the current pack for a JPEG with id 0, and the given pack otherwise.
     */
    fun calculatePhotoSize(photoPath: PhotoPath, simpleStyleId: Int = 0, withRotation: Boolean = true): IntArray {
        val originalPhotoSize = BitmapLoader.getFitBoundsWithPack(
            photoPath,
            if (!PosterPackUtils.isJpegImageFile(photoPath) && simpleStyleId == 0) {
                null
            } else if (simpleStyleId == 0) {
                PosterPackUtils.getCurrentStylePack()
            } else {
                PosterPackUtils.getStylePack(simpleStyleId)
            },
            0,
            max(pageWidth, pageHeight)
        )
        val rotation = ExifUtils.getRotationDegrees(photoPath)
        // A 4000 x 3000 fit with EXIF rotation 90 comes back as 3000 x 4000; withRotation false
        // keeps the stored order.
        if (withRotation && (rotation == 90 || rotation == 270)) {
            val temp = originalPhotoSize[0]
            originalPhotoSize[0] = originalPhotoSize[1]
            originalPhotoSize[1] = temp
        }
        return originalPhotoSize
    }

    /**
     * Counts non-free photo layers and background layers, skipping those whose uuid is in the
     * list. A null or empty list counts them all.
     */
    fun countLayersExcluding(globalLayers: List<UUID>?): Int {
        var count = 0
        for (layer in layers) {
            if ((layer is PhotoLayer && !layer.isFreePhoto) || layer is BackgroundLayer) {
                if (!globalLayers.isNullOrEmpty() && globalLayers.contains(layer.uuid)) {
                    continue
                }
                count++
            }
        }
        return count
    }

    /**
     * Replaces a photo layer's image, keeping mask, indices, uuid and slide data, with a new rect
     * from computeLayerRect and before and after history.
     */
    fun updateLayerPhoto(layer: PhotoLayer, uri: Uri?, filePath: String?, recordHistory: Boolean, simpleStyleId: Int, blendMode: Int, keepAdjustments: Boolean, segmentationApplied: Boolean) {
        updateAfterLayerChange(layer)

        val styleItem = layer.styleItem
        val photoPath = PhotoPath.create(filePath, uri?.toString())
        val originalPhotoSize = calculatePhotoSize(photoPath, simpleStyleId, false)
        val defaultMask = layer.styleItem.name

        // A photo without a rect, or still on its default mask, starts from its content bounds.
        if (layer.photoRect.isEmpty || layer.photoMaskPath == defaultMask) {
            layer.photoRect = layer.contentBounds
            layer.photoMaskPath = defaultMask
        }

        val photoRect = computeLayerRect(layer, originalPhotoSize)

        val isSameRatio = abs(measuredWidth.toFloat() / measuredHeight - originalPhotoSize[0].toFloat() / originalPhotoSize[1]) < 0.01
        // Only the base photo at index 1 on a watermark page changes the page ratio, and only when
        // the ratios differ by 0.01 or more.
        val canAddRatio = layer.styleItem.layerIndex == 1 && layers.any { it is WatermarkLayer }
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

        // A file name is kept only when no new path is given and the old name is an SVG; a masked
        // video becomes a masked photo.
        val newItem = StyleFile(
            if (filePath == null && styleItem.name.contains(".svg")) styleItem.name else "",
            styleItem.maskName,
            filePath ?: styleItem.path,
            uri?.toString() ?: "",
            if (styleItem.type == FileType.MASKED_VIDEO) FileType.MASKED_PHOTO else styleItem.type,
            layerIndex = styleItem.layerIndex,
            pageIndex = styleItem.pageIndex,
            uuid = styleItem.uuid,
            x1 = photoRect.left,
            y1 = photoRect.top,
            x2 = photoRect.right,
            y2 = photoRect.bottom,
            angle = layer.getOpacity(),
            // The free photo's shadow, as PosterItemView reads it back from these fields.
            shadowX = layer.getShadowRadius(),
            shadowY = layer.getShadowAlpha(),
            shadowSize = layer.getTintSize(),
            shadowColor = layer.getTintAlpha(),
            shadowAlpha = layer.getTintColor(),
            maskSettings = layer.styleItem.maskSettings,
            slide = styleItem.slide,
            slidesCount = styleItem.slidesCount,
        ).apply {
            this.segmentationApplied = segmentationApplied
            // With keepAdjustments the previous photo adjustments are copied; otherwise they are
            // not carried over.
            if (keepAdjustments) {
                photoAdjustments = styleItem.photoAdjustments?.copy()
            }
        }

        layer.styleItem = newItem
        layer.rebuildDelegate()

        if (canAddRatio && !isSameRatio) {
            // The ratio listener is told whether or not history is recorded.
            ratioListener?.onRatioChanged(originalPhotoSize[0].toFloat() / originalPhotoSize[1])
            if (recordHistory) {
                val replaceItem = layer.createHistoryItem("REPLACE")
                val ratioItem = RatioHistoryItem("RATIO", layer.styleItem, originalPhotoSize[0].toFloat() / originalPhotoSize[1])
                notifyHistoryItem(Pair(replaceItem, ratioItem))
            }

        } else if (recordHistory) {
            notifyHistoryItem(layer.createHistoryItem("REPLACE"))
        }
        refreshLayer(layer)
        layerListener?.onLayerSelected(layer)
        runOnMainThread { invalidate() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A scope cancelled by an earlier detach is replaced, so coroutines work again after
        // reattach.
        if (!scope.isActive) scope = MainScope()
        if (FeatureFlags.USE_EVENT_BUS) {
            EventBus.getDefault().register(this)
        }

        // Software rendering for the whole view.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    override fun onDetachedFromWindow() {
        if (FeatureFlags.USE_EVENT_BUS) {
            EventBus.getDefault().unregister(this)
        }

        super.onDetachedFromWindow()
        // Cancelling stops pending restore and video coroutines.
        scope.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (layers.isEmpty()) return
        // fillColor is used as the fill color, and 0 skips the fill. It is drawn first so the
        // layers paint over it.
        if (fillColor != 0) canvas.drawColor(fillColor)
        for (layer in layers) {
            // The snap guide is drawn right before the selected layer, so that layer paints over
            // it.
            if (layer.isSelected) {
                dragHelper.draw(canvas)
            }
            layer.draw(canvas)
        }
        // The attachment guide is a full-width line at the target's top or bottom, or a
        // full-height line at its left or right, by align type.
        if (attachingDetector.hasSelection()) {
            val selectedItem = touchableLayers.find { it.styleItem.layerIndex == attachingDetector.selectedId }
            if (selectedItem != null) {
                val rect = selectedItem.clipBounds

                when (attachingDetector.selectedAlignType) {
                    AlignType.TOP_TO_TOP, AlignType.BOTTOM_TO_BOTTOM -> {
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
                    AlignType.RIGHT_TO_RIGHT, AlignType.LEFT_TO_LEFT -> {
                        startPoint[rect.right] = 0f
                        endPoint[rect.right] = height.toFloat()
                    }
                    else -> {}
                }

                // restoreToCount returns the canvas to this state even when drawing throws.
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
        // Snap guide bounds follow the view size in local coordinates.
        dragHelper.setBounds(0, 0, right - left, bottom - top)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReloadStylePageEvent(event: ReloadStylePageEvent) {
        throw NullPointerException()
    }

    override fun onRestoreInstanceState(parcelable: Parcelable?) {
        if (parcelable !is ViewState) {
            super.onRestoreInstanceState(parcelable)
            return
        }
        val pageId = parcelable.pageId
        super.onRestoreInstanceState(parcelable.superState)

        // State is kept in AppCore.getFileStore(), not in the parcel. The key must be built the same
        // way as in onSaveInstanceState, from the page id and the host context's class name.
        val key = "StylePageLayout$pageId${context.javaClass.simpleName}"

        val bundle = AppCore.getFileStore().load(key) ?: return
        val state = bundle.getParcelable<StylePageLayoutState>(key) ?: return

        // The entry is removed once read, so a saved state is restored once.
        AppCore.getFileStore().remove(key)

        styleId = state.styleId
        stylePage = state.stylePage
        pageWidth = state.stylePageWidth
        pageHeight = state.stylePageHeight
        leftOffset = state.viewRect.left
        topOffset = state.viewRect.top
        hasLayers = state.isPhotoBook

        // Margins and size come back from the saved rect, so the view returns to its old place
        // before layers are rebuilt at that size.
        val params = layoutParams as ViewGroup.MarginLayoutParams
        params.leftMargin = leftOffset
        params.topMargin = topOffset
        params.width = state.viewRect.width()
        params.height = state.viewRect.height()
        layoutParams = params

        scale = state.ratio

        // updateLayers reads the layoutParams size just set.
        updateLayers(state.layerStateList)
    }

    override fun onSaveInstanceState(): Parcelable? {
        // Without a page only the default state is saved.
        val pageId = stylePage?.id ?: return super.onSaveInstanceState()

        val key = "StylePageLayout$pageId${context.javaClass.simpleName}"
        val bundle = Bundle().apply {
            putParcelable(key, buildLayoutState())
        }
        AppCore.getFileStore().save(key, bundle)

        return ViewState(super.onSaveInstanceState(), pageId)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {

        if (isMoving || !touchEnabled) return true

        dispatchTouchToLayers(event)

        // hasChanges picks the edit-mode routing.
        return if (hasChanges) onLayerTouchEvent(event) else handleTouchInput(event)
    }

    var ratio: Float = 0f

    private var textOutlineThickness: Float = 0f

    protected var styleLeft: Int = 0

    protected var styleTop: Int = 0

    /**
     * Set by the detector on a double tap; cleared by the delayed single tap and by
     * onLayerDoubleTap.
     */
    protected var isDoubleTapOccurred: Boolean = false

    /** The page's own size, the same as pageWidth and pageHeight. */
    var stylePageWidth: Int
        get() = pageWidth
        set(value) { pageWidth = value }

    var stylePageHeight: Int
        get() = pageHeight
        set(value) { pageHeight = value }

    /**
     * Layer the default click listener sends a tap to and selects; null clears the selection.
     */
    var viewInTheSamePoint: BaseLayer<*, *>? = null

    var isStudioVersion: Boolean = false

    var mainAligningLayer: Int = -1

    /**
     * While true, selectLayer and setSelectedLayer ignore every call.
     */
    open var shiftMenuOpened: Boolean = false

    @JvmField
    protected var fillColor: Int = -1

    /** The colour drawn under the layers; 0 (transparent) leaves the page unfilled. */
    fun setFillColor(color: Int) {
        fillColor = color
        invalidate()
    }

    /** Whether the gesture detector saw a double tap that no double-tap handler has taken yet. */
    protected fun isDoubleTap(): Boolean = isDoubleTapOccurred

    /**
     * Only the double-tap callback is overridden.
     */
    protected val doubleTapGestureDetector: GestureDetector

    protected var isPhotoBook: Boolean = false

    protected val coroutineScope: CoroutineScope = MainScope()

    var showAttachingLines: Boolean = false

    var isTransformDisabled: Boolean = false

    /**
     * setListeners runs last, after the detector, paint and attributes are set.
     */
    init {
        doubleTapGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                isDoubleTapOccurred = true
                return super.onDoubleTap(e)
            }
        })

        paint = Paint(3).apply {
            style = Paint.Style.FILL
            strokeWidth = AppCore.getAppContext().resources.getDimension(DimenRes.paintStrokeWidth)
            color = ContextCompat.getColor(AppCore.getAppContext(), ColorRes2.paintColor)
        }

        context.obtainStyledAttributes(attrs, ResStyleable.StylePageLayout, defStyleAttr, 0).apply {
            isStudioVersion = getBoolean(ResStyleable.StylePageLayout_studioVersion, false)
            // A fillColor attribute replaces the default; 0 leaves the page unfilled in onDraw.
            fillColor = getColor(ResStyleable.StylePageLayout_fillColor, -1)
            isTransformDisabled = getBoolean(ResStyleable.StylePageLayout_transformDisabled, false)
            recycle()
        }

        this.setListeners(context)
    }

    /**
     * Turns a photo layer into a masked video for the given uri and range, with before and after
     * history and a page ratio change for the base photo on a watermark page.
     */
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
        val currentFile = layer.styleItem

        updateAfterLayerChange(layer)
        // Edit mode is switched off first, on the main thread.
        updateLayerAsync(layer, false)

        val videoPath = PhotoPath.create(filename, uri.toString())
        val isMp4ImageFile = PosterPackUtils.isMp4ImageFile(videoPath!!)
        val stylePack = if (isMp4ImageFile && FeatureFlags.ADS_VERSION) {
            if (packId == 0) {
                PosterPackUtils.getCurrentStylePack()
            } else {
                PosterPackUtils.getStylePack(packId)
            }
        } else {
            null
        }

        val videoSize = PhotoSizeUtils.getVideoSizeFromPath(videoPath, key = stylePack)

        // A 1080 x 1920 view (0.5625) and a 1920 x 1080 video (1.778) differ, so the base photo on
        // a watermark page records ratio 0.5625 before and 1.778 after, and the listener gets
        // 1.778.
        val areRatiosClose = abs((measuredWidth.toFloat() / measuredHeight) - (videoSize[0].toFloat() / videoSize[1])) < .01

        val shouldWriteHistoryWithRatio = layer.styleItem.layerIndex == 1 && layers.find { it is WatermarkLayer } != null && !areRatiosClose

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

        // The new item has an all-zero rect and keeps mask, path, indices, uuid and opacity.
        layer.styleItem = StyleFile(
            "", currentFile.maskName, currentFile.path, uri.toString(), FileType.MASKED_VIDEO,
            0, currentFile.layerIndex, currentFile.pageIndex, currentFile.uuid,
            0f, 0f, 0f, 0f,
            1f, 1f, layer.getOpacity()
        )
        layer.styleItem.videoStart = videoStart
        layer.styleItem.videoEnd = videoEnd
        layer.styleItem.repeatVideo = loop

        // The animation is reset but keeps its order, -1 when there was none.
        val order = layer.animation?.order ?: -1
        layer.animation = Animation(order = order)

        layer.rebuildDelegate()

        if (addHistory) {
            if (shouldWriteHistoryWithRatio) {
                val replaceHistoryItem = layer.createHistoryItem("REPLACE")
                val newRatioHistoryItem = RatioHistoryItem("RATIO", layer.styleItem, videoSize[0].toFloat() / videoSize[1])
                notifyHistoryItem(Pair(replaceHistoryItem, newRatioHistoryItem))
            } else {
                notifyHistoryItem(layer.createHistoryItem("REPLACE"))
            }
        }

        if (shouldWriteHistoryWithRatio) {
            ratioListener?.onRatioChanged(videoSize[0].toFloat() / videoSize[1], false)
        }
        layerListener?.onLayerSelected(layer)

        // Playback starts on the main thread after the listener hears of the layer.
        runOnMainThread {
            refreshLayer(layer)
            invalidate()
        }
    }

    /**
     * Clears a photo layer's content, keeping mask, path, indices and opacity; a masked video
     * becomes a masked photo and the pack id goes back to 0. Records before and after items.
     */
    fun setEmptyPhotoLayer(layer: PhotoLayer) {
        val layerFile = layer.styleItem
        addHistoryItem(layer.createHistoryItem("REPLACE"))
        val rect = RectF()
        val index = layerFile.layerIndex
        val fileType = if (layerFile.type === FileType.MASKED_VIDEO) FileType.MASKED_PHOTO else layerFile.type
        layer.styleItem = StyleFile(
            "", layerFile.maskName, layerFile.path, "", fileType,
            0, index, layerFile.pageIndex, layerFile.uuid,
            rect.left, rect.top, rect.right, rect.bottom,
            layer.getOpacity()
        )
        layer.simpleStyleId = 0
        layer.rebuildDelegate()
        notifyHistoryItem(layer.createHistoryItem("REPLACE"))
        layerListener?.onLayerSelected(layer)
        runOnMainThread {
            invalidate()
        }
    }

    fun setLayerClickListener(listener: LayerTouchListener?) {
        layerClickListener = listener
    }

    /**
     * With packEnabled false every unselected layer stops taking touches; true restores each from
     * its style item. The selected layer is untouched, and touchableLayers is rebuilt the way
     * rebuildLayerOrder does.
     */
    fun setNotSelectedLayersTouchable(packEnabled: Boolean) {
        for (layer in layers) {
            if (!layer.isSelected) {
                layer.isTouchable = if (!packEnabled) false else layer.styleItem.isTouchable
            }
        }
        touchableLayers.clear()
        touchableLayers.addAll(layers.reversed().asSequence().filter { it.isTouchable })
    }

    /**
     * Replaces the listener taken from the context.
     */
    fun setSelectionChangedListener(listener: HistoryListener<Any?>?) {
        dataListener = listener
    }

    /**
     * Dispatches by layer type and by whether the uri is an image or a video; a uri that is
     * neither, or a video for an SVG element, changes nothing. For fills and backgrounds
     * withAnimation is passed as changeRatio.
     */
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
        when (layer) {
            is PhotoLayer -> {
                if (FileUtils.isImageUri(uri)) {
                    updateLayerPhoto(layer, uri, null, addHistory, simpleStyleId, angle, centerPhoto, mirror)
                } else if (FileUtils.isVideoUri(uri)) {
                    val path = PhotoPath.create(filename, uri.toString())
                    // Videos run from 0 to their full duration; a duration that cannot be read
                    // gives 0.
                    val len = getVideoDuration(path, simpleStyleId)
                    replaceLayerWithVideo(layer, uri, filename, 0, len, addHistory, simpleStyleId)
                }
            }
            is FillLayer -> {
                if (FileUtils.isImageUri(uri)) {
                    replaceLayerPhoto(layer, uri, null, simpleStyleId, withAnimation, addHistory)
                } else if (FileUtils.isVideoUri(uri)) {
                    val path = PhotoPath.create(filename, uri.toString())
                    val len = getVideoDuration(path, simpleStyleId)
                    replaceLayerFillWithVideo(layer, uri, filename, 0, len, addHistory, simpleStyleId, withAnimation)
                }
            }
            is BackgroundLayer -> {
                if (FileUtils.isImageUri(uri)) {
                    replaceLayerImage(layer, uri, filename, simpleStyleId, withAnimation, addHistory)
                } else if (FileUtils.isVideoUri(uri)) {
                    val path = PhotoPath.create(filename, uri.toString())
                    val len = getVideoDuration(path, simpleStyleId)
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

    /**
     * Observed components may notify from any thread; off the main thread the redraw is posted.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            invalidate()
        } else {
            postInvalidate()
        }
    }

    fun hasAnimationLayers(): Boolean {
        return animationLayers.isNotEmpty()
    }

    /**
     * Uses the style's first color; when the style has none, the first color of the pack named by
     * the first photo with nonzero simpleStyleId or fill with nonzero photoAlpha, else
     * styleBgColor. A transparent color is forced opaque: 0x00336699 becomes 0xFF336699.
     */
    fun getBackgroundColor(style: Style, styleBgColor: Int): Int {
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
            if (simpleIds == 0) return styleBgColor

            val possibleStyle = AppCore.getPackManager<PackItem<*>, Any>().getPack(simpleIds).item as Style
            if (possibleStyle.colors.isEmpty()) {
                styleBgColor
            } else if (Color.alpha(possibleStyle.colors[0]) != 0) {
                possibleStyle.colors[0]
            } else {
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

    companion object {
        private fun requestLayoutOnUi(layout: StylePageLayout) { layout.requestLayout() }

        // Switches the edit mode of a photo or background layer, redrawing only when it changes
        private fun setLayerEditMode(layer: BaseLayer<*, *>, editMode: Boolean, layout: StylePageLayout) {
            if (layer is PhotoLayer) {
                if (layer.isEditMode() != editMode) {
                    layer.setEditMode(editMode)
                    layout.invalidate()
                }
            } else if (layer is BackgroundLayer) {
                // A background takes touches (pan and pinch) only while active.
                if (layer.isActive != editMode) {
                    layer.isActive = editMode
                    layout.invalidate()
                }
            }
        }

        /**
         * Layers applyPictures may fill: masked photos and backgrounds.
         */
        private fun isSelectableLayer(it: BaseLayer<*, *>): Boolean {
            return it is PhotoLayer && !it.isFreePhoto || it is BackgroundLayer
        }

        // Photo layers with a hidden mask or no content are ordered first
        private val comparator = Comparator { first: BaseLayer<*, *>?, second: BaseLayer<*, *>? ->
            var oRatio = 0
            var tRatio = 0
            if (first is PhotoLayer) oRatio =
                if (!first.isMaskVisible() || first.isSourceEmpty()) -1 else 0
            if (second is PhotoLayer) tRatio =
                if (!second.isMaskVisible() || second.isSourceEmpty()) -1 else 0
            (oRatio - tRatio)
        }

        private const val INDEX_NOT_ACTIVE = -1

        /**
         * History item kinds; addSticker records REMOVE before and ADD after adding a sticker.
         */
        const val ADD = "ADD"

        const val REMOVE = "REMOVE"
    }
}
