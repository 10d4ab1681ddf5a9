/*
 * RecyclerView adapter for a list of Pixabay entries: a gallery entry becomes a back row, and any
 * other entry becomes an image row. Image rows load their previews with Glide. The adapter tracks
 * one selected image id and shows it either as a background icon or as a check icon, depending on
 * selectType. setItems replaces the list and scrolls to the selected row, while setSelectedImageId
 * redraws only the old and new selected rows through a payload. The attached RecyclerView is kept
 * so the adapter can scroll it.
 */
package pixabay.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.utils.ThemeUtils
import com.bumptech.glide.Glide
import com.ixlevia.pixabay.ImageItem
import com.ixlevia.pixabay.ImageSelectType
import com.ixlevia.pixabay.LayoutIds
import com.ixlevia.pixabay.PixabayBase
import com.ixlevia.pixabay.PixabayGalleryBase
import com.ixlevia.pixabay.ViewIds

class PixabayImageAdapter(
    private val listener: ImageClickListener? = null,
    private val backIconResId: Int,
    private val placeholderResId: Int,
    private val tintColor: Int,
    private var selectedImageId: Int = -1,
    private val selectType: ImageSelectType = ImageSelectType.BACKGROUND_SELECT
) : RecyclerView.Adapter<PixabayImageAdapter.BaseImageHolder>() {

    private val items: MutableList<PixabayBase> = mutableListOf()
    /**
     * Set on attach and cleared on detach. It is used only by the scroll in setItems.
     */
    private var recyclerView: RecyclerView? = null

    fun setItems(list: List<PixabayBase>) {
        // The lists are compared as sets. Lists with the same elements in a different order, or
        // with different repeat counts, count as unchanged, and the method returns before any
        // refresh or scroll.
        if (this.items.containsAll(list) && list.containsAll(this.items)) return
        this.items.clear()
        this.items.addAll(list)
        notifyDataSetChanged()

        // The selected row is looked up again in the new list. When no image matches, the index
        // passed is -1.
        recyclerView?.layoutManager?.scrollToPosition(findSelectedPosition())
    }

    fun setSelectedImageId(imageId: Int) {
        // The old position must be found before the id changes, or the old row's mark would never
        // be cleared.
        val prevSelectedPosition = findSelectedPosition()
        selectedImageId = imageId
        val selectedPosition = findSelectedPosition()
        // This string must match the check in the payload bind, or the rows fall back to a full
        // rebind with a Glide reload.
        notifyItemChanged(prevSelectedPosition, "UPDATE_SELECTION_PAYLOAD")
        notifyItemChanged(selectedPosition, "UPDATE_SELECTION_PAYLOAD")
    }

    override fun onBindViewHolder(holder: BaseImageHolder, position: Int) {
        when (holder) {
            is BaseImageHolder.BackIconHolder -> {
                holder.itemView.setOnClickListener { listener?.onBackClick() }
            }
            is BaseImageHolder.ImageHolder -> {
                // Every non-gallery entry is cast to ImageItem here, so the list may hold only
                // those two kinds.
                val imageItem = items[position] as ImageItem
                Glide.with(holder.getImageView()).load(imageItem.previewUrl).placeholder(placeholderResId).into(holder.getImageView())
                holder.itemView.setOnClickListener { listener?.onImageSelect(imageItem) }
                bindSelection(holder)
            }
        }
    }

    /**
     * With a selection payload, only the icons are rebound and the preview is not loaded again. A
     * back row given a payload is left untouched.
     */
    override fun onBindViewHolder(holder: BaseImageHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else if (holder is BaseImageHolder.ImageHolder) {
            if (payloads.contains("UPDATE_SELECTION_PAYLOAD")) {
                bindSelection(holder)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseImageHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            BACK_ITEM_TYPE -> {
                val view = inflater.inflate(LayoutIds.backItem, parent, false)
                BaseImageHolder.BackIconHolder(view, backIconResId, tintColor)
            }
            IMAGE_ITEM_TYPE -> {
                val view = inflater.inflate(LayoutIds.imageItem, parent, false)
                BaseImageHolder.ImageHolder(view)
            }
            else -> throw RuntimeException("unknown type")
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Gallery entries map to type 0 and all others to type 1. These are the only types
     * onCreateViewHolder accepts.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is PixabayGalleryBase -> BACK_ITEM_TYPE
            else -> IMAGE_ITEM_TYPE
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /**
     * For example, with [gallery, image 7, image 9] and a selected id of 9, the result is 2. When
     * no image matches, it is -1.
     */
    private fun findSelectedPosition(): Int = items.indexOfFirst { it is ImageItem && it.id == selectedImageId }

    private fun bindSelection(holder: BaseImageHolder.ImageHolder) {
        // The item is read at the holder's adapter position, not at a position passed in, so the
        // payload path needs no position argument.
        val imageItem = items[holder.bindingAdapterPosition] as ImageItem
        // At most one icon shows. With BACKGROUND_SELECT and a matching id, the background icon is
        // shown and the check icon stays gone.
        holder.getBackgroundIcon().visibility = if (selectType == ImageSelectType.BACKGROUND_SELECT && imageItem.id == selectedImageId) View.VISIBLE else View.GONE
        holder.getCheckIcon().visibility = if (selectType == ImageSelectType.CHECK_ICON_SELECT && imageItem.id == selectedImageId) View.VISIBLE else View.GONE
    }

    /**
     * The listener is optional, so clicks do nothing when it is null.
     */
    interface ImageClickListener {
        fun onBackClick()
        fun onImageSelect(item: ImageItem)
    }

    sealed class BaseImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        class ImageHolder(itemView: View) : BaseImageHolder(itemView) {
            private val imageView: ImageView = itemView.findViewById(ViewIds.imageView)
            private val backgroundIcon: ImageView = itemView.findViewById(ViewIds.backgroundIcon)
            private val checkIcon: ImageView = itemView.findViewById(ViewIds.checkIcon)

            fun getImageView(): ImageView = imageView
            fun getCheckIcon(): ImageView = checkIcon
            fun getBackgroundIcon(): ImageView = backgroundIcon
        }

        /**
         * The icon and tint are set once, when the holder is created, because they never change
         * between binds.
         */
        class BackIconHolder(itemView: View, backIconResId: Int, tintColor: Int) : BaseImageHolder(itemView) {
            private val backIcon: ImageView = itemView.findViewById(ViewIds.imageView)

            init {
                backIcon.setImageResource(backIconResId)
                ImageViewCompat.setImageTintList(backIcon, ThemeUtils.colorStateList(itemView.context, tintColor))
            }
        }
    }

    companion object {
        private const val IMAGE_ITEM_TYPE = 1
        private const val BACK_ITEM_TYPE = 0
    }
}
