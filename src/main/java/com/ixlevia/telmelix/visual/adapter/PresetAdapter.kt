package com.ixlevia.telmelix.visual.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.PresetItemBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.visual.components.OnItemClickListener
import com.ixlevia.telmelix.visual.components.presets.PresetOverlayImageView

/**
 * The grid of one preset category. Each item shows the preset's thumbnail from the preset server's
 * size folder and carries the preset name under R.id.custom_tag, which the click listener reads.
 */
class PresetAdapter(private val context: Context?) : RecyclerView.Adapter<PresetAdapter.PresetViewHolder>() {
    private val presets = ArrayList<String>()
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    fun setData(presetNames: List<String>) {
        presets.clear()
        presets.addAll(presetNames)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = presets.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PresetViewHolder {
        val inflater = LayoutInflater.from(context ?: parent.context)
        return PresetViewHolder(PresetItemBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: PresetViewHolder, position: Int) {
        val presetName = presets[position]
        holder.itemView.setTag(R.id.custom_tag, presetName)
        Glide.with(holder.binding.overlayImage)
            .asBitmap()
            .load(AppCore.getApiClient().getSizeFolder(false) + presetName + ".jpg")
            .into(object : CustomViewTarget<PresetOverlayImageView, Bitmap>(holder.binding.overlayImage) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    view.updateImage(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    view.updateImage(null)
                }

                override fun onResourceCleared(placeholder: Drawable?) {
                    view.updateImage(null)
                }
            })
    }

    inner class PresetViewHolder(val binding: PresetItemBinding) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val position = bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                listener?.onItemClick(this@PresetAdapter, v, position, position.toLong())
            }
        }
    }
}
