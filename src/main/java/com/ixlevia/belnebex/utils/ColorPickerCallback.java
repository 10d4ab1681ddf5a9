package com.ixlevia.belnebex.utils;

/**
 * Told when a colour panel hides its colour picker, so the host can restore its own controls.
 */
public interface ColorPickerCallback {
    void onColorPickerHidden();
}
