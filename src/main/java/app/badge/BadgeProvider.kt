/*
 * Contract a badge source implements to supply resource IDs and premium status.
 */
package app.badge

interface BadgeProvider {
    fun getIconRes(): Int
    fun getLabelRes(): Int
    fun getMoreIconRes(): Int
    fun isPremium(): Boolean
}
