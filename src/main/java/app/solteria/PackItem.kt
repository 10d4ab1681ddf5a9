/*
 * Shows one pack as a list row, keyed only by packId. On each bind it fetches the pack and its
 * description from the app-wide pack manager, colors the row by install state and loads a
 * thumbnail with Glide.
 */
package app.solteria

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import app.binding.PackItemBinding
import app.glide.bitmap.ShimmerPlaceholder
import app.model.PreviewModel
import com.bumptech.glide.Glide
import com.zalnenor.android.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.ThemeUtils

class PackItem(val packId: Int) : AbstractBindingItem<PackItemBinding>() {
    override fun bindView(binding: PackItemBinding, payloads: List<Any>) {
        // Pack data is looked up on each bind rather than stored, so install state is read at bind
        // time.
        val packManager = AppCore.getPackManager<com.ixlevia.telmelix.data.PackItem<*>, Any>()
        val pack = packManager.getPack(packId)
        binding.title.text = packManager.getPackDescription(packId)
        // Installed packs use a fixed color resource; the others use the theme's colorPrimary.
        binding.root.setBackgroundColor(
            if (pack.isInstalled) {
                ContextCompat.getColor(
                    binding.root.context,
                    com.zalnenor.android.R.color.pack_item_installed_background_color
                )
            } else {
                ThemeUtils.getThemeColor(binding.root.context, R.attr.colorPrimary)
            }
        )
        // The preview is keyed by the pack id string and the API client's pack URL, with a shimmer
        // drawable shown until it loads.
        Glide.with(binding.thumbnail)
            .load(PreviewModel(packId.toString(), AppCore.getApiClient().getPackUrl(pack)))
            .placeholder(ShimmerPlaceholder.createDrawable())
            .into(binding.thumbnail)
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): PackItemBinding {
        return PackItemBinding.inflate(inflater, parent, false)
    }

    // Reports its own class as the view type.
    override val type: Int
        get() = PackItem::class.hashCode()
}
