/*
 * Ties LiveData observation to a view's window attachment, so the block runs on the view only
 * while it is attached. One observer is created per call and reused for every attach and detach,
 * so each removal matches what was added.
 */
package com.ixlevia.telmelix.utils.extensions

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

private fun <X> LiveData<X>.observeOnAttach(owner: LifecycleOwner, observer: Observer<X>) {
    observe(owner, observer)
}

private fun <X> LiveData<X>.removeObserverOnDetach(observer: Observer<X>) {
    removeObserver(observer)
}

// Observes the live data only while the view is attached to a window
fun <T : View, X> T.bindToLiveData(
    liveCycleOwner: LifecycleOwner,
    liveData: LiveData<X>,
    block: T.(X) -> Unit,
) {
    val observer = Observer<X> { block(this, it) }
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            liveData.observeOnAttach(liveCycleOwner, observer)
        }

        override fun onViewDetachedFromWindow(v: View) {
            liveData.removeObserverOnDetach(observer)
        }

    })
    // The listener reacts only to later attach changes, so an already attached view starts
    // observing here.
    if (isAttachedToWindow) {
        liveData.observeOnAttach(liveCycleOwner, observer)
    }
}
