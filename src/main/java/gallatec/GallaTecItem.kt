/*
 * Base for an item that wraps a banner, with a lazily computed enabled flag and count, an optional
 * listener told when the banner closes, and an optional callback. Two items are equal when they
 * share runtime class, banner and callback, and hashCode combines the same two fields.
 */
package gallatec

import app.callbacks.CloseDelayCallback
import app.mapping.AlphaMapper
import com.ixlevia.telmelix.utils.config.GallaTec

abstract class GallaTecItem {
    private lateinit var enabled: Lazy<Boolean>

    private lateinit var count: Lazy<Int>

    lateinit var banner: GallaTec
        private set

    private var listener: CloseDelayCallback? = null
    private var callback: AlphaMapper? = null

    fun isEnabled(): Boolean {
        // Reading this before enabled is assigned throws UninitializedPropertyAccessException; the
        // same holds for count and banner.
        return enabled.value
    }

    fun getCount(): Int {
        return count.value
    }

    fun notifyListener() {
        listener?.onBannerClosed(banner)
    }

    fun setCallback(callback: AlphaMapper?) {
        this.callback = callback
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GallaTecItem
        if (banner != other.banner) return false
        if (callback != other.callback) return false
        return true
    }

    fun setListener(listener: CloseDelayCallback?) {
        this.listener = listener
    }

    override fun hashCode(): Int {
        var result = banner.hashCode()
        result = 31 * result + (callback?.hashCode() ?: 0)
        return result
    }
}
