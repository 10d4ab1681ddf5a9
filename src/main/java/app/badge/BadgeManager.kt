/*
 * Process-wide holder that forwards badge queries to whichever BadgeProvider was last set. Until
 * one is set, icon lookups return 0, the label falls back to R.string.free and isPremium is false.
 */
package app.badge

import com.ixlevia.telmelix.R

object BadgeManager {

    private var provider: BadgeProvider? = null

    @JvmStatic
    fun setProvider(provider: BadgeProvider) {
        this.provider = provider
    }

    @JvmStatic
    fun getIconRes(): Int {
        return provider?.getIconRes() ?: 0
    }

    @JvmStatic
    fun getLabelRes(): Int {
        return provider?.getLabelRes() ?: R.string.free
    }

    @JvmStatic
    fun getMoreIconRes(): Int {
        return provider?.getMoreIconRes() ?: 0
    }

    @JvmStatic
    fun isPremium(): Boolean {
        return provider?.isPremium() ?: false
    }
}
