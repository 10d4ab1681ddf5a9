/*
 * Provides an activity's view binding as a property delegate: it inflates the binding lazily and
 * installs its root as the activity's content. Registering as a lifecycle observer at construction
 * lets onCreate set the content view. A read through getValue before that inflates early, and
 * onCreate then reuses that same instance.
 */
package com.ixlevia.telmelix.utils.extensions

import android.os.Looper
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ViewBindingProperty<T : ViewBinding>(
    private val activity: AppCompatActivity,
    private val initializer: (LayoutInflater) -> T
) : ReadOnlyProperty<AppCompatActivity, T>, DefaultLifecycleObserver {

    /**
     * Cached binding shared by onCreate and getValue, so the layout is inflated only once.
     */
    private var binding: T? = null

    init {
        activity.lifecycle.addObserver(this)
    }

    // Sets the binding's root as the activity content once, then stops observing
    override fun onCreate(owner: LifecycleOwner) {
        if (binding == null) binding = initializer.invoke(activity.layoutInflater)
        activity.setContentView(binding!!.root)
        activity.lifecycle.removeObserver(this)
    }

    override fun getValue(thisRef: AppCompatActivity, property: KProperty<*>): T {
        if (binding == null) {
            // Lazy inflation from any thread other than the main one throws instead.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw IllegalThreadStateException("Layout Inflation should be done on the main thread only.")
            }
            binding = initializer.invoke(thisRef.layoutInflater)
        }

        return binding!!
    }
}

/**
 * The activity's binding as a property: `private val binding by viewBinding(XBinding::inflate)`.
 */
fun <T : ViewBinding> AppCompatActivity.viewBinding(initializer: (LayoutInflater) -> T) =
    ViewBindingProperty(this, initializer)
