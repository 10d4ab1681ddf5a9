/*
 * Selects which set of plans is offered; the view model stores the ordinal, so the entry order
 * matters.
 */
package com.ixlevia.telmelix.visual.fragment.subscription

enum class SubscriptionDialogType {
    Monthly,
    Weekly
}
