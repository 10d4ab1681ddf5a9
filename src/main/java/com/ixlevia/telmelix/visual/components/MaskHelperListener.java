package com.ixlevia.telmelix.visual.components;

/**
 * Receives how the mask help ended: onDismissed when its step was closed, onCompleted when the
 * user went through it.
 */
public interface MaskHelperListener {
    void onDismissed();

    void onCompleted();
}
