/*
 * Shows pack items in a RecyclerView. An AsyncListDiffer computes updates off the main thread and
 * holds the current list used for counting and binding. Each holder loads the pack image through
 * the app's Glide loader. Once the drawable arrives, the holder sets the image's dimension ratio
 * to the drawable's intrinsic width and height using one shared ConstraintSet. Image clicks reach
 * the optional listener with the adapter position and the view id, which bind sets to the pack id.
 * Holders are unbound when recycled and when the adapter is detached.
 */
package app.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.adapters.BindableViewHolder
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.GlideImageLoader
import com.ixlevia.telmelix.visual.components.MiniatureClickListener
import java.util.Locale

class PackAdapter : RecyclerView.Adapter<PackAdapter.PackViewHolder>() {

    var listener: MiniatureClickListener? = null

    private val differ = AsyncListDiffer<PackItem<*>>(this, diffCallback)
    /**
     * Reused by every holder; showSize clones the row layout into it first, so constraints from
     * another row do not carry over.
     */
    private val constraintSet = ConstraintSet()

    companion object {
        // Rows match by pack id and are rebound only when the items are no longer equal, so a
        // changed pack updates in place instead of being removed and reinserted.
        private val diffCallback = object : DiffUtil.ItemCallback<PackItem<*>>() {
            override fun areContentsTheSame(
                oldItem: PackItem<*>,
                newItem: PackItem<*>,
            ) = oldItem == newItem

            override fun areItemsTheSame(
                oldItem: PackItem<*>,
                newItem: PackItem<*>,
            ) = oldItem.packId == newItem.packId
        }
    }

    override fun onBindViewHolder(holder: PackViewHolder, position: Int) {
        holder.bind(differ.currentList[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): PackViewHolder = PackViewHolder(
        View.inflate(
            parent.context,
            R.layout.packs_store_list_item,
            null
        )
    )

    override fun onViewRecycled(holder: PackViewHolder) {
        super.onViewRecycled(holder)
        holder.unbind()
    }

    /**
     * The callback, when given, runs after the differ commits the new list.
     */
    fun submitList(list: List<PackItem<*>>, commitCallback: Runnable?) {
        differ.submitList(list, commitCallback)
    }

    override fun getItemCount(): Int = differ.currentList.size

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        for (i in 0 until itemCount) {
            val childAt = recyclerView.getChildAt(i)
            if (childAt != null) {
                val holder = recyclerView.findContainingViewHolder(childAt)
                if (holder is PackViewHolder) {
                    holder.unbind()
                }
            }
        }
    }

    inner class PackViewHolder(view: View) : BindableViewHolder<PackItem<*>>(view),
        View.OnClickListener {
        private val imageView: ImageView = itemView.findViewById(R.id.image_view)
        private val textView: TextView = itemView.findViewById(R.id.title_text_view)
        private val layout: ConstraintLayout = itemView.findViewById(R.id.bottom_pack_layout)


        init {
            imageView.setOnClickListener(this)
        }

        private fun showSize(width: Int, height: Int) {
            // A 300 by 200 drawable gives "300:200", the width:height form the ratio expects.
            // Locale.US keeps the digits ASCII under any default locale.
            val packInfo = String.format(Locale.US, "%d:%d", width, height)
            with(constraintSet) {
                clone(layout)
                setDimensionRatio(imageView.id, packInfo)
                applyTo(layout)
            }
        }

        private fun onDrawableLoaded(drawable: Drawable) {
            showSize(drawable.intrinsicWidth, drawable.intrinsicHeight)
        }

        override fun bind(item: PackItem<*>) {
            // setDimensionRatio in showSize looks the image up by this id, and onClick reports it,
            // so it must be set before the load completes.
            imageView.id = item.packId
            GlideImageLoader.loadImage(
                imageView,
                AppCore.getApiClient().resolvePackUrl(item),
                0,
                false, false
            ) { drawable: Drawable? -> onDrawableLoaded(drawable!!) }
        }

        override fun onClick(view: View) {
            listener?.onMiniatureClick(this@PackAdapter, view, adapterPosition, view.id)
        }
    }
}
