/*
 * Shows a chosen set of packs in a grid dialog, lets the user start downloads for those not yet
 * installed, and closes itself once every pack reports as purchased. The pack ids and the
 * auto-start flag travel in the argument Bundle and are copied into fields by the overridden
 * setArguments. Download progress arrives as DownloadEvent messages on the main thread through
 * EventBus. Manager state callbacks refresh the options menu and the grid rows. The cached
 * hasDownloadablePacks flag decides whether the download menu item is shown, so each change to it
 * is followed by invalidateOptionsMenu.
 */
package com.ixlevia.telmelix.visual.components;

import app.decoration.GridSpacingDecoration;
import app.packs.BasePackManager;
import app.pager.ItemListAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.ListItem;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader;

import org.greenrobot.eventbus.EventBus;
import ui.geometry.DownloadEvent;
import app.addons.PackEventListener;

import java.util.Vector;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PackDownloadFragment extends DialogFragment implements MiniatureClickListener, PackEventListener, BasePackManager.PackStateListener {
    /**
     * Filled only from the arguments; every pack loop and the adapter setup iterate this array.
     */
    private int[] packIds;
    /**
     * Acted on only when the view is created without saved state, so a recreated dialog does not
     * start downloads again.
     */
    private boolean startDownloadOnShow;
    private View rootView;
    private ItemListAdapter adapter;
    private BasePackManager downloadManager;
    private PackContentDialog contentDialog;
    /**
     * Id of the pack whose content dialog is open, reset to -1 when that dialog is cleared;
     * compared against finished downloads.
     */
    private int pendingPackId;
    /**
     * Cached result of hasPacksToDownload that onPrepareOptionsMenu reads; set it before calling
     * invalidateOptionsMenu or the menu shows a stale state.
     */
    private boolean hasDownloadablePacks;
    /**
     * Cleared in onDestroyView, so setListener must be called again after the view is recreated.
     */
    private PackDialogListener listener;

    /**
     * Both values go into the Bundle, and the setArguments override copies them into the fields
     * right away, before onCreate runs.
     */
    public static PackDownloadFragment newInstance(int[] packIds, boolean startDownloadOnShow) {
        Bundle args = new Bundle();
        args.putIntArray("ARG_PACK_ID_ARRAY", packIds);
        args.putBoolean("ARG_START_DOWNLOAD_ON_SHOW", startDownloadOnShow);
        PackDownloadFragment fragment = new PackDownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static PackDownloadFragment newInstanceAutoStart(int[] packIds) {
        return newInstance(packIds, true);
    }

    // ============================================================================================
    // Lifecycle
    // ============================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, AppCore.getThemeId());
        // The manager is attached here because onResume registers with it and every download
        // action goes through it.
        downloadManager = BasePackManager.attach(getActivity());
        // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // A null Bundle leaves the fields untouched; a missing boolean reads as false.
        if (args != null) {
            packIds = args.getIntArray("ARG_PACK_ID_ARRAY");
            startDownloadOnShow = args.getBoolean("ARG_START_DOWNLOAD_ON_SHOW");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(2131689496, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so events reach this fragment only while
        // its view exists.
        EventBus.getDefault().register(this);
        rootView = inflater.inflate(2131558714, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Computed before the toolbar is set up so the first menu preparation already sees the
        // right value.
        hasDownloadablePacks = hasPacksToDownload();
        setupKeyListener();
        setupToolbar();
        setupRecyclerView();
        
        // Three cases: first show with auto-start starts downloads; a restored dialog whose packs
        // are all purchased notifies the listener and closes; any other case just shows the list.
        if (savedInstanceState == null && startDownloadOnShow) {
            // Автоматически начинаем загрузку только при первом показе
            downloadPacks();
        } else if (savedInstanceState != null && allPacksInstalled()) {
            // Все паки установлены - закрываем
            if (listener != null) {
                listener.onPacksUpdated();
            }
            // The state-loss variant avoids the exception that dismiss throws once state has been
            // saved.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.listener = null;
        EventBus.getDefault().unregister(this);
    }

    // ============================================================================================
    // State Management
    // ============================================================================================

    @Override
    public void onResume() {
        super.onResume();
        // Manager state callbacks reach this fragment only between onResume and onPause.
        downloadManager.addStateListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        downloadManager.removeStateListener(this);
    }

    public void setListener(PackDialogListener listener) {
        this.listener = listener;
    }

    // ============================================================================================
    // UI Setup
    // ============================================================================================

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem downloadItem = menu.findItem(com.ixlevia.telmelix.R.id.action_download);
        // The null check covers a menu that has no download item.
        if (downloadItem != null) {
            downloadItem.setVisible(hasDownloadablePacks);
        }
    }

    private void setupKeyListener() {
        // The root view must be focusable and focused, or its key listener never receives the back
        // key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(this::onBackKey);
    }

    private void setupToolbar() {
        Toolbar toolbar = rootView.findViewById(com.zalnenor.android.R.id.action_bar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.o(true);
            actionBar.v(2132017690);
            actionBar.m(true);
            actionBar.r(com.ixlevia.telmelix.R.drawable.ic_back_button);
        }
    }

    private void setupRecyclerView() {
        int space=getResources().getDimensionPixelSize(2131166494);
        int numColumns = getResources().getInteger(2131427330);
        // Must run before the adapter is attached below, because it creates the adapter.
        setupAdapter();

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        SimpleItemAnimator itemAnimator = ((SimpleItemAnimator) recyclerView.getItemAnimator());
        itemAnimator.w(0);
        // Disabling change animations keeps the frequent progress payload updates from flashing
        // the rows.
        itemAnimator.setSupportsChangeAnimations(false);

        recyclerView.addItemDecoration(new GridSpacingDecoration(space));
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), numColumns));
        recyclerView.setAdapter(adapter);
    }

    // ============================================================================================
    // Pack Management
    // ============================================================================================

    private boolean hasPacksToDownload() {
        boolean hasDownloadable = false;
        // Returns true at the first pack that exists, is not one of the excluded ids, is not
        // installed and is not downloading; for ids {0, 5} the 0 is skipped and the result depends
        // on pack 5.
        for (int packId : packIds) {
            PackItem pack = AppCore.getPackManager().getPack(packId);
            if (pack != null &&
                packId != 2131363421 &&
                packId != 0 &&
                packId != -11 &&
                packId != -10 &&
                !pack.isInstalled() && // не установлен
                !PacksSystemDownloader.getInstance().isDownloading(packId)) { // не загружается в данный момент
                hasDownloadable = true;
                break;
            }
        }
        return hasDownloadable;
    }

    private boolean allPacksInstalled() {
        // An empty array yields true; the loop stops at the first id the pack manager does not
        // report as purchased.
        boolean allInstalled = true;
        for (int packId : packIds) {
            if (!AppCore.getPackManager().isPurchasedPack(packId)) {
                allInstalled = false;
                break;
            }
        }
        return allInstalled;
    }

    private void downloadPacks() {
        // With nothing to download the dialog closes at once.
        if (packIds.length == 0) {
            dismiss();
            return;
        }

        boolean downloadStarted = false;
        for (int packId : packIds) {
            PackItem pack = AppCore.getPackManager().getPack(packId);
            if (pack != null && !pack.isInstalled() && pack.getId() != 2131363421) {
                // The call is evaluated before the OR, so startDownload runs for every eligible
                // pack even after one has already started.
                boolean started = downloadManager.startDownload(new PackDownloadRequest(pack.getId()));
                downloadStarted = downloadStarted || started;
            }
        }

        // If no download started, the menu flag keeps its earlier value.
        if (downloadStarted) {
            hasDownloadablePacks = false;
            requireActivity().invalidateOptionsMenu();
        }
    }

    // ============================================================================================
    // Event Handlers
    // ============================================================================================

    @Override
    public boolean onMiniatureClick(RecyclerView.Adapter adapter, View view, int position, long itemId) {
        // The item id carries the id of the action that was tapped.
        int id = (int) itemId;
        if (id == com.ixlevia.telmelix.R.id.install) {
            downloadManager.onInstallClick((CustomAddOnElementView) view);
            updateMenuState();
        } else if (id == com.ixlevia.telmelix.R.id.uninstall) {
            CustomAddOnElementView item = (CustomAddOnElementView) view;
            int packId = item.getPack().getId();
            // An uninstall tap only resets the row and reinstalls when the pack's files are not
            // downloaded.
            if (!AppCore.getPackManager().isPackDownloaded(packId)) {
                item.resetState();
                downloadManager.onInstallClick(item);
                updateMenuState();
            }
        }
        // Always false, so the adapter's own handling of the click continues.
        return false;
    }

    @Override
    public void onPackItemClick(ListItem listItem) {
        ListItem.PackItem packEntry = (ListItem.PackItem) listItem;
        PackItem pack = packEntry.getPack();
        int type = pack.getType();

        // Packs of type 17 or 21 open no content dialog.
        if (type != 17 && type != 21) {
            // Recorded before the dialog is requested so a finishing download can match it.
            pendingPackId = pack.getId();
            PackDownloadRequest request = new PackDownloadRequest(pack, 2);
            contentDialog = downloadManager.showPackContent(request, 0, new BasePackManager.PackContentCallback() {
                @Override
                public void onDismissed(boolean downloadRequested) {
                }

                @Override
                public void onDialogShown(PackContentDialog dialog) {
                    // Once the dialog is shown both fields are cleared, so onDownloadFinished no
                    // longer dismisses it.
                    contentDialog = null;
                    pendingPackId = -1;
                }

                @Override
                public void onDialogDismissed(PackContentDialog dialog) {
                }
            });

            // The manager may return no dialog; only a returned one is displayed.
            if (contentDialog != null) {
                contentDialog.display();
            }
        }
    }

    @Override
    public void onPackInstalled(PackListItem packListItem) {
        // Posting to the view's queue runs the menu update on the UI thread after the current
        // callback ends.
        postMenuRefresh();
    }

    @Override
    public void onPackUpdated(PackListItem packListItem) {
        postMenuRefresh();
    }

    @Override
    public void onPackUninstalled(PackListItem packListItem) {
        postMenuRefresh();
        
        int packId = packListItem.getPack().getId();
        int position = adapter.findPosition(packId);
        // -1 means the pack is not in this list, so there is no row to redraw.
        if (position == -1) {
            return;
        }

        Activity activity = getActivity();
        // A missing or finishing activity means there is no UI left to update.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        
        activity.runOnUiThread(() -> refreshItem(position));
    }

    private void postMenuRefresh() {
        rootView.post(this::updateMenuState);
    }

    private void updateMenuState() {
        // requireActivity throws if the fragment is no longer attached.
        hasDownloadablePacks = hasPacksToDownload();
        requireActivity().invalidateOptionsMenu();
    }

    private void refreshItem(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.ixlevia.telmelix.R.id.action_download) {
            downloadPacks();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            closeScreen();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(DownloadEvent event) {
        // Codes 1 and 2 both redraw progress, 3 handles completion, 4 handles failure, and any
        // other code is ignored.
        switch (event.getCode()) {
            case 1:
                onDownloadProgress(event);
                break;
            case 2:
                updateItemProgress(event);
                break;
            case 3:
                onDownloadFinished(event);
                break;
            case 4:
                onDownloadError(event);
                break;
        }
    }

    protected void updateItemProgress(DownloadEvent event) {
        int packId = event.getPackId();
        int position = adapter.findPosition(packId);
        if (position == -1) {
            return;
        }
        int progress = event.getProgress();
        // The Pair payload lets the adapter do a partial rebind of just the progress instead of
        // the whole row.
        adapter.notifyItemChanged(position, Pair.create(packId, progress));
    }

    protected void onDownloadProgress(DownloadEvent event) {
        updateItemProgress(event);
    }

    protected void onDownloadFinished(DownloadEvent event) {
        int packId = event.getPackId();

        // The content dialog is closed only when the finished download belongs to its pack.
        if (contentDialog != null && packId == pendingPackId) {
            contentDialog.dismiss();
            contentDialog = null;
            pendingPackId = -1;
        }
        
        // Checked after every completion; the dialog closes once each listed id is purchased,
        // notifying the listener first.
        if (allPacksInstalled()) {
            if (listener != null) {
                listener.onPacksUpdated();
            }
            dismissAllowingStateLoss();
        }
    }

    protected void onDownloadError(DownloadEvent event) {
        updateItemProgress(event);
        int error = event.getCode();

        // Three values map to fixed message resources; any other value goes to the manager's
        // generic handler with its string form, the pack id and the event message.
        if (error == 1006) {
            downloadManager.showErrorMessage(2132018428);
        } else if (error == 1008) {
            downloadManager.showErrorMessage(2132018902);
        } else if (error == -100) {
            downloadManager.showErrorMessage(2132017611);
        } else {
            downloadManager.onDownloadError(String.valueOf(error), event.getPackId(), error, event.getMessage());
        }

        // Recomputing lets the download item reappear once the failed pack is no longer
        // downloading.
        postMenuRefresh();
    }

    private boolean onBackKey(View v, int keyCode, KeyEvent event) {
        // Acting only on ACTION_UP closes the screen once per press, not on both key events.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            closeScreen();
            return true;
        }
        return false;
    }

    private void closeScreen() {
        // The listener hears of the close before the activity handles the back press.
        if (listener != null) {
            listener.onCloseRequested();
        }
        getActivity().onBackPressed();
    }

    private void setupAdapter() {
        if (packIds.length == 0) {
            dismiss();
            return;
        }
        Vector<PackItem> packs = AppCore.getPackManager().getPacksFromArray(packIds);
        adapter = new ItemListAdapter(new PackActionListener() {
            @Override
            public void onItemSelected(PackListItem item) {
                downloadManager.onItemSelected(item);
            }

            @Override
            public void onItemChanged(PackListItem item) {
                PackItem pack = item.getPack();
                // Changes to installed or missing packs are ignored; others go to the manager and
                // refresh the menu flag.
                if (pack != null && !pack.isInstalled()) {
                    downloadManager.onItemChanged(item);
                    updateMenuState();
                }
            }
        });
        adapter.setPacks(packs);
        // Routes taps on grid items to onMiniatureClick.
        adapter.setMiniatureClickListener(this);
    }

    /**
     * Implemented by the host to learn when all packs are ready and when the user leaves the
     * dialog.
     */
    public interface PackDialogListener {
        void onPacksUpdated();
        void onCloseRequested();
    }
}
