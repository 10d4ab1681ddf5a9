package com.ixlevia.telmelix.utils;

import android.app.Activity;
import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lists and grids of the editor screens, found in an activity's layout; spacing and orientation
 * as in {@link RecyclerUtils}.
 */
public final class RecyclerViewUtils {
    private RecyclerViewUtils() {
    }

    public static RecyclerView findRecyclerView(Activity activity, int recyclerViewId) {
        return activity.findViewById(recyclerViewId);
    }

    /** The activity's list, orientation-dependent, with even spacing. */
    public static RecyclerView setupRecyclerView(Activity activity, int recyclerViewId, int spacing) {
        RecyclerView recyclerView = findRecyclerView(activity, recyclerViewId);
        RecyclerUtils.setup(recyclerView, spacing);
        return recyclerView;
    }

    /** The activity's list as a grid of columnCount columns. */
    public static RecyclerView createRecyclerView(Activity activity, int recyclerViewId, int columnCount) {
        RecyclerView recyclerView = findRecyclerView(activity, recyclerViewId);
        setGridLayout(recyclerView, columnCount);
        return recyclerView;
    }

    public static RecyclerView.LayoutManager createLayoutManager(Context context) {
        return RecyclerUtils.createLayoutManager(context);
    }

    public static void setupList(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(RecyclerUtils.createLayoutManager(recyclerView.getContext()));
    }

    public static void setup(RecyclerView recyclerView, int columnCount, int spacing) {
        RecyclerUtils.setupGrid(recyclerView, columnCount, spacing);
    }

    public static void setupGridLayout(RecyclerView recyclerView, int spanCount, int spacing) {
        RecyclerUtils.setupGrid(recyclerView, spanCount, spacing);
    }

    public static void setGridDecoration(RecyclerView recyclerView, int spanCount, int spacing) {
        RecyclerUtils.setupGrid(recyclerView, spanCount, spacing);
    }

    public static void setGridLayout(RecyclerView recyclerView, int spanCount) {
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), spanCount));
    }

    public static void setGridColumns(RecyclerView recyclerView, int spanCount) {
        setGridLayout(recyclerView, spanCount);
    }

    /** The compact one-row list: horizontal in portrait, vertical in landscape. */
    public static void setLinearLayout(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(RecyclerUtils.createLayoutManager(recyclerView.getContext()));
    }
}
