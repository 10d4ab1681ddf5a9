/*
 * Declares an empty final class in the subscription fragment package.
 */
package com.ixlevia.telmelix.visual.fragment.subscription;

public final class SubscriptionOfferHolder {
}
