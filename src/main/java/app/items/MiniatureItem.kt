/*
 * Base for list items backed by a Miniature: equality, hashing and the adapter identifier are all
 * derived from the wrapped miniature.
 */
package app.items

import androidx.viewbinding.ViewBinding
import com.ixlevia.telmelix.data.Miniature
import com.mikepenz.fastadapter.binding.AbstractBindingItem

abstract class MiniatureItem<M : Miniature, V : ViewBinding>(val miniature: M) : AbstractBindingItem<V>() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The runtime classes must match, so two different subclasses wrapping an equal miniature
        // are not equal.
        if (javaClass != other?.javaClass) return false

        other as MiniatureItem<*, *>

        if (miniature != other.miniature) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + miniature.hashCode()
        return result
    }

    // The identifier is the miniature id widened to Long; it always comes from the miniature.
    override var identifier: Long
        get() = miniature.id.toLong()
        set(value) {}

}
