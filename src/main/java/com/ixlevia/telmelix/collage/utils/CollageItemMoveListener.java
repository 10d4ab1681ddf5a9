/*
 * Callback reporting that a collage item is being dragged to a point, and when the drag ends.
 */
package com.ixlevia.telmelix.collage.utils;

public interface CollageItemMoveListener {
    void onDrag(float x, float y);
    void onDragEnd();
}
