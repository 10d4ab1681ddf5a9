package com.ixlevia.telmelix.visual.components;

/**
 * The border settings panel of the frames screen reports through its Listener, which the screen
 * implements: the panel opening and closing, and the start of a colour pick on the photo for the
 * selected border. No screen builds the panel view itself, so only its listener stands
 * here.
 */
public interface BorderSettingsView {
    interface Listener {
        void onPanelOpened();

        void onPanelClosed();

        void onColorPickerStarted();
    }
}
