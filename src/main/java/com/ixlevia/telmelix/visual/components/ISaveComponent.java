/*
 * Defines the contract for text or sticker components that expose data and apply it to a bitmap
 * and its pixel array.
 */
package com.ixlevia.telmelix.visual.components;

import android.graphics.Bitmap;

interface ISaveComponent {
    Object getData();

    void applyToBitmap(Bitmap bitmap, int[] pixels, Object data);

    ComponentType getComponentType();

    enum ComponentType {
        TEXT,
        STICKER
    }
}
