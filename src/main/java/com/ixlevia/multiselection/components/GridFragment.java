/*
 * Supplies a base fragment for multi-selection image grids: it picks a column count from the
 * device checks in PSApplication, sizes square cells to fit that count across the screen width,
 * and lays out the GridView around those cells. Subclasses get the image map and the selection
 * callbacks from the host activity, which must implement SelectionListener. getItemSize refreshes
 * the shared static column count before configureGrid and the item-size helpers read it.
 */
package com.ixlevia.multiselection.components;

import android.annotation.TargetApi;
import android.os.Build;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;

import java.util.LinkedHashMap;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GridFragment extends Fragment {
    
    /**
     * Static and shared by all instances; set once by the static block and again on every
     * getItemSize call.
     */
    public static int columnCount;

	protected GridView gridView;
	static {
		updateColumnCount();
	}

	/**
	 * In landscape it is always 4 columns; otherwise 6, 4 or 3, depending on the large-tablet and
	 * tablet checks.
	 */
	private static void updateColumnCount() {
		if (PSApplication.isLandscape()) {
			columnCount = 4;
		} else {
			if (PSApplication.isLargeTablet()) {
				columnCount = 6;
			} else {
				if (PSApplication.isTablet()) {
					columnCount = 4;
				} else {
					columnCount = 3;
				}
			}
		}

	}

	/**
	 * The host activity must implement SelectionListener; any other host ends in
	 * IllegalStateException.
	 */
	protected LinkedHashMap<String, List<String>> getImageMap() {
		try {
			return ((SelectionListener) getActivity()).provideImageMap();
		} catch (ClassCastException ignored) {}
		throw new IllegalStateException("Parrent activity should implement ImageMapProvider");
	}

	protected SelectionListener getImageSelectionProvider() {
		try {
			return (SelectionListener) getActivity();
		} catch (ClassCastException ignored) {}
		throw new IllegalStateException("Parrent activity should implement ImageSelectionProvider");
	}

	/**
	 * getItemSize runs first, so columnCount is current before either branch reads it. Landscape
	 * auto-fits columns with 1 px gaps; portrait fixes the count and turns the leftover width into
	 * padding.
	 */
	protected void configureGrid(GridView gridView) {
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int paddingValue = 1;
		gridView.setColumnWidth(getItemSize());
		if (PSApplication.isLandscape()) {
			gridView.setNumColumns(GridView.AUTO_FIT);
			gridView.setHorizontalSpacing(paddingValue);
			gridView.setVerticalSpacing(paddingValue);
			gridView.setStretchMode(GridView.NO_STRETCH);
			gridView.setPadding(columnCount * paddingValue, paddingValue, paddingValue, 0);
		} else {
			gridView.setNumColumns(columnCount);
			// For example, 1080 px wide, 3 columns and 350 px items give (1080 - 1050) / 3 = 10,
			// so side padding is 10 and vertical spacing is 5.
			int space = (screenWidth - columnCount * getItemSize()) / (columnCount);
			gridView.setVerticalSpacing(space/2);
			gridView.setPadding(space, space/2, space, 0);
		}

	}

	/**
	 * Forces a square item in an AbsListView, creating layout params if the view has none.
	 */
	protected void applyListItemSize(View convertView) {
        int itemSize = getItemSize();
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
		if (layoutParams == null) {
            layoutParams = new AbsListView.LayoutParams(0, 0);
        }
        layoutParams.width = itemSize;
        layoutParams.height = itemSize;
        convertView.setLayoutParams(layoutParams);
    }

	protected void applyRelativeItemSize(View view) {
		int itemSize = getItemSize();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new RelativeLayout.LayoutParams(0, 0);
		}
		layoutParams.width = itemSize;
		layoutParams.height = itemSize;
		view.setLayoutParams(layoutParams);
	}

    public int getItemSize() {
        updateColumnCount();
        float leftMargin = 0;
		if (PSApplication.isLandscape()) {
			// In landscape, width taken by PictureGridComponent's columns plus a derived separator
			// allowance is removed before dividing among columns.
			leftMargin = PictureGridComponent.calculateImageSize(getActivity()) * PictureGridComponent.columnCount;
			float availableWidth = getResources().getDimension(R.dimen.choose_separator_height) -
					getResources().getDimension(R.dimen.mix_files_separator_size) * 2;
			leftMargin += availableWidth - getResources().getDimension(R.dimen.choose_separator_height) / 4f;
		}
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        // For example, portrait at 1080 px with 3 columns and a 10 px padding dimension gives 1080
        // / 3 - 10 = 350.
        return (screenWidth - (int)leftMargin)/columnCount - getResources().getDimensionPixelSize(R.dimen.multiselect_item_padding);
    }

	/**
	 * Needs gridView to be set and its adapter to be a BaseAdapter.
	 */
	protected void notifyDataChanged() {
		((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
	}

}
