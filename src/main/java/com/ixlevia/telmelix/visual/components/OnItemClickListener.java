package com.ixlevia.telmelix.visual.components;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when an item of a list (presets, art styles, banners) is clicked. It is the miniature lists'
 * listener under another name: a screen that is one gets its miniatures' clicks here too.
 */
public interface OnItemClickListener extends MiniatureClickListener {
    /**
     * @return true when the click was handled
     */
    boolean onItemClick(RecyclerView.Adapter<?> adapter, View view, int position, long id);

    @Override
    default boolean onMiniatureClick(RecyclerView.Adapter<?> adapter, View view, int position, long itemId) {
        return onItemClick(adapter, view, position, itemId);
    }
}
