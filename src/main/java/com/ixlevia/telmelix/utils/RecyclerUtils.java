package com.ixlevia.telmelix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Set-up of the editors' option lists: a horizontal strip in portrait, a vertical column in
 * landscape (the option panel sits beside the photo there), or a grid; items spaced evenly.
 */
public final class RecyclerUtils {
    private RecyclerUtils() {
    }

    /** Even gaps between items; with includeEdge the first and last items get a gap outside too. */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;
        private boolean includeEdge = true;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        public void setIncludeEdge(boolean includeEdge) {
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION) return;
            int itemCount = state.getItemCount();
            RecyclerView.LayoutManager lm = parent.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                int spanCount = ((GridLayoutManager) lm).getSpanCount();
                int column = position % spanCount;
                if (includeEdge) {
                    outRect.left = spacing - column * spacing / spanCount;
                    outRect.right = (column + 1) * spacing / spanCount;
                    if (position < spanCount) outRect.top = spacing;
                    outRect.bottom = spacing;
                } else {
                    outRect.left = column * spacing / spanCount;
                    outRect.right = spacing - (column + 1) * spacing / spanCount;
                    if (position >= spanCount) outRect.top = spacing;
                }
                return;
            }
            boolean horizontal = lm instanceof LinearLayoutManager && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL;
            int before = position == 0 ? (includeEdge ? spacing : 0) : spacing / 2;
            int after = position == itemCount - 1 ? (includeEdge ? spacing : 0) : spacing / 2;
            if (horizontal) {
                outRect.set(before, 0, after, 0);
            } else {
                outRect.set(0, before, 0, after);
            }
        }
    }

    private static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    // ---- layout managers

    /** Horizontal in portrait, vertical in landscape. */
    public static RecyclerView.LayoutManager createLayoutManager(Context context) {
        return isLandscape(context) ? createLandscapeLayoutManager(context) : createPortraitLayoutManager(context);
    }

    public static LinearLayoutManager createPortraitLayoutManager(Context context) {
        return createHorizontalLayoutManager(context);
    }

    public static LinearLayoutManager createLandscapeLayoutManager(Context context) {
        return new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
    }

    public static LinearLayoutManager createHorizontalLayoutManager(Context context) {
        return new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
    }

    // ---- decorations

    public static SpacingDecoration createSpacingDecoration(int spacing) {
        return new SpacingDecoration(spacing);
    }

    public static SpacingDecoration createItemDecoration(int spacing, boolean includeEdge) {
        SpacingDecoration decoration = new SpacingDecoration(spacing);
        decoration.setIncludeEdge(includeEdge);
        return decoration;
    }

    /** Adds the spacing decoration only; the list keeps its layout manager. */
    public static void addSpacing(RecyclerView recyclerView, int spacing) {
        recyclerView.addItemDecoration(createSpacingDecoration(spacing));
    }

    public static void addItemSpacing(RecyclerView recyclerView, int spacing) {
        addSpacing(recyclerView, spacing);
    }

    /** The whole set-up: its one caller (the text bubble's options) sets no layout manager of its own. */
    public static void setSpacing(RecyclerView recyclerView, int spacing) {
        setup(recyclerView, spacing);
    }

    public static void setItemSpacing(RecyclerView recyclerView, int spacing) {
        addSpacing(recyclerView, spacing);
    }

    // ---- whole set-up

    /** Orientation-dependent list (see {@link #createLayoutManager}) with even spacing. */
    public static void setup(RecyclerView recyclerView, int spacing) {
        recyclerView.setLayoutManager(createLayoutManager(recyclerView.getContext()));
        addSpacing(recyclerView, spacing);
    }

    public static void setup(RecyclerView recyclerView, int spanCount, int spacing) {
        setupGrid(recyclerView, spanCount, spacing);
    }

    public static void configure(RecyclerView recyclerView, int spacing) {
        setup(recyclerView, spacing);
    }

    public static void setupRecyclerView(RecyclerView recyclerView, int spacing) {
        setup(recyclerView, spacing);
    }

    public static void setupLinear(RecyclerView recyclerView, int spacing) {
        setup(recyclerView, spacing);
    }

    public static void setupWithSpacing(RecyclerView recyclerView, int spacing) {
        setup(recyclerView, spacing);
    }

    public static void setupWithMargin(RecyclerView recyclerView, int margin) {
        setup(recyclerView, margin);
    }

    /** A horizontal strip whatever the orientation. */
    public static void setupHorizontal(RecyclerView recyclerView, int spacing) {
        recyclerView.setLayoutManager(createHorizontalLayoutManager(recyclerView.getContext()));
        addSpacing(recyclerView, spacing);
    }

    /**
     * A horizontal strip of items itemWidth wide: when they all fit, the free width is shared
     * out as gaps so that the strip fills the list's width.
     */
    public static void setupHorizontalList(RecyclerView recyclerView, int itemWidth) {
        recyclerView.setLayoutManager(createHorizontalLayoutManager(recyclerView.getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int count = state.getItemCount();
                int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
                if (count == 0 || width <= 0) return;
                int free = width - itemWidth * count;
                int gap = free > 0 ? free / (count * 2) : 0;
                outRect.set(gap, 0, gap, 0);
            }
        });
    }

    public static void setupGrid(RecyclerView recyclerView, int spanCount, int spacing) {
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), spanCount));
        addSpacing(recyclerView, spacing);
    }

    public static void setupGridLayout(RecyclerView recyclerView, int spanCount, int spacing) {
        setupGrid(recyclerView, spanCount, spacing);
    }

    /** Finds the list in the activity and gives it the orientation-dependent layout manager. */
    public static RecyclerView setupRecyclerView(Activity activity, int recyclerViewId) {
        RecyclerView recyclerView = activity.findViewById(recyclerViewId);
        recyclerView.setLayoutManager(createLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        return recyclerView;
    }
}
