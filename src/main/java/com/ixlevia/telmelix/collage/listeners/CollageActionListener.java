package com.ixlevia.telmelix.collage.listeners;

/**
 * What the collage canvas asks of its screen: to hear that the collage changed, and to place or
 * report the floating image menu.
 */
public interface CollageActionListener {
    void onCollageUpdated();

    void positionImageMenu(float x, float y);

    boolean isImageMenuVisible();
}
