package com.ixlevia.telmelix.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a progress value from 0 up to its maximum over the given time and reports the start, each
 * value on the way and the end to its listeners. A cancelled run reports no end.
 */
public class ProgressAnimator {
    public interface Listener {
        void onProgressStart();

        void onProgressChanged(float cur, float max);

        void onProgressEnd(float max);
    }

    private final float max;
    private final ValueAnimator animator;
    private final List<Listener> listeners = new ArrayList<>();
    private boolean cancelled;

    public ProgressAnimator(float max, long durationMs) {
        this.max = max;
        animator = ValueAnimator.ofFloat(0f, max);
        animator.setDuration(durationMs);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            for (Listener listener : listeners) {
                listener.onProgressChanged(value, this.max);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (Listener listener : listeners) {
                    listener.onProgressStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    for (Listener listener : listeners) {
                        listener.onProgressEnd(ProgressAnimator.this.max);
                    }
                }
            }
        });
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void start() {
        cancelled = false;
        animator.start();
    }

    public void cancel() {
        cancelled = true;
        animator.cancel();
    }
}
