/*
 * Shows a vertical store list of add-on packs and a horizontal strip of tags, and keeps each
 * pack's rows in step with purchase and download events. Both lists load their data once, after
 * their first layout pass. Download progress comes in as local broadcasts: these update the
 * matching AddOnItem objects, then rebind their rows through refreshPack. Billing events come in
 * through the BillingListener callbacks, which are registered only between onResume and onPause,
 * and rebind rows on the UI thread through refreshItem. The broadcast receiver is registered in
 * onCreateView and unregistered in onDestroyView, so it lives as long as the fragment's view.
 */
package com.ixlevia.telmelix.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.billing.BillingManager;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.main.store.StoreAdapter;
import com.ixlevia.telmelix.visual.adapters.TagAdapter;
import com.ixlevia.telmelix.visual.components.AddOnItem;
import com.ixlevia.telmelix.visual.components.LinearSpacingDecoration;
import com.ixlevia.telmelix.visual.components.PackActionListener;
import com.ixlevia.telmelix.visual.components.PackChangeListener;
import com.ixlevia.telmelix.visual.components.PackContentDialog;

import java.util.ArrayList;
import java.util.List;

public class StoreFragment extends Fragment implements BillingManager.BillingListener, ActionsListener, PackContentDialog.ContentDialogListener {
    private StoreAdapter storeAdapter;
    private RecyclerView storeList;
    private RecyclerView tagsList;
    private TagAdapter tagsAdapter;

    private DownloadReceiver downloadReceiver;
    private BillingManager billingManager;
    private View twoTextLayout;

    public StoreFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The billing manager is fetched here, but it only gets this fragment as its listener in
        // onResume.
        billingManager = BillingManager.getInstance(getActivity());
        // This registration is tied to the view lifecycle and is undone in onDestroyView, so a
        // recreated view registers a fresh receiver rather than stacking a second one.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadReceiver = new StoreFragment.DownloadReceiver(), new IntentFilter("com.ixlevia.telmelix.utils.downloads.DownloaderManager.ACTION_CODE_DOWNLOAD_SERVICE"));

        View view = inflater.inflate(R.layout.store_fragment, container, false);
        // The host activity must implement View.OnClickListener, and later PackActionListener and
        // PackChangeListener too; otherwise these casts throw ClassCastException.
        view.findViewById(R.id.more_tags_button).setOnClickListener((View.OnClickListener) getActivity());
        twoTextLayout = view.findViewById(R.id.two_text_layout);
        // Hidden until the tag strip has loaded its tags in its own first-layout callback.
        twoTextLayout.setVisibility(View.GONE);

        int spacing = getResources().getDimensionPixelSize(R.dimen.recycler_view_decorator_space);
        // Vertical scrolling is turned off, so this list never scrolls by itself.
        LinearLayoutManager mgr = new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mgr.setSmoothScrollbarEnabled(true);

        storeAdapter = new StoreAdapter(getActivity(), (PackActionListener) getActivity(), (PackChangeListener) getActivity());

        storeList = (RecyclerView) view.findViewById(R.id.store_list_view);
        storeList.setLayoutManager(mgr);
        storeList.addItemDecoration(new LinearSpacingDecoration(spacing, 0, 1));
        // Added rows fade in over 500 ms, while removals and moves happen at once.
        storeList.getItemAnimator().setAddDuration(500);
        storeList.getItemAnimator().setRemoveDuration(0);
        storeList.getItemAnimator().setMoveDuration(0);
        ((SimpleItemAnimator) storeList.getItemAnimator()).setSupportsChangeAnimations(false);
        storeList.setAdapter(storeAdapter);
        // Loads the store data only once the list has been laid out for the first time.
        storeList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so later layout passes do not reload and
                // reset the adapter's data.
                storeList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                storeAdapter.setData(StoreAdapter.loadData(getContext()));
            }
        });

        tagsAdapter = new TagAdapter(getContext(), new ArrayList<>());
        tagsList = (RecyclerView) view.findViewById(R.id.tags_recycler_view);
        tagsList.setLayoutManager(new LinearLayoutManager(getContext(), OrientationHelper.HORIZONTAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        tagsList.addItemDecoration(new LinearSpacingDecoration(spacing / 4, spacing / 2, 0));
        // Up to 100 off-screen tag views stay cached and are not rebound when scrolled back into
        // view.
        tagsList.setItemViewCacheSize(100);
        tagsList.setAdapter(tagsAdapter);
        tagsList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs only once for the same reason as the store list: it removes itself before
                // loading the tags.
                tagsList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                tagsAdapter.setTags(tagsAdapter.loadTags());
                // The text layout appears only after the tags are set, so it never shows next to
                // an empty strip.
                twoTextLayout.setVisibility(View.VISIBLE);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Any exception from unregistering is swallowed, so destroying the view never fails
            // here.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadReceiver);
        } catch (Exception ignore) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set only while the fragment is resumed, and onPause clears it, so
        // billing callbacks never reach a paused fragment.
        billingManager.setBillingListener(this);
        if (storeAdapter != null) {
            // Rebinds every row so each row shows the current state of its item after the fragment
            // was away.
            storeAdapter.notifyItemRangeChanged(0, storeAdapter.getItemCount());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        billingManager.setBillingListener(null);
    }

    @Override
    public void onPurchasesRestored() {

    }

    @Override
    public void onPackPurchased(AddOnItem curr) {
        updatePackViews(curr);
    }

    @Override
    public void onPackDownloadStarted(AddOnItem curr) {
        updatePackViews(curr);
    }

    @Override
    public void onPackDownloadCompleted(AddOnItem curr) {
        updatePackViews(curr);
    }

    @Override
    public void refreshPack(int packId) {
        if (storeAdapter != null) {
            List<Integer> positions = storeAdapter.findPositions(packId);
            if (!positions.isEmpty()) {
                for (int pos : positions) {
                    storeAdapter.notifyItemChanged(pos);
                }
            }
        }
    }

    /**
     * Rebinds all rows for the item's pack id; each rebind goes through refreshItem so it runs on
     * the UI thread.
     */
    private void updatePackViews(AddOnItem curr) {
        if (storeAdapter != null) {
            List<Integer> positions = storeAdapter.findPositions(curr.getPack().getId());
            if (!positions.isEmpty()) {
                for (final int pos : positions) {
                    refreshItem(pos);
                }
            }
        }
    }

    /**
     * runOnUiThread runs the rebind at once on the UI thread, or posts it there from any other
     * thread; nothing happens if the activity is gone or finishing.
     */
    protected void refreshItem(final int position) {
        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    storeAdapter.notifyItemChanged(position);
                }
            });
        }
    }

    /**
     * Reads the download state, pack id and progress from the broadcast extras and passes them to
     * updateDownloadState. getInt returns 0 for any key that is missing.
     */
    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int downloadState = intent.getExtras().getInt("INTERNAL_CODE_KEY");
            int packId = intent.getExtras().getInt("INTERNAL_CODE_PACK_ID");
            int progress = intent.getExtras().getInt("INTERNAL_CODE_DATA");

            // Once pack 41 starts downloading, the collage background promo is no longer shown
            if (downloadState == 1 && packId == 41 && PSApplication.getInstance().getPreferences().getBoolean("SHOW_COLLAGE_BG_PROMO")) {
                PSApplication.getInstance().getPreferences().putString("SHOW_COLLAGE_BG_PROMO", "0");
            }
            updateDownloadState(downloadState, packId, progress);
        }
    }

    /**
     * Drops the event when the fragment is not both resumed and visible, or when no item matches
     * the pack id. Otherwise it updates every matching item and then rebinds their rows.
     */
    private void updateDownloadState(int downloadState, int packId, final int progress) {
        if (storeAdapter != null) {
            List<AddOnItem> elements = storeAdapter.findItems(packId);
            // Item state changes only while the fragment is resumed and visible. This updates the
            // items and then notifies the adapter for the rows that show the pack.
            if (isResumed() && isVisible() && !elements.isEmpty()) {
                for (AddOnItem element : elements) {
                    // States 1 and 2 mark the item as downloading and state 3 clears that flag.
                    // Any other state leaves the flag unchanged, but it still updates the
                    // progress.
                    switch (downloadState) {
                        case 1:
                        case 2:
                            element.setDownloadingState(true);
                            break;
                        case 3:
                            element.setDownloadingState(false);
                            break;
                    }
                    element.setDownloadProgress(progress);
                }
                // The rows are rebound only after every matching item has been updated, so all
                // rows for the pack show the same state.
                refreshPack(packId);
            }
        }
    }
}
