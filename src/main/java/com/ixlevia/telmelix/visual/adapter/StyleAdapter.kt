/*
 * Shows pack previews in a RecyclerView, diffing each submitted list in the background with
 * AsyncListDiffer and matching items by packId. Each holder sets its image view's id to the pack
 * id, loads the preview, and reshapes the view to the drawable's width:height ratio through one
 * ConstraintSet that all holders share. A click on the image reaches listener with the holder's
 * position and that view id as the item id.
 */
package com.ixlevia.telmelix.visual.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.loadImage
import com.ixlevia.telmelix.visual.adapters.viewholders.BaseViewHolder
import com.ixlevia.telmelix.visual.components.OnItemClickListener
import java.util.Locale

class StyleAdapter : RecyclerView.Adapter<StyleAdapter.StyleViewHolder>() {
    companion object {
        /**
         * Items count as the same when their packId matches; contents are compared with equals, so
         * any field that equals checks causes a rebind.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<PackItem<*>>() {
            override fun areItemsTheSame(oldItem: PackItem<*>, newItem: PackItem<*>): Boolean {
                return oldItem.packId == newItem.packId
            }

            override fun areContentsTheSame(oldItem: PackItem<*>, newItem: PackItem<*>): Boolean {
                return oldItem == newItem
            }
        }
    }

    /**
     * Shared by every holder; each use clones the holder's root layout first, so no constraints
     * carry over from a different row.
     */
    private val constraintSet = ConstraintSet()
    private val differ = AsyncListDiffer<PackItem<*>>(this, DIFF_CALLBACK)

    var listener: OnItemClickListener? = null

    override fun onCreateViewHolder(container: ViewGroup, viewType: Int): StyleViewHolder {
        val view = View.inflate(container.context, R.layout.item_style, null)
        return StyleViewHolder(view)
    }

    override fun onBindViewHolder(holder: StyleViewHolder, position: Int) {
        // currentList is the list from the latest committed diff, so positions match the updates
        // already dispatched.
        holder.bind(differ.currentList[position])
    }

    override fun onViewRecycled(holder: StyleViewHolder) {
        super.onViewRecycled(holder)
        holder.recycle()
    }

    fun submitList(data: List<PackItem<*>>, commitCallback: Runnable?) {
        // The new list is diffed off the main thread and applied as item updates; commitCallback
        // runs once it has become currentList.
        differ.submitList(data, commitCallback)
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Holders still attached when the adapter detaches never get onViewRecycled, so they are
        // released here; getChildAt returns null for indexes past the attached children, and those
        // are skipped.
        for (i in 0 until itemCount) {
            recyclerView.getChildAt(i)?.let {
                (recyclerView.findContainingViewHolder(it) as? StyleViewHolder)?.recycle()
            }
        }
    }

    inner class StyleViewHolder(view: View) : BaseViewHolder<PackItem<*>>(view), View.OnClickListener {
        private val imageView: ImageView = view.findViewById(R.id.item_style_image_view)
        private val textView: TextView = view.findViewById(R.id.item_style_text_view)
        private val rootLayout: ConstraintLayout = view.findViewById(R.id.item_style_root_layout)
        init {
            imageView.setOnClickListener(this)

        }

        // Resizes the preview to the aspect ratio of the loaded drawable
        private fun applyAspectRatio(width: Int, height: Int) {
            // A 640x480 drawable gives "640:480"; Locale.US keeps the digits ASCII whatever the
            // device locale is.
            val ratio = String.format(Locale.US, "%d:%d", width, height)
            constraintSet.clone(rootLayout)
            constraintSet.setDimensionRatio(imageView.id, ratio)
            constraintSet.applyTo(rootLayout)
        }


        override fun bind(pack: PackItem<*>) {
            // The click handler reads this id back and reports it as the item id.
            imageView.id = pack.packId
            // The callback receives the loaded drawable, and its intrinsic size drives the ratio.
            imageView.loadImage(AppCore.getPackManager<PackItem<*>, Any>().getPackPreviewUri(pack.packId), 0, false, false) {
                applyAspectRatio(it.intrinsicWidth, it.intrinsicHeight)
            }
        }

        override fun onClick(v: View) {
            // adapterPosition can be NO_POSITION (-1) while the holder is being removed, and it is
            // passed on unchanged.
            listener?.onItemClick(this@StyleAdapter, v, adapterPosition, v.id.toLong())
        }
    }
}
