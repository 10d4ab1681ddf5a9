/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump), which no registry serves.
 * It answers as a user who has not consented: consent is required, no form can be shown, and ads
 * may not be requested.
 */
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
