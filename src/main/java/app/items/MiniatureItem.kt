package app.items

import com.ixlevia.telmelix.data.Miniature

abstract class MiniatureItem<M : Miniature, V : s4.a_2>(val miniature: M) : ol.a_2<V>() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only items of the exact same runtime class with equal miniatures are equal.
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

    override fun c(): Long {
        // The identifier is the miniature id widened to Long.
        return miniature.id.toLong()
    }

    // the identifier always comes from the miniature
    override fun m(value: Long) {}

}
