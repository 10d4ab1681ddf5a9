/*
 * Adapts a FastAdapter binding item to a ViewBinding factory. createBinding inflates through the
 * factory without attaching to the parent, and bindView forwards to the subclass's bindItem.
 */
package com.ixlevia.telmelix.utils

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.mikepenz.fastadapter.binding.AbstractBindingItem

abstract class BindingViewHolder<Binding : ViewBinding>(
        private val bindingFactory: (LayoutInflater, ViewGroup?, Boolean) -> Binding
    ) : AbstractBindingItem<Binding>() {
    /**
     * Type 0 applies unless a subclass overrides it.
     */
    override val type: Int
        get() = 0

    abstract fun bindItem(binding: Binding, payloads: List<Any>)

    override fun bindView(binding: Binding, payloads: List<Any>) {
        bindItem(binding, payloads)
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): Binding {
        return bindingFactory(inflater, parent, false)
    }

}
