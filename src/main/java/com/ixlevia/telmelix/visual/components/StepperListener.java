package com.ixlevia.telmelix.visual.components;

/**
 * Told each time a {@link Stepper} shows a new value.
 */
public interface StepperListener {
    void onValueChanged(int value);
}
