/*
 * Two layout variants for the plans view; the view model starts with B.
 */
package com.ixlevia.telmelix.visual.fragment.subscription

enum class SubscriptionPlansViewVariant {
    A,
    B
}
