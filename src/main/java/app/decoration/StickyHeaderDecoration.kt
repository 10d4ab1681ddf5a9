/*
 * Draws a pinned copy of the current section's header over a RecyclerView and lets it be pressed.
 * onDrawOver takes the first attached child's adapter position and findHeaderPosition walks back
 * from it to a header. getHeaderView then creates, binds and measures a detached holder, kept in
 * stickyHeader until the adapter reports a structural change. drawHeader paints a shadow band, a
 * rounded background and the view itself. attachToRecyclerView must run after the adapter is set;
 * it registers the decoration, a data observer and a touch listener, and detachFromRecyclerView
 * removes all three.
 */
package app.decoration

import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.AdapterDataObserver
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import app.resources.ColorRes
import app.resources.DimenRes

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.ThemeUtils

/**
 * Draws the header of the topmost visible section on top of the list and forwards touches on it.
 */
@Suppress("UNCHECKED_CAST")
class StickyHeaderDecoration(private val isHeader: (Adapter<ViewHolder>, Int) -> Boolean) : RecyclerView.ItemDecoration() {

    /**
     * Adapter position of the cached header, paired with its detached holder; null means the next
     * draw rebuilds it.
     */
    private var stickyHeader: Pair<Int, ViewHolder>? = null
    /**
     * attachToRecyclerView sets only one of these: Y in landscape, X otherwise.
     */
    private var shadowOffsetX = 0f
    private var shadowOffsetY = 0f
    private var cornerRadius = 0f
    /**
     * Shift that right-aligns the header in RTL. It stays 0 unless isRtl and is applied both when
     * drawing and when hit-testing.
     */
    private var rtlOffset = 0f
    private var isRtl = false

    /**
     * Scratch objects reused on every frame; drawingRect is shared by drawHeader and the touch
     * listener.
     */
    private val clipBounds = RectF()
    private val drawingRect = Rect()
    private val roundRect = RectF()
    private val clipPath = Path()

    /**
     * Kept so that detach unregisters from the adapter that was observed, even if the
     * RecyclerView's adapter changed since.
     */
    private var observedAdapter: Adapter<*>? = null
    private var dataObserver: AdapterDataObserver? = null
    private var touchListener: RecyclerView.OnItemTouchListener? = null

    /**
     * Both colors are resolved once, when the decoration is constructed.
     */
    private val shadowColor = ThemeUtils.getThemeColor(AppCore.getAppContext(), ColorRes.SHADOW_COLOR)
    private val headerColor = ThemeUtils.getThemeColor(AppCore.getAppContext(), ColorRes.HEADER_COLOR)

    /**
     * Works inside one save/restore, so the translations and clips below never leak to the rest of
     * the list's drawing.
     */
    private fun drawHeader(canvas: Canvas, header: View, translationX: Int) {
        header.getDrawingRect(drawingRect)
        val saveCount = canvas.save()
        try {
            if (isRtl) {
                canvas.translate(rtlOffset, 0f)
            }

            // A header measured to zero width or height skips the shadow and background and draws
            // only the view.
            if (!drawingRect.isEmpty) {
                clipBounds.set(drawingRect)
                // Negative insets grow the rect: a 1000x120 header with shadowOffsetX 6 gives a
                // shadow area from x -6 to 1006.
                clipBounds.inset(-shadowOffsetX, -shadowOffsetY)

                // The inner save limits this clip to the shadow fill, so the rounded clip below is
                // not intersected with it.
                var count = canvas.save()
                canvas.clipRect(clipBounds)
                try {
                    canvas.drawColor(shadowColor)
                } finally {
                    canvas.restoreToCount(count)
                }

                roundRect.set(drawingRect)
                clipPath.reset()
                clipPath.addRoundRect(roundRect, cornerRadius, cornerRadius, Path.Direction.CW)

                // Shifts the background by the shadow offset, mirrored in RTL; this translation
                // stays in effect for header.draw as well.
                if (isRtl) {
                    canvas.translate(-shadowOffsetX, shadowOffsetY)
                } else {
                    canvas.translate(shadowOffsetX, shadowOffsetY)
                }

                canvas.clipPath(clipPath)
                canvas.drawColor(headerColor)
            }

            // translationX is the parent's start padding, passed in by onDrawOver.
            canvas.translate(translationX.toFloat(), 0f)
            header.draw(canvas)
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }

    /**
     * Measures at the parent's width minus padding with unbounded height, then lays out at the
     * origin so drawingRect starts at 0,0.
     */
    private fun measureHeader(parent: ViewGroup, header: View) {
        val widthSpec = MeasureSpec.makeMeasureSpec(parent.width, MeasureSpec.EXACTLY)
        val heightSpec = MeasureSpec.makeMeasureSpec(parent.height, MeasureSpec.UNSPECIFIED)

        header.measure(
            ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingStart + parent.paddingEnd, header.layoutParams.width),
            ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, header.layoutParams.height)
        )
        header.layout(0, 0, header.measuredWidth, header.measuredHeight)

        if (isRtl) {
            // For example, a parent 1080 wide and a header measured at 1000 give rtlOffset 80, so
            // the header ends at the right edge.
            rtlOffset = (parent.width - header.measuredWidth).toFloat()
        }
    }

    // Walks back from the given item to the nearest header, or -1 if there is none.
    private fun findHeaderPosition(adapter: Adapter<ViewHolder>, itemPosition: Int): Int {
        var position = itemPosition
        // Calls isHeader once per step, so cost grows with the distance to the header. An item
        // that is itself a header returns its own position.
        while (!isHeader(adapter, position)) {
            if (--position < 0) {
                position = -1
                break
            }
        }
        return position
    }

    // Reuses the cached header holder when position and view type still match, else creates and binds a new one.
    private fun getHeaderView(itemPosition: Int, parent: RecyclerView): View? {
        // Without an adapter nothing is drawn.
        val adapter = parent.adapter as? Adapter<ViewHolder> ?: return null

        val headerPosition = findHeaderPosition(adapter, itemPosition)
        // Clearing the cache also makes the touch listener ignore a header that is no longer
        // shown.
        if (headerPosition == -1) {
            stickyHeader = null
            return null
        }

        val headerType = adapter.getItemViewType(headerPosition)
        // Scrolling from the section headed at 0 into the one headed at 12 changes the position
        // and forces a new holder.
        if (stickyHeader?.first != headerPosition || stickyHeader?.second?.itemViewType != headerType) {
            // The holder is never attached to the RecyclerView, so it has to be measured and laid
            // out here before it can be drawn.
            val headerHolder = adapter.createViewHolder(parent, headerType)
            adapter.bindViewHolder(headerHolder, headerPosition)

            measureHeader(parent, headerHolder.itemView)
            stickyHeader = headerPosition to headerHolder
        }

        return stickyHeader?.second?.itemView
    }

    /**
     * Runs after the items are drawn, so the header covers them.
     */
    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)

        val topChild = parent.getChildAt(0) ?: return
        val topChildPosition = parent.getChildAdapterPosition(topChild)
        // A child with no adapter position, such as one being removed, draws nothing this frame.
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return
        }

        val headerView = getHeaderView(topChildPosition, parent) ?: return
        drawHeader(canvas, headerView, parent.paddingStart)
    }

    /**
     * Must be called once, after the adapter is set; a later adapter would not be observed.
     */
    fun attachToRecyclerView(recyclerView: RecyclerView) {
        val resources = recyclerView.resources
        val shadowOffset = resources.getDimension(DimenRes.SHADOW_OFFSET)
        val config = resources.configuration
        isRtl = config.layoutDirection == View.LAYOUT_DIRECTION_RTL && config.layoutDirection == View.LAYOUT_DIRECTION_RTL
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            shadowOffsetY = shadowOffset
        } else {
            shadowOffsetX = shadowOffset
        }
        cornerRadius = recyclerView.resources.getDimension(DimenRes.CORNER_RADIUS)
        // Empty until the first draw or touch fills it.
        drawingRect.setEmpty()

        recyclerView.addItemDecoration(this)
        observedAdapter = recyclerView.adapter
        recyclerView.adapter?.registerAdapterDataObserver(object : AdapterDataObserver() {
            // Full changes, inserts and removals can shift positions, so the cache is dropped and
            // rebuilt on the next draw.
            override fun onChanged() {
                stickyHeader = null
            }

            // Content changes keep positions, so the cached holder is rebound in place rather than
            // recreated.
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                val (position, viewHolder) = stickyHeader ?: return
                if (positionStart <= position && position <= positionStart + itemCount) {
                    (recyclerView.adapter as? Adapter<ViewHolder>)?.bindViewHolder(viewHolder, position)
                }
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                stickyHeader = null
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                stickyHeader = null
            }
        }.also { dataObserver = it })

        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            // Claims the gesture only when ACTION_DOWN lands on the drawn header; the rest of that
            // gesture then goes to onTouchEvent instead of scrolling the list.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.action == MotionEvent.ACTION_DOWN) {
                    stickyHeader?.let {
                        val headerView = it.second.itemView
                        headerView.getDrawingRect(drawingRect)
                        roundRect.set(drawingRect)
                        // Shifted by rtlOffset and padding to match where drawHeader placed the header.
                        roundRect.offset(rtlOffset + rv.paddingStart, 0f)

                        return roundRect.contains(e.x, e.y)
                    }
                }

                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                stickyHeader?.let {
                    val viewHolder = it.second

                    // Reuses drawingRect as last filled for the header, at ACTION_DOWN or in the
                    // last draw.
                    roundRect.set(drawingRect)
                    roundRect.offset(rtlOffset + rv.paddingStart, 0f)
                    val isInBounds = roundRect.contains(e.x, e.y)

                    // The header shows as pressed while the finger is inside. ACTION_UP inside
                    // clicks it; both UP and CANCEL release it.
                    viewHolder.itemView.isPressed = when (e.action) {
                        MotionEvent.ACTION_UP -> {
                            if (isInBounds)
                                viewHolder.itemView.performClick()
                            false
                        }
                        MotionEvent.ACTION_CANCEL -> false
                        else -> isInBounds
                    }

                    // Redraws so the pressed state appears on the drawn copy.
                    rv.invalidate()
                }
            }
        }.also { touchListener = it })
    }

    /**
     * Undoes every registration made in attachToRecyclerView and drops the cached header.
     */
    fun detachFromRecyclerView(recyclerView: RecyclerView) {
        stickyHeader = null
        recyclerView.removeItemDecoration(this)
        dataObserver?.let { observedAdapter?.unregisterAdapterDataObserver(it) }
        touchListener?.let { recyclerView.removeOnItemTouchListener(it) }
        dataObserver = null
        touchListener = null
        observedAdapter = null
    }
}
