/*
 * Shows a Project as a rounded thumbnail tile. Glide loads the project's uri through the shared
 * request manager, a video icon marks projects that contain video, and a selection mark follows
 * the item's selection state.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import app.binding.RoundedSelectionBinding
import app.glide.bitmap.ShimmerPlaceholder
import app.project.Project
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.bumptech.glide.signature.MediaStoreSignature

class ProjectVideoItem(private val requestManager: RequestManager, val project: Project) :
    AbstractBindingItem<RoundedSelectionBinding>() {

    override val type: Int
        get() = ProjectVideoItem::class.hashCode()

    /**
     * With autoClone, later calls such as signature return a copy, so each bind adds its own
     * signature without changing these shared options.
     */
    private val placeholderOptions = RequestOptions()
        .fitCenter()
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .autoClone()
        .placeholder(ShimmerPlaceholder.createDrawable())

    override fun bindView(binding: RoundedSelectionBinding, payloads: List<Any>) {
        super.bindView(binding, payloads)

        requestManager
            .load(project.uri)
            .apply(
                placeholderOptions.signature(
                    MediaStoreSignature("mime_type", project.dateModified, 0)
                )
            )
            .into(binding.image)
        binding.icon.isVisible = project.containsVideo
        // The mark needs both isSelectable and a selected root view. If either is false, the mark is
        // hidden.
        binding.selectionView.isVisible = isSelectable && binding.root.isSelected
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): RoundedSelectionBinding {
        return RoundedSelectionBinding.inflate(inflater, parent, false)
    }

}
