package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import app.binding.DualImageBinding
import app.glide.bitmap.GlideImageLoader
import app.model.MiniatureModelXi
import com.bumptech.glide.RequestManager

/**
 * locked is fixed at construction, so showing a different lock state needs a new item.
 */
class LockedModelItem(
    private val requestManager: RequestManager,
    val model: MiniatureModelXi,
    private val locked: Boolean
) : ol.a_2<DualImageBinding>() {
    /**
     * Every instance shares one type value, taken from the class object's hash.
     */
    override fun getType(): Int = LockedModelItem::class.hashCode()

    override fun c(): Long = model.id

    override fun m(value: Long) {
    }

    override fun w(inflater: LayoutInflater, parent: ViewGroup): DualImageBinding =
        DualImageBinding.inflate(inflater, parent, false)

    override fun v(
        binding: DualImageBinding,
        payloads: List<Any>,
    ) {
        super.v(binding, payloads)
        // A non-empty payload list keeps the current image and refreshes only the lock view.
        if (payloads.isEmpty()) {
            GlideImageLoader.loadImmediate(
                requestManager = requestManager,
                model = model,
                imageView = binding.imageView
            )
        }
        binding.lockView.isVisible = locked
    }
}
