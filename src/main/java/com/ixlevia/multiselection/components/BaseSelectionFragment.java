/*
 * Sizes square grid cells from the screen width and the PSApplication screen-type flags, and lays
 * out the GridView that subclasses create. Subclasses assign gridView in onCreateView before
 * calling setupGridLayout or notifyAdapterChanged. The image map and the selection callbacks both
 * come from the host activity, which must implement ImageSelectionProvider.
 */
package com.ixlevia.multiselection.components;

import com.ixlevia.telmelix.R;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.ixlevia.telmelix.core.PSApplication;

import java.util.LinkedHashMap;
import java.util.List;

public class BaseSelectionFragment extends Fragment {
    // Number of grid columns, depending on the screen type
    public static int columnCount = PSApplication.isWideLayout() ? 4 : PSApplication.isLargeScreen() ? 6 : PSApplication.isMediumScreen() ? 4 : 3;

    protected GridView gridView;

    protected void setupGridLayout(GridView gridView) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        gridView.setColumnWidth(getItemSize());

        if (PSApplication.isWideLayout()) {
            gridView.setNumColumns(GridView.AUTO_FIT);
            gridView.setHorizontalSpacing(1);
            gridView.setVerticalSpacing(1);
            gridView.setStretchMode(GridView.NO_STRETCH);
            gridView.setPadding(columnCount, 1, 1, 0);
        } else {
            gridView.setNumColumns(columnCount);
            // Leftover width is shared among the columns: with a 1080 px screen, 3 columns and 340
            // px items, space is (1080 - 1020) / 3 = 20, giving 10 px vertical spacing, 20 px side
            // padding and 10 px top padding.
            int space = (screenWidth - columnCount * getItemSize()) / columnCount;
            gridView.setVerticalSpacing(space / 2);
            gridView.setPadding(space, space / 2, space, 0);
        }
    }

    protected LinkedHashMap<String, List<String>> getImageMap() {
        try {
            // A detached fragment has a null activity, which passes the cast, so this must run
            // while attached; an activity of the wrong type turns the cast failure into
            // IllegalStateException.
            ImageSelectionProvider mapProvider = (ImageSelectionProvider) getActivity();
            return mapProvider.getImageMap();

        } catch (ClassCastException e) {
            throw new IllegalStateException("Parrent activity should implement ImageMapProvider");
        }
    }

    protected ImageSelectionProvider getSelectionProvider() {
        try {
            // Returns null while detached, which is why the adapters check isAdded before calling
            // it.
            return (ImageSelectionProvider) getActivity();
        } catch (ClassCastException e) {
            throw new IllegalStateException("Parrent activity should implement ImageSelectionProvider");
        }
    }

    protected void notifyAdapterChanged() {
        ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
    }

    public int getItemSize() {
        int freeSpace = 0;
        if (PSApplication.isWideLayout()) {
            // Width taken by the list of selected photos beside the grid
            int listWidth = (int) (SelectedPhotosLayout.computeImageWidth(getActivity()) * SelectedPhotosLayout.columnCount +
                    (getResources().getDimension(R.dimen.grid_divider_width) - 2 * getResources().getDimension(R.dimen.grid_selected_photos_padding) -
                            getResources().getDimension(R.dimen.grid_divider_width) / 4));
            freeSpace = listWidth;
        }

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Each cell gets the free width divided by columnCount, minus the thumbnail margin; e.g.
        // 1080 px, no side list, 3 columns and a 20 px margin give 1080 / 3 - 20 = 340.
        return (screenWidth - freeSpace) / columnCount - getResources().getDimensionPixelSize(R.dimen.thumbnail_margins_selected);
    }

    protected void setItemLayout(View thumb) {
        int listSize = getItemSize();
        // The cast means the view must sit in a RelativeLayout or have no params yet; in that case
        // fresh params are created and then sized square.
        RelativeLayout.LayoutParams temp = (RelativeLayout.LayoutParams) thumb.getLayoutParams();
        temp = temp == null ? new RelativeLayout.LayoutParams(0, 0) : temp;
        temp.width = listSize;
        temp.height = listSize;
        thumb.setLayoutParams(temp);
    }

    protected void setListItemLayout(View thumb) {
        int listSize = getItemSize();
        // Used for a cell's root view, which the GridView holds, so AbsListView params apply.
        AbsListView.LayoutParams temp = (AbsListView.LayoutParams) thumb.getLayoutParams();
        temp = temp == null ? new AbsListView.LayoutParams(0, 0) : temp;
        temp.width = listSize;
        temp.height = listSize;
        thumb.setLayoutParams(temp);
    }
}
