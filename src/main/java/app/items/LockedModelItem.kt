/*
 * Shows a model's image with a second image that marks it as locked. The lock flag is fixed when
 * the item is built, so a change in lock state needs a new item. The image itself is loaded
 * through GlideImageLoader.loadImmediate with the given RequestManager, on full binds only.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import app.binding.DualImageBinding
import app.glide.bitmap.GlideImageLoader
import app.model.MiniatureModelXi
import com.bumptech.glide.RequestManager
import com.mikepenz.fastadapter.binding.AbstractBindingItem

class LockedModelItem(
    private val requestManager: RequestManager,
    val model: MiniatureModelXi,
    private val locked: Boolean
) : AbstractBindingItem<DualImageBinding>() {
    override val type: Int
        get() = LockedModelItem::class.hashCode()

    /**
     * Taken from the model's id; assigned values are discarded.
     */
    override var identifier: Long
        get() = model.id.toLong()
        set(value) {}

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): DualImageBinding =
        DualImageBinding.inflate(inflater, parent, false)

    override fun bindView(
        binding: DualImageBinding,
        payloads: List<Any>,
    ) {
        super.bindView(binding, payloads)
        if (payloads.isEmpty()) {
            GlideImageLoader.loadImmediate(
                requestManager = requestManager,
                model = model,
                view = binding.firstImage
            )
        }
        binding.secondImage.isVisible = locked
    }
}
