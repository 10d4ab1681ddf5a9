package com.ixlevia.telmelix.data;

import android.graphics.Bitmap;

/**
 * An item shown as a miniature in the texture lists (a texture or a gradient): its id, its pack,
 * the file it comes from, its cached icon and its favourite mark.
 */
public interface MiniatureItem {
    int getId();

    int getPack();

    String getPath();

    boolean isCached();

    Bitmap getIcon();

    void setIcon(Bitmap icon);

    boolean isFavorite();

    void removeFavorite();
}
