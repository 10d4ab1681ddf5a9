package com.ixlevia.posters.ui.view

import android.app.Activity
import android.graphics.Color
import android.graphics.PointF
import android.view.GestureDetector
import android.view.View
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.MultiClipart
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.StickersStore
import com.ixlevia.posters.data.cookie.BaseTextCookie
import com.ixlevia.posters.data.style.FileType
import com.ixlevia.posters.data.style.Style
import com.ixlevia.posters.data.style.StyleBackground
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.data.style.StyleItem
import com.ixlevia.posters.data.style.StylePage
import com.ixlevia.posters.data.style.StyleShape
import com.ixlevia.posters.data.style.StyleText
import com.ixlevia.posters.data.style.StyleTextList
import com.ixlevia.posters.data.style.StyleWatermark
import com.ixlevia.posters.ui.layer.BackgroundLayer
import com.ixlevia.posters.ui.layer.BaseLayer
import com.ixlevia.posters.ui.layer.FillLayer
import com.ixlevia.posters.ui.layer.GifStyleLayer
import com.ixlevia.posters.ui.layer.LayerText
import com.ixlevia.posters.ui.layer.PhotoLayer
import com.ixlevia.posters.ui.layer.ShapeLayer
import com.ixlevia.posters.ui.layer.StyleTextListLayer
import com.ixlevia.posters.ui.layer.SvgLayerElement
import com.ixlevia.posters.ui.layer.WatermarkLayer
import com.ixlevia.posters.utils.AttachingDetector
import com.ixlevia.posters.utils.LayerFactory
import app.listeners.BooleanChangeListener
import app.listeners.LayerSelectionListener
import logging.Logger2
import resources.R
import java.io.File
import java.util.Collections
import java.util.Observer
import java.util.concurrent.CopyOnWriteArrayList

open class StylePageLayout : View, Observer, AttachingDetector.AttachListener {
    private var ratioListener: ScaleListener? = null

    private var pageWidth = 0
    private var pageHeight = 0
    private var stylePage: StylePage? = null
    private var styleId = 0
    private var stateListener: StateListener? = null
    private var stateListener2: BooleanChangeListener? = null
    private var layerListener: LayerSelectionListener? = null
    private var transformListener: TransformListener? = null
    private var leftOffset = 0
    private var topOffset = 0
    /**
     * Kept separately from layers, topmost first, so touch handling can walk it without
     * re-sorting.
     */
    private val touchableLayers: MutableList<BaseLayer<*, *>> = Collections.synchronizedList(ArrayList())
    /**
     * Copy-on-write, so iteration during drawing is not disturbed when layers are added or
     * reordered.
     */
    private val layers = CopyOnWriteArrayList<BaseLayer<*, *>>()
    private var activeIndex = INDEX_NOT_ACTIVE
    private val layerBuffer = mutableListOf<BaseLayer<*, *>>()

    private val gestureDetector: GestureDetector
    private val cornerPoint = PointF()
    private val attachingDetector = AttachingDetector(this)

    private var hasChanges = false

    fun addLayer(styleItem: StyleItem, layerWidth: Int? = null, layerHeight: Int? = null, fromHistoryChanging: Boolean = false): BaseLayer<*, *>? {

        // Before measuring, measuredWidth and measuredHeight are 0, so callers that run early pass
        // explicit sizes.
        val mWidth = layerWidth ?: measuredWidth
        val mHeight = layerHeight ?: measuredHeight

        var layer: BaseLayer<*, *>? = null
        var isText = false

        when (styleItem) {
            is StyleText -> {
                isText = true
                layer = LayerFactory.createTextLayer(context, styleItem, mWidth, mHeight, pageWidth, pageHeight, hasChanges, this)
                layer.textComponent.setPageOffset(leftOffset, topOffset)
                layer.textComponent.addObserver(this)
            }

            is StyleTextList -> {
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
                        // The element gets the page offset right after its observer is attached,
                        // before its load state is checked.
                        val svgLayer = SvgLayerElement(context, styleItem, mWidth, mHeight, pageWidth, pageHeight, true)
                        svgLayer.renderer.addObserver(this)
                        svgLayer.renderer.setPageOffset(leftOffset, topOffset)
                        // an element whose image could not be loaded gets no layer
                        if (!svgLayer.renderer.isLoaded()) null else svgLayer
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

        if (layer != null) {
            // New layers take the page's current editable state.
            layer.editable = hasChanges
            layers.add(layer)

            // The order is rebuilt before the listeners run, so they see the layer in its final
            // position.
            rebuildLayerOrder()
            // Re-evaluated on every add, because the new layer may be animated.
            stateListener2?.onToggled(hasAnimationLayers())
            layerListener?.onLayerSelected(layer)
        }

        // Adding a text layer only reports a change when it is replayed from history. A FILL file
        // with a non-empty color reports false.
        if (!isText || fromHistoryChanging) {
            val hasChildren = styleItem is StyleFile && styleItem.type == FileType.FILL && styleItem.color.isNotEmpty()
            stateListener?.onChanged(!hasChildren)
        }

        return layer
    }

    protected open fun onPostLayout() { }

    fun addSticker(stickerId: Int, defaultPageIndex: Int, styledCookie: SvgCookies? = null, setSelected: Boolean, isNewSticker: Boolean = false, withoutStyle: Boolean = false): SvgLayerElement? {
        val clipart = StickersStore.getInstance().getClipart(stickerId)

        return clipart?.let {
            // the sticker goes above the topmost layer that belongs to a page
            val lastLayerWithMaskedIndex = layers.lastOrNull { it.styleItem.pageIndex != -1 }
            val pageIndex = lastLayerWithMaskedIndex?.styleItem?.pageIndex ?: defaultPageIndex
            // With no layer on a page, the sticker takes this index. Adding one later gives
            // 1073741824, which still fits in an Int.
            val layerIndex = lastLayerWithMaskedIndex?.styleItem?.layerIndex ?: 1073741823

            val path = clipart.path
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
            // One above the topmost page layer, so rebuildLayerOrder sorts the sticker after it
            // within the placed group.
            styleFile.layerIndex = layerIndex + 1
            styleFile.pageIndex = pageIndex

            val packageItem = AppCore.getPackManager().findPackItem(styleId)

            // This returns before any layer is added, so a failed lookup leaves the page
            // unchanged.
            if (packageItem == null && !withoutStyle) {
                Logger2.error(
                    IllegalStateException("pack must not be null"),
                    "styleId %s, isStoreInitialized %s, intentStyleId %s",
                    styleId,
                    AppCore.getPackManager().isStoreInitialized,
                    (context as Activity).intent?.getIntExtra("PACKAGE_ID", 0)
                )
                return null
            }

            // addLayer returns null for an element whose image did not load; then the block below
            // is skipped and null is returned.
            var svgLayer = addLayer(styleFile) as? SvgLayerElement

            svgLayer?.apply {
                if (styledCookie == null) {
                    val isFreeText = renderer.cookie?.svgDocument?.isColorable() ?: false

                    if (isFreeText && !withoutStyle) {
                        // packageItem is not null here: this branch needs withoutStyle false, and
                        // the check above returns early in that case when the pack is missing.
                        val style = packageItem.item as Style

                        if (style.colors.isNotEmpty()) {
                            // a transparent style color is made opaque
                            val color = if (Color.alpha(style.colors[0]) == 0) style.colors[0] or (0xFF shl 24) else style.colors[0]

                            renderer.setColor(color)
                        }
                    }
                } else {
                    renderer.applyCookies(styledCookie)
                }

                if (setSelected) this@StylePageLayout.selectLayer(this)
                // The REMOVE item is recorded before the default color step and the ADD item after
                // it.
                addHistoryItem(this.createHistoryItem(REMOVE))

                val cookie = renderer.cookie
                // The default color is applied only when the user set none, the image is
                // colorable, and the sticker is installed or single-colored.
                if (!cookie.hasCustomColor && cookie.svgDocument.isColorable() && (StickersStore.isStickerInstalled(stickerId) || cookie.svgDocument.isSingleColor())) {
                    renderer.setColor(ResourceUtils.getColor(this@StylePageLayout.context, R.color.text_flag))
                }
                notifyHistoryItem(this.createHistoryItem(ADD))
            }

            svgLayer
        }
    }

    fun rebuildLayerOrder() {
        // layers is cleared below before it is refilled, so its current contents are copied here
        // first.
        layerBuffer.clear()
        layerBuffer.addAll(layers)

        // order: the layer with layer index 1, then layers without a page, then layers placed on pages
        val unplacedLayers = layerBuffer.filter { it.styleItem.layerIndex != 1 && it.styleItem.pageIndex == -1 }.sortedBy { it.styleItem.layerIndex }.toList()
        // Both groups are sorted by layerIndex, so a higher index draws later, above lower ones.
        val placedLayers = layerBuffer.filter { it.styleItem.layerIndex != 1 && it.styleItem.pageIndex != -1 }.sortedBy { it.styleItem.layerIndex }

        layers.clear()
        layerBuffer.firstOrNull { it.styleItem.layerIndex == 1 }?.also { layers.add(it) }
        layers.addAll(unplacedLayers)
        layers.addAll(placedLayers)

        // touchable layers are kept topmost first
        touchableLayers.clear()
        touchableLayers.addAll(layers.reversed().asSequence().filter { isLayerEnabled(it) })
    }

    fun addTextLayer(defaultPageIndex: Int, styleBgColor: Int, setSelected: Boolean): LayerText<BaseTextCookie> {
        postRefreshLayers()
        val textLayer = addLayer(createStyleText(defaultPageIndex, styleBgColor)) as LayerText<BaseTextCookie>
        if (setSelected) this.setSelectedLayer(textLayer, false, false)
        return textLayer
    }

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

    fun applyCookie(index: Int, cookie: Any) {
        if (cookie is BaseTextCookie) {
            // An index inside the list reuses the existing layer. A higher index creates a new
            // text on the last layer's page, or page 0 when there are no layers.
            val textLayer = if (index < layers.size) layers[index] as LayerText<*> else {
                val pageIndex = layers.lastOrNull()?.styleItem?.pageIndex ?: 0
                addLayer(createStyleText(pageIndex)) as LayerText<*>
            }
            textLayer.applyCookie(cookie)
        } else if (cookie is SvgCookies) {
            // An index past the end adds a new sticker. The cookie is applied only to a loaded
            // element, so a sticker that failed to load is skipped.
            val svgLayer = if (index >= layers.size) {
                addSticker(cookie.id, defaultPageIndex = 0, styledCookie = null, setSelected = false)
            } else {
                layers.getOrNull(index) as? SvgLayerElement
            }

            if (svgLayer != null && svgLayer.renderer.isLoaded()) {
                svgLayer.applyCookie(cookie)
            }
        }
    }

    fun buildStylePage(): StylePage {
        return StylePage(
            id = checkNotNull(stylePage).id,
            background = layers.firstOrNull { it.styleItem is StyleBackground }?.styleItem as? StyleBackground,
            elements = layers.filter { it.styleItem is StyleFile }.map { it.styleItem as StyleFile },
            watermark = layers.firstOrNull { it.styleItem is StyleWatermark }?.styleItem as? StyleWatermark,
            texts = layers.filter { it.styleItem is StyleText }.map { it.styleItem as StyleText },
            width = checkNotNull(stylePage).width,
            height = checkNotNull(stylePage).height
        )
    }
    companion object {
        private const val INDEX_NOT_ACTIVE = -1

        const val ADD = "ADD"
        const val REMOVE = "REMOVE"
    }

    interface StateListener {
        fun onChanged(changed: Boolean)
    }

    interface TransformListener {
        fun onTransform(deltaX: Int? = null, deltaY: Int? = null, deltaScale: Float? = null)
    }
}
