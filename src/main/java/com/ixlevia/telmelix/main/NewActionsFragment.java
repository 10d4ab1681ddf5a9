/*
 * Builds the main screen from two lists: a fixed, non-scrolling grid of eight action buttons and a
 * vertical list of content packs. The pack list fills from ContentManager's first tab once content
 * has loaded. A local broadcast receiver turns download state broadcasts into error messages and
 * per-pack progress updates, finding a pack's row and its inner position through the adapter.
 * runWhenReady holds one callback until content is loaded and, if ad content is present, until
 * onPacksLoaded has also run. Both lists have vertical scrolling turned off, and the scroll
 * helpers cast the root view to ScrollView.
 */
package com.ixlevia.telmelix.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.billing.BillingManager;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.utils.content.ContentItem;
import com.ixlevia.telmelix.utils.content.ContentManager;
import com.ixlevia.telmelix.utils.content.ContentTab;
import com.ixlevia.telmelix.utils.content.PackHelper;
import com.ixlevia.telmelix.visual.adapters.ActionsAdapter;
import com.ixlevia.telmelix.visual.adapters.ActionsGridAdapter;
import com.ixlevia.telmelix.visual.adapters.ContentAdapter;
import app.decoration.GridSpacingDecoration;
import com.ixlevia.telmelix.visual.components.LinearSpacingDecoration;
import com.ixlevia.telmelix.visual.components.PackContentDialog;

import java.util.ArrayList;
import java.util.List;

public class NewActionsFragment extends Fragment implements ActionsListener,
        PackContentDialog.ContentDialogListener, ContentManager.ContentListener {

    private RecyclerView recyclerView;
    private ActionsAdapter adapter;
    private BillingManager billingManager;
    private com.a.a.a.a handler;
    private DownloadReceiver downloadReceiver;
    private ProgressBar progressBar;
    /**
     * Set by onPacksLoaded and never reset; runWhenReady needs it only when hasAds is true.
     */
    private boolean contentLoaded;

    /**
     * Holds at most one deferred callback; each runWhenReady call replaces it.
     */
    private Runnable pendingCallback;

    public static NewActionsFragment newInstance() {
        return new NewActionsFragment();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here on each view creation and unregistered in onDestroyView, so each view
        // lifetime holds one registration.
        downloadReceiver = new DownloadReceiver();
        billingManager = BillingManager.getInstance(getActivity());
        handler = new com.a.a.a.a();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadReceiver, new IntentFilter("com.ixlevia.telmelix.utils.downloads.DownloaderManager.ACTION_CODE_DOWNLOAD_SERVICE"));
        View view = inflater.inflate(R.layout.new_actions_fragment, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Stays visible until onPacksLoaded hides it.
        progressBar.setVisibility(View.VISIBLE);
        final Resources res = getResources();
        List<ActionsGridAdapter.ActionItem> items = new ArrayList<>();
        items.add(ActionsGridAdapter.ActionItem.create(R.id.action_browse, R.drawable.browse_on, R.color.grid_1, res.getString(R.string.browse)));
        items.add(ActionsGridAdapter.ActionItem.create(R.id.action_camera, R.drawable.camera_on, R.color.grid_2, res.getString(R.string.camera)));
        items.add(ActionsGridAdapter.ActionItem.create(R.id.action_empty_layer, R.drawable.empty_slide, R.color.grid_3, res.getString(R.string.empty)));
        items.add(ActionsGridAdapter.ActionItem.create(R.id.action_support, R.drawable.support, R.color.grid_4, res.getString(R.string.support)));
        items.add(ActionsGridAdapter.ActionItem.create(R.id.action_belnebex, R.drawable.to_belnebex, R.color.grid_5, res.getString(R.string.belneBex)));
        items.add(ActionsGridAdapter.ActionItem.create(R.id.action_collage, R.drawable.to_collage, R.color.grid_6, res.getString(R.string.collage)));
        items.add(ActionsGridAdapter.ActionItem.create(R.id.action_collage_plus, R.drawable.collage_plus, R.color.grid_7, "Collage+"));
        items.add(ActionsGridAdapter.ActionItem.create(R.id.action_avatars, R.drawable.avatars, R.color.grid_8, "Avatars+"));

        final int space = res.getDimensionPixelSize(R.dimen.recycler_view_decorator_space);
        // Four columns by default and eight on a large landscape screen, so the eight actions fill
        // two rows or one.
        int spanCount = 4;

        if (PSApplication.isLargeScreen() && PSApplication.isLandscape()) {
            spanCount = 8;
        }
        RecyclerView gridRecyclerView = (RecyclerView) view.findViewById(R.id.actions_recycler_view);

        // Vertical scrolling is turned off on this grid and on the pack list below, leaving
        // scrolling to the root ScrollView that scrollToTop and scrollToLastPack drive.
        gridRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        gridRecyclerView.addItemDecoration(new GridSpacingDecoration(spanCount, space));
        gridRecyclerView.setAdapter(new ActionsGridAdapter(getContext(), items));
        
        final LinearLayoutManager mgr = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mgr.setSmoothScrollbarEnabled(true);


        // Starts empty; onPacksLoaded adds the first tab's items only while the adapter is still
        // empty, so a second load does not add the rows twice.
        adapter = new ActionsAdapter(getContext(), new ArrayList());

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(mgr);
        recyclerView.getItemAnimator().setAddDuration(200L);
        // Removals and moves are instant and change animations are off, so progress payloads sent
        // through notifyItemChanged redraw rows in place; only additions animate, for 200 ms.
        recyclerView.getItemAnimator().setRemoveDuration(0L);
        recyclerView.getItemAnimator().setMoveDuration(0L);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.addItemDecoration(new LinearSpacingDecoration(space, space / 2, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so this check runs once,
                    // after the first layout; if content is already loaded by then, the list is
                    // filled right away.
                    recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (ContentManager.isLoaded()) {
                        onPacksLoaded();
                    }
                }
            }
        );
        // Removed again in onDestroyView.
        ContentManager.addListener(this);
        
        return view;
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * True only when the USE_APPODEAL preference is on and some item in the first tab has a pack
     * id that PackHelper.isAdContent accepts; a null or empty tab gives false.
     */
    private boolean hasAds()  {
        boolean has = false;
        if (PSApplication.getInstance().getPreferences().getBoolean("USE_APPODEAL")) {
            ContentTab bgTabs = ContentManager.getInstance().getFirstTab();
            if (bgTabs != null && !bgTabs.getItems().isEmpty()) {
                for (ContentItem content : bgTabs.getItems()) {
                    if (PackHelper.isAdContent(content.getPackId())) {
                        has = true;
                        break;
                    }
                }
            }
        }
        return has;
    }
    
    /**
     * Empties the pack list, which lets the next onPacksLoaded refill it because that method adds
     * items only to an empty adapter.
     */
    public void clearPacks() {
        adapter.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the adapter from the destroyed view and drops the ContentManager listener that
        // onCreateView added.
        recyclerView.setAdapter(null);
        ContentManager.removeListener(this);

        if (downloadReceiver != null) {
            // Any exception from unregistering is ignored, so the rest of the teardown is not
            // interrupted.
            try {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadReceiver);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onDialogClosed() {
        // nothing to do here
    }

    /**
     * Reads the state, pack id, data value and extra string from each broadcast; the data value
     * becomes the progress argument of handleDownloadState.
     */
    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final int state = intent.getExtras().getInt("INTERNAL_CODE_KEY");
            final int id = intent.getExtras().getInt("INTERNAL_CODE_PACK_ID");
            final int data = intent.getExtras().getInt("INTERNAL_CODE_DATA");
            final String extra = intent.getExtras().getString("INTERNAL_CODE_EXTRA");

            // For state 1 with pack id 41, a set SHOW_COLLAGE_BG_PROMO preference is overwritten
            // with the string "0" before the common handling.
            if (state == 1 && id == 41) {
                if (PSApplication.getInstance().getPreferences().getBoolean("SHOW_COLLAGE_BG_PROMO")) {
                    PSApplication.getInstance().getPreferences().putString("SHOW_COLLAGE_BG_PROMO", "0");
                }
            }
            
            handleDownloadState(state, id, data, extra);
        }
    }

    private void handleDownloadState(int state, int packId, int progress, String extra) {
        // States 1 and 2 count as downloading; every other state sends false in the progress
        // payload.
        final boolean isDownloading = (state == 2) || (state == 1);

        // In state 4, progress carries an error code: 1006, 1008 and -100 each show a fixed
        // message, and any other code is reported with the code as text, so 500 is reported as
        // "500".
        if (state == 4) {
            if (progress == 1006) {
                billingManager.showErrorMessage(R.string.not_enough_space_error);
            } else if (progress == 1008) {
                billingManager.showErrorMessage(R.string.some_download_error);
            } else if (progress == -100) {
                billingManager.showErrorMessage(R.string.connection_error);
            } else {
                billingManager.reportDownloadError("" + progress, packId, progress, extra);
            }
        }

        if (adapter != null) {
            // first is the row in the outer list and second is the position inside that row's
            // inner list; when first is -1 the pack has no row and nothing is updated.
            Pair<Integer, Integer> positions = adapter.findPackPosition(packId);
            if (positions.first != -1) {
                RecyclerView.ViewHolder holder = adapter.getViewHolder(positions.first);
                final int viewType = adapter.getItemViewType(positions.first);
                // When the adapter has no holder for the row, a new one is created and bound to
                // that position so that its inner adapter can be reached.
                if (holder == null) {
                    holder = adapter.createViewHolder(recyclerView, viewType);
                    adapter.bindViewHolder(holder, positions.first);
                }
                // Only view types 3, 4 and 5 get progress updates; with second at -1 the whole row
                // gets the payload, otherwise only the inner item does, so state 2 with progress
                // 40 sends the pair (40, true).
                if (viewType == 3 || viewType == 4 || viewType == 5) {
                    if (positions.second == -1) {
                        adapter.notifyItemChanged(positions.first, Pair.create(progress, isDownloading));
                    } else {
                        ActionsAdapter.ContentViewHolder contentHolder = (ActionsAdapter.ContentViewHolder) holder;
                        if (contentHolder.recyclerView.getAdapter() instanceof ContentAdapter) {
                            try {
                                contentHolder.recyclerView.getAdapter().notifyItemChanged(positions.second, Pair.create(progress, isDownloading));
                            } catch (IndexOutOfBoundsException e) {
                                // refresh the whole row if the inner position is out of range
                                adapter.notifyItemChanged(positions.first);
                            }
                        }
                    }

                }
            }
        }
    }

    @Override
    public void onPackUpdated(int packId) {
        if (adapter != null) {
            // The pack id is not used: every row is refreshed with the PAYLOAD_REFRESH_PACK
            // payload.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "PAYLOAD_REFRESH_PACK");
        }
    }

    @Override
    public void onPacksLoaded() {
        ContentTab tab = ContentManager.getInstance().getFirstTab();
        // Fills the list only from an enabled first tab and only while the adapter is empty.
        if (tab != null && !tab.isDisabled() && adapter.getItemCount() == 0) {
            adapter.addItems(tab.getItems());
        }
        // contentLoaded must be set before runWhenReady, so that a callback held back because of
        // ad content can run now.
        contentLoaded = true;
        runWhenReady(pendingCallback);

        if (progressBar.getVisibility() == View.VISIBLE) {
            handler.a(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 600L);
        }
    }

    /**
     * Scrolls the root ScrollView to the last content row's on-screen y minus top; it needs at
     * least two content items and does nothing if that row is not laid out. For example, a row at
     * screen y 900 with top 200 scrolls to 700.
     */
    public void scrollToLastPack(final int top) {
        if (getView() != null && recyclerView != null && adapter != null) {
            int viewLocation[] = new int[2];
            int id = adapter.getContentCount() - 1;
            if (id > 0) {
                View v = recyclerView.getLayoutManager().findViewByPosition(adapter.getContentCount() - 1);
                if (v != null && getView() != null) {
                    v.getLocationOnScreen(viewLocation);
                    ((ScrollView) getView()).smoothScrollTo(0, viewLocation[1] - top);
                }
            }
        }
    }

    public void scrollToTop() {
        if (getView() != null) {
            ((ScrollView) getView()).smoothScrollTo(0, 0);
        }
    }

    /**
     * Stores the callback, replacing any pending one, and runs it at once only when ContentManager
     * is loaded and either no ad content exists or onPacksLoaded has run; otherwise onPacksLoaded
     * tries again. Passing null just clears the pending callback. For example, with ad content
     * present and contentLoaded false, the callback waits for onPacksLoaded.
     */
    public void runWhenReady(Runnable callback) {
        pendingCallback = callback;
        if (ContentManager.isLoaded() && (!hasAds() || contentLoaded) && pendingCallback != null) {
            pendingCallback.run();
            // Cleared after running so that the next onPacksLoaded does not run it a second time.
            pendingCallback = null;
        }
    }
    
}
