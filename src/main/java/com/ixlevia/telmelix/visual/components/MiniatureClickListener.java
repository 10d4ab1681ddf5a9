package com.ixlevia.telmelix.visual.components;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when a miniature (a thumbnail in a list of items, packs or templates) is clicked.
 */
public interface MiniatureClickListener {
    /**
     * @return true when the click was handled and the item became selected
     */
    boolean onMiniatureClick(RecyclerView.Adapter<?> adapter, View view, int position, long itemId);
}
