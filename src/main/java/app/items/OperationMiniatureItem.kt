/*
 * Shows an operation miniature with a signed value label over its image. The value is refreshed on
 * every bind, while the image loads only on a full bind.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.MCOperationMiniature
import app.binding.TitledOverlayBinding
import app.glide.bitmap.GlideImageLoader

class OperationMiniatureItem(miniature: MCOperationMiniature) :
    MiniatureItem<MCOperationMiniature, TitledOverlayBinding>(miniature) {

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): TitledOverlayBinding {
        return TitledOverlayBinding.inflate(inflater, parent, false)
    }

    override fun bindView(binding: TitledOverlayBinding, payloads: List<Any>) {
        // The tag and label are set even on payload binds, so a changed value shows without
        // reloading the image. The tag lets click handlers read the value from the view.
        binding.imageView.tag = miniature.value
        binding.labelView.text = formatOperationValue()

        if (payloads.isEmpty()) {
            // Unlike the other miniature items, the model is passed without a null check.
            GlideImageLoader.loadWithView(miniature.model, binding.imageView)
        }
    }

    override val type: Int
        get() = R.id.miniature_operation_item

    /**
     * Positive values get an explicit plus sign; zero and negative values print as they are. For
     * example, 5 gives "+5", 0 gives "0" and -3 gives "-3".
     */
    private fun formatOperationValue(): String =
        if (miniature.value > 0) {
            "+${miniature.value}"
        } else {
            "${miniature.value}"
        }
}
