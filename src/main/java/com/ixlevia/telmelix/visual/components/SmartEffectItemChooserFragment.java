package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.data.Miniature;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.utils.StickerPackHelper;

import java.util.Collections;
import java.util.Vector;

import app.adapter.MiniaturesAdapter;
import app.effects.SmartEffectStore;

/**
 * The smart effects of one installed pack as a grid, over the screen that opened it. A tapped
 * effect is handed to the host (a StickerPackHelper.ItemsListener) as the picked item and the
 * chooser closes; selectTab shows another pack's effects in its place.
 */
public class SmartEffectItemChooserFragment extends Fragment implements MiniatureClickListener {
    private static final String ARG_PACK_ID = "PACK_ID";

    private int packId;
    private RecyclerView recyclerView;
    private StickerPackHelper.ItemsListener itemsListener;

    public static SmartEffectItemChooserFragment newInstance(int packId) {
        SmartEffectItemChooserFragment fragment = new SmartEffectItemChooserFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PACK_ID, packId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof StickerPackHelper.ItemsListener) {
            itemsListener = (StickerPackHelper.ItemsListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        itemsListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packId = savedInstanceState != null ? savedInstanceState.getInt(ARG_PACK_ID) : requireArguments().getInt(ARG_PACK_ID);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setBackgroundColor(ResourceUtils.resolveThemeAttr(requireContext(), android.R.attr.colorBackground));
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), getResources().getInteger(R.integer.columns)));
        // Taps on the grid stay in the chooser instead of reaching the screen below.
        recyclerView.setClickable(true);
        showItems();
        return recyclerView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_PACK_ID, packId);
    }

    private void showItems() {
        Vector<Miniature> items = new Vector<>(SmartEffectStore.getInstance().getItemsForPack(packId));
        int itemSize = getResources().getDimensionPixelSize(R.dimen.effects_thumbnail_size);
        // Flags 1 and 2 together keep the list to the pack's own effects, with no extra tiles.
        MiniaturesAdapter adapter = new MiniaturesAdapter(requireContext(), items, 18, itemSize, 3);
        adapter.setSelectionListener(this);
        recyclerView.setAdapter(adapter);
    }

    public void selectTab(int tabId) {
        packId = tabId;
        if (recyclerView != null) {
            showItems();
        }
    }

    @Override
    public boolean onMiniatureClick(RecyclerView.Adapter<?> adapter, View view, int position, long itemId) {
        if (itemsListener != null) {
            itemsListener.onItemsChanged(new Vector<>(Collections.singletonList((int) itemId)));
        }
        close();
        return true;
    }

    /**
     * Closes the chooser without a pick; true tells the host that nothing was chosen.
     */
    public boolean onBackPressed() {
        close();
        return true;
    }

    private void close() {
        if (isAdded() && !getParentFragmentManager().isStateSaved()) {
            getParentFragmentManager().popBackStack();
        }
    }
}
