/*
 * Mutable holder tying a photo path to its bitmap and image info. hasBitmap checks only for a null
 * reference, not whether the bitmap is recycled.
 */
package com.ixlevia.telmelix.visual.components;

import android.graphics.Bitmap;

import com.ixlevia.telmelix.data.ImageInfo;
import com.ixlevia.telmelix.data.PhotoPath;

public class ImageLayer {
    public PhotoPath photoPath;
    public Bitmap bitmap;
    public ImageInfo info;

    public ImageLayer(PhotoPath path, Bitmap bitmap, ImageInfo info) {
        this.photoPath = path;
        this.bitmap = bitmap;
        this.info = info;
    }

    public boolean hasBitmap() {
        return this.bitmap != null;
    }
}
