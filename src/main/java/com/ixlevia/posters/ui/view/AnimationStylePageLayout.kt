/*
 * Plays a poster style's layer animations on top of the drawing done by StylePageLayout. After
 * setup it starts background and masked-video playback and preloads animation photos in
 * coroutines. When layers change it gives each animation layer that lacks one a random enabled
 * animation, then numbers the order in which layers animate. While animation is active, onDraw
 * splits the layers at the one currently animating. Layers below and above it are flattened into
 * two compositors, rebuilt only when that split index moves, and only the animating layer is drawn
 * live between them.
 */
package com.ixlevia.posters.ui.view

import android.content.Context
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet

import com.ixlevia.posters.data.style.FileType
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.animation.AnimationRenderer
import com.ixlevia.posters.ui.animation.AnimationType
import com.ixlevia.posters.ui.animation.PhotoAnimation
import com.ixlevia.posters.ui.layer.BackgroundLayer
import com.ixlevia.posters.ui.layer.BaseLayer
import com.ixlevia.posters.ui.layer.LayerCompositor
import com.ixlevia.posters.ui.layer.GifStyleLayer
import com.ixlevia.posters.ui.layer.PhotoLayer
import com.ixlevia.posters.ui.layer.PosterTextLayer
import com.ixlevia.posters.ui.layer.SvgLayerElement
import com.ixlevia.posters.ui.layer.WatermarkLayer
import com.ixlevia.posters.utils.BitmapCache

import listeners.StylePageListener

import kotlin.math.max
import kotlin.random.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AnimationStylePageLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : StylePageLayout(context, attrs, defStyleAttr) {

    /**
     * When false, onDraw leaves all drawing to the parent class.
     */
    private var animationActive = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Layers below the current animating layer, flattened into one picture so they are not redrawn
     * one by one each frame.
     */
    private val lowerLayers = LayerCompositor()
    private val upperLayers = LayerCompositor()
    /**
     * Starts at -1, so the first animated draw always differs from it and builds both compositors.
     */
    private var lastTopIndex = -1
    private var fullDraw = true
    private var listener: StylePageListener? = null

    /**
     * The listener is set only when the hosting context implements StylePageListener; otherwise it
     * stays null.
     */
    init {
        if (context is StylePageListener) {
            listener = context
        }
    }

    override fun onPostLayout() {
        layers.filterIsInstance<BackgroundLayer>().firstOrNull()?.let { backgroundLayer ->
            if (backgroundLayer.isComponentEditable) {
                // Runs only for an editable background, and only if a video view exists when the
                // coroutine runs.
                coroutineScope.launch(Dispatchers.Main) {
                    videoView?.let { videoView ->
                        videoView.playBackground(backgroundLayer.styleItem, backgroundLayer.getOpacity())
                        backgroundLayer.attachVideoView(videoView)
                    }
                }
            }
        }
        animationLayers.asSequence().forEach { layer ->
            layer.isHidden = true
            when (layer) {
                is PhotoLayer -> {
                    // return@forEach ends only this layer's pass, so photo layers without a
                    // PhotoAnimation skip both preloading and masked-video setup.
                    val animationPhoto = layer.animation as? PhotoAnimation ?: return@forEach
                    if (animationPhoto.animationPhotos.isNotEmpty()) {
                        // Preload the photos used by the animation
                        coroutineScope.launch(Dispatchers.IO) {
                            animationPhoto.animationPhotos.forEach { path ->
                                BitmapCache.load(path)
                            }
                        }
                    }
                    if (layer.styleItem.type == FileType.MASKED_VIDEO) {
                        coroutineScope.launch(Dispatchers.Main) {
                            videoView?.let { playerHolder ->
                                playerHolder.playStyleFile(layer.styleItem, layer.simpleStyleId)
                                layer.setVideoView(playerHolder)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only animations whose order is still -1 are numbered. The free and masked filters use !!, so
     * every such layer must already hold an animation, as onLayersChanged ensures just before
     * calling this.
     */
    private fun assignOrders(layers: List<BaseLayer<*, *>>) {
        val maskedPhotoLayers = layers.filter { layer ->
            layer is PhotoLayer && !layer.isFreePhoto && layer.styleItem.maskName.isNotEmpty()
        }
        val freePhotoLayers = layers.filter { layer ->
            layer is SvgLayerElement || (layer is PhotoLayer && layer.isFreePhoto)
        }
        val textAndGifLayers =
            layers.filter { layer -> layer is GifStyleLayer || layer is PosterTextLayer }.sortedWith(
                TopComparator()
            )
        // Counting starts after all free and masked layers; for example, with 2 masked and 3 free
        // layers it starts at 6.
        var order = maskedPhotoLayers.size + freePhotoLayers.size + 1
        // Free layers under the center of a text or gif layer are animated right before it
        textAndGifLayers.indices.forEach { i ->
            val layers =
                freePhotoLayers.filter { it.animation!!.order == -1 }.filter { it.touchBounds
                    .contains(textAndGifLayers[i].contentBounds.centerX(),
                              textAndGifLayers[i].contentBounds.centerY()) }
            // These free layers get orders just before the text or gif layer whose content centre
            // they cover.
            layers.forEach { layer ->
                layer.animation!!.order = order++
            }
            textAndGifLayers[i]
                .takeIf { layer -> layer.animation?.order == -1 }
                ?.animation?.order = order++
        }
        layers.find { it: BaseLayer<*, *> ->
            it is WatermarkLayer
        }?.takeIf { layer -> layer.animation?.order == -1 }?.animation?.order =
            order++
        order = maskedPhotoLayers.size + freePhotoLayers.size

        // Remaining layers get descending orders from the end of the list
        freePhotoLayers
            .filter { it.animation!!.order == -1 }
            .reversed()
            .forEach { layer ->
                layer.animation!!.order = order--
            }
        // After the reset to just below that start value, leftover free layers take descending numbers
        // from the end of their list, and masked photo layers continue downward after them.
        maskedPhotoLayers
            .filter { it.animation!!.order == -1 }
            .reversed()
            .forEach { layer ->
                layer.animation!!.order = order--
            }
    }

    override fun onLayersChanged() {
        // True if any layer carries a real animation, that is, one whose type is not NONE.
        val hasAnimation = layers.any { layer ->
            layer.animation != null && layer.animation?.type != AnimationType.NONE
        }
        // Since && binds tighter than ||, a layer qualifies if it has no animation. It also
        // qualifies if nothing animates, its animation is NONE with order 0, and it is not a video
        // photo layer.
        animationLayers.filter { layer ->
            layer.animation == null
                    || !hasAnimation && layer.animation?.type == AnimationType.NONE
                    && !(layer is PhotoLayer && layer.isVideoLayer)
                    && layer.animation?.order == 0
            }.forEach { layer ->
            val types = AnimationType.getAvailableTypes(layer)
            // Picks one of the layer's enabled types uniformly at random.
            val type = types[Random.nextInt(types.size)]
            layer.animation =
                when {
                    // Video photo layers get a default Animation, so the random type is ignored
                    // for them.
                    layer is PhotoLayer && layer.isVideoLayer -> Animation()
                    layer is PhotoLayer && !layer.isFreePhoto -> PhotoAnimation(type)
                    else -> Animation(type)
                }.apply {
                    // Progress -1 marks the animation as not started, which drawAnimated treats as
                    // not yet animating.
                    progress = -1F
                }
        }
        assignOrders(animationLayers)
    }

    override fun onDraw(canvas: Canvas) {
        if (layers.isEmpty()) return
        if (!animationActive) {
            super.onDraw(canvas)
        } else {
            if (!drawAnimated(canvas)) super.onDraw(canvas)
        }
    }

    private fun drawAnimated(canvas: Canvas): Boolean {
        // Picks the first layer whose progress is neither -1 (not started) nor 1 (finished). For
        // example, progresses [1, 0.4, -1] give index 1. If none qualifies, the previous index is
        // kept, or 0 on the first draw.
        val topIndex = layers.indexOfFirst { layer ->
            (layer.animation != null
                    && layer.animation?.progress != -1F
                    && layer.animation?.progress != 1F)
        }.takeIf { it != -1 } ?: max(0, lastTopIndex)
        if (topIndex != lastTopIndex) {
            layers[topIndex].let { layer ->
                if (layer is GifStyleLayer) {
                    layer.renderer.setTimeLoop(true)
                }
            }
            lowerLayers.clear()
            // With 5 layers and topIndex 2, the lower compositor gets layers 0–1 over fillColor
            // and the upper one gets layers 3–4.
            layers.subList(0, topIndex).let {
                lowerLayers.flatten(it, canvas.width, canvas.height, fillColor)
            }
            upperLayers.clear()
            layers.takeIf { topIndex < layers.size }?.subList(topIndex + 1, layers.size)?.let {
                upperLayers.flatten(it, canvas.width, canvas.height)
            }
            AnimationRenderer.setCachedBitmap(null)
            lastTopIndex = topIndex
        }
        // Drawing lower, then the live layer, then upper keeps the original stacking order.
        lowerLayers.draw(canvas, fullDraw)
        if (layers.isNotEmpty()) {
            layers[topIndex].let { layer ->
                if (layer is GifStyleLayer) {
                    // A gif layer advances one frame on each draw while it is the animating layer.
                    layer.renderer.updateFrameTime()
                }
                layer.draw(canvas)
            }
        }
        upperLayers.draw(canvas, fullDraw)
        return true
    }
    
    /**
     * Sorts by the top edge of the content bounds in ascending order, so layers placed higher on
     * the poster are numbered first.
     */
    class TopComparator : Comparator<BaseLayer<*, *>> {
        override fun compare(o1: BaseLayer<*, *>, o2: BaseLayer<*, *>): Int {
            return compareValues(o1.contentBounds.top, o2.contentBounds.top)
        }
    }
}
