package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import app.binding.RoundedItemBinding2
import com.ixlevia.telmelix.R

/**
 * Data item that represents a pack preview, showing a background image and
 * a selection overlay when selected.
 *
 * @param packId The unique identifier of the pack.
 * @param imageResId The drawable resource ID to display as the pack preview image.
 * @param textResId The string resource ID for an optional label (0 if none).
 */
class PackPreviewItem(val packId: Int, private val imageResId: Int, private val textResId: Int = 0) : AbstractBindingItem<RoundedItemBinding2>() {

    override fun bindView(binding: RoundedItemBinding2, payloads: List<Any>) {
        // Image, scale type and label change only on a full bind. Payload binds just refresh the
        // overlay.
        if (payloads.isEmpty()) {
            binding.image.run {
                setImageResource(imageResId)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }

            // A textResId of 0 clears the label.
            if (textResId != 0) {
                binding.label.run {
                    setText(textResId)
                }
            } else {
                binding.label.text = ""
            }
        }

        // Pack id -100 never shows the overlay, even when its view is selected.
        binding.overlay.isVisible = binding.root.isSelected && packId != -100
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): RoundedItemBinding2 {
        return RoundedItemBinding2.inflate(inflater, parent, false)
    }

    override var identifier: Long
        get() = packId.toLong()
        set(value) {}

    override val type: Int
        get() = R.id.pack_preview_item
}
