/*
 * A sealed Parcelable set of three singleton sources, so a source can be passed in a bundle; the
 * photos adapter picks its single item layout from it.
 */
package com.ixlevia.telmelix.visual.fragment.subscription

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed interface SubscriptionSourceType : Parcelable {
    @Parcelize
    data object COMMON : SubscriptionSourceType
    @Parcelize
    data object PREMIUM : SubscriptionSourceType
    @Parcelize
    data object AI : SubscriptionSourceType
}
