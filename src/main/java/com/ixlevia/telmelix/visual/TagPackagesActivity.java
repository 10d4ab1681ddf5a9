/*
 * Shows the packs linked to one tag as a list, letting the user download them one at a time or all
 * at once, filter them by content type, and pick a photo from the gallery or camera to start
 * editing with a chosen pack. Download progress reaches the list through a local broadcast
 * receiver that calls updateDownloadState, which updates the matching row or sub-item. Filter
 * edits are kept in a pending array while the dialog is open and copied into the applied array
 * only on Apply or Reset. The download-all button is shown only while some pack in the filtered
 * list is not installed.
 */
package com.ixlevia.telmelix.visual;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.billing.BillingManager;
import com.ixlevia.telmelix.billing.inventory.BillingInventory;
import com.ixlevia.telmelix.billing.inventory.BillingListener;
import com.ixlevia.telmelix.billing.inventory.PlayBillingInventory;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.PackInfo;
import com.ixlevia.telmelix.utils.ActivityHelper;
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader;
import com.ixlevia.telmelix.utils.PackTagHelper;
import com.ixlevia.telmelix.utils.PackagesStore;
import app.prefs2.PreferenceStore;
import com.ixlevia.telmelix.visual.adapters.PackListAdapter;
import com.ixlevia.telmelix.visual.components.AddOnItem;
import com.ixlevia.telmelix.visual.components.PackDownloadRequest;
import com.ixlevia.telmelix.visual.components.ImageReveal;
import com.ixlevia.telmelix.visual.components.LinearSpacingDecoration;
import com.ixlevia.telmelix.visual.components.PackActionListener;
import com.ixlevia.telmelix.visual.components.PackChangeListener;
import com.ixlevia.telmelix.visual.components.PackContentDialog;
import com.ixlevia.telmelix.visual.components.SimpleDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TagPackagesActivity extends AppCompatActivity implements View.OnClickListener, BillingListener,
        PackContentDialog.PackContentDialogListener, PackContentDialog.ContentDialogListener, PackActionListener, PackChangeListener {

    /**
     * Every pack id for the tag, loaded once in onCreate; applyFilter always rebuilds the visible
     * list from this full set.
     */
    private List<Integer> tagPackIds;
    /**
     * Visible pack ids. The adapter gets this same list object in onCreate, and applyFilter clears
     * and refills it in place rather than replacing it.
     */
    private List<Integer> filteredPackIds;

    private View downloadAllButton;
    private BillingManager billingHelper;
    private BillingInventory purchaseManager;
    private DownloadReceiver downloadReceiver;

    private RecyclerView packRecyclerView;
    private PackListAdapter packAdapter;
    /**
     * Counts single-pack downloads started through onPackAction; onBackPressed reports it only
     * when download-all was not used.
     */
    private int pendingInstallCount;
    /**
     * Set once download-all has queued packs; onBackPressed then reports a fixed count value in
     * place of pendingInstallCount.
     */
    private boolean installAllRequested;
    /**
     * Read from the launching intent and passed to every performPackAction call made by
     * installPack.
     */
    private boolean showContinueActions;
    /**
     * Static, so a new instance of the activity still sees the capture URI set by
     * onCameraRequested; it is cleared as soon as a camera result reads it.
     */
    private static Uri pendingCameraUri;
    /**
     * Pack chosen before the gallery or camera opens; it is forwarded to MainMenuActivity once an
     * image comes back.
     */
    private int selectedPackId;

    // filter content components
    private boolean[] appliedFilterState;
    /**
     * checkedFilterState holds the dialog's pending choices and appliedFilterState holds the
     * filter in effect; both are indexed in the same order as the content-type names and
     * allContentTypes.
     */
    private boolean[] checkedFilterState;
    private ListView filterListView;
    private ImageReveal filterIcon;
    /**
     * Must list the types in the same order as the names from getContentTypeNames, because
     * applyFilter maps checkbox index i to entry i.
     */
    private List<PackagesStore.ContentType> allContentTypes;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_packages);
        PSApplication.getInstance().initActivity(this);

        // Runs first because showFilterDialog reuses the ListView built here and onResume depends
        // on the arrays.
        initFilterList();

        downloadReceiver = new DownloadReceiver();
        // Registered here and unregistered in onBackPressed or onDestroy; every download broadcast
        // goes through updateDownloadState.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter(
                "com.ixlevia.telmelix.utils.downloads.DownloaderManager.ACTION_CODE_DOWNLOAD_SERVICE"));

        billingHelper = BillingManager.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Used only when the intent carries no extras; if extras are present, TAG_NAME replaces it
        // even when that key is missing.
        String tagName = "SUMMER";
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            showContinueActions = extra.getBoolean("SHOW_PACK_CONTINUE_ACTIONS", false);
            tagName = extra.getString("TAG_NAME");
        }

        int title = PackTagHelper.getTagTitleResId(tagName);
        ((TextView) toolbar.findViewById(R.id.title)).setText(getResources().getString(title).toUpperCase());

        downloadAllButton = toolbar.findViewById(R.id.download_all);
        downloadAllButton.setOnClickListener(this);

        filterIcon = (ImageReveal) findViewById(R.id.filter_content);
        filterIcon.setOnClickListener(this);

        View back = toolbar.findViewById(R.id.back);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);

        int margin = getResources().getDimensionPixelSize(R.dimen.main_screen_margin);

        tagPackIds = PackTagHelper.getInstance().getPackIdsForTag(tagName);
        // A copy, so filtering can drop ids without touching tagPackIds.
        filteredPackIds = new ArrayList<>(tagPackIds);

        packRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        packRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        packRecyclerView.addItemDecoration(new LinearSpacingDecoration(margin, margin / 2, 1));

        packAdapter = new PackListAdapter(filteredPackIds);
        packRecyclerView.setAdapter(packAdapter);
        // No cached views and zero-length animations, so rows rebind at once when
        // notifyItemChanged runs during frequent progress updates.
        packRecyclerView.setItemViewCacheSize(0);
        packRecyclerView.setHasFixedSize(false);
        packRecyclerView.getItemAnimator().setAddDuration(0);
        packRecyclerView.getItemAnimator().setRemoveDuration(0);
        packRecyclerView.getItemAnimator().setMoveDuration(0);
        ((SimpleItemAnimator) packRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        packRecyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Runs once on the first frame: the listener removes itself, scrolls to the top,
                // and returns false so that frame is skipped and drawn again from position 0.
                packRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                packRecyclerView.scrollToPosition(0);
                return false;
            }
        });

        emptyView = findViewById(R.id.empty_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.onActivityResume(this);
        // Recomputed on every resume because packs may have been installed while another screen
        // was showing.
        setDownloadAllVisible(hasUninstalledPacks());
        // The inventory is created lazily by getBillingInventory, so it is refreshed only if that
        // already happened and it reports ready.
        if (purchaseManager != null && purchaseManager.isReady()) {
            purchaseManager.refresh();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the camera path that uses pendingCameraUri, and 200 is the gallery
        // opened by onPackSelected; other codes are ignored.
        if (resultCode == RESULT_OK && (requestCode == 200 || requestCode == 100)) {
            String path;
            Uri uri;

            if (requestCode == 100) {
                // Prefers the in-memory capture URI and falls back to the path saved in settings,
                // clearing whichever one it used so a later result cannot reuse it.
                if (pendingCameraUri != null) {
                    uri = pendingCameraUri;
                    pendingCameraUri = null;
                } else {
                    uri = Uri.parse(PSApplication.getInstance().getSettings().getString("CAMERA_TEMP_FILE_PATH"));
                    PSApplication.getInstance().getSettings().putString("CAMERA_TEMP_FILE_PATH", "");
                }

                path = PSApplication.getInstance().getPathFromUri(uri);
                // If the capture URI does not resolve to a path, the URI returned in the result
                // intent is tried.
                if (path == null && data != null) {
                    uri = data.getData();
                    path = PSApplication.getInstance().getPathFromUri(data.getData());
                }
            } else {
                // A gallery result without data has no image, so the user gets a toast and nothing
                // is stored.
                if (data == null) {
                    Toast.makeText(this, R.string.cant_open_file, Toast.LENGTH_SHORT).show();
                    return;
                }
                uri = data.getData();
                path = PSApplication.getInstance().getPathFromUri(data.getData());
            }

            // Any previous EditableImage and SELECTED_URI are cleared so nothing stale reaches
            // MainMenuActivity. A URI is stored only when the path is not valid, and a null URI
            // then aborts with a toast.
            PSApplication.getInstance().setCookieHolder((EditableImage) null);

            PSApplication.getInstance().getSettings().putString("SELECTED_URI", "");
            if (!EditableImage.canDecodeFile(path)) {
                if (uri == null) {
                    Toast.makeText(this, R.string.cant_open_file, Toast.LENGTH_SHORT).show();
                    return;
                }
                PSApplication.getInstance().getSettings().putString("SELECTED_URI", uri.toString());
            }

            // The path is stored even when the URI fallback was used; MainMenuActivity receives
            // the pack id and this activity finishes.
            PSApplication.getInstance().getSettings().putString("SELECTED_PATH", path);

            Intent intent = new Intent(this, MainMenuActivity.class);
            intent.putExtra("SELECTED_PACK_ID", selectedPackId);
            startActivity(intent);
            finish();
        } else if (resultCode == RESULT_CANCELED && requestCode == 100) {
            Uri uri;
            if (pendingCameraUri != null) {
                uri = pendingCameraUri;
                pendingCameraUri = null;
            } else {
                uri = Uri.parse(PSApplication.getInstance().getSettings().getString("CAMERA_TEMP_FILE_PATH"));
                PSApplication.getInstance().getSettings().putString("CAMERA_TEMP_FILE_PATH", "");
            }
            String path = PSApplication.getInstance().getPathFromUri(uri);
            if (path == null && data != null) {
                path = PSApplication.getInstance().getPathFromUri(data.getData());
            }

            if (!TextUtils.isEmpty(path)) {
                PSApplication.removeFile(path);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy; the purchase inventory is released
        // afterwards and only if it was ever created.
        ActivityHelper.onActivityPause(this);
        ActivityHelper.releaseAds(this);

        packRecyclerView.setAdapter(null);
        unregisterDownloadReceiver();
        downloadReceiver = null;
        super.onDestroy();

        if (purchaseManager != null) {
            purchaseManager.release();
        }
    }

    @Override
    public void onBackPressed() {
        // The receiver is dropped only when no fragment is on the back stack, meaning this back
        // press closes the activity itself.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
            unregisterDownloadReceiver();

        // Exactly one event is tracked: the fixed value if download-all was used, otherwise the
        // single-pack count if any, otherwise -1.
        if (installAllRequested) {
            PSApplication.getInstance().trackEvent("Install packs on tag screen", new String[]{"count", "1111"});
        } else if (pendingInstallCount > 0) {
            PSApplication.getInstance().trackEvent("Install packs on tag screen", new String[]{"count", String.valueOf(pendingInstallCount)});
        } else {
            PSApplication.getInstance().trackEvent("Install packs on tag screen", new String[]{"count", String.valueOf(-1)});
        }

        super.onBackPressed();
    }

    private void unregisterDownloadReceiver() {
        // Any exception is swallowed, so the second call from onDestroy after onBackPressed does
        // not propagate.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        } catch (Exception e) {

        }
    }

    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Assumes every broadcast carries extras; a broadcast with no extras would throw here.
            int actionId = intent.getExtras().getInt("INTERNAL_CODE_KEY");
            int packId = intent.getExtras().getInt("INTERNAL_CODE_PACK_ID");
            int data = intent.getExtras().getInt("INTERNAL_CODE_DATA");
            String fileName = intent.getExtras().getString("INTERNAL_CODE_EXTRA");

            // When action 1 arrives for pack 41 and the promo flag is set, the flag is overwritten
            // with "0" before the normal progress update runs.
            if (actionId == 1 && packId == 41 && PSApplication.getInstance().getSettings().getBoolean("SHOW_COLLAGE_BG_PROMO")) {
                PSApplication.getInstance().getSettings().putString("SHOW_COLLAGE_BG_PROMO", "0");
            }

            updateDownloadState(actionId, packId, data, fileName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            case R.id.download_all:
                // When offline an error dialog is shown and the case breaks before any pack is
                // queued or installAllRequested is set.
                if (!PSApplication.isConnected(this)) {
                    SimpleDialog.newBuilder()
                            .setTitleId(R.string.add_ons_download_error)
                            .setMessageId(R.string.connection_error)
                            .setNegativeTextId(R.string.close)
                            .create()
                            .show(this);
                    break;
                }
                // Queues only filtered packs that are neither installed nor already downloading,
                // so pressing it twice does not queue duplicates.
                for (int packId: filteredPackIds) {
                    if (!PackagesStore.getInstance().isInstalled(packId)) {
                        if (!PacksSystemDownloader.getInstance().isDownloading(packId)) {
                            PackDownloadRequest request = new PackDownloadRequest(packId, 2);
                            billingHelper.enqueueDownload(request);
                        }
                    }
                }
                // Rebinds every row so each one reflects the downloads just queued.
                packAdapter.notifyItemRangeChanged(0, packAdapter.getItemCount());
                installAllRequested = true;
                break;

            case R.id.filter_content:
                showFilterDialog();
                break;
        }
    }

    @Override
    public void onPackAction(AddOnItem item) {
        // Type 2 items are counted and queued for download; every other type goes through
        // installPack.
        if (item.getType() == 2) {
            pendingInstallCount++;
            billingHelper.enqueueDownload(item);
        } else {
            installPack(item);
        }
    }

    @Override
    public void onPackInfoRequested(AddOnItem item) {

    }

    @Override
    public void installPack(AddOnItem item) {
        billingHelper.performPackAction(item, showContinueActions);
    }

    /**
     * positions.first is the row of the pack, and positions.second is a sub-item within that row
     * or NO_POSITION when the whole pack is meant. Actions 1 and 2 mean a download is in progress;
     * action 3 can hide download-all and refresh every row; action 4 reports an error through a
     * toast or onDownloadError. The row's progress is updated afterwards for every action.
     */
    private void updateDownloadState(int actionId, int packId, int data, String fileName) {
        if (packAdapter != null) {
            Pair<Integer, Integer> positions = packAdapter.getPositionsForPack(packId);
            // don't know the position for the item
            if (positions.first == RecyclerView.NO_POSITION) {
                return;
            }

            if (actionId == 3) {
                if (!hasUninstalledPacks()) {
                    downloadAllButton.setVisibility(View.GONE);
                    packAdapter.notifyItemRangeChanged(0, packAdapter.getItemCount());
                }
            } else if (actionId == 4) {
                // Data codes 1006, 1008 and -100 get their own toasts; any other code is passed to
                // onDownloadError with the code as both message and data.
                if (data == 1006) {
                    billingHelper.showToast(R.string.not_enough_space_error);
                } else if (data == 1008) {
                    billingHelper.showToast(R.string.some_download_error);
                } else if (data == -100) {
                    billingHelper.showToast(R.string.connection_error);
                } else {
                    billingHelper.onDownloadError("" + data, packId, data, fileName);
                }
            }

            PackListAdapter.ViewHolder holder = packAdapter.findViewHolderAt(positions.first);
            // When the row is off screen there is no attached holder, so a fresh one is created
            // and bound, giving the code below a holder to work on in every case.
            if (holder == null) {
                holder = (PackListAdapter.ViewHolder) packAdapter.createViewHolder(packRecyclerView, 0);
                packAdapter.bindViewHolder(holder, positions.first);
            }

            boolean isDownloading = actionId == 2 || actionId == 1;

            if (positions.second == RecyclerView.NO_POSITION) {
                // update whole pack item
                if (holder.packView.getItem() != null && holder.packView.getItem().getPackId() == packId) {
                    holder.packView.setDownloadingState(isDownloading);
                    // When not downloading, the progress resets to 0 and the row is rebound so it
                    // shows the finished or failed state.
                    if (!isDownloading) {
                        holder.packView.setProgress(0);
                        packAdapter.notifyItemChanged(positions.first);
                    } else {
                        // Progress only moves forward: at 40, an update of 30 keeps 40, while an
                        // update of 55 sets 55.
                        if (holder.packView.getProgress() <= data) {
                            holder.packView.setProgress(data);
                        } else {
                            holder.packView.setProgress(holder.packView.getProgress());
                        }
                    }
                }
            } else {
                // update single item
                if (holder.packView.isDownloadVisible()) {
                    try {
                        holder.packView.updateItemProgress(positions.second, packId, data, isDownloading);
                    } catch (IndexOutOfBoundsException e) {
                        packAdapter.notifyItemChanged(positions.first);
                    }
                }
            }
        }
    }

    /**
     * Looks only at the filtered list, so an empty filter result returns false and hides
     * download-all.
     */
    private boolean hasUninstalledPacks() {
        boolean hasNotInstalledPacks = false;
        for (int packId: filteredPackIds) {
            if (!PackagesStore.getInstance().isInstalled(packId)) {
                hasNotInstalledPacks = true;
                break;
            }
        }
        return hasNotInstalledPacks;
    }

    @Override
    public void onPackChanged(int packId) {
        // Rebinds the row only when the pack is in the current list; the download-all button is
        // re-evaluated in both cases.
        Pair<Integer, Integer> positions = packAdapter.getPositionsForPack(packId);
        if (positions.first != RecyclerView.NO_POSITION) {
            packAdapter.notifyItemChanged(positions.first);
        }
        setDownloadAllVisible(hasUninstalledPacks());
    }

    private void setDownloadAllVisible(boolean hasNotInstalledPacks) {
        downloadAllButton.setVisibility(hasNotInstalledPacks ? View.VISIBLE : View.GONE);
    }

    private void initFilterList() {
        String[] contentNames = PackagesStore.getContentTypeNames(getResources());
        // Both arrays start fully checked, meaning no filter is applied.
        appliedFilterState = new boolean[contentNames.length];
        checkedFilterState = new boolean[contentNames.length];
        allContentTypes = PackagesStore.getDisplayContentTypes();

        // by default all items should be checked
        Arrays.fill(appliedFilterState, true);
        Arrays.fill(checkedFilterState, true);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.simple_list_item_checkbox, contentNames) {

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // disable checkbox icon transition
                view.jumpDrawablesToCurrentState();
                return view;
            }
        };

        filterListView = new ListView(this);
        filterListView.setAdapter(adapter);
        filterListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        filterListView.setSelector(R.drawable.exif_item_selector);
        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the pending state in step with the ListView's own multiple-choice toggle;
                // nothing changes in the list until Apply.
                checkedFilterState[position] = !checkedFilterState[position];
            }
        });
        filterListView.setLayoutParams(new LinearLayout.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
    }

    private void showFilterDialog() {
        // The same ListView is reused by every dialog and a view can have only one parent, so the
        // previous container is emptied before it is added again.
        if (filterListView.getParent() != null) {
            ViewGroup parent = (ViewGroup) filterListView.getParent();
            parent.removeAllViews();
        }
        LinearLayout contentView = new LinearLayout(this);
        contentView.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = (TextView) View.inflate(this, android.R.layout.simple_list_item_1, null);
        titleView.setText(R.string.filter_content);
        titleView.setAllCaps(true);
        titleView.setBackgroundColor(getResources().getColor(R.color.bottom_bar_color));

        contentView.addView(createSeparatorView());
        contentView.addView(filterListView);
        contentView.addView(createSeparatorView());

        // Pushes the pending state into the ListView, since the ListView's own checks are never
        // read back.
        syncFilterChecks();

        new AlertDialog.Builder(this)
                .setCustomTitle(titleView)
                .setView(contentView)
                .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        applyFilter();
                    }
                })
                .setNegativeButton(R.string.reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reset checks every type in both arrays, then applies, which shows every
                        // tag pack again.
                        Arrays.fill(appliedFilterState, true);
                        System.arraycopy(appliedFilterState, 0, checkedFilterState, 0, appliedFilterState.length);
                        applyFilter();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // restore to applied state
                        System.arraycopy(appliedFilterState, 0, checkedFilterState, 0, appliedFilterState.length);
                        syncFilterChecks();
                    }
                }).show();
    }

    /**
     * Walks the checked types in order and, for each type that has packs, adds the tag's packs
     * found in that type's ids. For example, tag packs [5, 7, 9] with type A holding {7, 9} and
     * type B holding none give [7, 9], and B is skipped.
     */
    private void applyFilter() {
        List<PackagesStore.ContentType> checkedContentTypes = new ArrayList<>();
        for (int i = 0; i < checkedFilterState.length; i++) {
            if (checkedFilterState[i]) {
                checkedContentTypes.add(allContentTypes.get(i));
            }
        }

        List<Integer> newList = new ArrayList<>();
        for (PackagesStore.ContentType contentType: checkedContentTypes) {
            int[] ids = PackagesStore.getPackIdsForType(contentType);
            // ignore types without associated packs
            if (ids.length == 0) {
                continue;
            }
            for (int id : tagPackIds) {
                if (PackagesStore.containsPack(ids, id)) {
                    newList.add(id);
                }
            }
        }
        filteredPackIds.clear();
        filteredPackIds.addAll(newList);
        packAdapter.setPacks(filteredPackIds);

        // The icon counts checked boxes, not matched packs: 3 of 4 types checked gives 3 < 4, so
        // it is tinted even if the result includes every pack.
        boolean isFilterApplied = checkedContentTypes.size() < checkedFilterState.length;
        updateFilterIcon(isFilterApplied);
        setDownloadAllVisible(hasUninstalledPacks());

        // An empty result swaps the list for emptyView so the screen is not left blank.
        if (newList.isEmpty()) {
            packRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            packRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        // modify applied state
        System.arraycopy(checkedFilterState, 0, appliedFilterState, 0, appliedFilterState.length);
    }

    private View createSeparatorView() {
        View separator = new View(this);
        LinearLayout.LayoutParams separatorParams =
                new LinearLayout.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.one_dp));
        separator.setLayoutParams(separatorParams);
        separator.setBackgroundResource(R.color.menu_order_separator_color);
        return separator;
    }

    private void updateFilterIcon(boolean applyFilter) {
        Drawable icon = getResources().getDrawable(R.drawable.ic_filter_content);
        // mutate gives this drawable its own state, so the tint does not spread to other users of
        // the same resource.
        icon.mutate();

        // When no filter is active the freshly loaded icon is set without a tint, which clears an
        // earlier tint.
        if (applyFilter) {
            int filterColor = getResources().getColor(R.color.selection_color);
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
            icon.setColorFilter(colorFilter);
        }

        filterIcon.setImageDrawable(icon);
    }

    private void syncFilterChecks() {
        for (int i = 0; i < checkedFilterState.length; i++) {
            filterListView.setItemChecked(i, checkedFilterState[i]);
        }
    }

    /**
     * Created lazily through getBillingInventory; its listener refreshes the row of each purchased
     * pack that is still in the list.
     */
    private void initPurchaseManager() {
        purchaseManager = new PlayBillingInventory(this);
        purchaseManager.setListener(new BillingInventory.InventoryListener() {
            @Override
            public void onInventoryLoaded(@NonNull List<String> purchasedSkuList, boolean needSubsUpdate) {
                // check if activity was destroyed
                if (packAdapter == null || isFinishing() || (PSApplication.isApi17OrHigher() && isDestroyed())) {
                    return;
                }

                for (String sku: purchasedSkuList) {
                    PackInfo info = PackagesStore.getInstance().getPackBySku(sku);
                    // Purchased SKUs that match no known pack are skipped.
                    if (info == null) {
                        continue;
                    }

                    int packId = info.getId();
                    Pair<Integer, Integer> positions = packAdapter.getPositionsForPack(packId);
                    if (positions.first != RecyclerView.NO_POSITION) {
                        packAdapter.notifyItemChanged(positions.first);
                    } else {
                        return;
                    }
                }
            }

            @Override
            public void onInventoryError() {

            }
        });
    }

    @Override
    public BillingInventory getBillingInventory() {
        if (purchaseManager == null) {
            initPurchaseManager();
        }
        return purchaseManager;
    }

    @Override
    public void onPackSelected(int packId) {
        selectedPackId = packId;
        PreferenceStore settings = PSApplication.getInstance().getSettings();
        // Old selections are cleared before the gallery opens with request code 200, which
        // onActivityResult handles.
        settings.putString("SELECTED_PATH", "");
        settings.putString("SELECTED_URI", "");
        PSApplication.openGallery(this, 200, false);
    }

    @Override
    public void onCameraRequested(int packId) {
        selectedPackId = packId;
        // The returned URI is kept in the static field so the camera result can find the capture
        // file.
        pendingCameraUri = PSApplication.getInstance().startCameraCapture(this);
    }
}
