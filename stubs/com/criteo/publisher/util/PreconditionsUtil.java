/*
 * Stand-in for the Criteo publisher SDK's precondition checks (com.criteo.publisher.util), which
 * no registry serves: a failed check is written to the Android log.
 */
package com.criteo.publisher.util;

import android.util.Log;

public final class PreconditionsUtil {
    private static final String TAG = "CriteoSdk";

    private PreconditionsUtil() {
    }

    /** True when the object is there; a missing one is logged. */
    public static boolean isNotNull(Object object) {
        if (object == null) {
            Log.w(TAG, "Expected non-null value", new NullPointerException());
            return false;
        }
        return true;
    }

    public static void throwOrLog(Throwable error) {
        Log.w(TAG, "Unexpected error", error);
    }
}
