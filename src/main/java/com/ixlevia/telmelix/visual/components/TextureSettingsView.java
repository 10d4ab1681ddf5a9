package com.ixlevia.telmelix.visual.components;

/**
 * The texture settings panel of the frames screen reports through its Listener, which the screen
 * implements: a pack of textures to open, the background turning white or not, its content
 * refreshed, the start and end of an action on it and its result. No screen builds the panel
 * view itself, so only its listener stands here.
 */
public interface TextureSettingsView {
    interface Listener {
        void openPack(int packId);

        void onBackgroundChanged(boolean isWhite);

        void onContentRefreshed();

        void onActionStarted();

        void onActionFinished();

        void onResult(String resultString);
    }
}
