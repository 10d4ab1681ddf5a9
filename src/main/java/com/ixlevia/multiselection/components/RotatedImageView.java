package com.ixlevia.multiselection.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The thumbnail view of the picker's folder and image cells (list_item_folder, list_item_thumb).
 */
public class RotatedImageView extends AppCompatImageView {

    public RotatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
