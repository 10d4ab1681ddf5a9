/*
 * Adds extension helpers for Android views, fragments and RecyclerView. The suspend helpers turn
 * one-shot layout or pre-draw callbacks into a coroutine resume, and each one detaches its
 * listener once it fires. The keyboard waits wrap those helpers in withTimeout, so the caller gets
 * a TimeoutCancellationException if the content view does not change in time. The remaining
 * helpers hide the keyboard, look views up lazily and scroll a RecyclerView only when an item is
 * not fully shown.
 */
package com.ixlevia.telmelix

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.annotation.IdRes
import androidx.annotation.MainThread
import androidx.core.view.OneShotPreDrawListener
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

/** Waits (up to one second) until the content view grows back, i.e. the soft keyboard is hidden. */
suspend inline fun Activity.awaitKeyboardHide() {
    val root = findViewById<View>(android.R.id.content)
    withTimeout(1000) {
        root.awaitLayoutChange()
    }
}

/**
 * Suspends until a layout pass makes this view's bottom edge larger than before, then resumes with
 * Unit.
 */
suspend inline fun View.awaitLayoutChange() = suspendCancellableCoroutine { cont ->
    val listener = object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View?,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // An oldBottom of zero means the view had no earlier layout, so a first layout never
            // counts as growth.
            if (oldBottom != 0) {
                val delta = bottom - oldBottom
                // Only growth resumes: bottom 1800 after oldBottom 1100 gives delta 700, while
                // shrinking or equal bottoms keep waiting.
                if (delta > 0) {
                    // The listener detaches before resuming so that a later layout cannot resume
                    // the same continuation a second time.
                    v?.removeOnLayoutChangeListener(this)
                    cont.resume(Unit)
                }
            }
        }
    }
    // On cancellation, such as the withTimeout expiring, the listener is removed so it does not
    // outlive the wait.
    cont.invokeOnCancellation {
        this.removeOnLayoutChangeListener(listener)
    }
    this.addOnLayoutChangeListener(listener)
}

/** Waits (up to two seconds) until the content view height changes and returns its new bottom. */
suspend inline fun Activity.awaitKeyboardShow(): Int {
    val root = findViewById<View>(android.R.id.content)
    return withTimeout(2_000) {
        root.awaitLayoutHeightChange()
    }
}

/**
 * Suspends until a layout pass moves the bottom edge in either direction, then resumes with the
 * new bottom.
 */
suspend inline fun View.awaitLayoutHeightChange(): Int =
    suspendCancellableCoroutine { cont ->
        val listener = object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                // Any change counts here, so oldBottom 1800 becoming 1100 resumes with 1100.
                if (oldBottom != 0 && abs(oldBottom - bottom) > 0) {
                    v?.removeOnLayoutChangeListener(this)
                    cont.resume(bottom)
                }
            }
        }
        cont.invokeOnCancellation { removeOnLayoutChangeListener(listener) }
        addOnLayoutChangeListener(listener)
    }

/**
 * Resumes with Unit once the view has a completed layout and no pending layout request.
 */
suspend inline fun View.awaitLaidOut() = suspendCoroutine { continuation ->
    if (isLaidOut && !isLayoutRequested) {
        continuation.resume(Unit)
    } else {
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int,
            ) {
                v.removeOnLayoutChangeListener(this)
                continuation.resume(Unit)
            }
        })
    }
}

/**
 * Resumes just before the next draw, with invalidate requesting that draw so the pre-draw listener
 * gets called.
 */
suspend inline fun View.awaitNextFrame() = suspendCoroutine { continuation ->
    OneShotPreDrawListener.add(this) {
        continuation.resume(Unit)
    }
    invalidate()
}

/**
 * Does nothing when the fragment has no view, and passes that view's window token to the input
 * method manager.
 */
fun Fragment.hideKeyboard() {
    view?.apply {
        val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.hideSoftInputFromWindow(windowToken, 0)
    }
}

/**
 * The lazy value is created without locking, so it should be read from one thread.
 */
inline fun <T> lazyUnsynchronized(noinline initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)

/**
 * The view is looked up on first access, so that access must come after the content view is set.
 */
@Suppress("NOTHING_TO_INLINE")
@MainThread
inline fun <T : View> Activity.lazyView(id: Int) = lazyUnsynchronized { findViewById<T>(id) }

fun ViewGroup.removeViewById(@IdRes viewId: Int) {
    findViewById<View>(viewId)?.let { removeView(it) }
}

fun RecyclerView.scrollToPositionIfItemNotVisible(position: Int) {
    // Posting defers the check until pending layout work has run, so item positions and bounds are
    // current.
    post {
        val layoutManager = this.layoutManager as? LinearLayoutManager ?: return@post
        // The helper tries the attached view holder first and then the layout manager's child at
        // that position.
        val target = findViewHolderForAdapterPosition(position)?.itemView ?: layoutManager.findViewByPosition(position)
        if (target != null) {
            val recyclerViewRect = Rect().also { getGlobalVisibleRect(it) }
            val targetBounds = Rect().also { target.getGlobalVisibleRect(it) }
            if (layoutManager.orientation == LinearLayoutManager.HORIZONTAL) {
                // The clipped rect loses width when the item is cut off. With a width of 100, a
                // left edge of 0 and a clipped rect from 0 to 60, 60 − 100 is less than 0, so the
                // item counts as not visible.
                val isHorizontalVisible =
                    targetBounds.right - target.width >= recyclerViewRect.left &&
                        targetBounds.left + target.width <= recyclerViewRect.right
                if (!isHorizontalVisible) {
                    scrollToPosition(position)
                }
            } else {
                val isVerticalVisible =
                    targetBounds.bottom - target.height >= recyclerViewRect.top &&
                        targetBounds.top + target.height <= recyclerViewRect.bottom
                if (!isVerticalVisible) {
                    scrollToPosition(position)
                }
            }
        } else {
            // No attached view for the position means the item is off-screen, so the list scrolls
            // to it.
            scrollToPosition(position)
        }
    }
}
