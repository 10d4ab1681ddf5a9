package com.ixlevia.telmelix.visual.components;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when an item of a list (presets, art styles, banners) is clicked.
 */
public interface OnItemClickListener {
    /**
     * @return true when the click was handled
     */
    boolean onItemClick(RecyclerView.Adapter<?> adapter, View view, int position, long id);
}
