/*
 * Hosts sticker and text components inside a ColorPickerLayout and routes touches, selection,
 * z-order and rendering for them. A pre-touch hook installed at construction offers each
 * MotionEvent to the components before the container's own handling, and a DOWN that a component
 * consumes makes it the selected view. Selection lives on each child's isSelected flag, with
 * selectedView and textEditorView updated alongside it, and changes are reported to a
 * HistoryListener taken from the context while attached. Registered ContainerListeners are
 * notified once and then dropped when computeFittedRect finds the container laid out.
 */
package com.ixlevia.telmelix.visual.components

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import androidx.core.view.children
import callbacks.ContainerListener
import com.ixlevia.telmelix.awaitLaidOut
import com.ixlevia.telmelix.collage.views.hasDraggableOverflow
import com.ixlevia.telmelix.collage.views.hasDraggableState
import com.ixlevia.telmelix.collage.views.isDraggableLayout
import com.ixlevia.telmelix.listeners.OnPreTouchListener
import com.ixlevia.belnebex.utils.AspectRatio
import app.listeners.HistoryListener
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Manages touch events, view hierarchy, and selection state for BelneBex stickers and text
 */
class BelnebexTopComponentsController(private val container: ColorPickerLayout) {
    /**
     * Last view passed to setSelectedView, and can be null; it changes only through
     * setSelectedView.
     */
    var selectedView: View? = null
        private set

    /**
     * Holds the CollageTextEditorView that was selectedView at the moment another selection
     * replaced it.
     */
    var textEditorView: CollageTextEditorView? = null
        private set

    /**
     * Copy-on-write set, so listeners can be added while notifyOnClear iterates; duplicates are
     * ignored and the set is emptied after each notification.
     */
    private val listeners = CopyOnWriteArraySet<ContainerListener>()

    /**
     * Only children implementing Component, in container index order; the sequence is re-filtered
     * on each access, so it reflects later adds and removals.
     */
    val components: Sequence<View>
        get() = container.children.filter { child -> child is Component }

    /**
     * Gives -1 when no component is selected; the index counts components only, so it can differ
     * from the container child index.
     */
    val indexOfSelectedComponent: Int
        get() = components.indexOfFirst { it.isSelected }

    fun indexOfChild(view: View?): Int = container.indexOfChild(view)

    val hasDraggableState: Boolean
        get() = container.hasDraggableState

    val hasDraggableOverflow: Boolean
        get() = container.hasDraggableOverflow

    val isDraggableLayout: Boolean
        get() = container.isDraggableLayout

    /**
     * Non-null only while the container is attached and its context implements HistoryListener.
     */
    private var selectionListener: HistoryListener<View>? = null
    private var touchHandlingEnabled = true

    init {
        container.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Only the raw interface is checked here; the View type argument is not verified
                // at runtime.
                if (v.context is HistoryListener<*>) {
                    selectionListener = v.context as HistoryListener<View>
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
                selectionListener = null
            }
        })
        // The returned state decides whether the container's own touch handling runs after the
        // components.
        container.setOnPreTouchListener { root, event -> dispatchTouchToChildren(root, event) }
    }

    /**
     * Each listener hears onClear at most once per registration, because the set is cleared right
     * after notifying.
     */
    private fun notifyOnClear() {
        listeners.forEach {
            it.onClear()
        }
        listeners.clear()
    }

    /**
     * Components are tried in child index order and the first whose dispatchTouchEvent returns
     * true wins. The event is shifted into that child's coordinates: with scrollX 0 and a child at
     * left 100, x 150 becomes 50.
     */
    private fun dispatchTouchToChildren(container: View, ev: MotionEvent): OnPreTouchListener.State {
        if (!touchHandlingEnabled) {
            return OnPreTouchListener.State.CALL_SUPER
        }
        components.forEach {
            val dx = container.scrollX - it.left.toFloat()
            val dy = container.scrollY - it.top.toFloat()
            ev.offsetLocation(dx, dy)
            // The finally restores the original location even on the early return, so later
            // children and the container see unshifted coordinates.
            try {
                if (it.dispatchTouchEvent(ev)) {
                    // Only a consumed DOWN changes selection; MOVE and UP go to whichever
                    // component accepts them without reselecting.
                    if (ev.action == MotionEvent.ACTION_DOWN) {
                        selectView(it)
                    }
                    return OnPreTouchListener.State.HANDLED
                }
            } finally {
                ev.offsetLocation(-dx, -dy)
            }
        }
        return OnPreTouchListener.State.CALL_SUPER
    }

    /**
     * Draws all components onto the given bitmap.
     */
    fun drawComponentsOnto(outBitmap: Bitmap) {
        val w = outBitmap.width
        val h = outBitmap.height

        // allocated once, only if there is at least one component
        var pixels: IntArray? = null

        // Components draw in child order, so later ones land on top; the pixel buffer is shared by
        // all text components and created for the first component.
        components.filterIsInstance<Component>().forEach { component ->
            if (pixels == null) pixels = IntArray(w * h)
            component.removeFocus()
            when (component.componentType) {
                Component.ComponentType.TEXT -> {
                    val cookie = component.cookie
                    // Re-read before each text component so the buffer includes everything drawn
                    // so far, stickers and earlier text alike.
                    outBitmap.getPixels(pixels, 0, w, 0, 0, w, h)
                    component.drawOnBitmap(outBitmap, pixels!!, cookie)
                }
                Component.ComponentType.STICKER -> {
                    val view = component as SingleStickerView
                    // Skips only this sticker; return@forEach moves on to the next component.
                    if (!view.canDraw()) return@forEach
                    view.drawOnBitmap(outBitmap, null, view.cookie)
                }
                else -> {}
            }
        }
    }

    fun recycleChildren() {
        components.forEach { recycleView(it) }
    }

    /**
     * Views of other types, and null, are ignored.
     */
    fun recycleView(view: View?) = when (view) {
        is CollageTextEditorView -> view.removeFocus()
        is SingleStickerView -> view.removeFocus()
        else -> {}
    }

    val componentCount: Int
        get() = components.count()

    /**
     * Components whose cookie is not Parcelable are left out, so the list can be shorter than
     * componentCount.
     */
    val cookies: ArrayList<Parcelable>
        get() = ArrayList(components.filterIsInstance<Component>().mapNotNull { component -> component.cookie as? Parcelable }.toList())

    val containerWidth: Int
        get() = container.measuredWidth

    val containerTop: Int
        get() = container.top

    fun childAt(index: Int): View? = container.getChildAt(index)

    /** Clear selection highlight from all components */
    fun clearSelection() {
        components.forEach { it.isSelected = false }
        container.invalidate()
    }

    fun setTouchHandlingEnabled(enabled: Boolean) {
        touchHandlingEnabled = enabled
    }

    /** Find the topmost selected child, if it is of the given class */
    fun <T : View> findSelectedChild(clz: Class<T>?): T? {
        // Scans from the top of the z-order down over all children and stops at the first selected
        // one; if it is not a clz instance the result is null rather than a lower match. A null
        // clz accepts any view.
        for (i in container.childCount - 1 downTo 0) {
            val child = container.getChildAt(i)
            if (child.isSelected) {
                @Suppress("UNCHECKED_CAST")
                return if (clz == null || clz.isAssignableFrom(child.javaClass)) child as T else null
            }
        }
        return null
    }

    fun selectView(view: View?) {
        setSelectedView(view, true)
    }

    fun setSelectedView(target: View?, notify: Boolean) {
        // The previous selection is found from the isSelected flags, not from selectedView.
        val prev = findSelectedChild(View::class.java)
        if (prev != null) {
            // Reselecting the current view returns early and sends no notification.
            if (prev === target) return
            prev.isSelected = false
        }
        // This tests selectedView before it is overwritten, so textEditorView takes the outgoing
        // text editor, not the incoming one.
        if (selectedView is CollageTextEditorView) {
            textEditorView = selectedView as CollageTextEditorView
        }
        selectedView = target
        selectedView?.isSelected = true
        // The listener receives the previously selected view, which may be null.
        if (notify) selectionListener?.onHistoryChanged(prev, false)
        container.invalidate()
    }

    fun selectChildAt(index: Int, notify: Boolean) {
        // Out-of-range indexes are ignored without error.
        if (index in 0..<container.childCount) setSelectedView(container.getChildAt(index), notify)
    }

    fun addListener(listener: ContainerListener) {
        listeners.add(listener)
    }

    fun addChildView(view: View?) {
        container.addView(view)
    }

    fun addChildViewAt(view: View?, index: Int) {
        container.addView(view, index)
    }

    fun bringChildToFront(view: View?) {
        container.bringChildToFront(view)
    }

    fun removeChildAt(index: Int) {
        val view = container.getChildAt(index)
        val isSticker = view is SingleStickerView
        // Turned off around removal so detaching does not go through recycleOnDetach handling; it
        // is set back to true afterwards whatever its earlier value.
        if (isSticker) (view as SingleStickerView).recycleOnDetach = false
        container.removeViewAt(index)
        if (isSticker) (view as SingleStickerView).recycleOnDetach = true
    }

    fun removeChildView(view: View?) {
        val isSticker = view is SingleStickerView
        // Same recycleOnDetach toggle as removeChildAt.
        if (isSticker) (view as SingleStickerView).recycleOnDetach = false
        container.removeView(view)
        if (isSticker) (view as SingleStickerView).recycleOnDetach = true
    }

    fun requestContainerLayout() {
        container.requestLayout()
    }

    /**
     * Notifies container listeners once the container is laid out and returns a rect
     * fitted into the parent with the current aspect ratio.
     */
    fun computeFittedRect(parentWidth: Int, parentHeight: Int): Rect {
        // If already laid out, notify immediately, otherwise wire a one-shot listener.
        if (container.isLaidOut && !container.isLayoutRequested) {
            // Already laid out, so listeners are notified synchronously; otherwise they wait for
            // the next layout pass.
            notifyOnClear()
        } else {
            container.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, l: Int, t: Int, r: Int, b: Int,
                    oldL: Int, oldT: Int, oldR: Int, oldB: Int
                ) {
                    // Removed first so this listener fires only once.
                    v.removeOnLayoutChangeListener(this)
                    notifyOnClear()
                }
            })
        }

        val ratioW = AspectRatio.instance.width
        val ratioH = AspectRatio.instance.height
        // Example: if ratioH / ratioW evaluates to 0.75 and ratioW / ratioH to about 1.33, a
        // 1000x800 parent gives fillW 750 and fillH 1066.
        val fillW = (parentWidth  * (ratioH / ratioW)).toInt()
        val fillH = (parentHeight * (ratioW / ratioH)).toInt()

        // Continuing the example, 1066 exceeds 1000, so the rect is 1000 wide and 750 tall, moved
        // down by (800 - 750) / 2 = 25 to centre it vertically.
        return if (fillH > parentWidth) {
            val rect = Rect(0, 0, parentWidth, fillW)
            rect.offset(0, (parentHeight - fillW) / 2)
            rect
        } else {
            // Otherwise the full parent height is used and the width fillH is centred
            // horizontally.
            val rect = Rect(0, 0, fillH, parentHeight)
            rect.offset((parentWidth - fillH) / 2, 0)
            rect
        }
    }

    /**
     * Returns once awaitLaidOut completes for the container; unlike computeFittedRect it does not
     * notify ContainerListeners.
     */
    suspend fun awaitContainerReady() {
        // Suspends until the container is laid out
        awaitLaidOut(container)
    }
}
