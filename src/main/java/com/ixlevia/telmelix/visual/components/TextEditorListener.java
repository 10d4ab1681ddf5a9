package com.ixlevia.telmelix.visual.components;

/**
 * Told when the user taps a text layer without dragging it, so the screen can open that text's
 * options.
 */
public interface TextEditorListener {

    void onTextClick();
}
