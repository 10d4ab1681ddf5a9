package com.ixlevia.telmelix.visual.components;

import java.util.Observable;

/**
 * Ratio of the content's aspect to the view's aspect. Above 1 the content is wider than the view,
 * so zoom and pan along x and y differ by this factor. Observers are told when it changes.
 */
public class AspectQuotient extends Observable {
    private float aspectQuotient;

    public float get() {
        return aspectQuotient;
    }

    public void updateAspectQuotient(float viewWidth, float viewHeight, float contentWidth, float contentHeight) {
        float quotient = (contentWidth / contentHeight) / (viewWidth / viewHeight);
        if (quotient != aspectQuotient) {
            aspectQuotient = quotient;
            setChanged();
        }
    }
}
