package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Object-removal mask view: the user paints over what is to be removed, so the view starts in mask
 * editing; its undo history and black-and-white mask go to the removal request.
 */
public class EditorLanriVelComponent extends MainOperationsPhotoView {

    public EditorLanriVelComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorLanriVelComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize() {
        setMode(Mode.MODE_EDIT_MASK);
    }
}
