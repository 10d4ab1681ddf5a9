package com.ixlevia.posters.ui.view

import android.content.Context
import android.graphics.Matrix
import android.net.Uri
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.CenteringGuide
import com.ixlevia.telmelix.utils.SoftKeyboardWatcher
import com.ixlevia.telmelix.visual.components.GridPainter
import com.ixlevia.posters.data.style.FileType
import com.ixlevia.posters.data.style.Style
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.data.style.StylePage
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.listeners.BooleanChangeListener
import app.listeners.LayerSelectionListener
import app.listeners.LayerTouchListener
import app.listeners.PreviousValueListener
import logging.Logger2
import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.Observer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A View that builds one StylePage into a stack of layers and observes each layer's component, so
 * changes in any layer reach this view's update callback.
 */
open class StylePageLayout @JvmOverloads constructor(context: Context) : View(context), Observer, AttachingDetector.AttachListener {

    private var hasVideoPage = false
    private var hasLayers = false

    private var pageWidth = 0
    private var pageHeight = 0
    private var lastHistoryItem: BaseStyleHistoryItem? = null

    private var scale = 0f

    @Suppress("unused") private var touchEnabled = true
    private var selectedIndex = -1

    private var stylePage: StylePage? = null
    private var selectedLayer: BaseLayer<*, *>? = null
    private var layerClickListener: LayerTouchListener? = null
    private var styleId: Int = 0
    private var leftOffset = 0
    private var topOffset = 0

    private val aligningLayersCountData = MutableLiveData(0)

    private val touchableLayers = Collections.synchronizedList(ArrayList<BaseLayer<*, *>>())
    /**
     * Copy-on-write, so readers can iterate while the set is swapped in. It is filled only by the
     * single addAll in setStylePage.
     */
    private val layers = CopyOnWriteArrayList<BaseLayer<*, *>>()
    /**
     * Scratch list used only while setStylePage builds layers.
     */
    private val layerBuffer = ArrayList<BaseLayer<*, *>>()

    private lateinit var scope: CoroutineScope

    private lateinit var dragHelper: CenteringGuide

    private var editable = false

    private var cookieManager: SoftKeyboardWatcher? = null
    private var selectionListener: PreviousValueListener<Any>? = null
    private var allLayersLocked = false
    private lateinit var svgCookies: SvgCookies
    private var stateListener: StateListener? = null
    private var stateListener2: BooleanChangeListener? = null
    private var layerListener: LayerSelectionListener? = null

    /**
     * Builds the layers only when none exist yet. Later calls change only styleId. Layers are
     * added in this order: background, spread photos, page files, texts, text lists, shapes,
     * watermark, then logo. scope must be initialised first, because the video paths launch on it.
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
        // Guard against building twice. Clearing layers is the only way to allow a rebuild.
        if (layers.isEmpty()) {
            // Create Buffer for all layers object this page
            layerBuffer.clear()
            this.hasLayers = hasLayers
            // Uses the measured size, so the view must already be measured. At zero width, scale
            // is 0, or NaN if pageWidth is also 0.
            val width = measuredWidth
            val height = measuredHeight
            leftOffset = left
            topOffset = top
            // The grid bounds are the view's rectangle in parent coordinates, shifted by left and
            // top.
            if (GridPainter.instance != null) {
                GridPainter.setBounds(
                    leftOffset.toFloat(),
                    topOffset.toFloat(),
                    width + leftOffset.toFloat(),
                    height + topOffset.toFloat()
                )
            }
            this.stylePage = stylePage
            // With both a watermark and a bg, the page takes the view's own size, so scale becomes
            // 1.
            if (stylePage.watermark != null && bg != null) {
                pageWidth = width
                pageHeight = height
            } else {
                pageWidth = stylePage.width
                pageHeight = stylePage.height
            }
            // Source-to-view factor. For example, 1080 / 2160 gives 0.5.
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
                backgroundLayer.setEditable(this.editable)
                backgroundLayer.component.addObserver(this)
                layerBuffer.add(backgroundLayer)

                // Video Background
                val simpleStyleId = stylePage.background!!.simpleStyleId
                // A non-zero id borrows the video from the first file of that style's first page.
                // The cast throws if the pack data is not a Style.
                if (simpleStyleId != 0) {
                    val styleFiles = AppCore.getPackManager().getStyle(simpleStyleId).data as Style

                    if (styleFiles.pages.isNotEmpty() && styleFiles.pages[0].files.isNotEmpty()) {
                        val file = styleFiles.pages[0].files[0]
                        if (file.hasVideo()) {
                            val videoPath = file.path + file.name
                            setLayerVideo(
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
                    // Runs later on the main thread. If videoView is null at that point, nothing
                    // is played or attached.
                    scope.launch(Dispatchers.Main) {
                        videoView?.let { view ->
                            view.playBackground(backgroundLayer.styleItem, backgroundLayer.opacity)
                            backgroundLayer.attachVideoView(view)
                        }
                    }
                }

                // The listener hears about each layer as it is built, before it is in layers.
                layerListener?.onLayerSelected(backgroundLayer)
            }

            // Photo Global
            if (files != null) {
                val matrix = Matrix()
                for (file in files) {
                    // A spread file covers pages slide through slide + slidesCount - 1. For
                    // example, slide 2 with count 3 covers pages 2, 3 and 4.
                    if (file.slide == stylePage.id || stylePage.id > file.slide && stylePage.id < file.slide + file.slidesCount) {
                        when (file.type) {
                            FileType.FREE_PHOTO, FileType.MASKED_PHOTO, FileType.MASKED_VIDEO -> {
                                // Shifts the full spread left to this page's slice. For example,
                                // page 4, slide 2 and width 1000 give -2000.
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
                                layer.setEditable(this.editable)
                                layer.addObserver(this)
                                // Crop Mask Global
                                matrix.reset()
                                matrix.postTranslate(translate, 0f)
                                // Mask
                                layer.maskRect?.let {
                                    // mapRect rewrites the mask rectangle in place.
                                    matrix.mapRect(it)
                                }
                                layer.maskAlpha = translate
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
                        layer.setEditable(this.editable)
                        layer.addObserver(this)
                        layerBuffer.add(layer)
                        // Photo background replace
                        if (file.layerIndex == 1 && file.type == FileType.MASKED_PHOTO && bg != null) {
                            replaceLayerPhotoWithImage(layer, bg, null, false)
                        }

                        if (file.type == FileType.MASKED_VIDEO) {
                            // Deferred to the main thread. If videoView is null when this runs,
                            // the layer gets no video.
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
                                srcWidth = pageWidth,
                                srcHeight = pageHeight
                            )
                        svgLayerElement.setEditable(this.editable)
                        // An invalid SVG is dropped. It is not added, not observed and not
                        // reported to the listener.
                        if (svgLayerElement.renderer.isValid) {
                            svgLayerElement.renderer.setPosition(leftOffset, topOffset)
                            svgLayerElement.renderer.addObserver(this)
                            layerBuffer.add(svgLayerElement)

                            layerListener?.onLayerSelected(svgLayerElement)
                        }
                    }

                    FileType.GIF, FileType.FILL -> {
                        val layer = when (file.type) {
                            FileType.FILL -> FillLayer(context, file.clone(), width, height, pageWidth)

                            FileType.GIF -> GifStyleLayer(context, file.clone(), width, height, pageWidth).apply {
                                setEditable(this@StylePageLayout.editable)
                                renderer.addObserver(this@StylePageLayout)
                                // GIF layers without an index get a high one, in file order
                                if (styleItem.layerIndex == 0) {
                                    // For example, index 2 gives 715827884. This keeps file order
                                    // among such GIFs and stays below the logo's Int.MAX_VALUE /
                                    // 2.
                                    styleItem.layerIndex = index + Int.MAX_VALUE / 3
                                }
                            }

                            else -> null
                        }
                        // A null layer skips to the next file through continue.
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
                    layer.textComponent.setPosition(leftOffset, topOffset)
                    layer.textComponent.addObserver(this)
                    layerBuffer.add(layer)
                }.let { layerListener?.onLayerSelected(it) }
            }
            // Draw text list
            stylePage.textLists?.let {
                for (textList in it) {
                    layerBuffer.add(
                        StyleTextListLayer(
                            context,
                            item = textList.clone(),
                            measuredWidth = width,
                            measuredHeight = height,
                            srcWidth = pageWidth,
                            srcHeight = pageHeight,
                            listener = this,
                            editable = this.editable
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
                watermarkLayer.setEditable(this.editable)
                // The watermark starts selected, so the deferred selection below can pick it.
                watermarkLayer.setSelected(true)
                watermarkLayer.colorController.addObserver(this)
                layerBuffer.add(watermarkLayer)


                layerListener?.onLayerSelected(watermarkLayer)

                if (stylePage.watermark!!.logo.isNotEmpty()) {
                    val logoStyleFile = watermarkLayer.createLogoStyleFile()
                    if (logoStyleFile != null) {
                        // The logo is pinned to page index 1, with layerIndex 1073741823
                        // (Int.MAX_VALUE / 2).
                        logoStyleFile.pageIndex = 1
                        logoStyleFile.parseFileType()
                        logoStyleFile.layerIndex = Int.MAX_VALUE / 2

                        val logoLayer =
                            SvgLayerElement(
                                context,
                                logoStyleFile,
                                width,
                                height,
                                srcWidth = pageWidth,
                                srcHeight = pageHeight
                            )
                        logoLayer.setEditable(this.editable)
                        // The logo's bounds cannot be changed.
                        logoLayer.isBoundsLocked = true

                        // As with elements, an invalid logo SVG is left out.
                        if (logoLayer.renderer.isValid) {
                            logoLayer.renderer.addObserver(this)
                            layerBuffer.add(logoLayer)


                            layerListener?.onLayerSelected(logoLayer)
                        }
                    }
                }
            }

            // When everything is locked, each new layer intercepts touches.
            if (allLayersLocked) {
                layerBuffer.forEach { it.setInterceptingTouch(true) }
            }

            // A single addAll publishes the whole set at once, so readers never see a half-built
            // page.
            layers.addAll(layerBuffer)
            rebuildLayerOrder()
            if (hasVideoPage) {
                // Selection waits for the main thread. selectLayer receives null when no layer is
                // selected.
                scope.launch(Dispatchers.Main) {
                    layers.firstOrNull { it.isSelected }.let { selectLayer(it) }
                }
            }
            // Reports a change only for edited pages that were not flagged as already having
            // layers.
            if (hasChanges && !hasLayers) {
                onLayersChanged()
            }
            onPostLayout()
            stateListener2?.onToggled(hasAnimationLayers())
            postInvalidate()
            stateListener?.onChanged()
        }
    }

    interface OnTransformListener {
        fun onTransform(deltaX: Int?, deltaY: Int?, deltaScale: Float?)
    }

    interface StateListener {
        fun onChanged(value: Boolean = false)
    }

    interface OnValueChangeListener {
        fun onValueChanged(value: Float, state: Boolean)
    }

    companion object
}
