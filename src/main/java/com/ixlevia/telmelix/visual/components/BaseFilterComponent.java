package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Base of the mask editors that show one filter through a brushed mask (filters, colour splash).
 * Besides the mask history they keep the filter's id and parameters, which their cookies carry;
 * -1 and null stand for no filter.
 */
public abstract class BaseFilterComponent extends BaseLayersPhotoView {

    protected int filterId = -1;
    protected float[] filterParams;

    public BaseFilterComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public BaseFilterComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Runs at the end of construction for a subclass's own set-up; there is none by default.
     */
    protected void initialize() {
    }
}
