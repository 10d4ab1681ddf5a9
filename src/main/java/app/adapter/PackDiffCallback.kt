/*
 * Diffs banners by equality alone: equal banners match and always count as unchanged, so a diff
 * only inserts, removes or moves banners.
 */
package app.adapter

import androidx.recyclerview.widget.DiffUtil
import com.ixlevia.telmelix.data.BannerItem

object PackDiffCallback {
    val callback = object : DiffUtil.ItemCallback<BannerItem>() {
        override fun areContentsTheSame(
            oldItem: BannerItem,
            newItem: BannerItem
        ): Boolean {
            return true
        }

        override fun areItemsTheSame(oldItem: BannerItem, newItem: BannerItem): Boolean {
            return oldItem == newItem
        }
    }
}
