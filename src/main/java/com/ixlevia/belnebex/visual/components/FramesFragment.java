/*
 * Shows one frame type as a GridView of square cells, opening with a chosen item selected.
 * newInstance stores the type and the focused item as arguments. onCreate reads them back and
 * works out the cell size from a dimension resource scaled by CustomFrameView.scale. onCreateView
 * then sets the column count, builds a FramesAdapter and selects the focused item. refreshFrames
 * asks the adapter to refresh while pack 2 is not installed.
 */
package com.ixlevia.belnebex.visual.components;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.PackInfo;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.belnebex.visual.adapters.FramesAdapter;
import com.ixlevia.belnebex.visual.components.frames.CustomFrameView;

public class FramesFragment extends Fragment {
    private int screenWidth;
    private int itemSize;
    private int type;
    private int focusedItem;
    private GridView gridView;

    public static FramesFragment newInstance(int type, int focusedItem) {
        FramesFragment fragment = new FramesFragment();
        Bundle args = new Bundle();
        args.putInt("FRAMES_TYPE_KEY", type);
        args.putInt("FOCUSED_ITEM_KEY", focusedItem);
        fragment.setArguments(args);
        return fragment;
    }

    public int getType() {
        return type;
    }

    public void refreshFrames() {
        PackInfo pack = PackagesStore.getInstance().getPack(2);
        // Nothing happens before onCreateView has set gridView, or once pack 2 reports as
        // installed.
        if (gridView != null && !pack.isInstalled()) {
            ((FramesAdapter) gridView.getAdapter()).refresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            focusedItem = getArguments().getInt("FOCUSED_ITEM_KEY");
            type = getArguments().getInt("FRAMES_TYPE_KEY");
        }

        // Index 0 of the screen size is the width, used for the column count. itemSize is the
        // resource size times the scale, for example 100 px * 1.5 = 150.
        screenWidth = PSApplication.getScreenSize(getActivity())[0];
        int framesGap = getResources().getDimensionPixelSize(R.dimen.frame_element_size);
        itemSize = (int) (framesGap * CustomFrameView.scale);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gridView = (GridView) inflater.inflate(R.layout.frames_fragment, null);

        // Integer division drops the remainder, for example 1080 / 150 = 7 columns; itemSize must
        // be positive or this division throws.
        gridView.setNumColumns(screenWidth / itemSize);
        gridView.setColumnWidth(itemSize);

        FramesAdapter framesAdapter = new FramesAdapter(getActivity(), type, focusedItem, itemSize);
        gridView.setAdapter(framesAdapter);
        gridView.setSelected(true);
        // Scrolls to the focused item passed to newInstance, which is 0 when no arguments were
        // given.
        gridView.setSelection(focusedItem);
        return gridView;
    }
}
