package com.ixlevia.posters.ui.view

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import android.view.View
import androidx.lifecycle.MutableLiveData
import app.listeners.LayerSelectionListener
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.AppConstants
import com.ixlevia.telmelix.utils.CenteringGuide
import com.ixlevia.telmelix.utils.MediaUriUtils
import com.ixlevia.telmelix.utils.SoftKeyboardWatcher
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.data.style.StylePage
import com.ixlevia.posters.history.RatioHistoryItem
import com.ixlevia.posters.ui.layer.BackgroundLayer
import com.ixlevia.posters.ui.layer.BaseLayer
import com.ixlevia.posters.ui.layer.FillLayer
import com.ixlevia.posters.ui.layer.PhotoLayer
import com.ixlevia.posters.ui.layer.SvgLayerElement
import com.ixlevia.posters.ui.layer.WatermarkLayer
import com.ixlevia.posters.utils.AttachingDetector
import com.ixlevia.posters.utils.PhotoSizeUtils
import com.ixlevia.posters.utils.PosterPackUtils
import com.ixlevia.telmelix.utils.packs.PackKey
import java.util.Observer
import java.util.concurrent.CopyOnWriteArrayList

open class StylePageLayout(context: Context?) : View(context), Observer, AttachingDetector.AttachListener {
    interface StateListener {
        fun onChanged(changed: Boolean)
    }

    interface TransformListener {
        fun onTransform(deltaX: Int?, deltaY: Int?, deltaScale: Float?)
    }

    interface ScaleListener {
        fun onRatioChanged(newRatio: Float, fromUser: Boolean)
    }

    private var dragHelper: CenteringGuide? = null
    private var ratioListener: ScaleListener? = null
    private var layerListener: LayerSelectionListener? = null
    private var videoView: VideoView? = null
    private var pageWidth = 0
    private var pageHeight = 0
    private var scale = 0f
    private var stylePage: StylePage? = null

    private var selectedLayer: BaseLayer<*, *>? = null
    private var lastEditTime: Long = 0
    private var styleId = 0
    private var scaleFactor = 0f
    private var touchEnabled = true
    private var selectedIndex = -1
    /**
     * Starts at 0 so observers get a value before any update.
     */
    private val aligningLayersCountData = MutableLiveData<Int>(0)
    /**
     * Copy-on-write, so loops such as the watermark scan iterate a snapshot and never throw
     * ConcurrentModificationException if layers change meanwhile.
     */
    private val layers = CopyOnWriteArrayList<BaseLayer<*, *>>()
    private val animationLayers: List<BaseLayer<*, *>>
    private val keyboardWatcher: SoftKeyboardWatcher
    private var isModified = false

    /**
     * One scratch cookies object is reused across texture changes and overwritten from the target
     * layer each time.
     */
    private val maskSvgCookies: SvgCookies

    private fun setTextureFromUri(
        layer: SvgLayerElement,
        uri: Uri,
        filePath: String,
        needHistory: Boolean
    ) {
        var textureId: Int
        val texturePath: String? = MediaUriUtils.resolveFilePath(AppCore.getAppContext(), uri, false)
        // When no direct file path resolves, the path is resolved again with the flag set to true
        // and looked up by that alone.
        if (texturePath == null) {
            textureId = TextureRepository.getInstance()
                .findOrAdd(MediaUriUtils.resolveFilePath(AppCore.getAppContext(), uri, true))
        } else {
            textureId = TextureRepository.getInstance().findOrAddTexture(texturePath, uri.toString())
        }
        // The id is set before copy, then alpha is forced to 255, so the texture is applied fully
        // opaque whatever alpha the layer had.
        maskSvgCookies.id = (layer.getCookies() as SvgCookies).id
        maskSvgCookies.copy(layer.getCookies() as SvgCookies)
        maskSvgCookies.setAlpha(255)
        // Created before the texture id is written, so this entry precedes the texture change. The
        // notify call below follows it.
        addHistoryItem(layer.createHistoryItem("COMMON"))
        maskSvgCookies.setTextureId(textureId)
        layer.renderer.setAlpha(maskSvgCookies.getAlpha())
        layer.renderer.setTexture(textureId, maskSvgCookies)
        notifyHistoryItem(layer.createHistoryItem("COMMON"))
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
        updateAfterLayerChange(iLayer)
        val photoSize: IntArray = getPhotoSize(PhotoPath.create(path, uri?.toString()))
        // Ratios within 0.01 count as equal: 1080x1920 (0.5625) and 1080x1921 (0.5622) match. A
        // zero height gives Infinity or NaN, and both compare as not equal.
        val isSameRatio = Math.abs(
            measuredWidth.toFloat() / measuredHeight - photoSize.get(0)
                .toFloat() / photoSize.get(1)
        ) < 0.01
        // The first history entry is built before the style item changes and the matching notify
        // call runs after it, so the two bracket the replacement. When the ratio will change, the
        // pair also records the current view ratio.
        if (needHistory) {
            if (!isSameRatio && changeRatio) {
                val pair = Pair(
                    iLayer.createHistoryItem("REPLACE"),
                    RatioHistoryItem(
                        "RATIO",
                        iLayer.getStyleItem(),
                        measuredWidth.toFloat() / measuredHeight
                    )
                )
                addHistoryPair(pair)
            } else {
                addHistoryItem(iLayer.createHistoryItem("REPLACE"))
            }
        }
        // pageOffset is set to the same value as simpleStyleId.
        iLayer.pageOffset = simpleStyleId
        iLayer.getStyleItem().path = if (path == null) "" else path
        iLayer.getStyleItem().simpleStyleId = simpleStyleId
        // Only a simpleStyleId of 0 registers the path or uri as a texture. Any other id clears
        // the texture and gradient ids to -1.
        if (simpleStyleId == 0) {
            val textureId = TextureRepository.getInstance().findOrAddTexture(path, uri?.toString())
            iLayer.getStyleItem().textureId = textureId
        } else {
            iLayer.getStyleItem().textureId = -1
            iLayer.getStyleItem().gradientId = -1
        }
        iLayer.refreshComponent()
        if (!isSameRatio && changeRatio) {
            ratioListener?.onRatioChanged(
                photoSize.get(0)
                    .toFloat() / photoSize.get(1), false
            )
            // The second ratio item holds the photo ratio, the value just passed to the ratio
            // listener.
            if (needHistory) notifyHistoryPairChanged(
                Pair(
                    iLayer.createHistoryItem("REPLACE"),
                    RatioHistoryItem(
                        "RATIO",
                        iLayer.getStyleItem(),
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
        // A pack key is looked up only for mp4 image files in the ads build. Style id 0 uses the
        // current style pack, otherwise the pack for that id.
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
                        iLayer.getStyleItem(),
                        measuredWidth.toFloat() / measuredHeight
                    )
                )
                addHistoryPair(pair)
            } else {
                addHistoryItem(iLayer.createHistoryItem("REPLACE"))
            }
        }
        iLayer.pageOffset = simpleStyleId
        // Video replacement always clears the texture id and stores the trim range on the style
        // item.
        iLayer.getStyleItem().textureId = -1
        iLayer.getStyleItem().path = if (path == null) "" else path
        iLayer.getStyleItem().simpleStyleId = simpleStyleId
        iLayer.getStyleItem().videoStart = start
        iLayer.getStyleItem().videoEnd = end
        iLayer.refreshComponent()
        if (needHistory) {
            if (!isSame && changeRatio) {
                val pair = Pair(
                    iLayer.createHistoryItem("REPLACE"),
                    RatioHistoryItem(
                        "RATIO",
                        iLayer.getStyleItem(),
                        photoSize[0].toFloat() / photoSize[1]
                    )
                )
                notifyHistoryPairChanged(pair)
            } else {
                notifyHistoryItem(iLayer.createHistoryItem("REPLACE"))
            }
        }
        // The listener gets false for fromUser because the ratio follows the new media, not a user
        // gesture.
        if (!isSame && changeRatio) ratioListener?.onRatioChanged(
            photoSize[0].toFloat() / photoSize[1],
            false
        )
        runOnMainThread { invalidate() }

        // Only the selected layer is refreshed after a video swap.
        if (getSelected() == iLayer) {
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
        val photoSize: IntArray = getPhotoSize(PhotoPath.create(path, uri?.toString()))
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
                            iLayer.getStyleItem(),
                            measuredWidth.toFloat() / measuredHeight
                        )
                    )
                    addHistoryPair(pair)
                }
            } else {
                addHistoryItem(iLayer.createHistoryItem("REPLACE"))
            }
        }
        // The style id is set before the style item is replaced.
        iLayer.setSimpleStyleId(simpleStyleId)
        val file = iLayer.getStyleItem()
        // The new StyleFile keeps the mask name, type, layer index, page index and uuid. Path and
        // uri are taken from the arguments, with null stored as an empty string.
        iLayer.setStyleItem(
            StyleFile(
                "", file.maskName, if (path == null) "" else path,
                uri?.toString() ?: "", file.type, 0, file.layerIndex, file.pageIndex, file.uuid
            )
        )
        // The previous color and fill color are cleared before initFill rebuilds the fill.
        iLayer.getStyleItem().setColor("")
        iLayer.setFillColor(null)
        iLayer.initFill()
        if (needHistory) {
            if (changeRatio) {
                if (isSame) {
                    notifyHistoryItem(iLayer.createHistoryItem("REPLACE"))
                } else {
                    notifyHistoryPairChanged(
                        Pair(
                            iLayer.createHistoryItem("REPLACE"),
                            RatioHistoryItem(
                                "RATIO",
                                iLayer.getStyleItem(),
                                photoSize.get(0).toFloat() / photoSize.get(1)
                            )
                        )
                    )
                }
            } else {
                notifyHistoryItem(iLayer.createHistoryItem("REPLACE"))
            }
            // Here the ratio change is reported only inside the history branch.
            if (changeRatio && !isSame) ratioListener?.onRatioChanged(
                photoSize[0].toFloat() / photoSize[1],
                false
            )
        }
        layerListener?.onLayerSelected(iLayer)
        runOnMainThread { invalidate() }
        refreshLayer(iLayer)
    }

    private fun computeLayerRect(newLayer: PhotoLayer, photoSize: IntArray): RectF {
        var layerRC: RectF
        // View pixels per page unit. A 540 px wide view over a 1080 unit page gives 0.5.
        val pageScale = this.width.toFloat() / pageWidth
        // Photo width over height, so 400x300 gives 1.333. pageLayerRatio below is its inverse,
        // 0.75.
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
        // Three outcomes. For layer index 1 with a watermark layer present and a mismatched ratio,
        // the result is an empty rect. For a free photo, the rect is fitted around its current
        // photo rect. Otherwise the result depends on the mask and layer index.
        if (newLayer.getStyleItem().layerIndex == 1 && needScroll && !sameRatio) layerRC =
            RectF() else if (newLayer.isFreePhoto()) {
            var maxPhotoRect: RectF? = newLayer.getPhotoRect()
            // An empty RectF (left >= right or top >= bottom) is treated as missing, so the
            // content bounds are used instead.
            if (maxPhotoRect.isEmpty()) maxPhotoRect = null
            if (maxPhotoRect == null) maxPhotoRect = newLayer.getContentBounds()
            val initialLayerRatio: Float = maxPhotoRect.width() / maxPhotoRect.height()
            val pageLayerRatio = 1 / emptyLayer
            // The rect's width/height is compared with the photo's height/width. When they match
            // within 0.01, the rect is only converted from view to page units.
            if (Math.abs(initialLayerRatio - pageLayerRatio) < 0.01) {
                var scalePageRC = RectF(maxPhotoRect)
                // Inverse of pageScale. With pageScale 0.5, the rect (10,10,110,60) becomes
                // (20,20,220,120).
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
                if (newLayer.getStyleItem().maskName.isEmpty() && newLayer.getStyleItem().layerIndex > 1) {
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
     * The defaults record history, use style id 0, allow a ratio change and loop the video.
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
                                iLayer.getStyleItem(),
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
        val file = iLayer.getStyleItem()
        iLayer.setStyleItem(
            StyleFile(
                "", file.maskName, if (path == null) "" else path,
                uri?.toString() ?: "",
                file.type, 0, file.layerIndex, file.pageIndex, file.uuid
            )
        )
        iLayer.getStyleItem().videoStart = start
        iLayer.getStyleItem().videoEnd = end
        // The repeat flag is stored before initFill so the rebuilt fill sees it.
        iLayer.getStyleItem().setRepeatVideo(repeat)
        iLayer.initFill()
        if (needHistory) {
            if (changeRatio) {
                if (isSame) {
                    notifyHistoryItem(iLayer.createHistoryItem("REPLACE"))
                } else {
                    notifyHistoryPairChanged(
                        Pair(
                            iLayer.createHistoryItem("REPLACE"),
                            RatioHistoryItem(
                                "RATIO", iLayer.getStyleItem(),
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
                if (layer.isEditMode() != editMode) {
                    layer.setEditMode(editMode)
                    layout.invalidate()
                }
            }
        }

        private fun isSelectableLayer(it: BaseLayer<*, *>): Boolean {
            // Non-free photo layers and background layers qualify. Free photos are excluded.
            return it is PhotoLayer && !(it as PhotoLayer).isFreePhoto() || it is BackgroundLayer
        }

        // Photo layers with a hidden mask or no content are ordered first
        private val comparator = Comparator { obj1: BaseLayer<*, *>?, obj2: BaseLayer<*, *>? ->
            var oRatio = 0
            // Non-photo and null layers rank 0, so the comparator only returns -1, 0 or 1.
            var tRatio = 0
            if (obj1 is PhotoLayer) oRatio =
                if (!obj1.isMaskVisible() || obj1.isEmpty()) -1 else 0
            if (obj2 is PhotoLayer) tRatio =
                if (!obj2.isMaskVisible() || obj2.isEmpty()) -1 else 0
            (oRatio - tRatio)
        }
    }
}
