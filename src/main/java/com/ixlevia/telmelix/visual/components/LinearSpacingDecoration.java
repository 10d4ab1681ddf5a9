package com.ixlevia.telmelix.visual.components;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps for a linear list: spacing between neighbouring items, and edgeSpacing before the first
 * and after the last one, along the list's orientation (0 horizontal, 1 vertical).
 */
public class LinearSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int edgeSpacing;
    private final int orientation;

    public LinearSpacingDecoration(int spacing, int edgeSpacing, int orientation) {
        this.spacing = spacing;
        this.edgeSpacing = edgeSpacing;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int before = position == 0 ? edgeSpacing : 0;
        int after = position == state.getItemCount() - 1 ? edgeSpacing : spacing;
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.set(before, 0, after, 0);
        } else {
            outRect.set(0, before, 0, after);
        }
    }
}
