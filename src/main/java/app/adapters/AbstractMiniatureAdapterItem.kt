/*
 * Base FastAdapter item that wraps a Miniature: its identifier comes from the miniature's id, and
 * equality and hashing add the miniature to the base item's own checks.
 */
package app.adapters

import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import com.ixlevia.telmelix.data.Miniature

abstract class AbstractMiniatureAdapterItem<VH : RecyclerView.ViewHolder>(
    val miniature: Miniature
) : AbstractItem<VH>() {

    /**
     * Assignments are ignored, so the identifier always matches the wrapped miniature's id.
     */
    override var identifier: Long
        get() = miniature.id.toLong()
        set(value) {}

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AbstractMiniatureAdapterItem<*>

        if (!super.equals(other)) return false
        if (miniature != other.miniature) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + miniature.hashCode()
        return result
    }
}
