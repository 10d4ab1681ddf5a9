/*
 * Shows a grid of content packs taken from a tag or from an id list in the launching intent,
 * optionally limited to one collection source, and returns a selection or install result when it
 * finishes. Once the pack manager calls back, setupContent fills allPacks and visiblePacks and
 * hands them to the grid adapter. A checkbox dialog then narrows visiblePacks by pack type.
 * Download events from EventBus, billing purchases and pack-manager callbacks refresh single rows
 * and recompute the cached hasUninstalledPacks flag, which drives the download-all menu item.
 * onCreate must build the adapter before content loads, and packContentManager only exists once
 * onResume has run.
 */
package com.ixlevia.telmelix.visual.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.packs.BasePackManager;

import billing.BillingAware;
import app.billing.BillingManagerFactory;

import com.ixlevia.telmelix.billing.base.BillingManager;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.ListItem;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.data.Tag;
import com.ixlevia.telmelix.utils.ActivityHelper;
import com.ixlevia.telmelix.utils.ContentRepository;
import com.ixlevia.telmelix.utils.ListUtils;
import com.ixlevia.telmelix.utils.PackItemMapper;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.utils.ThemeUtils;
import com.ixlevia.telmelix.utils.StickerPackHelper;
import com.ixlevia.telmelix.utils.ThemeHelper;
import com.ixlevia.telmelix.utils.activity_result_api.ImagePickRequest;
import com.ixlevia.telmelix.utils.packs.CollectionType;
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader;
import com.ixlevia.telmelix.visual.components.MiniatureClickListener;
import com.ixlevia.telmelix.visual.components.PackActionListener;
import com.ixlevia.telmelix.visual.components.PackContentDialog;
import com.ixlevia.telmelix.visual.components.PackDownloadRequest;
import com.ixlevia.telmelix.visual.components.PackListItem;
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment;
import com.ixlevia.telmelix.visual.fragments.StickersFragment;

import logging.Logger2;

import app.pager.BaseRecyclerAdapter;
import app.pager.ItemListAdapter;

import app.resources.R;

import org.greenrobot.eventbus.EventBus;

import app.decoration.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ui.geometry.DownloadEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import kotlin.Unit;

import callbacks.ContentSelectionCallback;
import app.listeners.PackEventListener;

public class TagPackagesActivity extends AppCompatActivity implements PackActionListener, PackEventListener,
        ContentSelectionCallback, BillingAware, BasePackManager.PackStateListener, PackContentDialog.DialogListener,
        MiniatureClickListener, StickerPackHelper.ItemsListener, MenuProvider {
    static {
        // Runs once when the class loads, before any instance inflates views, and turns on
        // AppCompat's compat loading of vector drawables from resources for the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Both launchers are final and built in the constructor, so they exist before any lifecycle
     * callback. The multi-file launcher feeds onFilesPicked and the single-file launcher feeds
     * onFilePicked.
     */
    private final ImagePickRequest multiFileLauncher;
    private final ImagePickRequest singleFileLauncher;

    /**
     * Set from the FROM_* intent flags by readIntentExtras and left null when none is set. When
     * non-null it limits loaded packs to that collection's type, hides the filter action, and
     * makes finish return a selection result.
     */
    private CollectionType packSource;
    private String title;
    private CheckedTextView selectAllCheckBox;

    private ItemListAdapter adapter;
    private RecyclerView recyclerView;
    private BasePackManager packContentManager;
    private View emptyView;
    /**
     * Set true only after the download-all confirmation and reset by any download error.
     * onBackPressed uses it to choose which count it logs.
     */
    private boolean packsInstalled;
    /**
     * Counts single-pack installs started through onItemSelected. It is logged on back press when
     * download-all was not used.
     */
    private int installCount;
    private BillingManager billingManager;
    private PackContentDialog packContentDialog;
    /**
     * Marks that pack content should be refreshed or opened once a download finishes.
     * onItemSelected, the dialog dismiss callback and onDownloadFinished all change it.
     */
    private boolean pendingPackContent;

    private boolean dismissDialogOnDownload;

    private boolean showContinueActions;

    private final long startTime = System.currentTimeMillis();

    /**
     * Cached result of hasUninstalledPacks(). onPrepareMenu reads it, so it must be updated
     * through setOptionsMenuState for the menu to follow it.
     */
    private boolean hasUninstalledPacks;

    /**
     * Pack chosen by a continue or cancel action before a file picker opens. It survives
     * recreation through onSaveInstanceState and onCreate, so the import still knows its pack. -1
     * means none.
     */
    private int packId = -1;

    // список всех паков (для "Показать все")
    private final List<PackItem> allPacks = new ArrayList<>();

    // список видимых паков
    private final List<PackItem> visiblePacks = new ArrayList<>();

    /**
     * Category id returned by finish for category selection. It stays -1 until a miniature click
     * or setSelectedCategory sets it, and while it is -1 no result is set.
     */
    private int selectedCategoryId = -1;

    /**
     * Type ids from the pack manager, indexed the same way as the filter dialog entries.
     * applySelection maps checked index i to packIds.get(i), so it needs at least as many entries
     * as itemChecked.
     */
    private List<Integer> packIds;

    private Drawable iconDrawable;

    /**
     * selectAllStates holds the last applied filter choice, and itemChecked is the working copy
     * edited while the dialog is open. Both have one slot per type name. Apply copies working to
     * saved, Show all resets both to all true, and dismiss copies saved back to working.
     */
    private boolean[] selectAllStates;
    private boolean[] itemChecked;
    private ListView listView;

    /**
     * Ids handed over by onItemsChanged and returned under ITEMS by finish for item selection. It
     * stays null when none arrived, and the result is then cancelled.
     */
    private ArrayList<Integer> installedPackIds;

    public TagPackagesActivity() {
        multiFileLauncher = new ImagePickRequest(this, 102, false, false,
                this::onFilesPicked);
        singleFileLauncher = new ImagePickRequest(this, 100, this::onFilePicked);
    }

    private void tintSelectAllIcon(boolean color) {
        // true gives the highlight colour, which marks an active filter, and false gives the
        // theme's iconColor. SRC_ATOP recolours only the icon's opaque pixels.
        int c = color ? getResources().getColor(R.color.highlight) : ThemeUtils.getAttributeColor(this, R.attr.iconColor);
        PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(c, PorterDuff.Mode.SRC_ATOP);
        iconDrawable.setColorFilter(porterDuffColorFilter);
    }

    /**
     * Returns the stored count, or 0 for a type that never occurred.
     */
    private int getPackCount(Map<Integer, Integer> map, Integer key) {
        if (map.containsKey(key)) {
            return map.get(key);
        }
        return 0;
    }

    /**
     * Counts allPacks per content type. For example, packs of types 1, 1 and 3 give {1=2, 3=1}.
     * The counts ignore the current filter, so the dialog always shows totals.
     */
    private Map<Integer, Integer> countPacksByType() {
        Map<Integer, Integer> result = new HashMap<>();
        for (PackItem item : allPacks) {
            int key = item.getContentType();
            if (!result.containsKey(key)) {
                result.put(key, 1);
                continue;
            }
            result.put(key, result.get(key) + 1);
        }

        return result;
    }


    private List<Integer> getPackIdsFromIntent() {
        final Bundle extras = getIntent().getExtras();
        // Returns null when the extra is absent, and loadPacks then receives that null.
        if (extras != null && extras.containsKey("PACKS_LIST")) {
            return extras.getIntegerArrayList("PACKS_LIST");
        }
        return null;
    }

    private Tag getCategoryFromIntent() {
        Bundle extras = getIntent().getExtras();
        // Without extras the first repository entry is used. With extras but no TAG key, getString
        // yields null and that null is what gets looked up.
        if (extras != null) {
            String tagName = extras.getString("TAG");
            return ContentRepository.getInstance().getPackById(tagName);
        } else {
            return ContentRepository.getInstance().getPackAt(0);
        }
    }

    private String getTitleFromIntent() {
        return getIntent().getStringExtra("TITLE");
    }

    /**
     * True as soon as one visible pack is neither purchased nor already downloading. Packs hidden
     * by the filter do not count.
     */
    private boolean hasUninstalledPacks() {
        for (PackItem pack : visiblePacks) {
            if (!AppCore.getPackManager().isPurchasedPack(pack.getPackId()) && !PacksSystemDownloader.getInstance().isDownloading(pack.getPackId())) {
                return true;
            }
        }
        return false;
    }

    private void loadPacks(List<Integer> packIdList) {
        // Sorts by type order first, so the grid is grouped the same way the filter dialog lists
        // types.
        packIdList = ListUtils.sortPackIds(packIdList, AppCore.getPackManager().getTypeIds(), false);

        allPacks.clear();
        allPacks.addAll(AppCore.getPackManager().getPacksFromIds(packIdList));

        // Drops every pack that is not of the source collection's type, removing through the
        // iterator to avoid a concurrent-modification failure during the loop.
        if (packSource != null) {
            Iterator<PackItem> it = allPacks.iterator();
            List<PackItem> packs = AppCore.getPackManager().getPacksOfType(packSource.getId());
            while (it.hasNext()) {
                PackItem item = it.next();
                if (!packs.contains(item)) {
                    it.remove();
                }
            }
        }


        // Before any filter is applied, everything loaded is visible.
        visiblePacks.clear();
        visiblePacks.addAll(allPacks);
    }

    private void loadPacksForCategory(Tag tag) {
        List<Integer> packIdList = tag != null ? tag.getPacks() : new ArrayList<>();
        loadPacks(packIdList);
    }

    /**
     * Only the first picked file is imported and the others are ignored. An empty pick does
     * nothing. Returning null satisfies the Kotlin function type's Unit return.
     */
    private Unit onFilesPicked(List<? extends Uri> uris) {
        if (!uris.isEmpty()) {
            importFromUri(uris.get(0));
        }
        return null;
    }

    private Unit onFilePicked(Uri uri) {
        importFromUri(uri);
        return null;
    }

    /**
     * Runs from the pack-manager listener registered in onCreate. It relies on the adapter made in
     * setupRecyclerView and on packSource already read from the intent.
     */
    private void setupContent(Tag tag) {
        if (tag != null) {
            loadPacksForCategory(tag);
        } else {
            loadPacks(getPackIdsFromIntent());
        }

        hasUninstalledPacks = hasUninstalledPacks();

        final String[] items = AppCore.getPackManager().getTypeNames(getResources());

        // The selection arrays get one slot per type name, all true, because no filter is active
        // at first.
        selectAllStates = new boolean[items.length];
        itemChecked = new boolean[items.length];
        packIds = AppCore.getPackManager().getAvailableIds();
        Arrays.fill(selectAllStates, true);
        Arrays.fill(itemChecked, true);

        adapter.setItemList(visiblePacks.stream().map(new PackItemMapper())
                .collect(Collectors.toList()));

        setOptionsMenuState(hasUninstalledPacks());
    }

    /**
     * Flips the working flag only. The saved choice changes only on Apply.
     */
    private void toggleItem(AdapterView<?> parent, View view, int position, long id) {
        itemChecked[position] = !itemChecked[position];
        updateSelectAllState();
    }

    private void onSelectAllClick(CheckedTextView selectAllCheckBox, View v) {
        selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
        // Select-all writes only the working array, not the saved one. A dismiss right after
        // it restores the previously applied choice.
        Arrays.fill(itemChecked, selectAllCheckBox.isChecked());
        syncListChecks();
    }

    private void onPositiveClick(DialogInterface dialog, int which) {
        applySelection();
    }

    /**
     * Show all resets both arrays to all true and applies, so every loaded pack becomes visible
     * and the filter icon loses its highlight.
     */
    private void onNegativeClick(DialogInterface dialog, int which) {
        Arrays.fill(selectAllStates, true);
        System.arraycopy(selectAllStates, 0, itemChecked, 0, selectAllStates.length);
        applySelection();
        selectAllCheckBox.setChecked(true);
    }

    /**
     * AlertDialog also dismisses after either button, so this runs after Apply and Show all too.
     * By then applySelection has already copied the working array into the saved one, so only a
     * cancel actually reverts the edits.
     */
    private void onDialogDismiss(DialogInterface dialog) {
        System.arraycopy(selectAllStates, 0, itemChecked, 0, selectAllStates.length);
        syncListChecks();
        updateSelectAllState();
    }



    /**
     * Rebuilds visiblePacks from allPacks, keeping packs whose type id sits at a checked index.
     * The list is re-sorted, pushed to the adapter, the empty view is toggled, and the choice is
     * saved.
     */
    private void applySelection() {
        List<Integer> positions = new ArrayList<>();

        // The list named positions collects type ids from packIds, not list positions.
        for (int i = 0; i < itemChecked.length; i++) {
            if (itemChecked[i]) {
                positions.add(packIds.get(i));
            }
        }

        List<PackItem> packItems = new ArrayList<>();

        for (int val : positions) {
            // A type with no packs adds nothing and skips the scroll.
            List<PackItem> items = AppCore.getPackManager().getPacksOfType(val);
            if (items.size() == 0) {
                continue;
            }

            for (PackItem item : allPacks) {
                if (item != null && items.contains(item)) {
                    packItems.add(item);
                }
            }

            recyclerView.scrollToPosition(0);
        }

        packItems = ListUtils.sortPacks(packItems, AppCore.getPackManager().getTypeIds());

        visiblePacks.clear();
        visiblePacks.addAll(packItems);

        adapter.setItemList(packItems.stream().map(new PackItemMapper())
                .collect(Collectors.toList()));

        // Highlights the icon when fewer types were collected than there are entries. For example,
        // 6 of 8 checked gives 6 < 8, so the icon is highlighted. With all 8 checked it returns to
        // the theme colour.
        tintSelectAllIcon(positions.size() < itemChecked.length);

        setOptionsMenuState(hasUninstalledPacks());

        if (packItems.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        // Saving the working array here makes the following dismiss keep this choice instead of
        // reverting it.
        System.arraycopy(itemChecked, 0, selectAllStates, 0, selectAllStates.length);
    }


    private void importFromUri(Uri uri) {
        Bundle bundle = new Bundle();
        // Passes the pack chosen before the picker opened, or -1 if none was chosen.
        bundle.putInt("SELECTED_PACK_ID", packId);
        AppCore.getViewDataManager().open(this, uri, bundle);
    }

    private void readIntentExtras() {
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            showContinueActions = extras.getBoolean("SHOW_PACK_CONTINUE_ACTIONS", false);
            dismissDialogOnDownload = extras.getBoolean("DISMISS_CONTENT_DIALOG_ON_SUCCESSFUL_DOWNLOAD", false);
            // Checks the FROM_* flags in a fixed order, and the first true one wins.
            if (extras.getBoolean("FROM_STICKERS")) {
                packSource = CollectionType.STICKERS;
            } else if (extras.getBoolean("FROM_SMART_EFFECTS")) {
                packSource = CollectionType.SMART_EFFECTS;
            } else if (extras.getBoolean("FROM_EFFECTS")) {
                packSource = CollectionType.EFFECTS;
            } else if (extras.getBoolean("FROM_FRAMES")) {
                packSource = CollectionType.FRAMES;
            } else if (extras.getBoolean("FROM_PIP_EFFECTS")) {
                packSource = CollectionType.PIP_EFFECTS;
            } else if (extras.getBoolean("FROM_BRUSH")) {
                packSource = CollectionType.BRUSH;
            }
        }
    }

    /**
     * Stores the flag and invalidates the menu on the UI thread, so callers running on other
     * threads can still trigger onPrepareMenu safely.
     */
    private void setOptionsMenuState(boolean value) {
        hasUninstalledPacks = value;
        runOnUiThread(this::invalidateOptionsMenu);
    }

    /**
     * Created lazily by getBillingManager. onResume queries purchases only after this has run and
     * the manager reports ready.
     */
    private void initBilling() {
        billingManager = BillingManagerFactory.createBillingManager(this);
        billingManager.addBillingListener(new BillingManager.BillingListener() {
            @Override
            public void onPurchased(List<String> skuList, boolean restore) {
                // Purchases can arrive after the activity is gone or before the grid exists, and
                // in those cases they are ignored.
                if (adapter == null || AppCore.isActivityGone(TagPackagesActivity.this)) {
                    return;
                }
                for (String sku : skuList) {
                    // SKUs that do not name a known pack are skipped.
                    PackItem pack = AppCore.getPackManager().getPackByName(sku);
                    if (pack == null) {
                        continue;
                    }
                    int position = adapter.indexOfId(pack.getPackId());
                    if (position == RecyclerView.NO_POSITION) {
                        break;
                    }
                    adapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onConnected() {
            }

            @Override
            public void onPurchaseFailed() {
            }

            @Override
            public void onPremiumChanged() {
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    /**
     * Labels each dialog entry with its pack count. Entry index i reads type ids 1, 2, 3, 4, 5, 7,
     * 10 and 11 in turn, and entries past index 7 keep their plain name. For example, packs of
     * types {1, 1, 7} give the first entry "(2)", the sixth "(1)" and the rest "(0)".
     */
    private void setupDialogList(ListView list) {
        Map<Integer, Integer> mapPacks = countPacksByType();
        final String[] items = AppCore.getPackManager().getTypeNames(getResources());

        for (int i = 0; i < items.length; i++) {
            switch (i) {
                case 0:
                    items[i] = items[i] + " (" + getPackCount(mapPacks, 1) + ")";
                    break;
                case 1:
                    items[i] = items[i] + " (" + getPackCount(mapPacks, 2) + ")";
                    break;
                case 2:
                    items[i] = items[i] + " (" + getPackCount(mapPacks, 3) + ")";
                    break;
                case 3:
                    items[i] = items[i] + " (" + getPackCount(mapPacks, 4) + ")";
                    break;
                case 4:
                    items[i] = items[i] + " (" + getPackCount(mapPacks, 5) + ")";
                    break;
                case 5:
                    items[i] = items[i] + " (" + getPackCount(mapPacks, 7) + ")";
                    break;
                case 6:
                    items[i] = items[i] + " (" + getPackCount(mapPacks, 10) + ")";
                    break;
                case 7:
                    items[i] = items[i] + " (" + getPackCount(mapPacks, 11) + ")";
                    break;
            }
        }

        list.setAdapter(new ArrayAdapter<String>(this, R.layout.item_category_checked, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // Recycled rows take their current checked state at once, without animating the
                // checkmark.
                v.jumpDrawablesToCurrentState();
                return v;
            }
        });

        list.setOnItemClickListener((parent, view, position, i) -> toggleItem(parent, view, position, i));
        listView = list;
    }

    /**
     * Must run before the pack-manager listener fires, because setupContent and every row refresh
     * use the adapter built here.
     */
    private void setupRecyclerView() {
        int imagePadding = getResources().getDimensionPixelSize(R.dimen.grid_spacing);
        int cols = getResources().getInteger(R.integer.grid_columns);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, cols));
        recyclerView.addItemDecoration(new GridSpacingDecoration(imagePadding));
        recyclerView.setHasFixedSize(true);
        // Add, remove, move and change animations are all off, so the frequent notifyItemChanged
        // calls from download events redraw rows in place.
        recyclerView.getItemAnimator().setAddDuration(0L);
        recyclerView.getItemAnimator().setRemoveDuration(0L);
        recyclerView.getItemAnimator().setMoveDuration(0L);
        adapter = new ItemListAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setAdClickListener(this);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // One-shot listener that removes itself, scrolls to the top before the first frame, and
        // returns false to cancel that frame so it redraws at the new position.
        recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                recyclerView.scrollToPosition(0);
                return false;
            }
        });

    }

    private void setupSelectAll(CheckedTextView selectAllCheckBox) {
        this.selectAllCheckBox = selectAllCheckBox;
        // The box starts checked only when every saved flag is true, and an empty array also
        // counts as all checked.
        boolean selectAll = true;
        for (boolean checked : selectAllStates) {
            selectAll &= checked;
        }

        selectAllCheckBox.setChecked(selectAll);

        selectAllCheckBox.setOnClickListener(v -> onSelectAllClick(selectAllCheckBox, v));
    }

    private void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(title);
            ab.setDisplayShowTitleEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_back);
        }
    }

    /**
     * Builds a fresh dialog each time. Both setup calls rebind the listView and selectAllCheckBox
     * fields to this dialog's views before syncListChecks runs.
     */
    private void showSelectDialog() {
        View dialogView = View.inflate(this, R.layout.dialog_categories, null);

        ListView list = dialogView.findViewById(R.id.list_view);
        setupDialogList(list);

        CheckedTextView selectAllCheckBox = dialogView.findViewById(R.id.select_all);
        setupSelectAll(selectAllCheckBox);

        syncListChecks();

        new AlertDialog.Builder(this)
                .setView(dialogView)
                .setPositiveButton(R.string.apply, (dialog, i) -> onPositiveClick(dialog, i))
                .setNegativeButton(R.string.show_all, (dialog, i) -> onNegativeClick(dialog, i))
                .setOnDismissListener((dialog) -> onDialogDismiss(dialog)).show();
    }

    /**
     * Keeps the select-all box consistent with the working array. A checked box is cleared when
     * any entry is unchecked. An unchecked box becomes checked only when no entry is unchecked,
     * because the flag named allChecked is set as soon as an unchecked entry is found.
     */
    private void updateSelectAllState() {
        final boolean isChecked = selectAllCheckBox.isChecked();
        if (isChecked) {
            for (boolean b : itemChecked) {
                if (!b) {
                    selectAllCheckBox.setChecked(false);
                    break;
                }
            }
        } else {
            boolean allChecked = false;
            for (boolean b : itemChecked) {
                if (!b) {
                    allChecked = true;
                    break;
                }
            }
            selectAllCheckBox.setChecked(!allChecked);
        }
    }

    private void syncListChecks() {
        for (int j = 0; j < itemChecked.length; j++) {
            listView.setItemChecked(j, itemChecked[j]);
        }
    }

    @Override
    public void onContinueAction(Activity activity, int packId) {
        // Stores the pack before opening the picker, because importFromUri reads it once the
        // result comes back.
        this.packId = packId;
        multiFileLauncher.pickMedia();
    }

    @Override
    public void onListItemClick(ListItem item) {
        if (item instanceof ListItem.PackItem) {
            final PackItem packItem = ((ListItem.PackItem) item).getPack();

            // For item or category selection, an installed pack opens the stickers fragment in
            // place and an uninstalled one opens the content dialog. For other sources, every
            // click opens the content dialog.
            if (CollectionType.isItemSelection(packSource) || CollectionType.isCategorySelection(packSource)) {
                if (!packItem.isInstalled()) {
                    showPackContent(new PackDownloadRequest(packItem, 2));
                } else {
                    if (CollectionType.isItemSelection(packSource)) {
                        setOptionsMenuState(false);
                    }

                    StickerPackHelper.getInstance().showStickersFragment(this, packSource, packItem.getPackId());
                }
            } else {
                showPackContent(new PackDownloadRequest(packItem, 2));
            }
        }

    }

    /**
     * Copies the changed ids and finishes at once, and finish returns them under ITEMS.
     */
    @Override
    public void onItemsChanged(Collection<Integer> changed) {
        installedPackIds = new ArrayList<>();
        installedPackIds.addAll(changed);
        finish();
    }

    @Override
    public void onPackInstalled(PackListItem result) {
        Logger2.d("onInstallFinished");
    }

    @Override
    public void onPackUpdated(PackListItem result) {
        Logger2.d("onError");
    }

    @Override
    public void onCancelAction(Activity activity, int packId) {
        this.packId = packId;
        singleFileLauncher.pickMedia();
    }


    /**
     * Forwards to the manager attached in onResume, then recomputes the download-all visibility.
     */
    @Override
    public void onItemChanged(PackListItem result) {
        packContentManager.onItemChanged(result);
        setOptionsMenuState(hasUninstalledPacks());
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        getMenuInflater().inflate(R.menu.tag_packages, menu);
        // Uses the shared filter icon, which tintSelectAllIcon may already have recoloured.
        menu.findItem(R.id.action_filter).setIcon(iconDrawable);
    }

    @Override
    public void onPackUninstalled(PackListItem result) {
        setOptionsMenuState(hasUninstalledPacks());
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_filter) {
            showSelectDialog();
        } else if (id == R.id.action_download_all) {
            // Without a network, only an error dialog is shown and nothing is queued.
            if (!ThemeUtils.isNetworkAvailable(this)) {
                SimpleDialogFragment.newBuilder()
                        .setTitleId(R.string.error)
                        .setMessageId(R.string.connection_error)
                        .setNegativeTextId(R.string.close)
                        .build().show(this);
            } else {
                SimpleDialogFragment.newBuilder()
                        .setTitleId(R.string.download_all)
                        .setMessageId(R.string.download_all_message)
                        .setPositiveTextId(R.string.download_all)
                        .setNegativeTextId(R.string.cancel)
                        .build()
                        .setButtonListener(new SimpleDialogFragment.ButtonListener() {
                            @Override
                            public void onPositiveClick() {
                                // Queues every visible pack that is neither purchased nor already
                                // downloading, refreshes every row, and hides the download-all
                                // action.
                                for (PackItem visiblePack : visiblePacks) {
                                    int packId = visiblePack.getPackId();
                                    if (!AppCore.getPackManager().isPurchasedPack(packId) && !PacksSystemDownloader.getInstance().isDownloading(packId)) {
                                        packContentManager.onItemSelected(new PackDownloadRequest(packId, 2));
                                    }
                                }
                                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                                packsInstalled = true;
                                setOptionsMenuState(false);
                            }
                        })
                        .show(this);
            }
        }
        return false;
    }

    /**
     * Refreshes the row first, then shows a dedicated message for codes 1006, 1008 and -100. Any
     * other code goes to the manager's generic handler, which gets the code both as text and as a
     * number.
     */
    protected void handleDownloadError(DownloadEvent event) {
        updatePackItem(event);
        int errorCode = event.getCode();
        if (errorCode == 1006) {
            packContentManager.showErrorMessage(R.string.not_enough_space);
        } else if (errorCode == 1008) {
            packContentManager.showErrorMessage(R.string.storage_not_available);
        } else if (errorCode == -100) {
            packContentManager.showErrorMessage(R.string.connection_error);
        } else {
            packContentManager.onDownloadError("" + errorCode, event.getPackId(), errorCode, event.getExtra());
        }
        // A failure drops the download-all flag, so back-press logging falls back to installCount.
        packsInstalled = false;
    }

    protected void updatePackItem(DownloadEvent event) {
        int packId = event.getPackId();
        int pos = adapter.indexOfId(packId);
        if (pos != RecyclerView.NO_POSITION) {
            // The (packId, code) pair is sent as a payload, so the adapter can rebind only the
            // changed part. Packs not shown in the grid are ignored.
            adapter.notifyItemChanged(pos, Pair.create(packId, event.getCode()));
        }
    }

    protected void onDownloadStarted(DownloadEvent event) {
        updatePackItem(event);
    }

    /**
     * Refreshes all rows when nothing remains to download, because the whole grid's state changed,
     * and otherwise refreshes only this pack's row.
     */
    protected void onDownloadFinished(DownloadEvent event) {
        final boolean hasUninstallPacks = hasUninstalledPacks();
        setOptionsMenuState(hasUninstallPacks);
        if (!hasUninstallPacks) {
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        } else {
            updatePackItem(event);
        }

        // Only with a source collection does a finished download close the open content dialog
        // and, when a refresh is pending, call onRefreshRequested, which may open the stickers
        // fragment for the pack.
        if (packSource != null) {
            if (packContentDialog != null) {
                packContentDialog.dismiss();
                packContentDialog = null;
                if (pendingPackContent) {
                    onRefreshRequested(event.getPackId());
                }
            } else {
                if (pendingPackContent) {
                    onRefreshRequested(event.getPackId());
                    pendingPackContent = false;
                }
            }
        }
    }


    /**
     * Sets the result before super.finish. Category selection returns the id with command 2002 and
     * clears the favourite flag. Item selection returns ITEMS or RESULT_CANCELED. Other sources
     * keep any result set earlier, such as LAST_DOWNLOADED_PACK_ID.
     */
    @Override
    public void finish() {
        if (CollectionType.isCategorySelection(packSource)) {
            if (selectedCategoryId != -1) {
                AppCore.getPreferences().putBoolean("IS_LAST_CATEGORY_FAVORITE", false);
                Intent intent = new Intent();
                intent.putExtra("id", Integer.valueOf(selectedCategoryId));
                intent.putExtra("command", 2002);
                setResult(Activity.RESULT_OK, intent);
            }
        } else if (CollectionType.isItemSelection(packSource)){
            if (installedPackIds != null) {
                Intent intent = new Intent();
                intent.putIntegerArrayListExtra("ITEMS", installedPackIds);
                setResult(Activity.RESULT_OK, intent);
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
        }
        super.finish();
    }

    @Override
    public void onItemSelected(PackListItem result) {
        // Becomes true only when it was false and downloads are active. A true value is reset to
        // false.
        pendingPackContent = !pendingPackContent && PacksSystemDownloader.getInstance().hasActiveDownloads();
        // Options other than 2 open the content dialog. Option 2 queues the install directly and
        // counts it.
        if (result.getOptions() != 2) {
            showPackContent(result);
        } else {
            installCount++;
            packContentManager.onItemSelected(result);
            setOptionsMenuState(hasUninstalledPacks());
        }
    }

    public void showPackContent(PackListItem result) {
        boolean showContinue = showContinueActions;
        // When updatePackType returns true for this pack, the continue actions are hidden whatever
        // the intent asked for.
        if (AppCore.getPackManager().updatePackType(result.getPack().getPackId(), 5)) {
            showContinue = false;
        }
        packContentDialog = packContentManager.showPackContentDialog(result, 0, false, showContinue, showContinue, new BasePackManager.PackContentCallbackAdapter() {
            @Override
            public void onDialogShown(PackContentDialog dialog) {
                packContentDialog = dialog;
            }

            @Override
            public void onDialogDismissed(PackContentDialog dialog) {
                // Closing the dialog on an installed pack ends the activity with that pack's id as
                // the result.
                PackListItem packListItem = dialog.getContent();
                if (packListItem != null && packListItem.getPack() != null && packListItem.getPack().isInstalled()) {
                    Intent intent = new Intent();
                    intent.putExtra("LAST_DOWNLOADED_PACK_ID", packListItem.getPack().getPackId());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                pendingPackContent = true;
            }
        });

        if (packContentDialog != null) {
            // Content type 5 never auto-dismisses after download. Other types follow the
            // DISMISS_CONTENT_DIALOG_ON_SUCCESSFUL_DOWNLOAD extra.
            if (result.getPack().getContentType() == 5) {
                packContentDialog.setDismissOnSuccessfulDownload(false);
            } else {
                packContentDialog.setDismissOnSuccessfulDownload(dismissDialogOnDownload);
            }
        }
    }

    /**
     * An open stickers fragment gets the click first and consumes it by returning true. Otherwise
     * the id becomes the selected category, the adapter marks it, and finish returns it.
     */
    @Override
    public boolean onMiniatureClick(RecyclerView.Adapter adapter, View v, int position, long id) {
        StickersFragment fragment = (StickersFragment) getSupportFragmentManager().findFragmentByTag("StickersFragment");
        if (fragment != null) {
            if (fragment.onMiniatureClick(adapter, v, position, id)) {
                return true;
            }
        }
        selectedCategoryId = (int)id;
        ((BaseRecyclerAdapter)adapter).setSelectedPosition((int)id);
        finish();
        return false;
    }

    public void setSelectedCategory(int id) {
        selectedCategoryId = id;
    }

    @Override
    public void onBackPressed() {
        // Logs "1111" after download-all, otherwise the number of single installs, or -1 when
        // there were none.
        if (packsInstalled) {
            AppCore.logEventPairs("Install packs on tag screen", new String[] { "count", "1111" });
        } else {
            if (installCount > 0) {
                AppCore.logEventPairs("Install packs on tag screen", new String[] { "count", String.valueOf(installCount) });
            } else {
                AppCore.logEventPairs("Install packs on tag screen", new String[] { "count", String.valueOf(-1) });
            }
        }

        ActivityHelper.onActivityStart(TagPackagesActivity.this);
        setOptionsMenuState(hasUninstalledPacks());

        // Checked before super.onBackPressed, which may pop the stickers fragment, so the toolbar
        // can be rebuilt after it leaves.
        boolean toolbarUpdate = getSupportFragmentManager().findFragmentByTag("StickersFragment") != null;
        super.onBackPressed();
        if (toolbarUpdate) {
            setupToolbar();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyThemeByUiMode(this);
        setContentView(R.layout.activity_tag_packages);
        ResourceUtils.applyScreenOrientation(this);
        // The menu provider is bound to RESUMED, so the filter and download items exist only while
        // the activity is resumed.
        addMenuProvider(this, this, Lifecycle.State.RESUMED);
        if (savedInstanceState != null) {
            packId = savedInstanceState.getInt("PACK_ID", -1);
        }

        Tag tag = getCategoryFromIntent();
        String title = getTitleFromIntent();
        // A tag's display name wins over the TITLE extra, and "" is used when neither exists.
        if (tag != null) {
            title = tag.getDisplayName();
        } else if (title == null) {
            title = "";
        }
        this.title = title;

        // Must precede the pack-manager listener below, since loadPacks filters by packSource.
        readIntentExtras();

        setupToolbar();
        iconDrawable = ContextCompat.getDrawable(TagPackagesActivity.this, R.drawable.ic_filter);

        emptyView = findViewById(R.id.empty_view);

        setupRecyclerView();

        // Content loads only when the pack manager calls back. The captured tag is reused for
        // every later callback.
        AppCore.getPackManager().addListener(() -> setupContent(tag));
    }

    @Override
    protected void onDestroy() {
        if (packContentManager != null) {
            packContentManager.removeStateListener(this);
        }
        // Detaches the adapter before the activity is torn down. Billing is released afterwards,
        // and only if it was ever created.
        recyclerView.setAdapter(null);
        super.onDestroy();
        if (billingManager != null) {
            billingManager.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(DownloadEvent event) {
        if (adapter == null) {
            return;
        }

        // Types 1 to 4 are started, progress, finished and error. Other types are ignored. The
        // subscription runs on the main thread and only between onStart and onStop.
        switch (event.getType()) {
            case 1:
                onDownloadStarted(event);
                break;
            case 2:
                updatePackItem(event);
                break;
            case 3:
                onDownloadFinished(event);
                break;
            case 4:
                handleDownloadError(event);
                break;
        }
    }

    @Override
    protected void onPause() {
        ActivityHelper.pauseAds(TagPackagesActivity.this);
        ActivityHelper.destroyAds(TagPackagesActivity.this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.resumeAds(TagPackagesActivity.this);
        ActivityHelper.onActivityStart(TagPackagesActivity.this);
        // Attached on every resume and unregistered in onDestroy. Callbacks that use
        // packContentManager rely on this having run.
        packContentManager = BasePackManager.attach(this);
        packContentManager.addStateListener(this);

        setOptionsMenuState(hasUninstalledPacks());

        if (!AppCore.isPremium() && !AppCore.getAppConfig().billingDisabled) {
            if ((billingManager != null) && billingManager.isReady()) {
                billingManager.queryPurchases();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("PACK_ID", packId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onPrepareMenu(Menu menu) {
        // The filter action is shown only when no source collection is set.
        if (packSource == null) {
            MenuItem selectCategory = menu.findItem(R.id.action_filter);
            if (selectCategory != null) {
                selectCategory.setVisible(true);
            }
        }

        MenuItem install = menu.findItem(R.id.action_download_all);
        if (install != null) {
            install.setVisible(hasUninstalledPacks);
        }
    }

    /**
     * Refreshes the pack's row and the menu state. When a source collection is set and the pack is
     * purchased, it also opens that pack in the stickers fragment.
     */
    @Override
    public void onRefreshRequested(int packId) {
        int pos = adapter.indexOfId(packId);
        if (pos != RecyclerView.NO_POSITION) {
            adapter.notifyItemChanged(pos);
        }

        setOptionsMenuState(hasUninstalledPacks());

        if (packSource != null && AppCore.getPackManager().isPurchasedPack(packId)) {
            StickerPackHelper.getInstance().showStickersFragment(this, packSource, packId);
        }
    }

    @Override
    public BillingManager getBillingManager() {
        if (billingManager == null) {
            initBilling();
        }
        return billingManager;
    }
}
