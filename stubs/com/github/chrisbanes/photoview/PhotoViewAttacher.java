/*
 * Stand-in for PhotoView's PhotoViewAttacher (see PhotoView): the zoom switch and the matrix
 * listener of its view.
 */
package com.github.chrisbanes.photoview;

public class PhotoViewAttacher {
    private final PhotoView view;

    PhotoViewAttacher(PhotoView view) {
        this.view = view;
    }

    /** Off: touches neither zoom nor drag the image. */
    public void setZoomable(boolean zoomable) {
        view.zoomable = zoomable;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        view.matrixListener = listener;
        if (listener != null && view.getDisplayRect() != null) {
            listener.onMatrixChanged(view.getDisplayRect());
        }
    }
}
