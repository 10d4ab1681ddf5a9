package com.ixlevia.telmelix.utils;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Runs code once a view has its size: at once when it is laid out already, else after its next
 * layout pass.
 */
public final class ViewHelper {
    private ViewHelper() {
    }

    public static void runOnLayout(final View view, final Runnable action) {
        if (view.isLaidOut() && !view.isLayoutRequested()) {
            action.run();
            return;
        }
        runAfterLayout(view, action);
    }

    /** Waits for the next layout pass even when the view is laid out already. */
    public static void runAfterLayout(final View view, final Runnable action) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                action.run();
            }
        });
    }

    public static void doOnLayout(View view, Runnable action) {
        runOnLayout(view, action);
    }
}
