/*
 * Holds the picture aspect ratio divided by the preview aspect ratio (a 4:3 picture in a 16:9
 * preview gives 0.75). It marks itself changed only when the value differs; callers must invoke
 * notifyObservers.
 */
package com.ixlevia.telmelix.visual.components;

import java.util.Observable;

public class ScaleObservable extends Observable {

    private float scale;

    public float getScale() {
        return scale;
    }

    public void updateScale(float previewWidth, float previewHeight, float pictureWidth, float pictureHeight) {
        float ratio1 = pictureWidth / pictureHeight;
        float ratio2 = previewWidth / previewHeight;
        float newScale = ratio1 / ratio2;

        if (newScale != scale) {
            scale = newScale;
            setChanged();
        }
    }
}
