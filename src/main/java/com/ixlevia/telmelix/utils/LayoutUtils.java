package com.ixlevia.telmelix.utils;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout set-up of the text and template option lists; spacing and orientation as in
 * {@link RecyclerUtils}.
 */
public final class LayoutUtils {
    private LayoutUtils() {
    }

    public static RecyclerView.LayoutManager createLayoutManager(Context context) {
        return RecyclerUtils.createLayoutManager(context);
    }

    public static void setupRecyclerView(RecyclerView recyclerView, int spacing) {
        RecyclerUtils.setup(recyclerView, spacing);
    }

    public static void setupList(RecyclerView recyclerView, int spacing) {
        RecyclerUtils.setup(recyclerView, spacing);
    }

    public static void setup(RecyclerView recyclerView, int spanCount, int spacing) {
        RecyclerUtils.setupGrid(recyclerView, spanCount, spacing);
    }

    public static void setSpacing(RecyclerView recyclerView, int spacing) {
        RecyclerUtils.addSpacing(recyclerView, spacing);
    }

    public static void setItemSpacing(RecyclerView recyclerView, int spacing) {
        RecyclerUtils.addSpacing(recyclerView, spacing);
    }

    public static void setupHorizontalRecyclerView(RecyclerView recyclerView, int spacing) {
        RecyclerUtils.setupHorizontal(recyclerView, spacing);
    }

    public static void setupVerticalRecyclerView(RecyclerView recyclerView, int spacing) {
        recyclerView.setLayoutManager(RecyclerUtils.createLandscapeLayoutManager(recyclerView.getContext()));
        RecyclerUtils.addSpacing(recyclerView, spacing);
    }

    public static void setGridLayout(RecyclerView recyclerView, int spanCount) {
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), spanCount));
    }

    /** The compact one-row list: horizontal in portrait, vertical in landscape. */
    public static void setLinearLayout(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(RecyclerUtils.createLayoutManager(recyclerView.getContext()));
    }
}
