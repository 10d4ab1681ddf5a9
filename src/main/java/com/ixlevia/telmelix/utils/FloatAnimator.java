/*
 * Wraps a ValueAnimator that runs from a start float to an end float over a given duration. It
 * forwards each frame to registered listeners, and an update whose value equals the end value is
 * reported as onEnd instead of onUpdate. Listeners should be added before start, since onStart is
 * sent only to those present at that moment. Calling cancel drops the animator for good, which
 * turns later start calls and stray updates into no-ops.
 */
package com.ixlevia.telmelix.utils;

import android.animation.ValueAnimator;

import java.util.ArrayList;

public class FloatAnimator implements ValueAnimator.AnimatorUpdateListener {
    public interface FloatAnimatorListener {
        void onStart();
        void onEnd();
        void onUpdate(float value, float startVal, float endVal);
    }

    private final float startValue;

    private final float endValue;
    /**
     * Set to null by cancel. Every other method checks for null, so an instance cannot be
     * restarted after it has been cancelled.
     */
    private ValueAnimator animator;
    private final ArrayList<FloatAnimatorListener> listeners = new ArrayList<>();


    public FloatAnimator(float startValue, float endValue, int duration) {
        this.startValue = startValue;
        this.endValue = endValue;
        animator = ValueAnimator.ofFloat(startValue, endValue);
        animator.setDuration(duration);
        animator.addUpdateListener(this);
    }

    public void addListener(FloatAnimatorListener listener) {
        listeners.add(listener);
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * onStart is delivered after animator.start() has been called, in the order the listeners were
     * added.
     */
    public void start() {
        if (animator != null) {
            animator.start();
            for (FloatAnimatorListener l : listeners) {
                l.onStart();
            }
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Guards against update callbacks that arrive after cancel has cleared the field.
        if (animator == null) {
            return;
        }
        float val = (Float) valueAnimator.getAnimatedValue();
        // An exact float comparison decides the end frame. With equal start and end values, for
        // example 1f to 1f, every update reports onEnd.
        if (val == endValue) {
            for (FloatAnimatorListener l : listeners) {
                l.onEnd();
            }
        } else {
            for (FloatAnimatorListener l : listeners) {
                l.onUpdate(val, startValue, endValue);
            }
        }
    }
}
