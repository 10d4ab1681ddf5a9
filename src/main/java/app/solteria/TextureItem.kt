/*
 * Card for one texture in a pack. It draws the image through the base background item and adds a
 * selection mark. Its identifier is built from the texture id, so the adapter can tell textures
 * apart.
 */
package app.solteria

import android.graphics.Bitmap
import android.view.View
import app.binding.RoundedCardItemBinding
import com.ixlevia.telmelix.data.cookie.SolteRiaCookies

class TextureItem(
    private val textureId: Int,
    private val packId: Int,
    original: Bitmap,
    foregroundMask: Bitmap?,
    cookies: SolteRiaCookies,
    viewHeight: Int,
    fillWidth: Boolean
) : BackgroundImageItem(
    original, foregroundMask, cookies, viewHeight, fillWidth
) {

    /**
     * To distinguish textures
     */
    override var identifier: Long
        get() = (this::class.java.simpleName + textureId).hashCode().toLong()
        set(value) {}

    /**
     * The base class binds the image first. Then the mark is shown from the root view's selected
     * state, so it is redrawn on every bind.
     */
    override fun bindView(binding: RoundedCardItemBinding, payloads: List<Any>) {
        super.bindView(binding, payloads)
        val selectedIcon = binding.selectionView
        selectedIcon.visibility = if (binding.root.isSelected) View.VISIBLE else View.GONE
    }

    /**
     * The pack id is stored only to be handed back here. It plays no part in the identifier.
     */
    fun getPackId() = packId

    fun getTextureId() = textureId
}
