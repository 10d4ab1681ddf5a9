package app.binding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.mikepenz.fastadapter.IItemVHFactory
import com.mikepenz.fastadapter.binding.BindingViewHolder
import com.mikepenz.fastadapter.items.BaseItem

/**
 * A list item whose view is a view binding: the item creates the binding inside its parent and
 * binds its data to it; the holder keeps the binding.
 */
abstract class BindingItem<B : ViewBinding> : BaseItem<BindingViewHolder<B>>(), IItemVHFactory<BindingViewHolder<B>> {

    abstract fun createBinding(inflater: LayoutInflater, parent: ViewGroup): B

    open fun bindView(binding: B, payloads: List<Any>) {}

    open fun unbindView(binding: B) {}

    override fun bindView(holder: BindingViewHolder<B>, payloads: List<Any>) {
        super.bindView(holder, payloads)
        bindView(holder.binding, payloads)
    }

    override fun unbindView(holder: BindingViewHolder<B>) {
        super.unbindView(holder)
        unbindView(holder.binding)
    }

    override fun getViewHolder(parent: ViewGroup): BindingViewHolder<B> =
        BindingViewHolder(createBinding(LayoutInflater.from(parent.context), parent))
}
