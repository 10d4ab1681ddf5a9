package com.ixlevia.telmelix.billing;

import android.app.Activity;
import android.widget.Toast;

import com.ixlevia.telmelix.R;

import billing.BillingAware;

/**
 * Stand-in for the subscription offer: its screen (the subscription dialog) is not in the first
 * commit and billing is not rebuilt here, so no subscription can be bought; the user is told so.
 */
public class SubscriptionHelper {

    public void showSubscription(Activity activity, BillingAware billingAware, String source) {
        Toast.makeText(activity, R.string.subscription_unavailable, Toast.LENGTH_SHORT).show();
    }
}
