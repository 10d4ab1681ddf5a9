/*
 * Shows one add-on tab as a grid of packs. The tab position given to newInstance picks which
 * PackagesStore list fills the AddOnsAdapter. The adapter is built once per fragment and reused
 * when the view is recreated. While the view exists, a local broadcast receiver passes download
 * progress for any listed pack to updateDownloadState. That method redraws the pack's row and
 * tells the hosting BillingListener when a pack installs or its download fails. The receiver is
 * registered in onCreateView and unregistered in onDestroyView.
 */
package com.ixlevia.belnebex.visual.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.billing.BillingManager;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.PackInfo;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.visual.adapters.AddOnsAdapter;
import com.ixlevia.telmelix.visual.components.AddOnItem;
import app.decoration.GridSpacingDecoration;
import com.ixlevia.telmelix.visual.components.PackActionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AddOnsSwipeyTabsFragment extends Fragment {
    private RecyclerView recyclerView;
    private AddOnsAdapter adapter;
    private BillingManager.BillingListener listener;
    /**
     * -1 until an install broadcast for a pack in this tab's list arrives while the tab is resumed
     * and visible.
     */
    private int downloadingPackId = -1;
    private boolean selected;

    private DownloadReceiver receiver;

    /**
     * "position" picks the pack list in onCreateView; "IS_SELECTED" is copied into selected there.
     */
    public static AddOnsSwipeyTabsFragment newInstance(int position, boolean selected) {
        AddOnsSwipeyTabsFragment result = new AddOnsSwipeyTabsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putBoolean("IS_SELECTED", selected);
        result.setArguments(bundle);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// A new receiver is registered on each view creation and the matching unregister is in
    	// onDestroyView, so each view lifetime holds one registration.
    	receiver = new DownloadReceiver();
    	LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver,
    			new IntentFilter("com.ixlevia.telmelix.utils.downloads.DownloaderManager.ACTION_CODE_DOWNLOAD_SERVICE"));
    	
        int columns;
        // Tablets use fixed counts of 4 columns in landscape and 3 in portrait; phones read the
        // counts from integer resources.
        if (PSApplication.isTablet()) {
            boolean landscape = PSApplication.isLandscape();
            columns = landscape ? 4 : 3;
        } else {
            int resId = PSApplication.isLandscape() ? R.integer.add_ons_screen_columns_landscape : R.integer.add_ons_screen_columns;
            columns = getResources().getInteger(resId);
        }
        
        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_item_spacing);

        // Without a BillingListener host, listener stays null and the install and failure
        // callbacks in updateDownloadState are skipped.
        if (getContext() instanceof BillingManager.BillingListener) {
            listener = (BillingManager.BillingListener) getContext();
        }

        selected = getArguments().getBoolean("IS_SELECTED");

        // Inflated without a parent, so the layout root is the RecyclerView that this method
        // returns.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.add_ons_grid_view, null);

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), columns);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(columns, spacing));

        // All item animations take zero time and change animations are off, so the frequent
        // notifyItemChanged calls from download progress redraw rows in place.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Each branch builds the adapter only while it is null. The host activity must implement
        // PackActionListener, or the cast fails with ClassCastException.
        if (getArguments().getInt("position") == 0) {
            if (adapter == null) {
                Vector<PackInfo> packList = loadPackages(PackagesStore.PRIORITY_PACKS);
                adapter = new AddOnsAdapter(getActivity(), packList, (PackActionListener) getActivity());
            }
        } else if (getArguments().getInt("position") == 1) {
            if (adapter == null) {
                // The packs config's popular skus, of the packs it serves.
                Vector<PackInfo> packList = loadPackages(PackagesStore.getInstance().getMostPopularPackIds());

                // The "pro" entry is added at index 0, not installed and unlocked, so the popular
                // tab always opens with it ahead of the store's popular packs.
                PackInfo proPromo = new PackInfo(0, "pro", "pspro", 34895981);
                proPromo.setInstalled(false);
                proPromo.setLocked(false);
                packList.insertElementAt(proPromo, 0);// add PRO promo pack
                
                adapter = new AddOnsAdapter(getActivity(), packList, (PackActionListener) getActivity(), true);
                adapter.enableProMode();
            }
        } else if (getArguments().getInt("position") == 4) {
            if (adapter == null) {
                Vector<PackInfo> packList = loadPackages(PackagesStore.EFFECT_PACKS);
                adapter = new AddOnsAdapter(getActivity(), packList, (PackActionListener) getActivity());
            }
        } else if (getArguments().getInt("position") == 5) {
            if (adapter == null) {
                Vector<PackInfo> packList = loadPackages(PackagesStore.FRAME_PACKS);
                adapter = new AddOnsAdapter(getActivity(), packList, (PackActionListener) getActivity());
            }
        } else if (getArguments().getInt("position") == 6) {
            if (adapter == null) {
                Vector<PackInfo> packList = loadPackages(PackagesStore.FREE_TEXTURE_PACKS);
                adapter = new AddOnsAdapter(getActivity(), packList, (PackActionListener) getActivity());
            }
        } else if (getArguments().getInt("position") == 7) {
            if (adapter == null) {
                Vector<PackInfo> packList = loadPackages(PackagesStore.BACKGROUND_PACKS);
                adapter = new AddOnsAdapter(getActivity(), packList, (PackActionListener) getActivity());
            }
        } else if (getArguments().getInt("position") == 8) {
            if (adapter == null) {
                Vector<PackInfo> packList = loadPackages(PackagesStore.STICKER_PACKS);
                adapter = new AddOnsAdapter(getActivity(), packList, (PackActionListener) getActivity());
            }
        } else if (getArguments().getInt("position") == 10) {
            if (adapter == null) {
                Vector<PackInfo> packList = loadPackages(PackagesStore.DECOR_PACKS);
                adapter = new AddOnsAdapter(getActivity(), packList, (PackActionListener) getActivity());
            }
        } else if (getArguments().getInt("position") == 9) {
            if (adapter == null) {
                Vector<PackInfo> packList = loadPackages(PackagesStore.FONT_PACKS);
                adapter = new AddOnsAdapter(getActivity(), packList, (PackActionListener) getActivity());
            }
        } else if (getArguments().getInt("position") == 2) {
            if (adapter == null) {
                Vector<PackInfo> packList = loadPackages(PackagesStore.PROMO_PACKS);
                adapter = new AddOnsAdapter(getActivity(), packList, (PackActionListener) getActivity());
                adapter.enableProMode();
            }
        } else if (getArguments().getInt("position") == 3) {
            if (adapter == null) {
                Vector<PackInfo> packList = loadPackages(PackagesStore.PIP_EFFECT_PACKS);
                adapter = new AddOnsAdapter(getActivity(), packList, (PackActionListener) getActivity());
            }
        }

        // When pack 7777 is unlocked, every tab's adapter is switched to pro mode, whatever its
        // position.
        if (!PackagesStore.getInstance().isPackLocked(7777)) {
            adapter.enableProMode(); 
        }

        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    private Vector<PackInfo> loadPackages(int[] list) {
        return PackagesStore.getInstance().getPacks(list);
    }

    public List<PackInfo> getPackages() {
        // Before onCreateView has built an adapter, callers get a new empty list instead of null.
        return adapter != null ? adapter.getPacks() : new ArrayList<PackInfo>();
    }

    private void updateDownloadState(int state, int packId, int data) {
        // Broadcasts that reach a paused or hidden tab are dropped, so its rows can miss progress
        // until they are next bound.
        if (!isResumed() || !isVisible()) {
            return;
        }
        
        int position = adapter.getPosition(packId);

        // getPosition gives -1 when the pack is not in this tab's list, and the whole update is
        // skipped.
        if (position != -1) {
            RecyclerView.ViewHolder holder = adapter.findViewHolder(position);
            // With the row off screen, a fresh holder of view type 1 is created and bound so the
            // listener still gets an item view; the casts below need that view to be an AddOnItem.
            if (holder == null) {
                holder = adapter.createViewHolder(recyclerView, 1);
                adapter.bindViewHolder(holder, position);
            }
            // States 1 and 2 mean loading. State 3 (installed) records the pack as the last
            // downloaded one and tells the screen, and state 4 (failed) tells it the download
            // ended. The Pair payload lets the adapter rebind the row partially.
            boolean loading = state == 2 || state == 1;
            if (state == 3) {
                downloadingPackId = packId;
                if (listener != null) {
                    listener.onPackInstalled((AddOnItem) holder.itemView);
                }
            } else if (state == 4 && listener != null) {
                listener.onPackDownloadFinished((AddOnItem) holder.itemView);
            }

            // For example, state 2 with data 40 sends Pair(40, true), and state 3 with data 100
            // sends Pair(100, false).
            adapter.notifyItemChanged(position, Pair.create(data, loading));
        }
    }

    /**
     * Stays -1 until a state 3 (installed) broadcast arrives.
     */
    public int getDownloadingPackId() {
        return downloadingPackId;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    	// Any exception from unregistering is swallowed so view teardown always completes.
    	try {
        	LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    	} catch (Exception e) {}
    }
    
    private class DownloadReceiver extends BroadcastReceiver {
    	@Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras read as 0 through Bundle.getInt, and 0 matches none of the states
            // that updateDownloadState acts on.
            int state = intent.getExtras().getInt("INTERNAL_CODE_KEY");
            int packId = intent.getExtras().getInt("INTERNAL_CODE_PACK_ID");
            int data = intent.getExtras().getInt("INTERNAL_CODE_DATA");

            // The first state 1 broadcast for pack 41 turns the "SHOW_COLLAGE_BG_PROMO" flag off
            // by storing "0", and only while it still reads true.
            if (state == 1 && packId == 41 && 
            		PSApplication.getInstance().getPreferences().getBoolean("SHOW_COLLAGE_BG_PROMO")) {
            	PSApplication.getInstance().getPreferences().putString("SHOW_COLLAGE_BG_PROMO", "0");
            }
            
            updateDownloadState(state, packId, data);
    	}
    }
}
