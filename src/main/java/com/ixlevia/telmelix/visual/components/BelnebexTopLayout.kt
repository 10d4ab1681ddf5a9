/*
 * Hosts text and sticker child views, sizes itself to a frame ratio inside its parent, sends
 * touches to the topmost child that consumes them and tracks one selected child. applyNewRatio
 * waits for the parent's layout, then applyAspectRatio writes RelativeLayout params and fires the
 * one-shot ActionListeners once this view is laid out. Selection lives both in each child's
 * isSelected flag and in selectedView, and setSelectedView keeps them in step. Changes are
 * reported to the hosting context when it implements SelectionChangeListener.
 * renderComponentsToBitmap and cookies walk the Component children in child order.
 */
package com.ixlevia.telmelix.visual.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.core.view.ViewCompat
import androidx.core.view.children

import com.ixlevia.telmelix.awaitLayout
import com.ixlevia.telmelix.utils.DeviceUtils
import com.ixlevia.belnebex.utils.BelnebexUtils
import app.listeners.SelectionChangeListener
import com.ixlevia.telmelix.utils.ActionListener

import java.util.concurrent.CopyOnWriteArraySet

class BelnebexTopLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Set on attach only when the context implements SelectionChangeListener, and cleared on
     * detach.
     */
    private var selectionListener: SelectionChangeListener<View>? = null

    var selectedView: View? = null
        private set

    /**
     * Only updated when the outgoing selectedView is a text editor, so it keeps the last text view
     * even after a sticker or nothing is selected.
     */
    var previousSelectedTextView: CollageTextEditorView? = null
        private set

    /**
     * One-shot listeners: notifyAndClearListeners calls each once and then empties the set. A set
     * ignores duplicate registrations, and the copy-on-write form lets iteration continue while
     * the set changes.
     */
    private val listeners = CopyOnWriteArraySet<ActionListener>()

    /**
     * Suspends until the parent is laid out, so its width and height are real sizes. The parent
     * must be a ViewGroup, and this view's params must be RelativeLayout.LayoutParams.
     */
    suspend fun applyNewRatio(): Pair<Int, Int> {
        val parent = parent as ViewGroup
        awaitLayout(parent)
        return applyAspectRatio(parent.width, parent.height)
    }

    /**
     * Resizes this layout to the frame ratio within the given bounds and returns the new size
     */
    private fun applyAspectRatio(maxWidth: Int, maxHeight: Int): Pair<Int, Int> {
        // While a layout is pending, listeners wait for the next layout change of this view.
        // Otherwise they fire at once, before the params below are written.
        if (!ViewCompat.isLaidOut(this) || isLayoutRequested) {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed first so the callback runs for one layout pass only.
                    v.removeOnLayoutChangeListener(this)
                    notifyAndClearListeners()
                }
            })
        } else {
            notifyAndClearListeners()
        }

        val rw = BelnebexUtils.getInstance().ratioWidth
        val rh = BelnebexUtils.getInstance().ratioHeight
        val params = layoutParams as RelativeLayout.LayoutParams
        // Example with a 1:1 ratio in a 1080x1920 parent: horizontalHeight is 1080 and
        // verticalWidth is 1920. 1920 > 1080, so the width-bound branch gives 1080x1080 with a top
        // margin of (1920-1080)/2 = 420.
        val horizontalHeight = (maxWidth * (rh / rw)).toInt() // height when width is restricted
        val verticalWidth = (maxHeight * (rw / rh)).toInt() // width when height is restricted

        if (verticalWidth > maxWidth) {
            // apply horizontal ratio
            params.width = maxWidth
            params.height = horizontalHeight
            layoutParams = params
            params.setMargins(0, (maxHeight - horizontalHeight) / 2, 0, 0)
            if (DeviceUtils.isRtl()) {
                params.marginStart = 0
            }
        } else {
            // apply vertical ratio
            params.width = verticalWidth
            params.height = maxHeight
            layoutParams = params
            val leftMargin = (maxWidth - verticalWidth) / 2
            params.setMargins(leftMargin, 0, 0, 0)
            // In RTL the centring offset is also written as the start margin.
            if (DeviceUtils.isRtl()) {
                params.marginStart = leftMargin
            }
        }

        // Returns the size written to the params, which the view only takes on after the next
        // layout pass.
        return params.width to params.height
    }

    fun addListener(listener: ActionListener) {
        listeners.add(listener)
    }

    /**
     * Every component is refreshed first. Text gets the bitmap's current pixels in the shared
     * buffer. Stickers draw straight onto the bitmap and are skipped when not renderable. Other
     * types draw nothing.
     */
    private fun renderComponent(bitmap: Bitmap, component: Component, pixels: IntArray) {
        component.refresh()
        when (component.componentType) {
            Component.ComponentType.TEXT -> {
                val cookie = component.cookie
                // The buffer is reused across children, so each text component sees what earlier
                // components already drew.
                bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
                component.renderToBitmap(bitmap, pixels, cookie)
            }

            Component.ComponentType.STICKER -> {
                val stickerView = component as SingleStickerView
                if (!stickerView.isRenderable()) {
                    return
                }
                val cookie = stickerView.cookie
                component.renderToBitmap(bitmap, null, cookie)
            }

            else -> {}
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The star-projected check cannot confirm the type argument, so the cast assumes the
        // context listens for View selections.
        if (context is SelectionChangeListener<*>) {
            @Suppress("UNCHECKED_CAST")
            selectionListener = context as SelectionChangeListener<View>
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pending one-shot listeners are dropped on detach and never fire.
        listeners.clear()
        selectionListener = null
    }

    private fun notifyAndClearListeners() {
        for (listener in listeners) {
            listener.onAction()
        }
        listeners.clear()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (!isEnabled) {
            return false
        }
        // Children are tried from last to first, so the one drawn on top gets the first chance.
        // Each child is offered the event whatever its bounds, and decides by its return value.
        // The first child that consumes it wins and, on ACTION_DOWN, becomes selected.
        for (i in childCount - 1 downTo 0) {
            val child: View = getChildAt(i)
            // Example: with scrollX 0 and child.left 100, viewDx is -100, so an event at x=150
            // reaches the child at x=50.
            val viewDx = (scrollX - child.left).toFloat()
            val viewDy = (scrollY - child.top).toFloat()

            ev.offsetLocation(viewDx, viewDy)
            try {
                if (child.dispatchTouchEvent(ev)) {
                    if (ev.action == MotionEvent.ACTION_DOWN) {
                        setSelected(child)
                    }
                    return true
                }
            } finally {
                // Undone in finally, so the next child and the caller see the original coordinates
                // even if a child throws.
                ev.offsetLocation(-viewDx, -viewDy)
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    fun renderComponentsToBitmap(outBitmap: Bitmap) {
        // Allocated lazily at width*height, and only once, when the first Component child is
        // found.
        var pixels: IntArray? = null
        for (child in children) {
            if (child is Component) {
                if (pixels == null) {
                    pixels = IntArray(outBitmap.width * outBitmap.height)
                }
                renderComponent(outBitmap, child, pixels)
            }
        }
    }

    fun refreshAllViews() {
        val childCount = childCount
        for (i in 0 until childCount) {
            refreshView(getChildAt(i))
        }
    }

    val bounds: Rect
        get() = Rect(0, 0, width, height)

    /**
     * Collects one cookie per Component child in child order. A cookie that is not Parcelable
     * makes the cast throw.
     */
    val cookies: ArrayList<Parcelable>
        get() {
            val cookieList: ArrayList<Parcelable> = ArrayList()
            for (child in children) {
                if (child is Component) {
                    cookieList.add(child.cookie as Parcelable)
                }
            }
            return cookieList
        }

    /**
     * Only text editors and stickers are refreshed. Other views and null are ignored.
     */
    fun refreshView(v: View?) {
        if (v is CollageTextEditorView) {
            v.refresh()
        } else if (v is SingleStickerView) {
            v.refresh()
        }
    }

    /**
     * Only the topmost selected child is considered. If it does not match c, null is returned even
     * when a lower selected child would match. A null c matches any view.
     */
    fun <T : View?> findSelectedChild(c: Class<T>?): T? {
        val count: Int = childCount
        for (i in count - 1 downTo 0) {
            val child: View = getChildAt(i)
            if (child.isSelected) {
                if (c == null || c.isAssignableFrom(child.javaClass)) {
                    @Suppress("UNCHECKED_CAST")
                    return child as T
                }
                return null
            }
        }
        return null
    }

    /**
     * Clears only the flags; selectedView and previousSelectedTextView keep their values.
     */
    fun deselectAll() {
        val count: Int = childCount
        for (i in 0..<count) {
            getChildAt(i).isSelected = false
        }
        invalidate()
    }

    /**
     * The previous selection comes from the child flags, not from selectedView. Reselecting the
     * same view returns early with no callback, and passing null clears the selection.
     */
    fun setSelectedView(view: View?, triggerListener: Boolean) {
        val previousView = findSelectedChild(View::class.java)

        if (previousView != null) {
            if (previousView === view) {
                return
            }

            previousView.isSelected = false
        }

        if (selectedView is CollageTextEditorView) {
            previousSelectedTextView = selectedView as CollageTextEditorView?
        }

        selectedView = view
        if (view != null) view.isSelected = true

        if (triggerListener) {
            // The listener receives the previously selected view, which may be null, not the new
            // one.
            selectionListener?.onSelectionChanged(previousView, false)
        }

        invalidate()
    }

    fun selectViewAt(position: Int, triggerListener: Boolean) {
        // Out-of-range positions are ignored silently.
        if (position in 0..<childCount) {
            val selectedView = getChildAt(position)
            setSelectedView(selectedView, triggerListener)
        }
    }

    fun setSelected(view: View?) {
        setSelectedView(view, true)
    }

    /**
     * Scans from the bottom, so with several flagged children this can disagree with
     * findSelectedChild, which scans from the top. Returns -1 when nothing is selected.
     */
    val selectedIndex: Int
        get() {
            val count: Int = childCount
            for (i in 0..<count) {
                if (getChildAt(i).isSelected) {
                    return i
                }
            }
            return -1
        }

    override fun removeView(view: View) {
        val isSticker = view is SingleStickerView
        // keep the sticker bitmap from being recycled while the view is removed
        if (isSticker) {
            view.recycleOnDetach = false
        }

        super.removeView(view)

        // Restored after removal so a later detach recycles the sticker as usual.
        if (isSticker) {
            view.recycleOnDetach = true
        }
    }

    override fun removeViewAt(index: Int) {
        val view = getChildAt(index)
        val isSticker = view is SingleStickerView
        // keep the sticker bitmap from being recycled while the view is removed
        if (isSticker) {
            view.recycleOnDetach = false
        }

        super.removeViewAt(index)

        // Restored after removal so a later detach recycles the sticker as usual.
        if (isSticker) {
            view.recycleOnDetach = true
        }
    }
}
