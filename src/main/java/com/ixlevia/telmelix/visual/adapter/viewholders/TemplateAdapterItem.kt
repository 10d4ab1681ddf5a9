package com.ixlevia.telmelix.visual.adapter.viewholders

import android.view.View
import android.widget.ImageView
import app.glide.bitmap.GlideImageLoader
import com.ixlevia.telmelix.R
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import models.TemplateModel

/**
 * One image template in the template list: its miniature, drawn selected while it is the applied
 * template. The identifier is the template id (-1 for "no template").
 */
class TemplateAdapterItem(val model: TemplateModel) : AbstractItem<TemplateAdapterItem.ViewHolder>() {

    override var identifier: Long
        get() = model.id.toLong()
        set(value) {}

    override val type: Int
        get() = R.id.image_templates

    override val layoutRes: Int
        get() = R.layout.item_tinted_icon

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    class ViewHolder(view: View) : FastAdapter.ViewHolder<TemplateAdapterItem>(view) {
        private val imageView: ImageView = view.findViewById(R.id.image_view)

        override fun bindView(item: TemplateAdapterItem, payloads: List<Any>) {
            GlideImageLoader.loadWithView(item.model, imageView)
            itemView.isSelected = item.isSelected
        }

        override fun unbindView(item: TemplateAdapterItem) {
            imageView.setImageDrawable(null)
        }
    }
}
