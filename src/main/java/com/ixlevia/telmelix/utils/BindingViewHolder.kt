package com.ixlevia.telmelix.utils

import android.view.LayoutInflater
import android.view.ViewGroup
import eu.n_2

abstract class BindingViewHolder<Binding : s4.a_2>(
        private val bindingFactory: n_2<LayoutInflater, ViewGroup?, Boolean, Binding>
    ) : ol.a_2<Binding>() {
    /**
     * Every subclass reports view type 0.
     */
    override val type: Int
        get() = 0

    abstract fun bindItem(binding: Binding, payloads: List<Any>)

    override fun v(binding: Binding, payloads: List<Any>) {
        bindItem(binding, payloads)
    }

    /**
     * Inflates without attaching; the list attaches the view itself.
     */
    override fun w(inflater: LayoutInflater, parent: ViewGroup?): Binding {
        return bindingFactory(inflater, parent, false)
    }

}
