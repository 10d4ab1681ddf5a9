package com.ixlevia.telmelix.visual.components.slider

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.google.android.material.slider.Slider

/**
 * The editor's slider: a Material Slider whose track can be drawn by a [BackgroundDrawer] (for
 * example from a middle point to the thumb), with listeners that take the EnhancedSlider itself.
 * A drawer paints the track in the slider's track colours; the Material track is then kept
 * transparent beneath it and only the thumb is drawn on top.
 */
open class EnhancedSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : Slider(context, attrs) {

    /** Draws the inactive and active parts of the track; trackOffset is the track's centre line. */
    abstract class BackgroundDrawer {
        abstract fun drawInactiveTrack(slider: EnhancedSlider, canvas: Canvas, trackOffset: Int)

        abstract fun drawActiveTrack(slider: EnhancedSlider, canvas: Canvas, trackOffset: Int)
    }

    interface TouchTrackingListener {
        fun onStartTrackingTouch(slider: EnhancedSlider)

        fun onStopTrackingTouch(slider: EnhancedSlider)
    }

    /** Told each value change, and whether the user made it by touch. */
    fun interface ValueFromUserListener {
        fun onValueChange(slider: EnhancedSlider, value: Float, fromUser: Boolean)
    }

    val inactiveTrackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    val activeTrackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    private val valueListeners = HashMap<ValueFromUserListener, OnChangeListener>()
    private val touchListeners = HashMap<TouchTrackingListener, OnSliderTouchListener>()

    /** The track colours a drawer paints with, kept while the Material track is transparent. */
    private var drawerActiveTint: ColorStateList? = null
    private var drawerInactiveTint: ColorStateList? = null

    var backgroundDrawer: BackgroundDrawer? = null
        set(drawer) {
            if (drawer != null && field == null) {
                drawerActiveTint = trackActiveTintList
                drawerInactiveTint = trackInactiveTintList
                val transparent = ColorStateList.valueOf(Color.TRANSPARENT)
                trackActiveTintList = transparent
                trackInactiveTintList = transparent
            } else if (drawer == null && field != null) {
                drawerActiveTint?.let { trackActiveTintList = it }
                drawerInactiveTint?.let { trackInactiveTintList = it }
            }
            field = drawer
            invalidate()
        }

    /** Length of the track in pixels, between the side paddings. */
    val trackLength: Int
        get() = trackWidth

    /** 0 for a horizontal slider, 1 for a vertical one. */
    val orientation: Int
        get() = if (isVertical) 1 else 0

    val values: List<Float>
        get() = listOf(value)

    /**
     * The track fractions of the start and the end of the active part (from valueFrom to the
     * value), swapped in RTL as the track runs the other way.
     */
    val activeRange: FloatArray
        get() {
            val start = normalizeValue(valueFrom)
            val end = normalizeValue(value)
            return if (isRtl()) floatArrayOf(end, start) else floatArrayOf(start, end)
        }

    /** The value's fraction of the range, 0 at valueFrom and 1 at valueTo; mirrored in RTL. */
    fun normalizeValue(value: Float): Float {
        val normalized = (value - valueFrom) / (valueTo - valueFrom)
        return if (isRtl()) 1 - normalized else normalized
    }

    fun isRtl(): Boolean = layoutDirection == View.LAYOUT_DIRECTION_RTL

    fun addValueListener(listener: ValueFromUserListener) {
        val wrapper = OnChangeListener { _, value, fromUser -> listener.onValueChange(this, value, fromUser) }
        valueListeners[listener] = wrapper
        addOnChangeListener(wrapper)
    }

    fun removeValueListener(listener: ValueFromUserListener) {
        valueListeners.remove(listener)?.let { removeOnChangeListener(it) }
    }

    fun addTouchTrackingListener(listener: TouchTrackingListener) {
        val wrapper = object : OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) = listener.onStartTrackingTouch(this@EnhancedSlider)

            override fun onStopTrackingTouch(slider: Slider) = listener.onStopTrackingTouch(this@EnhancedSlider)
        }
        touchListeners[listener] = wrapper
        addOnSliderTouchListener(wrapper)
    }

    fun removeTouchTrackingListener(listener: TouchTrackingListener) {
        touchListeners.remove(listener)?.let { removeOnSliderTouchListener(it) }
    }

    override fun onDraw(canvas: Canvas) {
        backgroundDrawer?.let { drawer ->
            val state = drawableState
            inactiveTrackPaint.color = drawerInactiveTint?.getColorForState(state, Color.GRAY) ?: Color.GRAY
            activeTrackPaint.color = drawerActiveTint?.getColorForState(state, Color.WHITE) ?: Color.WHITE
            inactiveTrackPaint.strokeWidth = trackHeight.toFloat()
            activeTrackPaint.strokeWidth = trackHeight.toFloat()
            val trackOffset = if (isVertical) 0 else height / 2
            drawer.drawInactiveTrack(this, canvas, trackOffset)
            drawer.drawActiveTrack(this, canvas, trackOffset)
        }
        super.onDraw(canvas)
    }
}
