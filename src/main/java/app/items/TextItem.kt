/*
 * Shows a text card: each bind sets the title and passes the icon resource and its tint to the
 * card's root view.
 */
package app.items

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.ColorInt
import app.binding.QuestionnaireCardBinding
import com.mikepenz.fastadapter.binding.AbstractBindingItem

class TextItem(
    val itemId: Any,
    private val text: String,
    private val iconResId: Int = -1,
    @ColorInt private val iconTintColor: Int = Color.TRANSPARENT
) : AbstractBindingItem<QuestionnaireCardBinding>() {

    override val type: Int
        get() = 0

    override fun bindView(binding: QuestionnaireCardBinding, payloads: List<Any>) {
        binding.root.setTitle(text)
        binding.root.updateIcon(iconResId, iconTintColor)
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): QuestionnaireCardBinding {
        return QuestionnaireCardBinding.inflate(inflater, parent, false)
    }
}
