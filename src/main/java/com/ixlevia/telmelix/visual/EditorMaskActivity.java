/*
 * Lets the user pick a filter (item type 0) or an effect (item type 1), render it over the current
 * photo in a background algorithm, and blend the result onto the photo through an editable mask
 * before saving it as one history operation. Clicks on thumbnails, option tiles and bottom-bar
 * buttons lead to runAlgorithm, which starts a FilterAlgorithm or EffectAlgorithm. Each algorithm
 * reports back through onFilterResult, which copies the pixels into the shared pixelCache. It then
 * either starts a blend recalculation or posts the finished pixels into the preview bitmap. Much
 * state is shared across these methods: itemType, itemId, currentItem, the flip and invert flags
 * and settingValues, plus mode, sliderValue and the blend levels inherited from
 * EditorBaseActivity. saveAndFinish packs that state into filter, effect, blend and mask cookies
 * once the apply dialog confirms.
 */
package com.ixlevia.telmelix.visual;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.AlgorithmCache;
import com.ixlevia.telmelix.algorithm.BlendAlgorithm;
import com.ixlevia.telmelix.algorithm.EffectAlgorithm;
import com.ixlevia.telmelix.algorithm.FilterAlgorithm;
import com.ixlevia.telmelix.billing.AdviceDialog;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.BlendCookies;
import com.ixlevia.telmelix.data.Effect;
import com.ixlevia.telmelix.data.Filter;
import com.ixlevia.telmelix.data.FilterCategory;
import com.ixlevia.telmelix.data.FilterCookies;
import com.ixlevia.telmelix.data.MaskCookies;
import com.ixlevia.telmelix.data.Miniature;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.PackageItem;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.utils.AppSettings;
import com.ixlevia.telmelix.utils.EffectsStore;
import com.ixlevia.telmelix.utils.FiltersStore;
import com.ixlevia.telmelix.utils.ImageUtils;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.utils.ThumbnailCache;
import com.ixlevia.telmelix.utils.TimeUtils;
import com.ixlevia.telmelix.utils.history.OperationHistory;
import com.ixlevia.telmelix.visual.adapters.FilterCategoryAdapter;
import com.ixlevia.telmelix.visual.adapters.MiniaturesAdapter;
import com.ixlevia.telmelix.visual.components.ApplyDialog;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.CustomAddOnElementView;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.components.EditorBasePhotoView;
import com.ixlevia.telmelix.visual.components.HelpView;
import com.ixlevia.telmelix.visual.components.HorizontalListView;

import java.util.Vector;

/**
 * Builds on the shared editor base with mask-specific list handling, manual filter adjustment and
 * favorites management. It implements HelpView.HelpListener so that the one-step hint, shown after
 * the first item pick, can report when it is closed or when one of its items is chosen.
 */
public class EditorMaskActivity extends EditorBaseActivity implements HelpView.HelpListener {

    /**
     * True while the thumbnail panel is shown as a multi-row grid instead of the single strip.
     * toggleListView flips it. Item clicks and onModeChanged collapse the grid first when it is
     * set.
     */
    private boolean expanded;

    /**
     * Copy of the first unblended filter result for the current selection, filled in
     * onFilterResult only when itemType is 0. applyScrollSettings hands it to the manual-adjust
     * algorithm as source pixels. runAlgorithm sets it back to null, so the next filter result
     * refills it.
     */
    private int[] savedPixels;

    /**
     * Flip and invert flags end up as bits of the flipType value passed to the algorithms: 1 for
     * vertical, 2 for horizontal and 4 for invert. Only the two flip flags are written to the
     * saved instance state, so invert starts false after the activity is recreated.
     */
    private boolean flipVertical = false;
    private boolean flipHorizontal = false;
    private boolean invert = false;

    /**
     * Adapter for the contents of one effect pack or filter category. It is created on first use
     * in setPackFilters and reused afterwards through setItems.
     */
    private MiniaturesAdapter packAdapter;
    /**
     * Adapter listing the filter categories. It is built lazily by initFilterAdapter, and the
     * favorites code calls that method first whenever this field may still be null.
     */
    private FilterCategoryAdapter filterAdapter;

    /**
     * Read from the SHOW_MASK_HELP setting each time an item is picked, and cleared in
     * onHelpClosed. While it is true, back presses only advance the hint.
     */
    private boolean helpVisible;
    HelpView helpView;
    View helpOverlay;

    /**
     * True when the list shows the members of one pack or filter category, and false when it shows
     * the top-level list. setPackFilters sets it. setEffectsAdapter and the category branch of
     * setPackVisible clear it.
     */
    private boolean displayingPack;

    // initial object type
    int itemType = 0;

    /**
     * The Filter or Effect last resolved by runAlgorithm, or restored from the saved item id.
     * saveAndFinish reads its id, pack id and last-used time, and the favorites button acts on it.
     */
    private Miniature currentItem;

    /**
     * -1 means nothing has been chosen yet. Both ids can also hold R.id.category_favorites, which
     * serves as a pseudo-id for the favorites list, and many bottom-bar decisions compare against
     * it.
     */
    private int packId = -1;
    private int filterCategoryId = -1;
    /**
     * Index into settingValues (0 to 3) that the manual scroll bar currently edits. Index 1 is the
     * default option, and updateBottomBar and selectDefaultOption force it back to 1.
     */
    private int selectedOptionIndex = 0;
    /**
     * Defaults restored by the adjust button. runAlgorithm writes the same four numbers into
     * settingValues on every run, so manual adjustments always restart from 0, 50, 0, 0 when the
     * algorithm is rerun.
     */
    private final int[] defaultSettings = new int[] { 0, 50, 0, 0 };
    /**
     * The four manual values sent to the manual algorithm and stored in filter cookies. The array
     * is final, so a restore or reset copies into it rather than replacing it.
     */
    private final int[] settingValues = new int[] { 0, 50, 0, 0 };

    /**
     * True while the manual adjust panel with its four option buttons is shown. The done button
     * and back both leave this mode through hideAdjustBar before doing anything else.
     */
    private boolean inAdjustMode;
    private View adjustPanel;
    private View zeroOptionButton;
    private View defaultOptionButton;
    private View thirdOptionButton;
    private View secondOptionButton;

    /**
     * Integer.MIN_VALUE is the sentinel for no queued slider value. When a result arrives while it
     * holds any other value, the posted result handler stops the algorithm, copies the value into
     * sliderValue and reruns.
     */
    private int pendingProgress = Integer.MIN_VALUE;

    /**
     * Switches filters between the flat list and the category list by toggling the persisted
     * SHOW_FILTERS_WITHOUT_CATEGORIES setting. The list-selector image means the flat list is off,
     * and the grid-selector image means it is on.
     */
    private ImageView viewModeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903134);

        PSApplication.setupOrientation(this);

        // register the receiver
        IntentFilter localIntentFilter = new IntentFilter("com.ixlevia.telmelix.utils.downloads.DownloaderManager.ACTION_CODE_DOWNLOAD_SERVICE");

        // Broadcasts carrying this action reach the inherited downloadReceiver from this point on.
        registerReceiver(downloadReceiver, localIntentFilter);

        orientationButton = (ImageView) findViewById(R.id.change_orientation_btn);

        containerLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        gridView = (GridView) findViewById(R.id.effects_grid_view);
        gridView.setOnItemClickListener(this);
        optionsLayout = (LinearLayout) findViewById(R.id.ll_options);

        listView = (AdapterView) findViewById(R.id.effects_list_view);
        listView.setOnItemClickListener(this);
        listView.setVisibility(View.VISIBLE);
        
        adjustPanel = findViewById(R.id.adjust_panel);
        
        zeroOptionButton = findViewById(R.id.btn_zero_option);
        defaultOptionButton = findViewById(R.id.btn_default_option);
        thirdOptionButton = findViewById(R.id.btn_third_option);
        secondOptionButton = findViewById(R.id.btn_second_option);

        photoView = (EditorBasePhotoView)findViewById(R.id.photo_view);
        // Mask drawing starts off and is enabled by onModeChanged once the user switches to a
        // level or blend mode.
        photoView.setMaskDrawing(false);

        viewModeButton = (ImageView) findViewById(R.id.viewmode_btn);

        // On a fresh start the item type comes from the intent extra "TYPE", defaulting to 0 for
        // filters. Effects start with the slider at 50 and filters at 0. Filters also start with
        // effectLevel 1, which matches what resetSelection uses for them.
        if (savedInstanceState == null) {
            itemType = getIntent().getIntExtra("TYPE", 0);
            sliderValue = itemType == 1 ? 50 : 0;
            if (itemType == 0) {
                effectLevel = 1;
            }
        } else {
            // Restores the manual values in place. The copy length is the length of the final
            // four-element array.
            System.arraycopy(savedInstanceState.getIntArray("FILTER_SETTING_VALUES"), 0, settingValues, 0, settingValues.length);

            // wasModified is an inherited flag. Restoring it on the photo view makes back and done
            // treat the restored work as unsaved.
            if (wasModified) {
                photoView.setModified(true);
            }

            flipVertical = savedInstanceState.getBoolean("IS_FLIP_VERTICAL", false);
            flipHorizontal = savedInstanceState.getBoolean("IS_FLIP_HORIZONTAL", false);

            itemType = savedInstanceState.getInt("TYPE");
            currentCategoryId = savedInstanceState.getInt("CURRENT_CATEGORY_ID");
            itemId = savedInstanceState.getInt("ITEM_ID");
            filterCategoryId = savedInstanceState.getInt("FILTER_CATEGORY_ID");
            packId = savedInstanceState.getInt("PACK_ID");
            displayingPack = savedInstanceState.getBoolean("IS_DISPLAYING_PACK");
            packContentShowing = savedInstanceState.getBoolean("IS_PACK_CONTENT_SHOWING");

            // The item is looked up again by its saved id in the store that matches the type. If
            // it no longer resolves, itemId becomes -1, so the posted setup below skips rerunning
            // the algorithm.
            if (itemType == 0) {
                currentItem = FiltersStore.getInstance().getFilter(itemId);
            } else {
                currentItem = EffectsStore.getInstance().getEffect(itemId);
            }

            if (currentItem == null) {
                itemId = -1;
            }

            // Restores the inherited mode: modes 0 and 2 reopen their level lists at the saved
            // level. Any other mode rebuilds the item lists through refreshContent.
            if (mode == 0) {
                onModeChanged(0, filterLevel);
            } else if (mode == 2) {
                onModeChanged(2, effectLevel);
            } else {
                refreshContent();
            }
        }

        // Only filters get the view-mode toggle. Its image reflects the persisted flat-list
        // setting, and the button is made visible only on a fresh start.
        if (itemType == 1) {
            setCategoryIcons(R.drawable.i_eff_white, R.drawable.i_eff_pressed);
        } else {
            setCategoryIcons(R.drawable.i_effects_white, R.drawable.i_effects_pressed);
            boolean showWithoutCategories = PSApplication.getInstance().getSettings().getBoolean("SHOW_FILTERS_WITHOUT_CATEGORIES");
            viewModeButton.setImageResource(showWithoutCategories ? R.drawable.change_to_grid_selector : R.drawable.change_to_list_selector);
            if (savedInstanceState == null) {
                viewModeButton.setVisibility(View.VISIBLE);
            }
        }

        // In landscape the panel width follows the column count. Filters use one column of
        // itemSize, while effects use landscapeColumns columns. For example, itemSize 120 with 2
        // columns gives a 240-pixel panel.
        if (PSApplication.isLandscape()) {
            gridView.setColumnWidth(itemSize);
            if (itemType == 0) {
                gridView.setNumColumns(1);
                setPanelSize(itemSize);
            } else {
                gridView.setNumColumns(landscapeColumns);
                setPanelSize(itemSize * landscapeColumns);
            }
            
        }

        // Deferred with post so that it runs after onCreate returns. It loads the current photo
        // into the view and, when restoring a modified state with a valid item, sets the mask mode
        // again. needsRecalc makes the new result go through the blend step, and the algorithm is
        // rerun.
        photoView.post(new Runnable() {
            @Override
            public void run() {
                final EditableImage photoSource = PSApplication.getCurrentPhoto();
                Bitmap previewBitmap = ImageUtils.copyBitmap(photoSource.getBitmap());
                photoView.setBitmap(previewBitmap);
                if (savedInstanceState != null && wasModified && itemId != -1) {
                    photoView.setMaskMode(effectLevel, offsetY);
                    needsRecalc = true;
                    runAlgorithm(itemId);
                    setOptionsVisible(true);
                }
            }
        });

        // Only on a fresh start. The expand button is hidden on tablets, and the first list is
        // built. Passing true for effects makes setListAdapter animate the list in.
        if (savedInstanceState == null) {
            if (!PSApplication.isTablet()) {
                setChangeButtonVisible(true);
            } else {
                setChangeButtonVisible(false);
            }

            setPackVisible(itemType == 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (effectAdapter != null) {
            effectAdapter.setExpanded(expanded);
        }

        // If the selected effect disappeared from EffectsStore while the activity was paused and
        // the photo is modified, the selection is dropped. The favorites tile is removed when
        // favorites are empty, itemId is reset, the view is cleared, options are hidden and the
        // lists are rebuilt.
        if (itemType == 1 && itemId != -1 && photoView.isModified()) {
            if (EffectsStore.getInstance().getEffect(itemId) == null) {
                if (EffectsStore.getInstance().getFavorites().isEmpty()) {
                    effectAdapter.removeFavoritesItem();
                }

                itemId = -1;
                photoView.setModified(false);
                photoView.reset();
                setOptionsVisible(false);
                refreshContent();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Thumbnail and algorithm caches are cleared before the base teardown.
        ThumbnailCache.getInstance().clear();
        AlgorithmCache.getInstance().clear();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // ITEM_ID and CURRENT_CATEGORY_ID, which onCreate reads back, are not written here. The
        // base class saves its own state first through super.
        outState.putInt("TYPE", itemType);
        outState.putInt("FILTER_CATEGORY_ID", filterCategoryId);
        outState.putInt("PACK_ID", packId);
        outState.putBoolean("IS_DISPLAYING_PACK", displayingPack);
        outState.putBoolean("IS_PACK_CONTENT_SHOWING", packContentShowing);
        outState.putIntArray("FILTER_SETTING_VALUES", settingValues);
        outState.putBoolean("IS_FLIP_VERTICAL", flipVertical);
        outState.putBoolean("IS_FLIP_HORIZONTAL", flipHorizontal);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: close the hint, leave adjust mode, leave the open
        // pack, ask about unsaved changes with dialog 1, and otherwise exit. For effects, exiting
        // can first show a pack advice dialog.
        boolean adviceWillBeDisplayed = false;
        if (helpVisible) {
            hideHelp();
        } else if (inAdjustMode){
            hideAdjustBar();
        } else if (packContentShowing) {
            packContentShowing = false;
            setPackVisible(false);
        } else if (photoView.isModified()) {
            showDialog(1);
        } else {
            // The advice is shown only when its setting is on, the stored interval has elapsed and
            // a recommended effects pack exists. The timestamp is stored before the dialog is
            // shown, so the interval restarts however the dialog ends.
            if (itemType == 1 && PSApplication.getInstance().getSettings().getBoolean("SHOW_EFFECTS_ADVICE_ALERT")) {
                AppSettings prefs = PSApplication.getInstance().getSettings();
                long timestamp = prefs.getLong("SHOW_EFFECTS_ADVICE_ALERT_TIME");

                if (TimeUtils.isIntervalElapsed(timestamp)) {
                    int suggestedPackIndex = PackagesStore.getRecommendedPackId(PackagesStore.ContentType.EFFECTS);
                    if (suggestedPackIndex != -1) {
                        prefs.setLong("SHOW_EFFECTS_ADVICE_ALERT_TIME", System.currentTimeMillis());
                        new AdviceDialog(this).show(new PackageItem(PackagesStore.getInstance().getPackage(suggestedPackIndex)), new AdviceDialog.Listener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                adviceAlertShown = true;
                                adviceDialog = dialog;
                            }

                            // Clears the shown flag and the dialog reference. It finishes the
                            // activity only when adviceAlertShown was false at the moment of
                            // dismissal.
                            @Override
                            public void onDismiss() {
                                boolean alertWasShown = adviceAlertShown;
                                adviceAlertShown = false;
                                adviceDialog = null;
                                if (!alertWasShown) {
                                    finish();
                                }
                            }

                            @Override
                            public void onCheckChanged(boolean showAlert) {
                                PSApplication.getInstance().getSettings().setBoolean("SHOW_EFFECTS_ADVICE_ALERT", showAlert);
                            }
                        }, 2131230768);
                        // Suppresses the immediate finish below, so that leaving the screen is
                        // left to the dialog's listener.
                        adviceWillBeDisplayed = true;
                    }
                }
            }

            if (!adviceWillBeDisplayed) {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through onBackPressed and is reported as consumed by returning true.
        // All other keys fall through to the base class.
        boolean r = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        } else {
            r = super.onKeyDown(keyCode, event);
        }
        return r;
    }

    @Override
    public void onClick(View view) {
        // In mode 1 the flip buttons are handled only here. Every other view, and flips in other
        // modes, reaches the base handler first and then the switch below.
        boolean isFlip = view.getId() == R.id.flip_x_btn || view.getId() == R.id.flip_y_btn;
        if (!isFlip || mode != 1) {
            super.onClick(view);
        }

        boolean isFavorite = false;
        
        switch (view.getId()) {
            case R.id.done_btn:
                // Done first leaves adjust mode. Otherwise it saves through the apply dialog when
                // the photo is modified, or exits directly when it is not.
                if (inAdjustMode) {
                    hideAdjustBar();
                } else {
                    if (photoView.isModified()) {
                        saveAndFinish();
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.favorites_btn:
                
                // The favorite state is recomputed from the store for the selected id. contains is
                // checked first so that getFilter or getEffect does not return null here.
                isFavorite = false;
                if (itemType == 0) {
                    isFavorite = FiltersStore.getInstance().contains(itemId) && FiltersStore.getInstance().getFilter(itemId).isFavorite();
                } else if (itemType == 1) {
                    isFavorite = EffectsStore.getInstance().contains(itemId) && EffectsStore.getInstance().getEffect(itemId).isFavorite();
                }
                
                if (currentItem != null) {
                    
                    // An item that is already a favorite is removed through applyItemSelection.
                    // The method then returns at once, which skips the add path below.
                    if (isFavorite) {
                        applyItemSelection(currentItem);
                        
                        ImageView favoriteBtn = (ImageView) findViewById(R.id.favorites_btn);
                        favoriteBtn.setImageResource(R.drawable.i_top_favorite_plus_normal);
                        Toast.makeText(PSApplication.getInstance().getApplicationContext(), 2131231010, Toast.LENGTH_SHORT).show();
                        
                        return;
                    }
                        
                    // Adding a favorite makes sure a favorites entry exists in the category
                    // adapter, and also in the flat list when that list is in use. needToRefresh
                    // is true only while the favorites list itself is open, so that the
                    // clear-favorites button can appear.
                    boolean needToRefresh = false;
                    if (itemType == 0) {
                        FiltersStore.getInstance().getFilter(itemId).addToFavorites();

                        if (filterAdapter == null) {
                            initFilterAdapter();
                        }
                        filterAdapter.addFavoritesCategory();

                        if (PSApplication.getInstance().getSettings().getBoolean("SHOW_FILTERS_WITHOUT_CATEGORIES")) {
                            effectAdapter.addFavoritesItem();
                        }

                        needToRefresh = filterCategoryId == R.id.category_favorites && displayingPack;
                    } else if (itemType == 1) {
                        // For effects the check reads packId and packContentShowing before the
                        // effect is marked as a favorite.
                        needToRefresh = packId == R.id.category_favorites && packContentShowing;
                        EffectsStore.getInstance().getEffect(itemId).addToFavorites();

                        if (effectAdapter != null) {
                            effectAdapter.addFavoritesItem();
                        }
                    }

                    if (needToRefresh) {
                        // The bar is rebuilt only when findViewById finds no apply_btn view at
                        // this moment.
                        if (findViewById(R.id.apply_btn) == null) {
                            updateBottomBar(itemId != -1, true);
                        }
                    }

                    ImageView favoriteBtn = (ImageView) findViewById(R.id.favorites_btn);
                    favoriteBtn.setImageResource(R.drawable.i_top_favorite_plus_pressed);
                    Toast.makeText(PSApplication.getInstance().getApplicationContext(), 2131231008, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.apply_btn:
                // The popup is inflated from a menu resource. Choosing any of its items clears
                // every favorite of the current type by calling applyItemSelection with null.
                PopupMenu popup = new PopupMenu(getApplicationContext(), view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(2131755015, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        applyItemSelection(null);
                        return false;
                    }
                });
                popup.show();
                break;

            case R.id.change_orientation_btn:
                // Any delayed scroll queued by setListAdapter's animation is cancelled before the
                // layout switches between strip and grid.
                cancelPendingScroll();
                toggleListView();
                break;
            case R.id.flip_y_btn:
                // Flips act only in mode 1. When a cached result exists and effectLevel is above
                // 1, needsRecalc makes the new output go through the blend step again before it is
                // displayed.
                if (mode == 1) {
                    if (pixelCache != null && effectLevel > 1) {
                        needsRecalc = true;
                    }
                    flipVertical = !flipVertical;
                    runAlgorithm(itemId);
                }
                break;
            case R.id.flip_x_btn:
                if (mode == 1) {
                    if (pixelCache != null && effectLevel > 1) {
                        needsRecalc = true;
                    }
                    flipHorizontal = !flipHorizontal;
                    runAlgorithm(itemId);
                }
                break;
            case R.id.invert_btn:
                // Invert is applied in every mode. runAlgorithm decides whether the selected
                // filter supports it before setting bit 4.
                if (pixelCache != null && effectLevel > 1) {
                    needsRecalc = true;
                }
                invert = !invert;
                runAlgorithm(itemId);
                break;

            case R.id.btn_zero_option:
                // Each option button selects one settingValues slot for the manual bar and moves
                // the bar to that slot's stored value. Exactly one of the four buttons is marked
                // selected.
                selectedOptionIndex = 0;
                valueBar.setValueByIndex(settingValues[selectedOptionIndex]);
                
                zeroOptionButton.setSelected(true);
                defaultOptionButton.setSelected(false);
                thirdOptionButton.setSelected(false);
                secondOptionButton.setSelected(false);
                break;
            case R.id.btn_default_option:
                selectDefaultOption();
                break;
            case R.id.btn_second_option:
                selectedOptionIndex = 2;
                valueBar.setValueByIndex(settingValues[selectedOptionIndex]);
                
                zeroOptionButton.setSelected(false);
                defaultOptionButton.setSelected(false);
                thirdOptionButton.setSelected(false);
                secondOptionButton.setSelected(true);
                break;
            case R.id.btn_third_option:
                selectedOptionIndex = 3;
                valueBar.setValueByIndex(settingValues[selectedOptionIndex]);
                
                zeroOptionButton.setSelected(false);
                defaultOptionButton.setSelected(false);
                thirdOptionButton.setSelected(true);
                secondOptionButton.setSelected(false);
                break;
                
            case R.id.adjust_btn:
                // Reset restores all four manual values to the defaults, shows the value of the
                // current slot and reruns the manual algorithm.
                System.arraycopy(defaultSettings, 0, settingValues, 0, settingValues.length);
                valueBar.setValueByIndex(settingValues[selectedOptionIndex]);
                applyScrollSettings();
                break;

            case R.id.help_overlay:
                hideHelp();
                break;
            case R.id.viewmode_btn:
                // The setting is inverted and persisted, then the icon is updated and the lists
                // are rebuilt for the new layout.
                boolean showWithoutCategories = !PSApplication.getInstance().getSettings().getBoolean("SHOW_FILTERS_WITHOUT_CATEGORIES");
                PSApplication.getInstance().getSettings().setBoolean("SHOW_FILTERS_WITHOUT_CATEGORIES", showWithoutCategories);
                viewModeButton.setImageResource(showWithoutCategories ? R.drawable.change_to_grid_selector : R.drawable.change_to_list_selector);
                refreshContent();
                break;
            default:
                break;
        }
    }

    @Override
    protected final void saveAndFinish() {
        // The type string passed to ApplyDialog is "filters" or "effects", depending on itemType.
        String type = null;

        if (itemType == 0) {
            type = "filters";
        } else if (itemType == 1) {
            type = "effects";
        } else {
            finish();
        }
        // Runs when the apply dialog confirms. It builds the item cookie, wraps it with the blend
        // and mask parameters, records an Operation in OperationHistory together with the result
        // bitmap, updates the current photo and exits.
        ApplyDialog.Listener listener = new ApplyDialog.Listener() {
            @Override
            public void onApply() {
                Object cookie = null;
                int itemCategory = 0;
                if (itemType == 0) {
                    final int filterId = currentItem.getId();

                    float[] filterVariables;
                    // Level-only filters store two values: the slider value and half of it plus
                    // 25. For example, a slider of 40 gives {40, 45}. Other filters store five
                    // values: manual slot 0, the flip bits, then slots 1 to 3.
                    if (FiltersStore.isLevelOnly(filterId)) {
                        filterVariables = new float[]{sliderValue, sliderValue/2 + 25};
                    } else {
                        int flipType = 0;
                        if (flipHorizontal && FiltersStore.supportsFlip(filterId)) {
                            flipType |= 2;
                        }
                        if (invert && FiltersStore.supportsInvert(filterId)) {
                            flipType |= 4;
                        }
                        filterVariables = settingValues != null ? new float[]{settingValues[0], flipType, settingValues[1], settingValues[2], settingValues[3]} : new float[]{sliderValue, flipType};
                    }
                    cookie = new FilterCookies(filterId, filterVariables);

                    // The item's last-used time is persisted under "LAST_USED:" followed by its
                    // id. The category passed to Operation is 0 for filters and 13 for effects.
                    PSApplication.getInstance().getSettings().setString("LAST_USED:" + currentItem.getId(), String.valueOf(((Filter)currentItem).getLastUsedTime()));
                    itemCategory = 0;
                } else if (itemType == 1) {
                    // Effects store an int array of the slider value (or 50 when no value bar
                    // exists), the effect id and the flip bits. For example, a horizontal flip
                    // alone with a slider of 70 gives {70, id, 2}.
                    int flipType = 0;
                    if (flipVertical) {
                        flipType |= 1; // vertical
                    }
                    if (flipHorizontal) {
                        flipType |= 2; // horizontal
                    }
                    cookie = new int[]{valueBar != null ? sliderValue : 50, currentItem.getId(), flipType};

                    PSApplication.getInstance().getSettings().setString("LAST_USED:" + currentItem.getId(), String.valueOf(((Effect)currentItem).getLastUsedTime()));
                    itemCategory = 13;
                }
                final EditableImage photoSource = PSApplication.getCurrentPhoto();

                MaskCookies maskCookies;
                // The mask's scale, angle and centre come from the view's mask state, while the
                // offsets are the inherited offsetX and offsetY values.
                EditorBasePhotoView.MaskState state = photoView.getMaskState();
                BlendCookies blendCookies = new BlendCookies(null, filterLevel, effectLevel, blendMode);
                blendCookies.setMaskParams(state.getMask(), state.getScale(), state.getAngle(), offsetX, offsetY, state.getCenterX(), state.getCenterY());
                maskCookies = new MaskCookies(cookie, blendCookies);

                final Operation operation = new Operation(itemCategory, maskCookies);
                final Bitmap photo = photoView.getResultBitmap();

                OperationHistory.getInstance().add(operation, photo);
                // The photo receives the finished bitmap plus the algorithm's result when an
                // algorithm is still held. The modified flag is cleared before finish.
                photoSource.update(photo, currentAlgorithm != null ? currentAlgorithm.getResult() : null);

                photoView.setModified(false);
                finish();
            }
        };

        // currentItem must be non-null here, because its pack id is read before the dialog is
        // shown.
        ApplyDialog.show(this, currentItem.getPackId(), type, listener);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        final int clickedId = view.getId();

        // Clicks on the favorites category header are ignored here.
        if (clickedId == R.id.favorites_category) {
            return;
        }

        // A click on a filter category marks it as seen, selects it and drops cached algorithm
        // results. It then shows the category's filters and, for the favorites category, rebuilds
        // the bar so the clear button can appear.
        if (adapterView.getAdapter() instanceof FilterCategoryAdapter) {
            filterCategoryId = view.getId();
            int categoryPosition = filterAdapter.getPosition(filterCategoryId);
            FilterCategory packCategory = filterAdapter.getCategory(categoryPosition);
            if (packCategory != null) {
                if (packCategory.isNew()) {
                    packCategory.markAsSeen();
                }
            }
            filterAdapter.setSelectedId(filterCategoryId);

            AlgorithmCache.getInstance().clear();

            Vector<Miniature> filters = FiltersStore.getInstance().getCategoryFilters(filterCategoryId);
            setPackFilters(filters);

            if (!PSApplication.isLandscape()) {
                setChangeButtonVisible(getRowsCount(packAdapter.getCount()) > 1);
            }

            if (filterCategoryId == R.id.category_favorites) {
                updateBottomBar(itemId != -1, true);
            }
        } else if (view.getId() == R.id.btn_back) {
            closePack(400);
        } else if (view.getId() == R.id.effect_custom) {
            if (itemType == 1) {
                Vector<Miniature> uris = EffectsStore.getInstance().getFavorites();

                packId = R.id.category_favorites;
                setPackFilters(uris);
                updateBottomBar(itemId != -1, true);
            } else {
                AlgorithmCache.getInstance().clear();
                Vector<Miniature> uris = FiltersStore.getInstance().getCategoryFilters(R.id.category_favorites);

                setPackFilters(uris);
                updateBottomBar(itemId != -1, true);
            }
        } else if (view.getId() == R.id.pack_download) {
            // In pack tiles, child 1 of the FrameLayout is the CustomAddOnElementView that the
            // download and unlock handlers need.
            onAddOnDownload(((CustomAddOnElementView) ((FrameLayout) view).getChildAt(1)));
        } else if (view.getId() == R.id.pack_unlock) {
            onAddOnSelected(((CustomAddOnElementView) ((FrameLayout) view).getChildAt(1)));
        } else if (view.getId() == R.id.pack_back) {
            packContentShowing = false;
            setPackVisible(false);
        } else if (mode != 0 && mode != 2) {
            if (view.getTag(R.id.manual_adjust_tag) == Boolean.TRUE) {
                inAdjustMode = true;
                setOptionsVisible(false);

                adjustPanel.setVisibility(View.VISIBLE);
                setChangeButtonVisible(false);

                viewModeButton.setVisibility(View.GONE);

                showAdjustBar();
                selectDefaultOption();

                // In landscape, adjust mode resizes the side panel to a dimension resource instead
                // of the item size.
                if (PSApplication.isLandscape()) {
                    int h = getResources().getDimensionPixelSize(2131361885);
                    setPanelSize(h);
                }
            } else {
                // Levels are reset only when a different item is picked, so clicking the selected
                // item again keeps the current filter and effect levels.
                if (itemId != clickedId) {
                    resetSelection();
                }
                itemId = clickedId;

                MiniaturesAdapter adapter = (MiniaturesAdapter) adapterView.getAdapter();
                // Falls back to the grid's adapter when the clicked AdapterView reports none.
                if (adapter == null) {
                    adapter = (MiniaturesAdapter) gridView.getAdapter();
                }

                adapter.setSelectedPosition(pos);
                adapter.setSelectedId(itemId);
                adapter.notifyDataSetChanged();

                photoView.setModified(true);

                // Whether the favorites list is open depends on filterCategoryId for filters and
                // on packId for effects.
                boolean favoritesShown = itemType == 0 ? filterCategoryId == R.id.category_favorites : packId == R.id.category_favorites;
                updateBottomBar(true, favoritesShown);

                boolean isFavorite = false;
                if (itemType == 0) {
                    isFavorite = FiltersStore.getInstance().contains(itemId) && FiltersStore.getInstance().getFilter(itemId).isFavorite();
                } else if (itemType == 1) {
                    isFavorite = EffectsStore.getInstance().contains(itemId) && EffectsStore.getInstance().getEffect(itemId).isFavorite();
                }

                if (isFavorite) {
                    ImageView favoriteBtn = (ImageView) findViewById(R.id.favorites_btn);
                    favoriteBtn.setImageResource(R.drawable.i_top_favorite_plus_pressed);
                } else {
                    ImageView favoriteBtn = (ImageView) findViewById(R.id.favorites_btn);
                    favoriteBtn.setImageResource(R.drawable.i_top_favorite_plus_normal);
                }

                runAlgorithm(itemId);
                setOptionsVisible(true);

                // The hint appears after a pick while SHOW_MASK_HELP is true. The overlay is
                // inflated from its ViewStub only once, and the 200 ms delay gives the panels time
                // for layout before showHelpPanel reads their sizes.
                helpVisible = PSApplication.getInstance().getSettings().getBoolean("SHOW_MASK_HELP");
                if (helpVisible) {
                    if (helpOverlay == null) {
                        helpOverlay = ((ViewStub) findViewById(R.id.stub_import)).inflate();
                        helpOverlay.setOnClickListener(this);
                    }

                    photoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showHelpPanel();
                        }
                    }, 200);
                }
            }

            // After any mode-1 click the expanded grid collapses back to the strip.
            if (expanded) {
                toggleListView();
            }
        } else {
            // In mode 0 the view id is the new filter level. When the level changed and a cached
            // result exists, the cached pixels go back through onFilterResult with needsRecalc
            // set, which reblends them instead of rerunning the filter.
            if (mode == 0) {
                boolean isNewLevel = filterLevel != clickedId;
                filterLevel = clickedId;
                filterChanged = true;

                if (isNewLevel) {
                    if (pixelCache != null) {
                        needsRecalc = true;
                        onFilterResult(pixelCache, 0, 0);
                    } else {
                        runAlgorithm(itemId);
                    }
                }
            } else {
                // In mode 2 the view id is the new effect level, and the mask mode is updated. The
                // cache is reused only above level 1; at levels 0 and 1 the algorithm is rerun.
                boolean isNewLevel = effectLevel != clickedId;
                effectLevel = clickedId;

                if (isNewLevel) {
                    photoView.setMaskMode(effectLevel, offsetY);

                    if (pixelCache != null && effectLevel > 1) {
                        needsRecalc = true;
                        onFilterResult(pixelCache, 0, 0);
                    } else {
                        runAlgorithm(itemId);
                    }
                }
            }

            updateBottomBar(true, false);
            optionAdapter.setSelectedPosition(pos);
            optionAdapter.setSelectedId(clickedId);
            optionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onScrollBarChanged(CustomScrollBar scrollBar) {
        
        // Bar id 100 is the item value bar that updateBottomBar creates by default. It drops any
        // queued value and stops the running algorithm so the base handler can restart it.
        // needsRecalc is set only when a cached result exists and effectLevel is above 1.
        if (scrollBar.getId() == 100) {
            pendingProgress = Integer.MIN_VALUE;
            stopAlgorithm(itemId);
            if (pixelCache != null && effectLevel > 1) {
                needsRecalc = true;
            }
        } else if (itemType == 0 && scrollBar.getId() == R.id.filter_manual) {
            settingValues[selectedOptionIndex] = scrollBar.getProgress();
            applyScrollSettings();
        }
        
        super.onScrollBarChanged(scrollBar);
    }

    @Override
    public final void onScrollStarted(CustomScrollBar bar) {
    }

    private void applyScrollSettings() {
        // Starts an EffectAlgorithm with the fixed id in this call, the four manual values and
        // savedPixels as source. The running algorithm is stopped first, so only one result comes
        // back.
        stopAlgorithm(itemId);
        if (pixelCache != null && effectLevel > 1) {
            needsRecalc = true;
        }
        
        final EditableImage photoSource = PSApplication.getCurrentPhoto();
        final Bitmap previewBitmap = photoSource.getBitmap();
        float[] variables = {settingValues[0], settingValues[1], settingValues[2], settingValues[3]};
        currentAlgorithm = new EffectAlgorithm(photoSource.getPixels(), this, previewBitmap.getWidth(), previewBitmap.getHeight(), -400, variables);
        currentAlgorithm.setSourcePixels(savedPixels);
        currentAlgorithm.start();
    }

    @Override
    protected final void onLayoutChanged(int resId) {
        super.onLayoutChanged(resId);

        // The value bar is shown only when an item is selected, and the favorites clear button is
        // never offered from this path.
        updateBottomBar(itemId != -1, false);
    }

    @Override
    protected final void refreshContent() {
        super.refreshContent();

        // This branch reloads the open filter category, but only when categories are in use.
        if (itemType == 0 && filterCategoryId != -1 && displayingPack && !PSApplication.getInstance().getSettings().getBoolean("SHOW_FILTERS_WITHOUT_CATEGORIES")) {
            viewModeButton.setVisibility(View.VISIBLE);
            AlgorithmCache.getInstance().clear();

            Vector<Miniature> filters = FiltersStore.getInstance().getCategoryFilters(filterCategoryId);
            setPackFilters(filters);

            updateBottomBar(true, filterCategoryId == R.id.category_favorites);
        } else if (itemType == 1 && displayingPack) {
            if (packId == R.id.category_favorites && EffectsStore.getInstance().getFavorites().isEmpty()) {
                setPackVisible(false);
            } else if (packId == R.id.category_favorites) {
                setPackFilters(EffectsStore.getInstance().getFavorites());
            } else {
                setPackFilters(EffectsStore.getInstance().getPackEffects(packId));
            }

            if (packAdapter != null && !PSApplication.isLandscape()) {
                setChangeButtonVisible(getRowsCount(packAdapter.getCount()) > 1);
            }

            updateBottomBar(itemId != -1, packId == R.id.category_favorites && packContentShowing);
        } else {
            // In every other state, including the flat filter list, the top-level list is rebuilt.
            setPackVisible(false);
        }
    }

    @Override
    protected final void onModeChanged(int newMode, int position) {
        // The expanded grid collapses when leaving the item list. Both level modes then need mask
        // drawing and blending, and they never show the view-mode button.
        if (expanded && newMode != 1) {
            toggleListView();
        }

        photoView.setMaskDrawing(true);
        photoView.setBlendEnabled(true);
        viewModeButton.setVisibility(View.GONE);

        super.onModeChanged(newMode, position);

        updateBottomBar(true, false);
    }

    @Override
    protected final void runAlgorithm(int id) {
        EditableImage photoSource = null;
        Bitmap b = null;
        // The base class runs first. Every run then clears savedPixels and restores the manual
        // defaults, so flips, slider moves and new picks all start manual adjustment from 0, 50,
        // 0, 0.
        super.runAlgorithm(id);
        
        savedPixels = null;
        
        settingValues[0] = 0;
        settingValues[1] = 50;
        settingValues[2] = 0;
        settingValues[3] = 0;
        
        try {
            photoSource = PSApplication.getCurrentPhoto();
            b = photoSource.getBitmap();
            if (b != null) {
                boolean sameItem = false;
                switch (itemType) {
                    case 0:
                        Filter filter = FiltersStore.getInstance().getFilter(id);
                        // sameItem is true when there was no previous item, or when the store
                        // returns the same object again. Only a change of item resets the value
                        // bar below.
                        sameItem = currentItem == null || currentItem == filter;
                        currentItem = filter;
                        break;
                    case 1:
                        Effect effect = EffectsStore.getInstance().getEffect(id);
                        sameItem = currentItem == null || currentItem == effect;
                        currentItem = effect;
                        break;
                }

                // On an item change, effects move the slider to 50 and level-only filters to 0.
                // Other filters switch the bar to slot 1 (value 50) while sliderValue becomes 0.
                if (valueBar != null && !sameItem) {
                    if (itemType == 1) {
                        sliderValue = 50;
                        valueBar.setValueByIndex(sliderValue);
                    } else {
                        if (FiltersStore.isLevelOnly(itemId)) {
                            sliderValue = 0;
                            valueBar.setValueByIndex(sliderValue);
                        } else {
                            selectedOptionIndex = 1;
                            valueBar.setValueByIndex(settingValues[selectedOptionIndex]);
                            sliderValue = 0;
                        }
                    }
                    valueBar.invalidate();
                }

                // pixelCache is allocated once at the photo's pixel count and reused for every
                // result. For example, a 1000 x 800 bitmap gives 800000 ints.
                if (pixelCache == null) {
                    pixelCache = new int[b.getWidth() * b.getHeight()];
                }

                // Effects get the slider value and both flip bits. Filters get bit 2 only when
                // they support flipping, and bit 4 only when they support inversion.
                switch (itemType) {
                    case 1:
                        int flipType = 0;
                        if (flipVertical) {
                            flipType |= 1; // vertical
                        }
                        if (flipHorizontal) {
                            flipType |= 2; // horizontal
                        }

                        float[] variables = {sliderValue, flipType};
                        currentAlgorithm = new EffectAlgorithm(photoSource.getPixels(), this, b.getWidth(), b.getHeight(), id, variables);
                        break;
                    default:
                        flipType = 0;
                        if (flipHorizontal && FiltersStore.supportsFlip(id)) {
                            flipType |= 2;
                        }
                        if (invert && FiltersStore.supportsInvert(id)) {
                            flipType |= 4;
                        }
                        // For level-only filters the second value is half the slider plus 25: a
                        // slider of 0 gives 25, and 100 gives 75.
                        float[] filterVariables = FiltersStore.isLevelOnly(currentItem.getId()) ? new float[]{sliderValue, sliderValue/2 + 25} : new float[]{sliderValue, flipType};
                        currentAlgorithm = new FilterAlgorithm(photoSource.getPixels(), this, b.getWidth(), b.getHeight(), id, filterVariables);
                        break;
                }
                currentAlgorithm.start();
            }
        } catch (final Exception e) {
            Crashlytics.setBool("photo_is_null", photoSource == null);
            Crashlytics.setBool("b_is_null", b == null);
            Crashlytics.setBool("miniature_is_null", currentItem == null);
            if (currentItem != null) {
                Crashlytics.setInt("miniatureId", currentItem.getId());
            }
            Crashlytics.setInt("id", id);
            Crashlytics.logException(new Exception("runBaseAlgorithm start error", e));
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public final void onFilterResult(final int[] pixels, int effectType, int effectId) {
        // Results that arrive after the activity started finishing are dropped.
        if (!isFinishing()) {
            // Blend results are not cached. Filter and effect results are: the first filter result
            // is kept in savedPixels, and the pixels are copied into pixelCache unless the caller
            // passed pixelCache itself, as the level handlers do.
            if (!(currentAlgorithm instanceof BlendAlgorithm)) {
                if (itemType == 0 && savedPixels == null) {
                    savedPixels = new int[pixels.length];
                    System.arraycopy(pixels, 0, savedPixels, 0, pixels.length);
                }

                if (pixels != pixelCache) {
                    System.arraycopy(pixels, 0, pixelCache, 0, pixels.length);
                }
            }

            // With needsRecalc set, a non-blend result first triggers recalculateBlend. Otherwise
            // the algorithm is released and the pixels are shown.
            if (needsRecalc && !(currentAlgorithm instanceof BlendAlgorithm)) {
                recalculateBlend();
            } else {
                if (currentAlgorithm != null) {
                    currentAlgorithm.release();
                    currentAlgorithm = null;
                }

                // Posted so that the bitmap and views are changed on the UI thread. The pixels are
                // written into the preview bitmap, and the view is marked modified and redrawn
                // with its blend.
                resultView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (pixels != null) {
                                Bitmap bitmap = photoView.getPreviewBitmap();
                                if (bitmap != null) {
                                    bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                                }
                            }
                            progressDialog.dismiss();

                            photoView.setModified(true);
                            photoView.updateBlend();
                            photoView.invalidate();

                            // A null valueBar means the bar was built without a slider. Once a
                            // result exists, the bar is rebuilt, or the adjust bar is shown again
                            // in adjust mode.
                            if (valueBar == null && currentItem != null) {
                                if (inAdjustMode) {
                                    showAdjustBar();
                                } else {
                                    updateBottomBar(itemId != -1, false);
                                }
                            }
                            // A queued slider value restarts the algorithm with that value and
                            // clears the queue.
                            if (pendingProgress != Integer.MIN_VALUE) {
                                stopAlgorithm(itemId);
                                if (pixelCache != null && effectLevel > 1) {
                                    needsRecalc = true;
                                }
                                sliderValue = pendingProgress;
                                pendingProgress = Integer.MIN_VALUE;
                                runAlgorithm(selectedItem);
                            }
                        } catch (Exception e) {
                            Crashlytics.setBool("progress_is_null", progressDialog == null);
                            Crashlytics.setBool("area_is_null", photoView == null);
                            Crashlytics.setInt("type", itemType);
                            Crashlytics.logException(e);
                        }
                    }
                });
            }
        }
    }

    private void applyItemSelection(Miniature item) {
        // Passing null clears all favorites of the current type, while an item removes only that
        // one. The follow-up steps run only when the favorites list has become empty.
        if (item != null) {
            item.removeFromFavorites();
        }

        if (itemType == 0) {
            if (item == null) {
                FiltersStore.getInstance().clearFavorites();
            }

            boolean isEmpty = FiltersStore.getInstance().getFavorites().isEmpty();
            if (filterAdapter == null) {
                initFilterAdapter();
            }
            // When no filter favorites remain, the favorites category and tile are removed, the
            // top-level list is shown and the bar is rebuilt without the clear button.
            if (isEmpty) {
                filterAdapter.removeFavoritesCategory();

                if (effectAdapter != null) {
                    effectAdapter.removeFavoritesItem();
                }
            }

            if (isEmpty) {
                setPackVisible(false);
            }

            if (isEmpty) {
                updateBottomBar(true, false);
            }
        } else {
            if (item == null) {
                EffectsStore.getInstance().clearFavorites();
            }

            // When no effect favorites remain, the tile is removed. An open favorites pack is
            // closed, or else only the bar is rebuilt.
            if (EffectsStore.getInstance().getFavorites().isEmpty()) {
                if (effectAdapter != null) {
                    effectAdapter.removeFavoritesItem();
                }

                if (packContentShowing) {
                    packContentShowing = false;
                    setPackVisible(false);
                } else {
                    updateBottomBar(true, false);
                }
            }
        }
    }

    /**
     * Refresh the bottom bar contents for the current mode.
     *
     * @param showApplyBtn true if the value scroll bar should be added
     * @param isFavoritesItem true if the favorites category is displayed
     */
    private void updateBottomBar(boolean showApplyBtn, boolean isFavoritesItem) {
        // Bar id 100 marks the item value bar for onScrollBarChanged. Non-level-only filters use
        // R.id.filter_manual, and modes 0 and 2 use 101. The order values 13, 0 and 29 are passed
        // through to addScrollBar.
        int postfixBtnId = 100;
        boolean hasFlip = false;
        bottomBar.removeAllViews();
        boolean hasInvert;
        int currentValue;
        int order;

        // In mode 1 the slider shows sliderValue, except for non-level-only filters. Those show
        // manual slot 1 and force selectedOptionIndex back to 1.
        if (mode == 1) {
            boolean hasPacks;
            boolean supportsFlip;
            switch (itemType) {
                case 1:
                    order = 13;
                    hasPacks = !EffectsStore.getInstance().getFavorites().isEmpty();
                    currentValue = sliderValue;
                    supportsFlip = false;
                    hasInvert = false;
                    break;
                default:
                    hasPacks = !FiltersStore.getInstance().getFavorites().isEmpty();
                    hasInvert = FiltersStore.supportsInvert(itemId);
                    supportsFlip = FiltersStore.supportsFlip(itemId);
                    if (FiltersStore.isLevelOnly(itemId)) {
                        currentValue = sliderValue;
                        order = 0;
                        break;
                    }
                    postfixBtnId = R.id.filter_manual;
                    selectedOptionIndex = 1;
                    currentValue = settingValues[selectedOptionIndex];
                    order = 0;
                    break;
            }

            // The clear-favorites button appears only while the favorites list is open and holds
            // at least one item.
            if (isFavoritesItem && hasPacks) {
                bottomBar.addClearFavoritesButton();
            }

            if (photoView != null && photoView.isModified()) {
                if (itemId != -1) {
                    boolean isFilterSelected;
                    Miniature cookies;

                    if (itemType == 0) {
                        cookies = FiltersStore.getInstance().getFilter(itemId);
                    } else if (itemType == 1) {
                        cookies = EffectsStore.getInstance().getEffect(itemId);
                    } else {
                        cookies = null;
                    }

                    // If the selected id no longer resolves in its store, itemId is reset to -1
                    // and the favorite button is shown unset.
                    if (cookies != null) {
                        isFilterSelected = cookies.isFavorite();
                    } else {
                        itemId = -1;
                        isFilterSelected = false;
                    }

                    bottomBar.addFavoriteButton(itemId != -1 && isFilterSelected);
                } else {
                    bottomBar.addFavoriteButton(false);
                }
            }
            hasFlip = supportsFlip;
        } else {
            // In modes 0 and 2 the slider shows blendMode. Mode 2 above effect level 1 also gets
            // flip, undo and redo buttons, whose enabled states are updated right away.
            currentValue = blendMode;
            if (mode == 2 && effectLevel > 1) {
                bottomBar.addFlipButtons();
                bottomBar.addUndoButton();
                bottomBar.addRedoButton();
                updateUndoButton();
                updateRedoButton();
            }
            postfixBtnId = 101;
            order = 29;
            hasInvert = false;
        }

        if (hasInvert) {
            bottomBar.addInvertButton();
        }

        if (hasFlip) {
            bottomBar.addFlipButton();
        }

        // valueBar keeps the created bar or becomes null. onFilterResult relies on null to know
        // that the bar still needs rebuilding. The apply button is always added last.
        if (showApplyBtn) {
            if (itemType == 1 && currentCategoryId == R.id.category_masks) {
                bottomBar.addFlipButtons();
            }
            valueBar = bottomBar.addScrollBar(order, postfixBtnId, currentValue);
        } else {
            valueBar = null;
            bottomBar.addEmptyLayout();
        }

        PSApplication.isLandscape();
        bottomBar.addApplyButton();
    }

    private void setPackVisible(boolean buildEffectsAdapter) {
        // The flag affects only effects, where it animates the list in. Filters show either the
        // flat list of all filters or the category list, depending on the persisted setting.
        switch (itemType) {
            case 1:
                setEffectsAdapter(buildEffectsAdapter, EffectsStore.getInstance().getAllEffects());
                updateBottomBar(itemId != -1, false);
                break;
            default:
                viewModeButton.setVisibility(View.VISIBLE);
                if (PSApplication.getInstance().getSettings().getBoolean("SHOW_FILTERS_WITHOUT_CATEGORIES")) {
                    setEffectsAdapter(false, FiltersStore.getInstance().getAllFilters());
                } else {
                    displayingPack = false;
                    initFilterAdapter();
                    setListAdapter(filterAdapter, filterCategoryId, false);
                    if (!PSApplication.isLandscape()) {
                        setChangeButtonVisible(getRowsCount(filterAdapter.getCount()) > 1);
                    }
                }
                updateBottomBar(itemId != -1, false);
                break;
        }
    }

    /**
     * Creates the adapter once. Later calls fetch the categories again but keep the existing
     * adapter.
     */
    private void initFilterAdapter() {
        Vector<FilterCategory> categories = FiltersStore.getInstance().getCategories();
        if (filterAdapter == null) {
            filterAdapter = new FilterCategoryAdapter(categories, itemSize);
        }
    }

    @Override
    public final void onEffectPackSelected(int category) {
        setPackFilters(EffectsStore.getInstance().getPackEffects(category));
    }

    @Override
    public final void onAddOnSelected(CustomAddOnElementView view) {
        // The chosen pack's id is recorded before the base class opens it, so later refreshes know
        // which pack is open.
        packId = view.getPack().getId();

        super.onAddOnSelected(view);
    }

    @Override
    public final void setPackFilters(Vector<Miniature> filters) {
        // The pack adapter is created on first use with filter mode matching itemType. Both flags
        // set below mean a pack or category is now on screen, which back and refreshContent check.
        if (packAdapter == null) {
            packAdapter = new MiniaturesAdapter(this, filters, MiniaturesAdapter.TYPE_MINIATURE, itemSize, true);
            packAdapter.setFiltersMode(itemType == 0);
        } else {
            packAdapter.setItems(filters);
        }

        setListAdapter(packAdapter, itemId, false);

        packContentShowing = true;
        displayingPack = true;

        if (packAdapter != null && !PSApplication.isLandscape()) {
            setChangeButtonVisible(getRowsCount(packAdapter.getCount()) > 1);
        }
    }

    private void setEffectsAdapter(boolean buildEffectsAdapter, Vector<Miniature> effects) {
        // setFiltersMode is called on every call, because the same adapter is reused for effects
        // and for the flat filter list.
        if (effectAdapter == null) {
            effectAdapter = new MiniaturesAdapter(this, effects, MiniaturesAdapter.TYPE_MINIATURE, itemSize);
        } else {
            effectAdapter.setItems(effects);
        }

        effectAdapter.setFiltersMode(itemType == 0);
        // The strip is made visible again only when it is hidden and the grid is not expanded.
        boolean showList = listView.getVisibility() == View.GONE && !expanded;
        if (showList) {
            listView.setVisibility(View.VISIBLE);
        }
        displayingPack = false;
        setListAdapter(effectAdapter, itemId, buildEffectsAdapter);

        if (!PSApplication.isLandscape()) {
            setChangeButtonVisible(getRowsCount(effectAdapter.getCount()) > 1);
        }
    }

    /**
     * Attaches an adapter to the strip or the grid and selects the item with the given id. Phones
     * that are not expanded use the grid in landscape and the horizontal list in portrait. Tablets
     * and the expanded state always use the grid. It finishes by rebuilding the bottom bar.
     */
    private void setListAdapter(BaseAdapter adapter, int id, boolean animate) {
        int position = 0;
        boolean nonHelpIcon = false;

        if (adapter instanceof MiniaturesAdapter) {
            // For effects, the miniature adapter is switched between horizontal and vertical
            // layout to match the view it is attached to.
            nonHelpIcon = itemType == 1;
            position = ((MiniaturesAdapter) adapter).getPosition(id);
            ((MiniaturesAdapter) adapter).setSelectedPosition(position);
            ((MiniaturesAdapter) adapter).setSelectedId(id);
        } else if (adapter instanceof FilterCategoryAdapter) {
            position = ((FilterCategoryAdapter) adapter).getPosition(id);
        }

        if (!expanded && !PSApplication.isTablet()) {
            if (PSApplication.isLandscape()) {
                if (nonHelpIcon) {
                    ((MiniaturesAdapter) adapter).setHorizontal(false);
                }
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);

                gridView.setColumnWidth(itemSize);
                gridView.setAdapter(adapter);
                gridView.setSelected(true);
                gridView.setSelection(position);
            } else {
                if (nonHelpIcon) {
                    ((MiniaturesAdapter) adapter).setHorizontal(true);
                }
                listView.setOnItemClickListener(this);
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
                listView.setSelected(true);
                listView.setSelection(position);
                if (!PSApplication.isLandscape()) {
                    ((HorizontalListView) listView).scrollToPosition(position);
                }
            }
        } else {
            if (PSApplication.isTablet()) {
                // On tablets the column count is the item count times itemSize divided by the
                // screen height, clamped between 1 and landscapeColumns. For example, 30 items of
                // 120 on a 1200-pixel screen give 3, capped at landscapeColumns.
                int countRows = adapter.getCount() * itemSize / screenSize[1];
                countRows = countRows > landscapeColumns ? landscapeColumns : countRows == 0 ? 1 : countRows;
                gridView.setNumColumns(countRows);
                setPanelSize(countRows * itemSize);
                
                if (listView.getVisibility() != View.GONE) {
                    listView.setVisibility(View.GONE);
                }

                if (gridView.getVisibility() != View.VISIBLE) {
                    gridView.setVisibility(View.VISIBLE);
                }
            }

            if (nonHelpIcon) {
                ((MiniaturesAdapter) adapter).setHorizontal(false);
            }

            gridView.setColumnWidth(itemSize);
            gridView.setAdapter(adapter);
            gridView.setSelected(true);
            gridView.setSelection(position);
        }

        if (animate) {
            if (PSApplication.isLandscape()) {
                // A zero-duration animation with fillAfter first pins the grid at the start
                // offset, then a 500 ms slide brings it in. For example, a 1920 screen, itemSize
                // 200 and a 150 bar give a 1570 start offset.
                final float startYDelta = screenSize[1] - itemSize - getBottomBarSize();
                Animation animation = new TranslateAnimation(0, 0, startYDelta, startYDelta);
                animation.setDuration(0);
                animation.setFillAfter(true);
                gridView.startAnimation(animation);

                animation = new TranslateAnimation(0, 0, startYDelta, 0);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setDuration(500);
                gridView.startAnimation(animation);

                // After scrollDelay the grid scrolls to the adapter's scroll target, and clicks
                // are reattached after twice that delay. Low-end devices and a zero target skip
                // the scroll.
                final int target = getPackItemCount();
                if (target > 0 && !PSApplication.isLowEndDevice()) {
                    pendingScroll = new Runnable() {
                        @Override
                        public void run() {
                            gridView.setSelection(target);
                        }
                    };
                    gridView.postDelayed(pendingScroll, scrollDelay);
                    gridView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gridView.setOnItemClickListener(EditorMaskActivity.this);
                        }
                    }, scrollDelay * 2);
                } else {
                    gridView.setOnItemClickListener(this);
                }
            } else {
                // In portrait the strip slides in from the right. Touch on it is enabled after the
                // delayed scroll, or at once when there is nothing to scroll to.
                final float startXDelta = screenSize[0] - itemSize;
                Animation animation = new TranslateAnimation(startXDelta, startXDelta, 0, 0);
                animation.setFillAfter(true);
                animation.setDuration(0);
                listView.startAnimation(animation);

                animation = new TranslateAnimation(startXDelta, 0, 0, 0);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setDuration(500);
                listView.startAnimation(animation);

                final int target = getPackItemCount();
                if (target > 0) {
                    pendingScroll = new Runnable() {
                        @Override
                        public void run() {
                            ((HorizontalListView) listView).scrollTo(target, 500);
                        }
                    };
                    listView.postDelayed(pendingScroll, scrollDelay);
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((HorizontalListView) listView).setTouchEnable(true);
                        }
                    }, scrollDelay * 2);
                } else {
                    ((HorizontalListView) listView).setTouchEnable(true);
                }
            }
        }

        // Passing the masks category id rebuilds the bottom bar for the new list.
        onLayoutChanged(R.id.category_masks);
    }

    @Override
    public final boolean isItemLocked(int id) {
        // Only effects can be locked. Filters report unlocked even if their id is locked in
        // PackagesStore.
        return PackagesStore.isLocked(id) && itemType == 1;
    }

    @Override
    public final void onAdjustValues(int effectId, int min, int max) {
        // Forwards to the base class with the effects adapter and the current expanded state.
        adjustValues(effectAdapter, effectId, min, max, expanded);
    }

    private int getPackItemCount() {
        // 0 means no automatic scroll: filters and a missing effects adapter never scroll.
        if (itemType == 0 || effectAdapter == null) {
            return 0;
        }
        return effectAdapter.getScrollTarget();
    }

    public final int getItemType() {
        return itemType;
    }

    private void toggleListView() {
        int position = 0;
        
        // Collapsing restores the strip size and the button icon. Tablets only reset their column
        // count. Phones pick the grid (landscape) or the list (portrait) and attach the adapter
        // for the current state: categories, the flat list, the open pack, or the level options
        // outside mode 1.
        if (expanded) {
            expanded = false;

            if (PSApplication.isLandscape()) {
                orientationButton.setImageResource(R.drawable.change_button_left_selector);
                setPanelSize(itemSize * landscapeColumns);
            } else {
                orientationButton.setImageResource(R.drawable.change_button_up_selector);
                setPanelSize(itemSize);
            }

            if (PSApplication.isTablet()) {
                gridView.setNumColumns(landscapeColumns);
            } else {
                AdapterView currentView;
                if (PSApplication.isLandscape()) {
                    currentView = gridView;
                    gridView.setNumColumns(landscapeColumns);
                    gridView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    currentView = listView;
                    gridView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }

                if (mode == 1) {
                    if (!packContentShowing) {
                        if (itemType == 0 && !PSApplication.getInstance().getSettings().getBoolean("SHOW_FILTERS_WITHOUT_CATEGORIES")) {
                            currentView.setAdapter(filterAdapter);
                            position = filterAdapter.getPosition(filterCategoryId);
                        } else {
                            if (itemType == 1) {
                                effectAdapter.setHorizontal(!PSApplication.isLandscape());
                            }
                            currentView.setAdapter(effectAdapter);
                            position = effectAdapter.getSelectedPosition();
                        }
                    } else {
                        currentView.setAdapter(packAdapter);
                        position = packAdapter.getSelectedPosition();
                    }
                } else if (optionAdapter != null) {
                    currentView.setAdapter(optionAdapter);
                    position = optionAdapter.getSelectedPosition();
                }

                currentView.setSelected(true);
                currentView.setSelection(position);
                // In portrait the scroll to the selected position is posted so that it runs after
                // the new adapter has laid out.
                if (!PSApplication.isLandscape()) {
                    final AdapterView scrollView = currentView;
                    final int p = position;
                    currentView.post(new Runnable() {
                        @Override
                        public void run() {
                            ((HorizontalListView) scrollView).scrollToPosition(p);
                        }
                    });
                }
            }
        } else {
            // Expanding shows the adapter that matches the same states as the collapse branch in a
            // grid and restores its selection.
            expanded = true;

            if (mode == 1) {
                if (!packContentShowing) {
                    if (itemType == 0 && !PSApplication.getInstance().getSettings().getBoolean("SHOW_FILTERS_WITHOUT_CATEGORIES")) {
                        gridView.setAdapter(filterAdapter);
                        position = filterAdapter.getPosition(filterCategoryId);
                    } else {
                        if (itemType == 1) {
                            effectAdapter.setHorizontal(false);
                        }
                        gridView.setAdapter(effectAdapter);
                        position = effectAdapter.getSelectedPosition();
                    }
                } else {
                    gridView.setAdapter(packAdapter);
                    position = packAdapter.getSelectedPosition();
                }
                gridView.setSelection(position);
            } else if (optionAdapter != null) {
                gridView.setAdapter(optionAdapter);
                gridView.setSelection(optionAdapter.getSelectedPosition());
            }

            int countRows = gridView.getAdapter().getCount();
            int miniatureHeight;
            if (PSApplication.isLandscape()) {
                // In landscape the column count is items times itemSize over the screen height,
                // clamped between 1 and maxRows. For example, 20 items of 150 on 1080 pixels give
                // 2. In portrait, getRowsCount is capped at maxRows and the grid uses
                // portraitColumns columns.
                int rows = countRows * itemSize / screenSize[1];
                if (rows > maxRows) {
                    rows = maxRows;
                } else if (rows < 1) {
                    rows = 1;
                }
                orientationButton.setImageResource(R.drawable.change_button_right_selector);
                setPanelSize(itemSize * rows);
                gridView.setNumColumns(rows);
            } else {
                int expectedHeight = getRowsCount(countRows);
                miniatureHeight = expectedHeight > maxRows ? maxRows : expectedHeight;
                orientationButton.setImageResource(R.drawable.change_button_down_selector);
                setPanelSize(miniatureHeight * itemSize);
                gridView.setNumColumns(portraitColumns);
            }

            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);

            gridView.setColumnWidth(itemSize);
            gridView.setSelected(true);
        }
    }

    /**
     * Places the help hint next to the options panel and starts it.
     */
    private void showHelpPanel() {
        helpView = (HelpView) helpOverlay.findViewById(R.id.help_view);
        helpView.setVisibility(View.VISIBLE);
        int width = helpView.getWidth();
        int height = helpView.getHeight();
        ImageView target = (ImageView) findViewById(R.id.help_select_item);
        if (!PSApplication.isLandscape()) {
            int top = optionsLayout.getTop() - height;
            // Subtraction binds before the shift, so the hint is centred horizontally: an overlay
            // of 1080 and a hint of 600 give a left of 240. The arrow points at the centre of the
            // target image.
            helpView.setMarginLeftTop(helpOverlay.getWidth() - width >> 1, top, 1);
            int left = target.getLeft();
            helpView.setBottomArrow((target.getWidth() >> 1) + left, 1, false);
        } else {
            // In landscape the hint sits left of the options panel, centred at three quarters of
            // its height. For example, a panel of 800 and a hint of 200 give a top of 500. Tablet
            // effects shift it right by twice a dimension resource.
            int left = optionsLayout.getLeft() - width;
            if (PSApplication.isTablet() && itemType == 1) {
                left += getResources().getDimensionPixelSize(2131361888) * 2;
            }
            int halfHeight = optionsLayout.getHeight() / 2;
            int top = halfHeight + halfHeight / 2;
            helpView.setMarginLeftTop(left, top - height / 2, 1);
            helpView.setRightArrow(height >> 1, 1, false);
        }
        helpView.setImages(new int[]{-1});
        helpView.setTexts(new int[]{2131230828});
        helpView.setStepTag(1, Integer.valueOf(R.id.help_select_item));
        helpView.nextStep();
    }

    private void hideHelp() {
        // Back and the overlay click both come here. Before showHelpPanel has assigned helpView,
        // nothing happens.
        if (helpView != null) {
            helpView.nextStep();
        }
    }

    @Override
    public final void onHelpOpened() {
    }

    @Override
    public final void onHelpClosed() {
        // The setting is written as the string "0" so the hint is not offered again. The overlay
        // is hidden, and the lists are rebuilt: filters with displayingPack forced on first,
        // effects with packContentShowing cleared afterwards.
        helpVisible = false;
        PSApplication.getInstance().getSettings().setString("SHOW_MASK_HELP", "0");

        helpOverlay.setVisibility(View.GONE);

        if (itemType == 0) {
            displayingPack = true;
            refreshContent();
        } else {
            refreshContent();
            packContentShowing = false;
        }
    }

    @Override
    public final void onHelpItemSelected(Object item) {
        // Hint items tagged help_edit switch to mode 0, and those tagged help_select_item switch
        // to mode 2, both at level 0.
        if (item instanceof Integer) {
            int id = (Integer) item;

            if (id == R.id.help_edit) {
                onModeChanged(0, 0);
            } else if (id == R.id.help_select_item) {
                onModeChanged(2, 0);
            }
        }
    }

    @Override
    protected final void resetSelection() {
        // Filters reset to effect level 1 and effects to 0, matching the values onCreate uses on a
        // fresh start.
        filterLevel = 0;
        effectLevel = itemType == 0 ? 1 : 0;
    }
    
    private void showAdjustBar() {
        // The bar uses the filter_manual id, so onScrollBarChanged writes its progress into the
        // selected settingValues slot.
        bottomBar.removeAllViews();
        bottomBar.addButton(R.id.adjust_btn);
        valueBar = bottomBar.addScrollBar(0, R.id.filter_manual, settingValues[selectedOptionIndex]);
        bottomBar.addApplyButton();
    }
    
    private void hideAdjustBar() {
        // Leaves adjust mode and restores the option tiles, the change button (except on tablets),
        // the view-mode button, the normal bar and, in landscape, the item-sized panel.
        inAdjustMode = false;
        setOptionsVisible(true);
        adjustPanel.setVisibility(View.GONE);
        setChangeButtonVisible(!PSApplication.isTablet());

        viewModeButton.setVisibility(View.VISIBLE);

        updateBottomBar(true, false);
        
        if (PSApplication.isLandscape()) {
            setPanelSize(itemSize);
        }
    }

    private void selectDefaultOption() {
        // Slot 1 is the default option, whose value starts at 50.
        selectedOptionIndex = 1;
        valueBar.setValueByIndex(settingValues[selectedOptionIndex]);
        
        zeroOptionButton.setSelected(false);
        defaultOptionButton.setSelected(true);
        thirdOptionButton.setSelected(false);
        secondOptionButton.setSelected(false);
    }
}
