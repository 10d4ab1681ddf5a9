package com.ixlevia.telmelix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Finds the activity behind a context that wraps it (a themed or dialog context).
 */
public final class ActivityUtils2 {
    private ActivityUtils2() {
    }

    /**
     * The activity the context is or wraps; null when there is none.
     */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
