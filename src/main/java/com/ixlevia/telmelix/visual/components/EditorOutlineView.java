package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The outline editor's photo: the subject's mask is corrected with the brush (its history is the
 * outline cookie's), and the outlined result is shown as the filter layer.
 */
public class EditorOutlineView extends MainOperationsPhotoView {

    public EditorOutlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorOutlineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
