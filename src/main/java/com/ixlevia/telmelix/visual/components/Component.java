/*
 * Contract for an on-canvas text or sticker item: refresh, render into a bitmap, report type and
 * cookie.
 */
package com.ixlevia.telmelix.visual.components;

import android.graphics.Bitmap;

public interface Component {

    public enum ComponentType {
        TEXT,
        STICKER
    }

    void refresh();

    void draw(Bitmap bitmap, int[] packedPremultipliedColorARGB, Object mutablePaint);

    ComponentType getComponentType();

    Object getCookie();
}
