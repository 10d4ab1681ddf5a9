/*
 * Badge source that picks premium or free drawables and label from one private flag, which every
 * getter reads through isPremium(). The flag starts false, so free resources are returned in that
 * state.
 */
package app.badge

import com.ixlevia.telmelix.R

class DefaultBadgeProvider : BadgeProvider {

    private var premium = false

    override fun isPremium(): Boolean {
        return premium
    }

    override fun getIconRes(): Int {
        return if (isPremium()) R.drawable.ic_catalog
        else R.drawable.ic_addons
    }

    override fun getLabelRes(): Int {
        return if (isPremium()) R.string.premium
        else R.string.free
    }

    override fun getMoreIconRes(): Int {
        return if (isPremium()) R.drawable.ic_more
        else R.drawable.add_on_new
    }
}
