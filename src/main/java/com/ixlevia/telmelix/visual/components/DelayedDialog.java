/*
 * A transparent, untitled dialog that skips showing when its activity is destroyed or finishing
 * and can be shown from another thread after a delay. Calls on the main thread show at once;
 * others post one shared runnable to a handler, and dismiss cancels any post still waiting.
 */
package com.ixlevia.telmelix.visual.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.Window;

import androidx.annotation.NonNull;

import app.resources.HighlightStyles;
import app.resources.LayoutRes;
import android.os.Handler;

public class DelayedDialog extends Dialog {

    protected Handler mainThreadScheduler;
    protected Runnable pendingShow;

    public DelayedDialog(@NonNull Context context) {
        super(context, HighlightStyles.dialog_theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-argument Handler binds to the constructing thread's looper, so delayed shows run
        // on that thread.
        mainThreadScheduler = new Handler();
    }

    public void show() {
        // The 500 ms delay applies only when called off the main thread.
        showDelayed(500);
    }

    public void showSafely() {
        try {
            Context context = getContext();
            if (context instanceof ContextThemeWrapper) {
                context = ((ContextThemeWrapper) context).getBaseContext();
            }
            // Expects the unwrapped context to be an Activity; a failed cast or show is swallowed
            // by the catch.
            if (!((Activity) context).isDestroyed() && !((Activity) context).isFinishing()) {
                super.show();
            }
        } catch (Exception ignored) {
        }
    }

    public void showDelayed(long delay) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showSafely();
        } else {
            if (pendingShow == null) {
                // One runnable is reused so removeCallbacks in dismiss drops every pending post of
                // it.
                pendingShow = this::showSafely;
            }
            mainThreadScheduler.postDelayed(pendingShow, delay);
        }
    }

    @Override
    public void dismiss() {
        mainThreadScheduler.removeCallbacks(pendingShow);
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            //do nothing
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.delayed_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismissing on detach also cancels a show still waiting.
        dismiss();
    }

}
