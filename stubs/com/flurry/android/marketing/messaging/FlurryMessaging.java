/*
 * Stand-in for Flurry's push messaging module, which no registry serves. It answers from the
 * process lifecycle whether the app is in the foreground.
 */
package com.flurry.android.marketing.messaging;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

public final class FlurryMessaging {
    private FlurryMessaging() {
    }

    public static boolean isAppInForeground() {
        return ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }
}
