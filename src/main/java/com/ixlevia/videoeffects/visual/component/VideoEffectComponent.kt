/*
 * Shows a still photo fitted inside the view and places a video child over it, which the user can
 * drag and pinch-zoom. setBitmap or a layout change fits the photo through photoMatrix into
 * photoRect. fitVideo and applyVideoTransform then place the video relative to photoRect, and
 * touch gestures change videoMatrix in view coordinates. Every videoMatrix change goes through
 * updateVideoBounds, which lays out the child and reports its size and offset as fractions of the
 * photo. Video placement returns early until both the bitmap and the video size are known.
 */
package com.ixlevia.videoeffects.visual.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup

import androidx.core.view.GestureDetectorCompat

import com.ixlevia.telmelix.utils.PictureBorderRenderer
import com.ixlevia.telmelix.utils.packs.PackKey

import callback.ChunkConsumer

import kotlin.math.min
import kotlin.math.roundToInt

import video.player.VideoEffectView

/**
 * onLayout never lays out children, so the video child is positioned only by the explicit layout
 * calls in fitPhotoToView and updateVideoBounds.
 */
class VideoEffectComponent @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defAttr: Int = 0) :
  ViewGroup(context, attributeSet, defAttr) {

  private val videoView: VideoEffectView

  private var bitmap: Bitmap? = null
  /**
   * Set once a second pointer appears and cleared only on ACTION_UP, so a pinch that ends with one
   * finger down does not turn into a drag.
   */
  private var isMultiTouch = false

  private val scaleDetector: ScaleGestureDetector
  private val gestureDetector: GestureDetectorCompat

  private var isTouched = false

  private var videoLayerPositionListener: ChunkConsumer<in Float, in Float, in Float, Unit>? = null

  var onPhotoLayoutListener: ((RectF) -> Unit)? = null
  var onVideoEffectLoadedListener: (() -> Unit)? = null
  var onTouchListener: ((MotionEvent) -> Unit)? = null

  /**
   * Bounds for MSCALE_X of videoMatrix during pinch; fitVideo raises maxScale to 6 times its
   * wide-video scale.
   */
  private var minScale = 0.1f

  private var maxScale = 6.0f

  var drawPhoto: Boolean = true

  /**
   * Bitmap bounds mapped through photoMatrix, in view coordinates; also the clip for the video
   * child.
   */
  private val photoRect = RectF()
  /**
   * Video frame bounds mapped through videoMatrix; the border is drawn around it.
   */
  private val videoRect = RectF()
  /**
   * The photo area expressed in the video child's coordinates.
   */
  private val videoOffsetRect = Rect()

  private val photoMatrix = Matrix()
  private val videoMatrix = Matrix()


  val videoDuration: Long
    get() = videoView.mediaDuration

  init {
    videoView = VideoEffectView(context)
    scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.OnScaleGestureListener {
      private val tempMatrix = Matrix()
      // Captured once at scale begin, so zoom pivots on where the pinch started rather than
      // following the fingers.
      private val focusPoint = PointF()
      private val values = FloatArray(9)

      override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        focusPoint.set(detector.focusX, detector.focusY)
        return true
      }

      override fun onScale(detector: ScaleGestureDetector): Boolean {
        videoMatrix.getValues(values)
        val oldScale = values[Matrix.MSCALE_X]
        // Example: old 0.5 with factor 1.2 gives 0.6; old 5.5 with factor 1.2 clamps to 6.0, so
        // the applied ratio is about 1.09.
        val newScale = (oldScale * detector.scaleFactor)
          .coerceAtLeast(minScale)
          .coerceAtMost(maxScale)
        tempMatrix.reset()
        tempMatrix.postScale(newScale / oldScale, newScale / oldScale, focusPoint.x, focusPoint.y)
        // postConcat applies the zoom in view space, on top of the existing translation.
        videoMatrix.postConcat(tempMatrix)

        updateVideoBounds()
        invalidate()

        return true
      }

      override fun onScaleEnd(detector: ScaleGestureDetector) {}
    })

    gestureDetector = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
      override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        // Scroll distances are previous minus current position, so negating them moves the video
        // with the finger.
        videoMatrix.postTranslate(-distanceX, -distanceY)
        updateVideoBounds()
        invalidate()

        return true
      }
    }).apply {
      // With long press off, a held finger keeps producing scroll events.
      setIsLongpressEnabled(false)
    }

    drawPhoto = true
    // A ViewGroup skips onDraw unless told otherwise, and onDraw paints the photo and the border.
    setWillNotDraw(false)
    // Hidden until loadVideo makes it visible.
    videoView.visibility = INVISIBLE

    addView(videoView)
  }

  /**
   * Example: photo left 100, width 800, and video left 50, width 1200 give a width ratio of 1.5
   * and an x offset of -0.0625.
   */
  private fun updateVideoBounds() {
    val videoSize = videoView.videoSize ?: return
    videoRect.set(0f, 0f, videoSize.width.toFloat(), videoSize.height.toFloat())
    videoMatrix.mapRect(videoRect)
    videoView.layout(videoRect.left.toInt(), videoRect.top.toInt(), videoRect.right.toInt(), videoRect.bottom.toInt())
    videoOffsetRect.left = (photoRect.left - videoRect.left).toInt()
    videoOffsetRect.top = (photoRect.top - videoRect.top).toInt()
    videoOffsetRect.right = videoOffsetRect.left + photoRect.width().toInt()
    videoOffsetRect.bottom = videoOffsetRect.top + photoRect.height().toInt()
    val videoWidthRatio = videoRect.width() / photoRect.width()
    val offsetXRatio = (videoRect.left - photoRect.left) / photoRect.width()
    val offsetYRatio = (videoRect.top - photoRect.top) / photoRect.height()
    videoLayerPositionListener?.invoke(videoWidthRatio, offsetXRatio, offsetYRatio)
  }

  /**
   * Example: a 1000×800 area and a 2000×1000 bitmap give scale min(0.5, 0.8) = 0.5, so the photo
   * is 1000×500 with y offset 150. Offsets are rounded to whole pixels.
   */
  private fun fitPhotoToView() {
    var photoWidth: Int
    var photoHeight: Int
    bitmap?.let {
      photoWidth = it.width
      photoHeight = it.height
      val viewWidth = width - paddingLeft - paddingRight
      val viewHeight = height - paddingTop - paddingBottom
      val scale = min(viewWidth / photoWidth.toFloat(), viewHeight / photoHeight.toFloat())
      photoMatrix.apply {
        setScale(scale, scale)
        postTranslate(
          (0.5f * (viewWidth - scale * photoWidth)).roundToInt().toFloat(),
          (0.5f * (viewHeight - scale * photoHeight)).roundToInt().toFloat())
      }

      photoRect.set(0f, 0f, it.width.toFloat(), it.height.toFloat())
      photoMatrix.mapRect(photoRect)
      onPhotoLayoutListener?.invoke(photoRect)
      // Lays out the video over the photo only while the child is still unsized, so relayouts do
      // not reset a placed video.
      if (!photoRect.isEmpty && videoView.width == 0 && videoView.height == 0) {
        videoView.layout(photoRect.left.toInt(), photoRect.top.toInt(), photoRect.right.toInt(), photoRect.bottom.toInt())
      }
    }
    invalidate()
  }

  /**
   * scale here is video width as a multiple of photo width. A sticker is 0.66 wide, centred
   * horizontally (dx 0.17 of the width) and bottom-aligned.
   */
  fun fitVideo(isSticker: Boolean = false) {
    bitmap?.let {
      val videoSize = videoView.videoSize ?: return
      val videoWidth = videoSize.width
      val videoHeight = videoSize.height
      val scale: Float
      val dx: Float
      val dy: Float
      if (isSticker) {
        scale = 0.66f
        dx = -(photoRect.width() * (scale - 1f)) * 0.5f
        dy = photoRect.height() - videoHeight * scale * photoRect.width() / videoWidth
      } else {
        // Check if video aspect is wider than photo
        if (it.height * videoWidth > it.width * videoHeight) {
          scale = it.height.toFloat() * videoWidth / (it.width * videoHeight)
          // Update max scale
          maxScale = 6.0f * scale
          dx = -(photoRect.width() * (scale - 1f)) * 0.5f
          dy = 0f
        } else {
          scale = 1f
          dx = 0f
          // A narrower video fills the photo width and is centred vertically.
          dy = (photoRect.height() - scale * videoHeight * photoRect.width() / videoWidth) * 0.5f
        }
      }
      applyVideoTransform(scale, dx, dy)
    }
  }

  /**
   * The callback runs after loading. Saved scale and offsets override the fit only when all three
   * are given. The offsets are fractions of the photo size, in the same units that
   * updateVideoBounds reports.
   */
  fun loadVideo(uri: Uri,
                encoder: PackKey?,
                mode: String,
                isSticker: Boolean = false,
                scale: Float? = null,
                offsetX: Float? = null,
                offsetY: Float? = null,
                autoPlay: Boolean = true) {
    videoView.visibility = VISIBLE
    videoView.loadVideo(uri, encoder, autoPlay, mode) {
      onVideoEffectLoadedListener?.invoke()
      fitVideo(isSticker)
      if (scale != null && offsetX != null && offsetY != null) {
        applyVideoTransform(scale, photoRect.width() * offsetX, photoRect.height() * offsetY)
      }
      invalidate()
    }
  }

  /**
   * Converts a multiple of photo width into matrix scale. Example: a 1920-wide video on a 960-wide
   * photo gives videoScale 2, so scale 1 becomes 0.5 and the video shows 960 wide. dx and dy are
   * relative to the photo's top-left corner, so the final shift moves them there.
   */
  private fun applyVideoTransform(scale: Float, dx: Float, dy: Float) {
    val videoSize = videoView.videoSize ?: return
    val videoScale = videoSize.width / photoRect.width()
    val scaleDivided = scale / videoScale
    videoMatrix.apply {
      setScale(scaleDivided, scaleDivided)
      postTranslate(dx, dy)
    }
    videoMatrix.postTranslate(photoRect.left, photoRect.top)
    updateVideoBounds()
  }

  override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
    return if (child is VideoEffectView) {
      // The video is clipped to the photo; restoreToCount in finally keeps the canvas balanced
      // even if drawing throws.
      val save = canvas.save()
      canvas.clipRect(photoRect)
      try {
        super.drawChild(canvas, child, drawingTime)
      } finally {
        canvas.restoreToCount(save)
      }
    } else {
      super.drawChild(canvas, child, drawingTime)
    }
  }

  fun togglePlayback() {
    if (videoView.isPlaying())
      videoView.pause()
    else {
      videoView.play()
    }
  }

  /**
   * Children are drawn after onDraw, so the video covers the photo and the border where they
   * overlap.
   */
  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    if (drawPhoto) {
      bitmap?.let {
        canvas.drawBitmap(it, null, photoRect, null)
      }

      if (isTouched) {
        PictureBorderRenderer.drawBorderStroke(canvas, videoRect)
      }
    }
  }

  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    if (changed) {
      fitPhotoToView()
    }
  }

  /**
   * Returns true to receive the whole gesture. The scale detector sees every event, and the drag
   * detector sees only single-pointer events.
   */
  override fun onTouchEvent(event: MotionEvent): Boolean {
    onTouchListener?.invoke(event)

    scaleDetector.onTouchEvent(event)

    if (event.action == MotionEvent.ACTION_DOWN) {
      isTouched = true
      invalidate()
    } else if (event.action == MotionEvent.ACTION_UP) {
      isTouched = false
      invalidate()
    }

    if (event.pointerCount > 1) {
      isMultiTouch = true
    } else if (event.pointerCount == 1 && !isMultiTouch) {
      gestureDetector.onTouchEvent(event)
    }

    // A move more than 400 ms after touch-down pauses playback, and lifting the finger starts
    // playback again if the video is not playing.
    if (event.actionMasked == MotionEvent.ACTION_MOVE && event.eventTime - event.downTime > 400L) {
      videoView.pause()
    } else {
      if (event.actionMasked == MotionEvent.ACTION_UP) {
        if (!videoView.isPlaying()) videoView.play()
        isMultiTouch = false
      }
    }
    return true
  }

  fun setAudioEnabled(enabled: Boolean) {
    videoView.setVolume(if (enabled) 1f else 0f)
  }

  fun setVideoLayerPositionChangeListener(listener: ChunkConsumer<in Float, in Float, in Float, Unit>) {
    videoLayerPositionListener = listener
  }

  /**
   * The photo is fitted first because fitVideo reads photoRect.
   */
  fun setBitmap(bitmap: Bitmap) {
    this.bitmap = bitmap
    fitPhotoToView()
    fitVideo()
  }

  fun setPlaybackListener(listener: (Boolean) -> Unit) {
    videoView.setListener(listener)
  }

  fun setRepeatCount(count: Int) {
    videoView.setRepeatMode(count)
  }

}
