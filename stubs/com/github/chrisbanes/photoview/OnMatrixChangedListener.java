/*
 * Stand-in for PhotoView's OnMatrixChangedListener (see PhotoView): told the image's shown bounds
 * each time the view fits, zooms or drags it.
 */
package com.github.chrisbanes.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {
    void onMatrixChanged(RectF rect);
}
