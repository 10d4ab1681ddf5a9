/*
 * Lets the user lay smart effect overlays over the session photo, pick them in a separate picker
 * activity, move, flip, fade and mask each one, and save them all as one operation. Effects are
 * created off the UI thread, either from picked ids or from saved cookies, and each created effect
 * triggers a UI-thread refresh of the list. The list mirrors the effects view's effect list, with
 * an optional add tile in front. The field selectedId ties together the list selection, the bottom
 * bar, the alpha bar and the mask editor. Mask editing reuses the photo view as an editor
 * component placed over the selected effect, and a settings fragment's result applies or discards
 * the edit; on save every effect is drawn onto the session bitmap in the background and recorded
 * as an operation.
 */
package com.ixlevia.telmelix.visual;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.SmartEffectAlgorithm;
import com.ixlevia.telmelix.billing.base.BillingManager;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.CompositeId;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.MCBrush;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.SmartEffectCookies;
import com.ixlevia.telmelix.data.SmartEffectMiniature;
import com.ixlevia.telmelix.data.cookie.SegmentationCookiesWithCompositeId;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.telmelix.data.cookies.CookieBundle;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.data.cookies.SegmentationCookies;
import com.ixlevia.telmelix.data.cookies.SvgCookies;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.utils.BlendPorterDuff;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.IntArrayPool2;
import com.ixlevia.telmelix.utils.LayoutUtils;
import com.ixlevia.telmelix.utils.MCBrushStore;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.utils.ThemeHelper;
import com.ixlevia.telmelix.utils.SerializableRectF;
import com.ixlevia.telmelix.utils.StickerPackHelper;
import com.ixlevia.telmelix.utils.ViewLayoutCallbacks;
import com.ixlevia.telmelix.utils.extensions.AddOnsExtrasKt;
import com.ixlevia.telmelix.utils.stats.StatsReporter;
import com.ixlevia.telmelix.visual.activities.BaseActivity;
import com.ixlevia.telmelix.visual.components.AppToast;
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.components.EditorSmartEffectsComponent;
import com.ixlevia.telmelix.visual.components.ScrollBarContainer;
import com.ixlevia.telmelix.visual.components.SmartEffectItemChooserFragment;
import com.ixlevia.telmelix.visual.components.SmartEffectsLayout;
import com.ixlevia.telmelix.visual.components.SmartEffectsView;
import com.ixlevia.telmelix.visual.fragment.MaskCorrectionSettingsFragment;
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment;
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModel;
import com.ixlevia.posters.utils.ColorUtils;

import app.items.SmartEffectItem;

import app.effects.SmartEffectStore;

import app.model.MiniatureModelOmicron;

import app.decoration.SpacingItemDecoration;

import app.adapters.TintedIconItem;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;

import com.mikepenz.fastadapter.diff.FastAdapterDiffUtil;

import collections.SegmentationAlgorithm;

import intro.IntroListener;

import app.cache.EffectTracker;

import com.mikepenz.fastadapter.select.SelectExtension;
import com.mikepenz.fastadapter.select.SelectExtensionKt;

import com.mikepenz.fastadapter.adapters.ItemAdapter;

import com.mikepenz.fastadapter.items.AbstractItem;

import billing.BillingCallbacks;
import app.billing.BillingManagerFactory;

import listeners.FragmentCallbackC;
import listeners.ScrollBarListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the selection, view-transform, help, fragment-result and scroll-bar listener for its own
 * views, so most callbacks below act on the shared selectedId.
 */
public class EditorSmartEffectsActivity extends BaseActivity
    implements View.OnClickListener, FragmentCallbackC, SmartEffectsView.OnViewMatrixChangeListener,
        SmartEffectsView.OnSelectViewListener, StickerPackHelper.ItemsListener,  BaseLayersPhotoView.HistoryRestoreListener, ScrollBarListener {
    private SmartEffectsView smartEffectsView;
    private EditorSmartEffectsComponent editorComponent;
    private SmartEffectsLayout smartEffectsLayout;
    /**
     * The effect that the bottom bar, alpha bar, favourite button and mask editor all act on; null
     * when nothing is selected, in which case the bottom bar shows only an empty layout and the
     * apply button.
     */
    private CompositeId selectedId;
    private BaseLayersPhotoView photoView;
    private ScrollBarContainer scrollBarContainer;
    private RecyclerView recyclerView;
    private MaterialIntroView introView;
    private MaskSettingsViewModel maskSettingsViewModel;
    private BottomBar bottomBar;
    private boolean showHelp;
    /**
     * Segmentation parameters produced by onSegmentationChanged during the current mask edit;
     * finishMaskEditing moves them into segmentationCookiesMap and cancelMaskEditing discards
     * them.
     */
    private SegmentationCookies segmentationCookies;
    /**
     * Set when no preset operation was loaded, so that onPhotoReady opens the effect picker once
     * the photo is in place, then cleared.
     */
    private boolean pendingPackOpen;
    /**
     * Stays true until effects are added or a preset loads; while it is true, cancelling or
     * backing out of the picker closes this screen.
     */
    private boolean justOpened = true;

    private final ItemAdapter<AbstractItem<?>> itemList = new ItemAdapter<>();
    private final FastAdapter<AbstractItem<?>> adapter = FastAdapter.with(itemList);
    /**
     * Segmentation parameters per effect, read when an effect's mask is reopened and written into
     * its mask cookie when an edit is applied.
     */
    private final Map<CompositeId, SegmentationCookies> segmentationCookiesMap = new HashMap<>();
    /**
     * Scratch list reused by onSaveInstanceState, which clears it before each fill.
     */
    private final ArrayList<SegmentationCookiesWithCompositeId> segmentationCookiesList = new ArrayList<>();

    private static Integer getLastSmartEffectsTab(Integer selectedPackId) {
        return AppCore.getPreferences().getIntWithDefault("LAST_SMART_EFFECTS_TAB", 1700);
    }

    /**
     * Looks the miniature up in the store first, so an unknown id yields null without touching the
     * view; otherwise returns the id of the bundle the view created, or null if the view added
     * nothing.
     */
    private CompositeId createEffect(int effectId, SvgCookies svgCookies) {
        SmartEffectMiniature smartEffect = SmartEffectStore.getInstance().getItem(effectId);
        if (smartEffect != null) {
            String svgPath = SmartEffectStore.getInstance().getPackFilePath(this, effectId);
            // The image is read from the pack file: no resource id (addEffect's last argument
            // took the view's width, which it decoded as a resource id, so no effect was added).
            CookieBundle cookieBundle = smartEffectsView.addEffect(effectId, svgPath, svgCookies, 0);
            return cookieBundle == null ? null : cookieBundle.compositeId;
        }

        return null;
    }

    /**
     * Runs on a background thread from onItemsChanged. Ids whose effect cannot be created are
     * removed from the given collection, so by the final UI callback ids holds only ids that
     * produced an effect; the list is refreshed and scrolled once per added effect.
     */
    private void loadEffectsInBackground(Collection<Integer> ids) {
        Iterator<Integer> iterator = ids.iterator();
        List<CompositeId> compositeIds = new ArrayList<>();
        // Stays -1 only when ids was empty, which tells onEffectsAdded to leave the selected tab
        // alone.
        int lastEffectId = -1;

        while (iterator.hasNext()) {
            lastEffectId = iterator.next();
            CompositeId compositeId = createEffect(lastEffectId, null);

            if (compositeId == null) {
                iterator.remove();
            } else {
                compositeIds.add(compositeId);
                long uniqueId = compositeId.getUniqueId();
                runOnUiThread(() -> refreshItemsAndScroll(uniqueId));
            }
        }

        final int effectId = lastEffectId;
        // Posted after all the per-effect refresh posts, so the selection made there sees the
        // complete item list.
        runOnUiThread(() -> onEffectsAdded(compositeIds, ids, effectId));
    }

    private void refreshItemsAndScroll(long uniqueId) {
        updateItems(buildItemList());
        scrollToItem(uniqueId);
    }

    /**
     * The last created effect becomes the selection. Example: ids {5, 9, 12} where 9 fails gives
     * effects for 5 and 12, ids shrinks to {5, 12}, the effect for 12 is selected and the tab
     * follows the pack of 12.
     */
    private void onEffectsAdded(List<CompositeId> compositeIds, Collection<Integer> ids, int effectId) {
        dismissProgressDialog();
        if (!compositeIds.isEmpty()) {
            selectedId = compositeIds.get(compositeIds.size() - 1);
            smartEffectsLayout.setActiveView(smartEffectsView);
            smartEffectsView.invalidate();
        }
        updateBottomBar();

        if (selectedId != null) {
            selectItem(selectedId, true);
        }

        // An empty ids means nothing was added, so justOpened keeps its value and no help is
        // offered.
        if (!ids.isEmpty()) {
            if (effectId != -1) {
                selectedTab = SmartEffectStore.getInstance().findPackIdForItem(effectId);
            }

            justOpened = false;
            showHelpIfNeeded();
        }
    }

    /**
     * Background counterpart of loadEffectsInBackground for stored cookies: each effect is
     * recreated with its saved settings, the last one created becomes selectedId, and segmentation
     * parameters carried in its mask cookie are recorded unless the map already holds an entry for
     * that id.
     */
    private void loadEffectsFromCookies(List<SvgCookies> cookies, Runnable callback) {
        // Gives the mask editor the image bounds before any effect is created.
        editorComponent.setPhotoRect(smartEffectsView.getImageBounds());

        for (SvgCookies svgCookies : cookies) {
            int effectId = svgCookies.getId();
            CompositeId compositeId = createEffect(effectId, svgCookies);

            // Skips cookies whose id is unknown to the store or that the view did not add.
            if (compositeId == null) {
                continue;
            }

            selectedId = compositeId;
            long uniqueId = compositeId.getUniqueId();
            runOnUiThread(() -> refreshItemsAndRestore(uniqueId));

            if (!segmentationCookiesMap.containsKey(compositeId)) {
                MaskAlgorithmCookie maskAlgorithmCookie = svgCookies.getMaskAlgorithmCookie();

                if (maskAlgorithmCookie != null && maskAlgorithmCookie.getSegmentationCookies() != null) {
                    segmentationCookiesMap.put(compositeId, maskAlgorithmCookie.getSegmentationCookies());
                }
            }
        }

        runOnUiThread(() -> onEffectsLoaded(callback));
    }

    private void refreshItemsAndRestore(long uniqueId) {
        updateItems(buildItemList());
        scrollToItem(uniqueId);
    }

    /**
     * UI-thread tail of loadEffectsFromCookies; unlike onEffectsAdded it selects without scrolling
     * and always activates the effects view, then runs the optional callback, which is
     * syncAlphaBar after a clone.
     */
    private void onEffectsLoaded(Runnable callback) {
        dismissProgressDialog();

        if (selectedId != null) {
            selectItem(selectedId, false);
        }

        smartEffectsLayout.setActiveView(smartEffectsView);
        smartEffectsView.invalidate();
        updateBottomBar();

        if (callback != null) {
            callback.run();
        }
    }

    private void loadEffectsAsync(List<SvgCookies> cookies, Runnable callback) {
        runInBackground(() -> loadEffectsFromCookies(cookies, callback));
    }

    /**
     * Each call gets its own single-thread executor; shutdown only stops new submissions, so the
     * task still runs to completion and the thread then ends. Tasks from separate calls are not
     * ordered against each other.
     */
    private static void runInBackground(Runnable task) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(task);
        executor.shutdown();
    }

    /**
     * The progress dialog opens at once, while loading waits until the effects view is laid out
     * because it reads the view's image bounds; onEffectsLoaded closes the dialog.
     */
    private void loadEffectsWithProgress(List<SvgCookies> cookies, Runnable callback) {
        showProgress();
        ViewLayoutCallbacks.runWhenLaidOut(smartEffectsView, () -> loadEffectsAsync(cookies, callback));
    }

    /**
     * Loading the photo is deferred to layout so the view has its size when the bitmap arrives.
     */
    private void initSmartEffectsView() {
        smartEffectsView = findViewById(R.id.effects_view);
        ViewLayoutCallbacks.runWhenLaidOut(smartEffectsView, this::onPhotoReady);
        smartEffectsView.setOnSelectViewListener(this);
        smartEffectsView.setOnViewMatrixChangeListener(this);
    }

    /**
     * Puts the session photo into the effects view and, when initFromIntent asked for it, opens
     * the picker on the pack from the SELECTED_PACK_ID extra, which is -1 when absent.
     */
    private void onPhotoReady() {
        Bitmap bitmap = PhotoHolderManager.getInstance().getSession2().getBitmap();
        smartEffectsView.setBitmap(BitmapUtils2.copyBitmap(bitmap));

        if (pendingPackOpen) {
            pendingPackOpen = false;
            int packId = getIntent().getIntExtra("SELECTED_PACK_ID", -1);
            selectedTab = packId;
            openSmartEffectsPicker(packId);
        }
    }

    /**
     * Builds rows in the view's effect order, with the add tile first unless HIDE_ADD_BUTTON is
     * set; effect positions are therefore shifted by one whenever the tile is present, which
     * showFirstEffectHelp relies on.
     */
    private List<AbstractItem<?>> buildItemList() {
        List<AbstractItem<?>> items = new ArrayList<>();

        if (!getIntent().getBooleanExtra("HIDE_ADD_BUTTON", false)) {
            items.add(new TintedIconItem(R.id.toolbar_button_add, R.drawable.ic_add, R.drawable.dash_rectangle_selector));
        }

        List<CookieBundle> effectList = smartEffectsView.getEffectList();
        for (CookieBundle item : effectList) {
            CompositeId compositeId = item.compositeId;
            SmartEffectMiniature smartEffectMiniature = SmartEffectStore.getInstance().getItem(compositeId.getEffectId());
            items.add(new SmartEffectItem(smartEffectMiniature, compositeId));
        }

        return items;
    }

    /**
     * Rows are not selectable by tapping; selection is set only from code through selectItem.
     */
    private void setupAdapterListeners() {
        updateItems(buildItemList());

        SelectExtension<AbstractItem<?>> configurator = SelectExtensionKt.getSelectExtension(adapter);
        configurator.setMultiSelect(true);
        configurator.setSelectable(false);

        adapter.setOnPreClickListener(this::onItemSelectClick);
        adapter.setOnClickListener(this::onItemClick);
    }

    /**
     * Pre-click handler: tapping an effect that is already selected opens its mask editor and
     * returns true, which consumes the click so onItemClick does not run; any other tap falls
     * through.
     */
    private Boolean onItemSelectClick(View view, IAdapter<AbstractItem<?>> item, AbstractItem<?> aitem, Integer integer) {
        if (aitem instanceof SmartEffectItem && aitem.isSelected()) {
            enterMaskEditing(((SmartEffectItem) aitem).getCompositeId());
            return true;
        }

        return false;
    }

    /**
     * The add tile opens the picker on the current tab; an effect row selects that effect in both
     * the view and the list.
     */
    private Boolean onItemClick(View view, IAdapter<AbstractItem<?>> item, AbstractItem<?> aitem, Integer integer) {
        if (aitem instanceof TintedIconItem) {
            openSmartEffectsPicker(selectedTab);
        } else if (aitem instanceof SmartEffectItem) {
            SmartEffectItem smartEffectItem = (SmartEffectItem) aitem;
            selectEffectById(smartEffectItem.getCompositeId());
        }

        return false;
    }

    /**
     * Keeps the view, alpha bar, favourite button and list in step; syncAlphaBar needs the scroll
     * bar that updateBottomBar creates when an effect is selected.
     */
    private void selectEffectById(CompositeId compositeId) {
        selectedId = compositeId;
        smartEffectsView.setActiveViewById(selectedId);
        syncAlphaBar();

        findViewById(R.id.bottom_bar_favorite_button).setSelected(isFavorite2(selectedId));
        selectItem(compositeId, false);
    }

    /**
     * The orientation flag given to the spacing decoration is 1 in landscape and 0 otherwise, and
     * item animations are turned off.
     */
    private void initRecycler() {
        int spacing = getResources().getDimensionPixelSize(R.dimen.chooser_items_spacing);
        int orientation = AppCore.isLandscape() ? 1 : 0;
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, orientation, true));

        recyclerView.setLayoutManager(LayoutUtils.createLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
    }

    private void initLayout() {
        smartEffectsLayout = findViewById(R.id.smart_effects_layout);
        smartEffectsLayout.setup(smartEffectsView, editorComponent);
    }

    /**
     * The open-tool stat is logged only when no OPERATION_POSITION extra is present. In preset
     * mode the preset's last step is loaded and the preset is cleared. The method
     * then returns, so the picker is never opened in that mode.
     */
    private void initFromIntent() {
        if (!getIntent().hasExtra("OPERATION_POSITION")) {
            StatsReporter.logOpenEditTool(108);
        }

        logOpenEvent(Operation.name(108));

        if (getIntent().getBooleanExtra("EDIT_PRESET_OPERATION", false)) {
            if (!AppCore.getOperationsManager().isEmpty()) {
                List<Operation> ops = new ArrayList<>(AppCore.getOperationsManager().getOperations());
                loadOperation(ops.get(ops.size() - 1));
                AppCore.getOperationsManager().clear();
                justOpened = false;
                showHelpIfNeeded();
            }

            return;
        }

        // Uses the inherited operationPosition; when it does not point at an operation of type
        // 108, onPhotoReady opens the picker instead.
        if (!loadPresetOperation(operationPosition)) {
            pendingPackOpen = true;
        }
    }

    /**
     * After recreation the flags and pending segmentation parameters come straight from the
     * bundle, effects are rebuilt in the background from their saved cookies, and the per-effect
     * segmentation map is refilled from the flattened list.
     */
    private void restoreState(Bundle savedInstanceState) {
        justOpened = savedInstanceState.getBoolean("IS_JUST_OPENED");
        segmentationCookies = savedInstanceState.getParcelable("SEGMENTATION_COOKIES");

        ArrayList<SvgCookies> cookies = savedInstanceState.getParcelableArrayList("COOKIES");
        if (cookies != null) {
            loadEffectsWithProgress(cookies, null);
        }

        List<SegmentationCookiesWithCompositeId> cookiesWithIds = savedInstanceState.getParcelableArrayList("SEGMENTATION_COOKIES_LIST");
        if (cookiesWithIds != null) {
            for (SegmentationCookiesWithCompositeId cookiesWithId : cookiesWithIds) {
                segmentationCookiesMap.put(cookiesWithId.getCompositeId(), cookiesWithId.getSegmentationCookies());
            }
        }

        // Pops the top back-stack entry, so a restored screen does not keep the mask fragment
        // open.
        popMaskFragment();
    }

    /**
     * Rebuilds the bar from scratch each time. With a selection it adds favourite (pre-set from
     * the store), delete, clone, flip and an alpha bar at alphaToProgress(alpha) - 50; the apply
     * button always comes last. scrollBarContainer is replaced only in the selected branch.
     */
    private void updateBottomBar() {
        bottomBar.removeAllViews();

        if (selectedId != null) {
            bottomBar.addFavoritesButton(isFavorite2(selectedId));
            bottomBar.addDeleteButton();
            bottomBar.addCloneButton();
            bottomBar.addFlipButtons();
            int alpha = smartEffectsView.getEffectAlpha(selectedId);
            scrollBarContainer = bottomBar.addScrollBar(0, 0, ColorUtils.alphaToProgress(alpha) - 50);
        } else {
            bottomBar.addEmptyLayout();
        }

        bottomBar.addApplyButton();
    }

    /**
     * Works on the result of cloneObject rather than the stored operation's cookies. The tab
     * follows the pack of the operation's last effect; an empty operation leaves the tab
     * unchanged.
     */
    private void loadOperation(Operation op) {
        SmartEffectCookies cookies = (SmartEffectCookies) op.cookie();
        cookies = cookies.cloneObject();
        Vector<SvgCookies> svgCookies = cookies.getSvgCookies();

        if (!svgCookies.isEmpty()) {
            int effectId = svgCookies.get(svgCookies.size() - 1).getId();
            selectedTab = SmartEffectStore.getInstance().findPackIdForItem(effectId);
        }

        loadEffectsWithProgress(svgCookies, null);
    }

    /**
     * Rebuilds the list only when removeMissingEffects reports removed effects.
     */
    private void refreshEffectsIfAny() {
        if (!smartEffectsView.removeMissingEffects().isEmpty()) {
            updateItems(buildItemList());

            // only the add button is left
            if (itemList.getAdapterItems().size() == 1) {
                selectedId = null;
                updateBottomBar();
            }
        }
    }

    /**
     * Releases the shared pixel buffer pool and the miniature tracker entries once the screen is
     * finishing.
     */
    @Override
    public void finish() {
        super.finish();

        IntArrayPool2.release();
        EffectTracker.obtain().clearForClass(MiniatureModelOmicron.class);
    }

    /**
     * Called when the picker returns. A cancel on first open closes this screen, and a later
     * cancel rebinds every row; a result carrying ITEMS adds those effects once the effects view
     * is laid out.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshEffectsIfAny();

        if (resultCode == RESULT_CANCELED) {
            if (justOpened) {
                finish();
            } else {
                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            }
        } else if (data != null && data.hasExtra("ITEMS")) {
            ViewLayoutCallbacks.runWhenLaidOut(smartEffectsView, () -> addItemsFromResult(data));
        }
    }

    private void addItemsFromResult(Intent data) {
        ArrayList<Integer> ids = data.getIntegerArrayListExtra("ITEMS");
        onItemsChanged(ids);
    }

    /**
     * Back is handled in priority order: while help is active it only dismisses a visible intro;
     * an open mask fragment is popped by the default handling; the picker fragment gets the event
     * and, on first open, closing it finishes this screen; unsaved changes raise a dialog;
     * otherwise the default back runs.
     */
    @Override
    public void onBackPressed() {
        if (showHelp) {
            if (introView != null && introView.getVisibility() == View.VISIBLE) {
                introView.dismiss();
            }
        } else if (isMaskFragmentShown()) {
            super.onBackPressed();
        } else {
            SmartEffectItemChooserFragment smartEffectsFragment =
                    (SmartEffectItemChooserFragment) getSupportFragmentManager()
                            .findFragmentByTag("SmartEffectItemChooserFragment");

            if (smartEffectsFragment != null) {
                if (smartEffectsFragment.onBackPressed() && justOpened) {
                    finish();
                }
            } else if (smartEffectsView.isModified() && hasUnsavedChanges()) {
                final SimpleDialogFragment dialogFragment = SimpleDialogFragment.newBuilder()
                        .setTitleId(R.string.warning)
                        .setMessageId(R.string.discard_changes_warning)
                        .setPositiveTextId(R.string.apply)
                        .setNegativeTextId(R.string.cancel)
                        .build();

                dialogFragment.setButtonListener(new SimpleDialogFragment.ButtonListener() {
                    @Override
                    public void onPositiveClick() {
                        saveIfUnlocked();
                    }

                    @Override
                    public void onNegativeClick() {
                        // Resets the mask settings only when discarding a new operation, not when
                        // leaving an edit of an existing one.
                        if (operationPosition == -1) {
                            maskSettingsViewModel.reset();
                        }
                        finish();
                    }
                });
                dialogFragment.show(this);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Routes toolbar and bottom bar buttons; the clone button duplicates the selected effect
     * through applyMaskCookies.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.bottom_bar_apply_button) {
            onConfirmClick();
        } else if (id == R.id.buttonAdd) {
            openSmartEffectsPicker(selectedTab);
        } else if (id == R.id.bottom_bar_delete_button) {
            removeSelectedEffect();
        } else if (id == R.id.menu_flip_horizontal) {
            smartEffectsView.flipHorizontal();
        } else if (id == R.id.menu_flip_vertical) {
            smartEffectsView.flipVertical();
        } else if (id == R.id.bottom_bar_clone_button) {
            applyMaskCookies();
        } else if (id == R.id.bottom_bar_favorite_button) {
            if (selectedId != null) {
                if (isFavorite2(selectedId)) {
                    removeFromFavorite2(selectedId);
                }
                else {
                    addToFavorite(selectedId);
                }
            }
        }
    }

    /**
     * Clones the selected effect. Its cookies are shifted randomly and given their own mask files
     * in the background, then loaded as a new effect, and syncAlphaBar runs afterwards so the bar
     * shows the new selection's alpha.
     */
    private void applyMaskCookies() {
        if (selectedId != null) {
            SvgCookies cookies = smartEffectsView.getSelectedCookiesCopy();
            if (cookies != null) {
                smartEffectsView.shiftCookiesRandomly(cookies);
                prepareMaskFiles(cookies);

                Vector<SvgCookies> cookiesVector = new Vector<>();
                cookiesVector.add(cookies);

                loadEffectsWithProgress(cookiesVector, this::syncAlphaBar);
            }
        }
    }

    /**
     * Deletes the selected effect with its mask files, drops its row, then takes the view's next
     * selection. With only the add tile left the bar shows the empty layout; with the tile hidden
     * and the view reporting no selection, the screen finishes.
     */
    private void removeSelectedEffect() {
        CookieBundle cookieBundle = smartEffectsView.findEffect(selectedId);
        deleteMaskFilesAsync(cookieBundle.svgCookies);

        smartEffectsView.deleteSelectedEffect();

        SelectExtension<AbstractItem<?>> configurator = SelectExtensionKt.getSelectExtension(adapter);
        configurator.deleteAllSelectedItems();

        if (adapter.getItemCount() == 1 && (adapter.getItem(0) instanceof TintedIconItem)) {
            selectedId = null;
            updateBottomBar();
        } else {
            boolean hideAddButton = getIntent().getBooleanExtra("HIDE_ADD_BUTTON", false);
            selectedId = smartEffectsView.getSelectedCombinedId();

            if (selectedId != null) {
                selectItem(selectedId, true);
                recyclerView.scrollToPosition(adapter.getPosition(selectedId.getUniqueId()));
                syncAlphaBar();
            } else if (hideAddButton) {
                finish();
            }
        }
    }

    /**
     * Saves only when the view is modified and the effects differ from the operation being edited;
     * otherwise the screen just closes.
     */
    private void onConfirmClick() {
        if (smartEffectsView.isModified() && hasUnsavedChanges()) {
            saveIfUnlocked();
        } else {
            finish();
        }
    }

    private void saveIfUnlocked() {
        // effects from locked packs can be saved only after a rewarded ad
        if (!AppCore.getPreferences().getBoolean("ALLOW_SAVE_DUE_TO_AD_WAS_SHOWN")) {
            // Once the ad preference is set this check is skipped. Otherwise the first effect from
            // a locked pack logs a paid-item stat and shows a rewarded ad, passing this method as
            // the retry, and nothing is saved until it runs again.
            List<CookieBundle> cookies = smartEffectsView.getEffectList();

            for (CookieBundle cookie : cookies) {
                SvgCookies svgCookies = smartEffectsView.syncCookies(cookie);

                if (svgCookies == null) {
                    continue;
                }

                int featureId = svgCookies.getId();
                int packId = SmartEffectStore.getInstance().getItem(featureId).getPackId();
                if (AppCore.getPackManager().isLocked(packId)) {
                    StatsReporter.logApplyPaidItem(108, featureId);
                    AppCore.getOrCreateVisualView().showRewardedAd(this, packId, featureId, this::saveIfUnlocked);
                    return;
                }
            }
        }

        showProgress();
        runInBackground(this::saveEffects);
    }

    /**
     * Runs on a background thread. Each effect's synced cookies and bitmap are drawn onto the
     * session bitmap in list order; an immutable bitmap is first copied to a mutable ARGB_8888
     * one. The result becomes the session bitmap, and an operation of type 108 holding all cookies
     * is appended for a new edit or replaces the one at operationPosition.
     */
    private void saveEffects() {
        EditableImage session = PSApplication.getEditableImage();
        Bitmap srcBitmap = session.getBitmap();

        if (!srcBitmap.isMutable()) {
            srcBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        List<CookieBundle> cookies = smartEffectsView.getEffectList();
        Vector<SvgCookies> svgCookies = new Vector<>();

        for (CookieBundle cookie : cookies) {
            SvgCookies svgCookie = smartEffectsView.syncCookies(cookie);
            Bitmap smallEffectBitmap = smartEffectsView.getEffectBitmap(cookie.compositeId);
            SmartEffectAlgorithm.drawSvgLayer(srcBitmap, smallEffectBitmap, svgCookie);
            svgCookies.add(svgCookie);
        }

        session.setBitmap2(srcBitmap, null);
        session.setModified(true);

        Operation op = new Operation(108, new SmartEffectCookies(svgCookies));
        op.setUuid(maskSettingsViewModel.getUuid());
        if (operationPosition == -1) {
            AppCore.getOperationsManager().addOperation(op, srcBitmap);
        } else {
            AppCore.getOperationsManager().replaceOperation(operationPosition, op, srcBitmap);
        }

        setResult(RESULT_OK);
        logSaveEvent(op.name());
        dismissProgressDialog();

        finish();
    }

    /**
     * Stores every effect as synced cookies plus the flags; the segmentation map is flattened into
     * id/cookies pairs that restoreState turns back into the map.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        List<CookieBundle> cookies = smartEffectsView.getEffectList();
        ArrayList<SvgCookies> svgCookies = new ArrayList<>();

        for (CookieBundle cookie : cookies) {
            svgCookies.add(smartEffectsView.syncCookies(cookie));
        }

        outState.putParcelableArrayList("COOKIES", svgCookies);
        outState.putBoolean("IS_JUST_OPENED", justOpened);

        if (segmentationCookies != null) {
            outState.putParcelable("SEGMENTATION_COOKIES", segmentationCookies);
        }

        if (!segmentationCookiesMap.isEmpty()) {
            segmentationCookiesList.clear();

            for (Map.Entry<CompositeId, SegmentationCookies> entry : segmentationCookiesMap.entrySet()) {
                segmentationCookiesList.add(new SegmentationCookiesWithCompositeId(entry.getKey(), entry.getValue()));
            }

            outState.putParcelableArrayList("SEGMENTATION_COOKIES_LIST", segmentationCookiesList);
        }
    }

    /**
     * Called from either help step. Writing false to the preference stops showHelpIfNeeded from
     * showing help again; the last effect is then selected and scrolled into view.
     */
    protected void onHelpDismissed() {
        showHelp = false;
        AppCore.getPreferences().putBoolean("SHOW_SMART_EFFECTS_HELP", false);

        CompositeId id = smartEffectsView.getLastEffect();
        if (id != null) {
            selectItem(id, true);
            recyclerView.scrollToPosition(adapter.getPosition(id.getUniqueId()));
        }
    }

    /**
     * Order matters here: the effects view and layout must exist before the recycler and list,
     * updateBottomBar runs before any effect exists, and state then comes either from the intent
     * on first start or from the bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_smart_effects);
        ThemeHelper.applyCurrentTheme(this);

        maskSettingsViewModel = new ViewModelProvider(this).get(MaskSettingsViewModel.class);

        photoView = findViewById(R.id.main_image);
        photoView.setOnHistoryRestoreListener(this);
        // The photo view doubles as the mask editor component, so brush settings and mask editing
        // act on the same view.
        editorComponent = (EditorSmartEffectsComponent) photoView;
        editorComponent.setWorking(true);
        editorComponent.setPinchToZoomAllowed(false);

        bottomBar = findViewById(R.id.bottom_bar);
        recyclerView = findViewById(R.id.recycler_view);

        initSmartEffectsView();
        initLayout();

        setOperationTitle(R.string.effects);

        setBrushByIndex(0);

        initRecycler();
        setupAdapterListeners();
        registerFragmentListener();
        updateBottomBar();

        if (savedInstanceState == null) {
            initFromIntent();
        } else {
            restoreState(savedInstanceState);
        }

        observeViewModel();
    }

    /**
     * Brush mode and brush id chosen through the mask fragment's view model go straight to the
     * photo view.
     */
    private void observeViewModel() {
        maskSettingsViewModel.getBrushModeLiveData().observe(this, this::setBrushMode2);

        maskSettingsViewModel.getBrushIdLiveData().observe(this, this::setDefaultBrush2);
    }

    /**
     * Indexes outside the store are ignored; the new brush keeps the mode of any brush already
     * set.
     */
    protected void setBrushByIndex(int brushIndex) {
        if (brushIndex >= 0 && brushIndex < MCBrushStore.getInstance().getBrushCount()) {
            if (photoView != null) {
                MCBrush mcBrush = new MCBrush(MCBrushStore.getInstance().getBrushAt(brushIndex));
                if (photoView.hasBrush()) {
                    mcBrush.setMode(photoView.getBrushMode());
                }
                photoView.setDefaultBrush(mcBrush);
                photoView.setBrushMode(mcBrush.getMode());
            }
        }
    }

    /**
     * Clears every other selection first, so at most one row is selected even though multi-select
     * is on.
     */
    private void selectItem(CompositeId compositeId, boolean scrollTo) {
        clearSelection();
        SelectExtension<AbstractItem<?>> configurator = SelectExtensionKt.getSelectExtension(adapter);
        configurator.selectByIdentifier(compositeId.getUniqueId(), scrollTo, false);
    }

    private void clearSelection() {
        SelectExtension<AbstractItem<?>> configurator = SelectExtensionKt.getSelectExtension(adapter);
        configurator.deselect(configurator.getSelections());
    }

    /**
     * Applies the new list as a diff. The selection is cleared first, and decorations are
     * invalidated so spacing is recomputed for rows whose position changed.
     */
    private void updateItems(List<AbstractItem<?>> newItems) {
        clearSelection();
        FastAdapterDiffUtil diffUtil = FastAdapterDiffUtil.INSTANCE;
        DiffUtil.DiffResult diffResult = diffUtil.calculateDiff(itemList, newItems);
        diffUtil.set(itemList, diffResult);
        recyclerView.invalidateItemDecorations();
    }

    /**
     * Called when the user picks an effect in the view; picking the current selection again does
     * nothing.
     */
    @Override
    public void onEffectSelected(CompositeId compositeId) {
        if (!compositeId.equals(selectedId)) {
            selectedId = compositeId;
            selectItem(selectedId, true);
            syncAlphaBar();
        }
    }

    /**
     * Centres the editor component on the effect rect. Example: rect centre (300, 200) with a
     * 100x60 effect bitmap gives translation (250, 170), which centres a component of the bitmap's
     * size as set by resizeEditorComponent.
     */
    @Override
    public void onRectChanged(RectF rect) {
        Bitmap effectBitmap = smartEffectsView.getEffectBitmap(selectedId);
        if (effectBitmap == null) {
            return;
        }

        float x = rect.centerX();
        float y = rect.centerY();

        editorComponent.setTranslationX(x - effectBitmap.getWidth() / 2F);
        editorComponent.setTranslationY(y - effectBitmap.getHeight() / 2F);
    }

    @Override
    public void onAngleChanged(float angle) {
        editorComponent.setRotation(angle);
    }

    /**
     * The uniform scale is the smaller of the two rect-to-bitmap ratios, signed by the flip flags.
     * Example: a 200x100 rect over a 100x100 bitmap gives ratios 2 and 1, so scale 1, and a
     * horizontal flip makes scaleX -1.
     */
    @Override
    public void onFlipChanged(final RectF rect, final boolean flipHorizontal, final boolean flipVertical) {
        Bitmap effectBitmap = smartEffectsView.getEffectBitmap(selectedId);
        if (effectBitmap == null) {
            return;
        }

        float scaleX = rect.width() / effectBitmap.getWidth();
        float scaleY = rect.height() / effectBitmap.getHeight();
        float scale = Math.min(scaleX, scaleY);
        int scaleXSign = flipHorizontal ? -1 : 1;
        int scaleYSign = flipVertical ? -1 : 1;
        editorComponent.setScaleX(scale * scaleXSign);
        editorComponent.setScaleY(scale * scaleYSign);
    }

    /**
     * Does nothing when the picker fragment is not attached.
     */
    public void onChooserTabSelected(int tabId) {
        SmartEffectItemChooserFragment fragment =
                (SmartEffectItemChooserFragment) getSupportFragmentManager().findFragmentByTag("SmartEffectItemChooserFragment");

        if (fragment == null) {
            return;
        }

        fragment.selectTab(tabId);
    }

    /**
     * If the editor is not yet visible, it is placed over the effect, given the first layer's
     * blend mode and either the effect's mask history or a clean state, sized to the bitmap and
     * left invisible; a one-shot history listener then shows the mask and opens the fragment. If
     * it is already visible, the fragment simply reopens.
     */
    private void enterMaskEditing(CompositeId compositeId) {
        selectedId = compositeId;
        smartEffectsLayout.setEditMaskMode(true);

        if (editorComponent.getVisibility() != View.VISIBLE) {
            Bitmap effectBitmap = smartEffectsView.getEffectBitmap(compositeId);
            if (effectBitmap == null) {
                return;
            }

            CookieBundle cookieBundle = smartEffectsView.findEffect(compositeId);
            CookieBundle.Layer firstLayer = cookieBundle.getLayer(0);
            if (firstLayer == null) {
                return;
            }

            RectF rectF = smartEffectsView.getEffectRect(compositeId);
            // Pivot at the bitmap centre, so the rotation and scale from applyViewTransform act
            // around the effect's centre.
            editorComponent.setPivotX(effectBitmap.getWidth() / 2f);
            editorComponent.setPivotY(effectBitmap.getHeight() / 2f);

            float angle = cookieBundle.svgCookies.getAngle();
            boolean flipHorizontal = cookieBundle.svgCookies.isFlipHorizontal;
            boolean flipVertical = cookieBundle.svgCookies.isFlipVertical;
            applyViewTransform(rectF, angle, flipHorizontal, flipVertical);

            setFilterDrawMode(firstLayer.mode);

            MaskAlgorithmCookie cookie = cookieBundle.svgCookies.getMaskAlgorithmCookie();

            // An effect with mask history uses the bitmap from loadEffectBitmap instead. The
            // segmentation matrix applies only when that history has a segmentation step and
            // parameters for this effect are stored.
            if (cookie != null && !cookie.getUndoHistory().isEmpty()) {
                effectBitmap = smartEffectsView.loadEffectBitmap(compositeId);
                if (effectBitmap == null) {
                    return;
                }

                if (SegmentationAlgorithm.containsSegmentationTask(cookie.getUndoHistory())
                        && segmentationCookiesMap.containsKey(compositeId)) {
                    SegmentationCookies cookies = segmentationCookiesMap.get(compositeId);
                    Matrix matrix = smartEffectsView.createSegmentationMatrix(cookies
                            , cookieBundle.offsetX
                            , cookieBundle.offsetY
                            , firstLayer.bitmap.getWidth()
                            , firstLayer.bitmap.getHeight());
                    editorComponent.setSegmentationMatrix(matrix);
                } else {
                    editorComponent.resetSegmentationMatrix();
                }

                // Resets the history only when it differs, so reopening the same effect does not
                // clear the editor's bitmaps.
                if (!editorComponent.getUndoHistory().equals(cookie.getUndoHistory())) {
                    editorComponent.clearBitmaps();
                    editorComponent.setUndoHistory(cookie.getUndoHistory());
                    editorComponent.markDirty();
                }
            } else {
                // An effect without mask history starts with no mask bitmaps, matrix, undo or redo
                // steps.
                editorComponent.clearBitmaps();
                editorComponent.resetSegmentationMatrix();
                editorComponent.getUndoHistory().clear();
                editorComponent.clearRedoHistory();
            }

            final Bitmap originalBitmap = effectBitmap;

            // The listener reinstalls the activity as listener on its first restore, so the mask
            // is applied and the fragment opened only once; onHistoryChanged shows progress in the
            // meantime.
            editorComponent.setOnHistoryRestoreListener(new BaseLayersPhotoView.HistoryRestoreListener() {
                @Override
                public void onHistoryRestored() {
                    editorComponent.setOnHistoryRestoreListener(EditorSmartEffectsActivity.this);
                    runOnUiThread(() -> applyMaskBitmap(originalBitmap, cookieBundle));
                }

                @Override
                public void onHistoryChanged() {
                    showProgress();
                }

                private void applyMaskBitmap(Bitmap bitmap, CookieBundle cookieBundle) {
                    setMaskBitmap(bitmap);
                    editorComponent.setMaskAlpha(cookieBundle.svgCookies.getAlpha());
                    dismissProgressDialog();
                    openMaskCorrectionFragment();
                }
            });

            // Leaves the component invisible; openMaskCorrectionFragment is what makes it visible.
            resizeEditorComponent(effectBitmap.getWidth(), effectBitmap.getHeight());
        } else {
            smartEffectsLayout.setActiveView(editorComponent);
            openMaskCorrectionFragment();
        }
    }

    /**
     * Maps the layer's PorterDuff mode to the BlendPorterDuff constant of the same name, using
     * NORMAL for null; valueOf throws if no constant has that name.
     */
    private void setFilterDrawMode(PorterDuff.Mode drawMode) {
        if (drawMode == null) {
            editorComponent.setFilterLayerDrawMode(BlendPorterDuff.Mode.NORMAL);
        } else {
            editorComponent.setFilterLayerDrawMode(BlendPorterDuff.Mode.valueOf(drawMode.name()));
        }
    }

    /**
     * Pulls the bitmap's pixels into a pooled buffer of width*height ints, released in finish, and
     * hands them to the editor.
     */
    private void setMaskBitmap(Bitmap bitmap) {
        int[] buffer = IntArrayPool2.obtain(bitmap.getWidth() * bitmap.getHeight());
        BitmapUtils.getBitmapPixels(bitmap, buffer);
        editorComponent.updateFilteredLayer(buffer, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Rotation is applied first, then translation from the rect centre, then scale and flip.
     */
    private void applyViewTransform(RectF rect, float angle, boolean flipHorizontal, boolean flipVertical) {
        onAngleChanged(angle);
        onRectChanged(rect);
        onFlipChanged(rect, flipHorizontal, flipVertical);
    }

    /**
     * Drops the pending segmentation parameters and redo steps and leaves the effect's bitmap and
     * mask untouched, then shows the effect in the view again.
     */
    private void cancelMaskEditing() {
        segmentationCookies = null;
        editorComponent.resetSegmentationMatrix();
        smartEffectsLayout.setEditMaskMode(false);
        smartEffectsView.setEffectHidden(selectedId, false);
        smartEffectsView.setEnabled(true);
        editorComponent.getRedoHistory().clear();
        editorComponent.setVisibility(View.INVISIBLE);
        smartEffectsLayout.setActiveView(smartEffectsView);
    }

    /**
     * Only an edited, visible editor is written back. A history with a segmentation step stores
     * pending parameters under the selected id and puts the id's entry into the mask cookie; a
     * history without one drops the entry. Mask alpha goes to 255 before rendering, and the
     * preview replaces the effect bitmap.
     */
    private void finishMaskEditing() {
        smartEffectsLayout.setEditMaskMode(false);

        if (editorComponent.isEdited() && editorComponent.getVisibility() == View.VISIBLE) {
            MaskAlgorithmCookie maskAlgorithmCookie = editorComponent.getCookie();

            if (SegmentationAlgorithm.containsSegmentationTask(maskAlgorithmCookie.getUndoHistory())) {
                if (segmentationCookies != null) {
                    segmentationCookiesMap.put(selectedId, segmentationCookies);
                    segmentationCookies = null;
                }
                maskAlgorithmCookie.setSegmentationCookies(segmentationCookiesMap.get(selectedId));
            } else {
                segmentationCookiesMap.remove(selectedId);
            }

            editorComponent.resetSegmentationMatrix();
            editorComponent.setMaskAlpha(Color.alpha(Color.WHITE));
            Bitmap previewBitmap = editorComponent.createPreviewBitmap();
            smartEffectsView.setEffectBitmap(selectedId, previewBitmap);
            smartEffectsView.setEffectMask(selectedId, maskAlgorithmCookie);

            editorComponent.clearRedoHistory();
        }

        smartEffectsView.setEffectHidden(selectedId, false);
        smartEffectsView.setEnabled(true);
        editorComponent.setVisibility(View.INVISIBLE);
        smartEffectsLayout.setActiveView(smartEffectsView);
    }

    /**
     * Only effects with a mask cookie have undo files to copy.
     */
    private void prepareMaskFiles(SvgCookies svgCookies) {
        if (svgCookies.getMaskAlgorithmCookie() != null) {
            runInBackground(() -> copyUndoFilesToCache(svgCookies));
        }
    }

    // the copy gets its own mask files so that deleting one effect keeps the other's
    private static void copyUndoFilesToCache(SvgCookies svgCookies) {
        // Each file-backed history step is copied into the cache dir under a name built from the
        // current time and a random UUID. The step's path switches only when the copy succeeds, so
        // a failed copy leaves it on the original file.
        MaskAlgorithmCookie cookie = svgCookies.getMaskAlgorithmCookie();
        Vector<ColorSplashPath> undoHistory = cookie.getUndoHistory();

        for (ColorSplashPath t : undoHistory) {
            if (t.file() != null) {
                String fileName = System.currentTimeMillis() + "_" + UUID.randomUUID() + ".jpg";
                File outFile = new File(FileIOTools.getCacheDir(AppCore.getAppContext()), fileName);

                if (FileIOTools.copyFile(t.file(), outFile.getAbsolutePath())) {
                    t.File(outFile.getAbsolutePath());
                }
            }
        }
    }

    private void deleteMaskFilesAsync(SvgCookies svgCookies) {
        if (svgCookies.getMaskAlgorithmCookie() != null) {
            runInBackground(() -> deleteMaskFiles(svgCookies));
        }
    }

    /**
     * Removes the file of every file-backed undo step; deleteMaskFilesAsync calls this on a
     * background thread.
     */
    private void deleteMaskFiles(SvgCookies svgCookies) {
        MaskAlgorithmCookie cookie = svgCookies.getMaskAlgorithmCookie();
        Vector<ColorSplashPath> undoHistory = cookie.getUndoHistory();

        for (ColorSplashPath t : undoHistory) {
            if (t.file() != null) {
                FileIOTools.removeFile(this, t.file());
            }
        }
    }

    private void setBrushMode2(MCBrush.Mode mode) {
        photoView.setBrushMode(mode);
    }

    /**
     * The brush keeps the photo view's current mode when a brush is already set.
     */
    private void setDefaultBrush2(Integer drawableId) {
        MCBrush brush = MCBrushStore.getInstance().getBrushById(drawableId);
        if (photoView.hasBrush()) {
            brush.setMode(photoView.getBrushMode());
        }
        photoView.setDefaultBrush(brush);
    }

    /**
     * Called with the ids from the picker result; shows progress and creates the effects off the
     * UI thread.
     */
    @Override
    public void onItemsChanged(Collection<Integer> ids) {
        editorComponent.setPhotoRect(smartEffectsView.getImageBounds());
        showProgress();
        runInBackground(() -> loadEffectsInBackground(ids));
    }

    public void onEmptyEvent() {
    }

    public void onError(Throwable t) {

    }

    @Override
    public void onHistoryChanged() {
        showProgress();
    }

    /**
     * Called when the mask editor runs segmentation. Builds parameters from the selected effect
     * and turns them, with the first layer's size, into a matrix for the editor; they stay pending
     * in segmentationCookies until the edit is applied or cancelled.
     */
    public void onSegmentationChanged() {
        CookieBundle cookieBundle = smartEffectsView.findEffect(selectedId);
        Bitmap previewBitmap = cookieBundle.getBitmap(0);
        segmentationCookies = createSegmentationCookies(cookieBundle);
        Matrix matrix = smartEffectsView.createSegmentationMatrix(
                segmentationCookies, cookieBundle.offsetX, cookieBundle.offsetY,
                previewBitmap.getWidth(), previewBitmap.getHeight());
        editorComponent.setSegmentationMatrix(matrix);
    }

    @Override
    public void onHistoryRestored() {
        dismissProgressDialog();
    }

    /**
     * Inverse of the mapping in updateBottomBar and syncAlphaBar: the bar shows progress minus 50,
     * so 50 is added back before converting. Example: a bar reading of 10 becomes progress 60.
     */
    @Override
    public void onProgressChanged(CustomScrollBar scrollBar) {
        int alpha = ColorUtils.progressToAlpha(scrollBar.getProgress() + 50);
        smartEffectsView.setEffectAlpha(selectedId, alpha);
    }

    /**
     * Divides the image bounds by the session bitmap's size. Example: bounds left 50 and right 950
     * on a 1000-pixel-wide bitmap give 0.05 and 0.95; offsets, scale and angle come from the
     * effect's cookies.
     */
    private SegmentationCookies createSegmentationCookies(CookieBundle cookieBundle) {
        EditableImage mainImage = PhotoHolderManager.getInstance().obtainSession(false);
        int bitmapWidth = mainImage.getBitmap().getWidth();
        int bitmapHeight = mainImage.getBitmap().getHeight();
        Rect bounds = smartEffectsView.getImageBounds();
        RectF rect = new RectF((float) bounds.left / bitmapWidth
                , (float) bounds.top / bitmapHeight
                , (float) bounds.right / bitmapWidth
                , (float) bounds.bottom / bitmapHeight);
        SvgCookies svgCookies = cookieBundle.svgCookies;
        return new SegmentationCookies(new SerializableRectF(rect)
                , svgCookies.getLeftOffset()
                , svgCookies.getTopOffset()
                , svgCookies.getScaleX()
                , svgCookies.getScaleY()
                , svgCookies.getAngle());
    }

    /**
     * A purchase rebinds every row unless the activity is already gone. Connection, network-error
     * and setup-success callbacks go to BillingCallbacks, and the remaining callbacks do nothing.
     */
    @Override
    protected void startBillingManager() {
        billingManager = BillingManagerFactory.createBillingManager(this);
        billingManager.addBillingListener(new BillingManager.BillingListener() {
            @Override
            public void onPurchased(List<String> purchases, boolean restore) {
                if (AppCore.isActivityGone(EditorSmartEffectsActivity.this)) return;
                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            }

            @Override
            public void onConnected() {
                BillingCallbacks.notifyConnected(this);
            }

            @Override
            public void onPurchaseFailed() {}

            @Override
            public void onPremiumChanged() {}

            @Override
            public void onNetworkError() {
                BillingCallbacks.notifyNetworkError(this);
            }
        });
        billingManager.addConnectionListener(new BillingManager.SetupListener() {
            @Override
            public void onSetupSuccess() {
                BillingCallbacks.notifyReady(this);
            }

            @Override
            public void onSetupFailed() {}
        });
    }

    /**
     * Reads the flag on every call, so help shows only while the preference is still true.
     */
    private void showHelpIfNeeded() {
        showHelp = AppCore.getPreferences().getBoolean("SHOW_SMART_EFFECTS_HELP");
        if (showHelp) {
            showIntroHelp();
        }
    }

    /**
     * First help step, with no target view; next moves on to the list step and close ends help.
     */
    private void showIntroHelp() {
        introView = MaterialIntroView.show(this, null,
                R.drawable.clone_screen_help_5,
                R.string.smart_effects_help_1, new IntroListener() {
                    @Override
                    public void onNext() {
                        showFirstEffectHelp();
                    }

                    @Override
                    public void onClose() {
                        onHelpDismissed();
                    }
                });
    }

    /**
     * Second help step, pointed at the first effect row: child 1 when the add tile takes the first
     * slot, child 0 otherwise.
     */
    private void showFirstEffectHelp() {
        CompositeId effectId = smartEffectsView.getFirstEffect();
        if (effectId != null) {
            selectItem(effectId, false);
        }
        recyclerView.scrollToPosition(0);

        int position = adapter.getItem(0) instanceof TintedIconItem ? 1 : 0;
        introView = MaterialIntroView.show(this, recyclerView.getChildAt(position)
                , R.string.smart_effects_help_2, new IntroListener() {
                    @Override
                    public void onNext() {
                        onHelpDismissed();
                    }

                    @Override
                    public void onClose() {
                        onHelpDismissed();
                    }
                });
    }

    /**
     * Needs a selected effect and the scroll bar created by updateBottomBar; the editor's mask
     * alpha follows the effect's alpha as well.
     */
    private void syncAlphaBar() {
        final int alpha = smartEffectsView.getEffectAlpha(selectedId);
        editorComponent.setMaskAlpha(alpha);
        int value = ColorUtils.alphaToProgress(alpha) - 50;
        scrollBarContainer.setValueByIndex(value);
    }

    /**
     * Only an operation of type 108 at that position loads; any other type or a null result
     * returns false, so the caller opens the picker instead.
     */
    protected boolean loadPresetOperation(int position) {
        Operation op = AppCore.getOperationsManager().getOperation(position);

        if (op != null && op.type() == 108) {
            justOpened = false;
            loadOperation(op);
            showHelpIfNeeded();
            return true;
        }

        return false;
    }

    private void scrollToItem(long id) {
        int position = adapter.getPosition(id);
        recyclerView.scrollToPosition(position);
    }

    /**
     * Sizes the editor to the effect bitmap and keeps it invisible until
     * openMaskCorrectionFragment shows it.
     */
    private void resizeEditorComponent(int width, int height) {
        ViewGroup.LayoutParams params = editorComponent.getLayoutParams();
        params.width = width;
        params.height = height;
        editorComponent.setLayoutParams(params);
        editorComponent.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        editorComponent.release();
    }

    private void registerFragmentListener() {
        getSupportFragmentManager().setFragmentResultListener("MaskCorrectionSettingsFragmentResult", this, this::onMaskFragmentResult);
    }

    /**
     * Pops the fragment first, then applies or cancels the edit according to CHANGES_APPLIED.
     */
    private void onMaskFragmentResult(String requestKey, Bundle bundle) {
        if (requestKey.equals("MaskCorrectionSettingsFragmentResult")) {
            popMaskFragment();

            if (bundle.getBoolean("CHANGES_APPLIED")) {
                finishMaskEditing();
            } else {
                cancelMaskEditing();
            }
        }
    }

    /**
     * Disables the effects view and hides the effect in it, so only the editor's copy is drawn and
     * touched. The settings fragment then goes on the back stack, so back or popMaskFragment
     * closes it.
     */
    private void openMaskCorrectionFragment() {
        smartEffectsView.setEnabled(false);
        smartEffectsView.setEffectHidden(selectedId, true);
        smartEffectsLayout.setActiveView(editorComponent);
        editorComponent.setVisibility(View.VISIBLE);
        editorComponent.setModified(true);
        editorComponent.invalidate();

        MaskCorrectionSettingsFragment fragment = MaskCorrectionSettingsFragment.newInstance(true, false, true, true, false, true);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    private void popMaskFragment() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Uses request code 0; the choice comes back through onActivityResult.
     */
    private void openSmartEffectsPicker(int packId) {
        Bundle bundle = AddOnsExtrasKt.createAddOnsExtras(11, EditorSmartEffectsActivity::getLastSmartEffectsTab);

        Intent intent = new Intent(EditorSmartEffectsActivity.this, SmartEffectsSwipeyTabsActivity.class);
        intent.putExtra("ARG_PACK_ID", packId);
        intent.putExtras(bundle);
        intent.putExtra("tab_alternative", 700);

        startActivityForResult(intent, 0);
    }

    /**
     * Marks the store item as a favourite and sets the button state to match before showing a
     * toast.
     */
    private void addToFavorite(CompositeId compositeId) {
        SmartEffectStore.getInstance().getItem(compositeId.getEffectId()).addToFavorite();
        findViewById(R.id.bottom_bar_favorite_button).setSelected(true);
        AppToast.show(bottomBar, R.string.added_to_favorites, Gravity.BOTTOM, AppToast.Duration.SHORT);
    }

    private void removeFromFavorite2(CompositeId compositeId) {
        SmartEffectStore.getInstance().getItem(compositeId.getEffectId()).removeFromFavorite();
        findViewById(R.id.bottom_bar_favorite_button).setSelected(false);
        AppToast.show(bottomBar, R.string.removed_from_favorites, Gravity.BOTTOM, AppToast.Duration.SHORT);
    }

    /**
     * Any fragment in the container counts as the mask fragment.
     */
    private boolean isMaskFragmentShown() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment != null;
    }

    private boolean isFavorite2(CompositeId compositeId) {
        return SmartEffectStore.getInstance().getItem(compositeId.getEffectId()).isFavorite();
    }

    /**
     * A new operation, with operationPosition -1, always counts as changed; an existing one counts
     * as changed when its stored cookies differ from the current ones by equals.
     */
    private boolean hasUnsavedChanges() {
        if (operationPosition == -1) {
            return true;
        }

        Operation operation = AppCore.getOperationsManager().getOperation(operationPosition);
        SmartEffectCookies currentCookies = currentCookies();
        return !operation.cookie().equals(currentCookies);
    }

    /**
     * Builds the same cookie shape that saveEffects stores, so the comparison in hasUnsavedChanges
     * is like for like.
     */
    private SmartEffectCookies currentCookies() {
        Vector<SvgCookies> svgCookies = new Vector<>();

        for (CookieBundle cookieBundle : smartEffectsView.getEffectList()) {
            svgCookies.add(smartEffectsView.syncCookies(cookieBundle));
        }

        return new SmartEffectCookies(svgCookies);
    }
}
