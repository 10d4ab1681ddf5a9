/*
 * Shared screen logic for photo editors that combine a base layer, a blended layer and a mask,
 * with one list that switches between base items, blend modes, masks and brushes. Taps reach
 * onClick and onItemClick, which call switchMode, enterBrushMode and exitMode; these swap the
 * list's adapter, the photo view's mode and the bottom bar's buttons (refreshBottomBar for
 * brushes, setMaskOpacityEnabled for masks). The edit mode, mask id, brush position, flips and
 * opacity are kept in fields, written in onSaveInstanceState and read back in onCreate. photoView,
 * bottomBar and the list (initRecyclerView) must exist before the mode and brush methods run,
 * since several of them use these fields directly.
 */
package com.ixlevia.telmelix.visual;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.MCBrush;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.utils.ActivityHelper;
import com.ixlevia.telmelix.utils.BlendPorterDuff;
import com.ixlevia.telmelix.utils.ThemeUtils;
import com.ixlevia.telmelix.utils.RecyclerViewUtils;
import com.ixlevia.telmelix.utils.SelectionCallback;
import app.effects.EffectStore;
import com.ixlevia.telmelix.utils.IntArrayPool;
import com.ixlevia.telmelix.utils.MaskBitmapCache;
import com.ixlevia.telmelix.utils.ViewHelper;
import filters.FilterCategories;
import com.ixlevia.telmelix.utils.BrushManager;
import com.ixlevia.telmelix.utils.MCBrushStore;
import com.ixlevia.telmelix.utils.SelectionUtils;
import com.ixlevia.telmelix.utils.MaskRepository;
import app.effects.FrameIdTable;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.visual.activities.TextEditorActivity;
import com.ixlevia.telmelix.visual.adapter.McBrushAdapter;
import app.adapter.MiniaturesAdapter;
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView;
import com.ixlevia.telmelix.visual.components.CustomAddOnElementView;
import history.HistoryListener;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.components.ScrollBarContainer;
import com.ixlevia.telmelix.visual.components.OnItemClickListener;
import com.ixlevia.telmelix.visual.components.MaskHelper;
import com.ixlevia.telmelix.visual.components.PackDownloadRequest;
import com.ixlevia.telmelix.visual.components.MaskHelperListener;
import com.ixlevia.telmelix.visual.components.PackView;
import com.ixlevia.telmelix.visual.components.MCBrushDialog;

import app.pager.BaseRecyclerAdapter;

import app.decor.GridSpacingDecoration;

import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment;

import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader;

import ui.geometry.DownloadEvent;
import ui.geometry.DownloadFinishedEvent;

import intro.IntroListener;

import com.ixlevia.telmelix.data.Miniature;

import java.util.Vector;

import listeners.BrushChangeListener;
import listeners.MaskPanelListener;
import listeners.ScrollBarListener;

import progress.ProgressCallback;

/**
 * Base abstract class for editor activities that involve masking and brush operations.
 * Provides UI and logic for blending modes, masks, brushes, segmentation, undo/redo, and more.
 */
public abstract class EditorBaseMaskActivity extends PSBaseActivity implements HistoryListener, BaseLayersPhotoView.LoadListener,
        BaseLayersPhotoView.ImageChangeListener, MaskPanelListener, View.OnClickListener, OnItemClickListener,
        MCBrushDialog.BrushSelectionListener, ProgressCallback, BrushChangeListener, ScrollBarListener {

    /**
     * Id that onCreateDialog turns into the save-changes alert; onCreateDialog returns null for
     * any other id.
     */
    protected static final short DIALOG_EXIT = 1;

    /**
     * Request code matched in onActivityResult; only a RESULT_OK reply carrying this code reloads
     * the mask list.
     */
    protected static final int TEXT_EDITOR_REQUEST_CODE = 1991;

    /**
     * Values of editMode, compared only for equality. switchMode has a branch for BASE, MASK and
     * EDIT; for BLEND it only stores the mode and scrolls the list.
     */
    protected static final int EDIT_MODE_BASE = 0;
    protected static final int EDIT_MODE_BLEND = 1;
    protected static final int EDIT_MODE_MASK = 2;
    protected static final int EDIT_MODE_EDIT = 4;

    /** Icons of the base mode button, replaceable by subclasses */
    private int baseIconRes = R.drawable.browse_blend;
    /**
     * Shown while the base mode is selected; updateModeIcon puts baseIconRes back when another
     * mode takes over.
     */
    private int baseIconOnRes = R.drawable.browse_blend_on;

    /**
     * Multipliers for the list's size: the expanded grid is fullColumns tiles deep and the compact
     * list is miniColumns tiles deep (see showMaskList and showMiniatureList).
     */
    protected final int fullColumns = PSApplication.isXLargeScreen() ? 4 : 3;
    protected final int miniColumns = PSApplication.isTablet() ? 2 : 1;

    /**
     * Set in initSizes. columnCount is the span count of the expanded grid. minSize is the tile
     * edge in pixels given to the brush and mask adapters built here.
     */
    protected int columnCount;
    protected int minSize;
    protected int[] screenSize;

    /**
     * True between onStart and onStop. Download events that arrive while it is false are dropped
     * and do not reach the list.
     */
    protected boolean started;

    /**
     * currentCategoryId is the view id of the selected mode icon, and updateModeIcon keeps it in
     * step.
     */
    protected int currentCategoryId;
    protected String currentOriginalCategory;
    protected String currentCategoryName;
    protected int currentTabId;

    /**
     * maskOpacityProgress is the opacity bar's position, 50 on a fresh start. drawModeIndex
     * indexes BlendPorterDuff.Mode.values() for the blend layer.
     */
    protected int maskOpacityProgress;
    protected int drawModeIndex;

    /**
     * photoModified is read back from the saved edited flag of the photo view. maskInverted,
     * maskFitImage, flipH and flipV mirror the photo view's mask settings so that they can be
     * saved and restored.
     */
    protected boolean photoModified;
    protected boolean maskInverted;
    protected boolean maskFitImage = true;
    protected boolean maskEdited;
    protected boolean flipH;
    protected boolean flipV;
    protected int baseProgress;
    /**
     * maskId is the selected mask (1 at first). editMode holds one of the EDIT_MODE values.
     * selectedItemId is the base list's selection (-1 for none). brushPosition is an index into
     * MCBrushStore.
     */
    protected int maskId;
    protected int editMode;
    protected int selectedItemId;
    protected int brushPosition;

    protected int defaultColumns;
    /**
     * modeIcon is the icon drawn as selected. updateModeIcon gives it back its plain image before
     * it looks up the next one.
     */
    protected ImageView modeIcon;
    protected ImageView secondaryModeIcon;
    protected View modesLayout;
    protected boolean modeChanged;

    /** Adapter restored when returning to the base mode */
    protected MiniaturesAdapter previousAdapter;
    /**
     * baseAdapter and blendAdapter are not created in this class, so the code here that calls them
     * directly checks them for null first.
     */
    protected MiniaturesAdapter baseAdapter;
    protected MiniaturesAdapter blendAdapter;
    /**
     * brushAdapter lists the MCBrushStore brushes. maskAdapter is replaced whenever the mask
     * source changes, so code must read the field each time and not hold on to an older reference.
     */
    protected McBrushAdapter brushAdapter;
    protected MiniaturesAdapter maskAdapter;

    protected BaseLayersPhotoView photoView;
    protected BottomBar bottomBar;
    protected ScrollBarContainer scrollBarContainer;
    /**
     * brushModeActive is set only in enterBrushMode and cleared only in exitMode. listExpanded
     * records whether the list shows the expanded grid.
     */
    protected boolean brushModeActive;
    protected boolean listExpanded;

    protected MaskHelper maskHelper;

    /**
     * Read from the SHOW_MASK_HELP preference in checkMaskHelp. While it is true, enterBrushMode
     * leaves the photo view's mode alone and handleHelpBack consumes back presses.
     */
    protected boolean showMaskHelp;
    protected MaterialIntroView introView;

    /**
     * Set by openTextMasks and cleared by handleBack. While it is set, a custom mask id can put
     * the menu button on the mask bar.
     */
    protected boolean textMaskMode;

    {
        // Defaults set at construction, before onCreate; a saved state later overwrites most of
        // them. Large screens get 4 default columns, other screens get 3.
        defaultColumns = !PSApplication.isLargeScreen() ? 3 : 4;
        editMode = EDIT_MODE_BASE;
        currentCategoryId = R.id.mode_base;
        currentTabId = R.id.menu_item_base_selection;
        selectedItemId = -1;
        maskId = 1;
    }

    @Override
    public void onScrollBarStart(CustomScrollBar scrollBar) {
        // Not used
    }

    @Override
    public void onScrollBarChanged(CustomScrollBar scrollBar) {
        // The base bar only records its progress. The blend bar changes the mask opacity at once.
        // Any other bar is ignored.
        if (scrollBar.getId() == R.id.scroll_bar_base_operation) {
            baseProgress = scrollBar.getProgress();
        } else if (scrollBar.getId() == R.id.scroll_bar_blend_operation) {
            setMaskOpacity(scrollBar.getProgress());
        }
    }

    /** Shows the error as a Toast */
    static private void showErrorToast(Throwable throwable) {
        // Uses the application context and the throwable's message. onError posts this call to the
        // UI thread.
        Toast.makeText(AppCore.getAppContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Help overlay listener: dismissing the overlay only hides the help, while completing it
        // goes through resetHelpState, which subclasses may override.
        maskHelper = new MaskHelper(this, new MaskHelperListener() {
            @Override
            public void onDismissed() {
                hideMaskHelp();
            }

            @Override
            public void onCompleted() {
                resetHelpState();
            }
        });

        ThemeUtils.apply(this);

        // initSizes must run before the adapters are built, because both adapters take minSize.
        initSizes();
        brushAdapter = new McBrushAdapter(this, minSize);
        initMaskAdapter();

        // Keys match those written in onSaveInstanceState. Values go back into fields only; no
        // view is changed here.
        if (savedInstanceState != null) {
            currentCategoryId = savedInstanceState.getInt("CURRENT_CATEGORY_ID");
            photoModified = savedInstanceState.getBoolean("IS_PHOTO_MODIFIED");
            currentOriginalCategory = savedInstanceState.getString("CURRENT_ORIGINAL_CATEGORY");
            currentCategoryName = savedInstanceState.getString("CURRENT_CATEGORY_NAME");
            maskInverted = savedInstanceState.getBoolean("IS_MASK_INVERTED");
            maskFitImage = savedInstanceState.getBoolean("IS_MASK_FIT_THE_IMAGE");
            maskOpacityProgress = savedInstanceState.getInt("MASK_OPACITY_PROGRESS");
            drawModeIndex = savedInstanceState.getInt("DRAW_MODE_INDEX");
            maskId = savedInstanceState.getInt("MASK_ID");
            baseProgress = savedInstanceState.getInt("BASE_PROGRESS");
            editMode = savedInstanceState.getInt("MODE");
            selectedItemId = savedInstanceState.getInt("ITEM_ID");
            flipH = savedInstanceState.getBoolean("IS_FLIP_H");
            flipV = savedInstanceState.getBoolean("IS_FLIP_V");
            operationPosition = savedInstanceState.getInt("OPERATION_POSITION");
            brushPosition = savedInstanceState.getInt("BRUSH_POSITION");
        } else {
            // Fresh start: opacity progress 50, which setMaskOpacity shifts to 100 and full alpha,
            // and the store's default brush.
            maskOpacityProgress = 50;
            brushPosition = MCBrushStore.getInstance().getDefaultBrushIndex();
        }
    }

    /**
     * Calculates the column count and the miniature size from the screen properties.
     */
    private void initSizes() {
        // In landscape the default column count and the application's item size are used as they
        // are.
        screenSize = PSApplication.getScreenSize(this);

        if (PSApplication.isLandscape()) {
            columnCount = defaultColumns;
            minSize = PSApplication.getItemSize();
        } else {
            // This branch only runs when isLandscape() is false, so w is 0 and the first entry of
            // screenSize is divided.
            int w = PSApplication.isLandscape() ? 1 : 0;
            // The column count is how many whole miniature_size tiles fit across, truncated. For
            // example, 1080 px over a 260 px dimension gives 4.15, so 4 columns; then minSize is
            // 1080 / 4 = 270.
            float dim = (float) screenSize[w] / getResources().getDimensionPixelSize(R.dimen.miniature_size);
            columnCount = (int) dim;
            // Dividing the width by columnCount gives the width split over the columns (270 in the
            // example). The floor drops any fraction of a pixel.
            minSize = (int) Math.floor((float) screenSize[w] / columnCount);
        }
    }

    /**
     * Initializes the mask adapter with the list of masks.
     */
    private void initMaskAdapter() {
        // Built from the cached masks with content type 6. Other code rebuilds maskAdapter from
        // MaskRepository with type 22, and handleBack calls this method again to return to the
        // type 6 list.
        Vector<Miniature> favMasks = MaskBitmapCache.getInstance().getMasks(true);
        maskAdapter = new MiniaturesAdapter(this, favMasks, 6, minSize);
        maskAdapter.setShowSettingsItem(true);
    }

    /**
     * Scrolls to the currently selected item in the adapter.
     */
    protected void scrollToSelected() {
        // The adapter's selected position goes through toAdapterPosition before any scroll; a
        // result of -1 means there is no selection to scroll to.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        if (adapter instanceof BaseRecyclerAdapter) {
            BaseRecyclerAdapter selectable = (BaseRecyclerAdapter) adapter;
            int pos = selectable.toAdapterPosition(selectable.getSelectedPosition());

            if (pos > -1) {
                // A list with zero width has not been laid out yet, so the scroll is tried again
                // after a layout pass. In a grid the selected item is placed minSize pixels from
                // the start, leaving one tile of room before it; a list without a grid decoration
                // just scrolls to the position.
                if (recyclerView.getWidth() == 0) {
                    ViewHelper.runOnLayout(recyclerView, this::scrollToSelected);
                } else if (hasGridDecoration()) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(pos, minSize);
                } else {
                    recyclerView.scrollToPosition(pos);
                }
            }
        }
    }

    /**
     * True when any of the list's item decorations is a GridSpacingDecoration. scrollToSelected
     * then casts the layout manager to LinearLayoutManager, which GridLayoutManager extends.
     */
    private boolean hasGridDecoration() {
        boolean result = false;
        for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
            if (recyclerView.getItemDecorationAt(i) instanceof GridSpacingDecoration) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // The adapter is detached and the recycled views are cleared before the view tree is
        // walked, so the list's views are released together with it.
        if (recyclerView != null) {
            recyclerView.getRecycledViewPool().clear();
            recyclerView.setAdapter(null);
        }
        recycleViews(findViewById(android.R.id.content));

        // The undo history is the photo view's: the steps that can only be redone, with their
        // snapshot files, end with the screen (a recreated screen gets them back from its state).
        if (photoView != null && isFinishing()) {
            photoView.clearRedoHistory();
        }
        // onCreate always sets maskAdapter, so it is detached without a check; the base and blend
        // adapters may never have been set.
        maskAdapter.onDetach();
        if (baseAdapter != null) {
            baseAdapter.onDetach();
        }
        if (blendAdapter != null) {
            blendAdapter.onDetach();
        }
        if (photoView != null) {
            photoView.release();
        }

        // Clears the shared int array pool after the photo view has been released.
        IntArrayPool.clearPool();

        super.onDestroy();
    }

    /**
     * Releases drawables and child views of the given view tree.
     * @param iv The view to be recycled.
     */
    private void recycleViews(View iv) {
        // Removing the background's callback stops the drawable from keeping a reference to this
        // view.
        if (iv.getBackground() != null) {
            iv.getBackground().setCallback(null);
        }

        if (iv instanceof ImageView) {
            ImageView imageView = (ImageView) iv;
            // ImageViews lose their bitmap and their background. They have no children to walk,
            // because ImageView is not a ViewGroup.
            imageView.setImageBitmap(null);
            imageView.setBackgroundDrawable(null);
        } else if (iv instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) iv).getChildCount(); i++) {
                recycleViews(((ViewGroup) iv).getChildAt(i));
            }

            // AdapterView throws on removeAllViews, so its children are only recycled and stay
            // attached.
            if (!(iv instanceof AdapterView)) {
                ((ViewGroup) iv).removeAllViews();
            }
        }
    }

    /**
     * Fills the bottom bar with the brush mode controls.
     */
    protected void refreshBottomBar() {
        // The call order fixes the button layout: a menu button only when custom brushes exist, a
        // segmentation button when enabled, then brush, erase, undo, redo, a spacer and apply.
        // After the rebuild, the undo and redo enabled state and the brush selection are set again
        // on the new buttons.
        bottomBar.removeAllViews();
        if (brushAdapter != null && MCBrushStore.getInstance().hasCustomBrushes()) {
            bottomBar.addMenuButton();
        }
        if (isSegmentationEnabled()) {
            bottomBar.addSegmentationButton();
        }
        bottomBar.addBrushButton();
        bottomBar.addEraseButton();
        bottomBar.addUndoButton();
        bottomBar.addRedoButton();
        bottomBar.addEmptyLayout();
        bottomBar.addApplyButton();
        onHistoryUpdate();
        updateBrushIcons();
    }

    /**
     * Updates mask-related controls in the bottom bar.
     */
    protected void updateMaskBar() {
        // Rebuilds the mask bar without the menu button; subclasses may override this to show it.
        setMaskOpacityEnabled(false);
    }

    /**
     * Stores the mask opacity progress and applies it to the photo view.
     */
    protected void setMaskOpacity(int opacityProgress) {
        // The progress is shifted by 50 before the conversion. Progress 0 becomes 50, which gives
        // alpha 128; progress 50 becomes 100, which gives alpha 255.
        maskOpacityProgress = opacityProgress;
        photoView.setMaskAlpha(progressToAlpha(maskOpacityProgress + 50));
    }

    /**
     * Lets subclasses replace the base mode icons. The new ids take effect on the next
     * updateModeIcon call.
     */
    protected void setBaseModeIcons(int iconRes, int iconOnRes) {
        this.baseIconRes = iconRes;
        this.baseIconOnRes = iconOnRes;
    }

    /**
     * On phones the tile size is the miniature_size dimension; on tablets it is minSize. The photo
     * view's width (landscape) or height (portrait) is compared with the tile size times
     * miniColumns. For example, a view 300 px tall, with a tile size of 300 and one column, gives
     * 300 <= 300, so the method returns false.
     */
    protected boolean isPhotoLargerThanMiniature() {
        int mSize;

        if (!PSApplication.isTablet()) {
            mSize = getResources().getDimensionPixelSize(R.dimen.miniature_size);
        } else {
            mSize = minSize;
        }
        boolean result;
        if (PSApplication.isLandscape()) {
            result = photoView.getMeasuredWidth() <= mSize * miniColumns;
        } else {
            result = photoView.getMeasuredHeight() <= mSize * miniColumns;
        }

        return !result;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Registers this activity as the segmentation state listener after onCreate, only when a
        // photo view exists by then.
        super.onPostCreate(savedInstanceState);
        if (photoView != null) {
            photoView.setSegmentationStateListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // IS_PHOTO_MODIFIED is written only when a photo view exists, so restoring without it
        // reads false. OPERATION_POSITION is the superclass field that onCreate restores.
        super.onSaveInstanceState(outState);

        outState.putInt("CURRENT_CATEGORY_ID", this.currentCategoryId);
        outState.putString("CURRENT_CATEGORY_NAME", this.currentCategoryName);
        outState.putString("CURRENT_ORIGINAL_CATEGORY", this.currentOriginalCategory);
        outState.putInt("CURRENT_TAB_ID", this.currentTabId);
        outState.putInt("MASK_OPACITY_PROGRESS", this.maskOpacityProgress);
        outState.putInt("DRAW_MODE_INDEX", drawModeIndex);
        outState.putInt("MASK_ID", this.maskId);
        outState.putBoolean("IS_MASK_INVERTED", this.maskInverted);
        outState.putBoolean("IS_MASK_FIT_THE_IMAGE", this.maskFitImage);
        outState.putInt("BASE_PROGRESS", this.baseProgress);
        outState.putInt("ITEM_ID", selectedItemId);
        outState.putInt("MODE", this.editMode);
        outState.putInt("BRUSH_POSITION", this.brushPosition);
        outState.putBoolean("IS_FLIP_H", this.flipH);
        outState.putBoolean("IS_FLIP_V", this.flipV);

        if (photoView != null)
            outState.putBoolean("IS_PHOTO_MODIFIED", photoView.isEdited());

        outState.putInt("OPERATION_POSITION", this.operationPosition);
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    protected void onDownloadStarted(DownloadEvent event) {
        // Each download event updates the pack tile of baseAdapter, and only while the activity is
        // started.
        if (started) {
            handleDownloadStarted(event, baseAdapter);
        }
    }

    @Override
    protected void onDownloadProgress(DownloadEvent event) {
        if (started) {
            handleDownloadProgress(event, baseAdapter);
        }
    }

    @Override
    protected void onDownloadCompleted(DownloadEvent event) {
        if (started) {
            handleDownloadDone(event, baseAdapter);
        }
    }

    /** The pack's download tile shows the download as started. */
    private void handleDownloadStarted(DownloadEvent event, MiniaturesAdapter adapter) {
        // The tile is marked as downloading with progress 0.
        updatePackTile(adapter, event.getPackId(), 0, true);
    }

    private void handleDownloadProgress(DownloadEvent event, MiniaturesAdapter adapter) {
        updatePackTile(adapter, event.getPackId(), event.getProgress(), true);
    }

    /** The tile leaves the downloading state; the pack's items come with onDownloadEventFinished. */
    private void handleDownloadDone(DownloadEvent event, MiniaturesAdapter adapter) {
        // The tile is set to 100 and leaves the downloading state.
        updatePackTile(adapter, event.getPackId(), 100, false);
    }

    @Override
    public void onDownloadEventFinished(DownloadFinishedEvent result) {
        // The progress dialog is dismissed for every finished download, whatever pack it was for.
        progressDialog.dismiss();
        onPackDownloaded(result.getPackId());
    }

    /**
     * A finished download. Results for any pack other than the one currently shown are ignored,
     * apart from dismissing the dialog.
     */
    public void onPackDownloaded(int packId) {
        if (packId == currentPackId) {
            onPackInstalled(packId);
        }
    }

    /** Whether the pack's items can be shown here; other packs are downloaded first. */
    public boolean isPackAvailable(int packId) {
        // Availability here means the pack manager reports the pack as purchased.
        return AppCore.getPackManager().isPurchasedPack(packId);
    }

    /** The add-on's pack is shown when it is available, else its download starts. */
    public void onAddOnInstalled(CustomAddOnElementView view) {
        // currentPackId is set before either branch, so that a later onPackDownloaded for this
        // pack shows its items.
        currentPackId = view.getPack().getPackId();
        if (isPackAvailable(currentPackId)) {
            onPackInstalled(currentPackId);
        } else {
            view.setDownloadingState(true);
            packDialogManager.startDownload(view);
        }
    }

    /** The installed pack's items replace the blend list. */
    public void onPackInstalled(int packId) {
        if (blendAdapter != null) {
            Vector<Miniature> items = null;

            // The first pack type that updatePackType accepts picks the item source: filter
            // categories, frame ids, textures or effects. When none matches, items stays null and
            // the blend list and change button stay as they were.
            if (AppCore.getPackManager().updatePackType(packId, 0)) {
                // new Vector(collection) copies the returned items into a fresh Vector for the
                // adapter.
                items = new Vector<Miniature>(FilterCategories.getInstance().getCategoryFilters(packId));
            } else if (AppCore.getPackManager().updatePackType(packId, 3)) {
                items = new Vector<Miniature>(FrameIdTable.getInstance().getItemsForPack(packId));
            } else if (AppCore.getPackManager().updatePackType(packId, 5) || AppCore.getPackManager().updatePackType(packId, 7)) {
                items = TextureRepository.getInstance().getItemsOfPack(packId);
            } else if (AppCore.getPackManager().updatePackType(packId, 1) || AppCore.getPackManager().updatePackType(packId, 2)) {
                items = new Vector<Miniature>(EffectStore.getInstance().getItemsForPack(packId));
            }

            if (items != null) {
                blendAdapter.setItems(items);
                setChangeButtonVisible(true);
            }
        }
    }

    public void onError(Throwable e) {
        // The dialog is dismissed on the calling thread, and the toast is posted to the UI thread.
        progressDialog.dismiss();
        runOnUiThread(() -> showErrorToast(e));
    }

    /**
     * Makes controls of bottom bar active or inactive depending on the state of the photoView object.
     */
    public void updateUndoIcon() {
        // The button exists only while the brush bar is shown, so a null lookup is skipped. The
        // button is enabled when the undo history holds at least one step.
        ImageView undoButton = findViewById(R.id.bottom_bar_undo);
        if (undoButton != null) {
            undoButton.setEnabled(!photoView.getUndoHistory().isEmpty());
        }
    }

    /**
     * Makes controls of bottom bar active or inactive depending on the state of the photoView object.
     */
    public void updateRedoIcon() {
        // The button is enabled when the photo view reports redo history; it is skipped when the
        // bar lacks it.
        ImageView redoButton = findViewById(R.id.bottom_bar_redo);
        if (redoButton != null) {
            redoButton.setEnabled(photoView.hasRedoHistory());
        }
    }

    /**
     * Checks or unchecks the inversion icon depending on the state of the photoView object.
     */
    protected void updateInvertIcon() {
        // Shows the photo view's own inversion state, not the maskInverted field.
        ImageView fitButton = findViewById(R.id.bottom_bar_invert);
        if (fitButton != null) {
            fitButton.setSelected(photoView.isStaticMaskInverted());
        }
    }

    /**
     * Checks or unchecks the "fit photo" icon depending on the mask fit state.
     */
    protected void updateFitIcon() {
        // Shows the maskFitImage field on the button with id bottom_bar_fit.
        ImageView invertButton = findViewById(R.id.bottom_bar_fit);
        if (invertButton != null) {
            invertButton.setSelected(maskFitImage);
        }
    }

    /**
     * Updates mode-related icons on the screen.
     */
    protected void updateModeIcon(int modeId) {
        // Works in two passes. First the previous icon, matched by its own view id, gets its plain
        // image. Then the icon for modeId is looked up and gets its selected image. An id not
        // listed leaves that image unchanged.
        currentCategoryId = modeId;

        if (modeIcon != null) {
            if (modeIcon.getId() == R.id.mode_blend)
                modeIcon.setImageResource(R.drawable.select_blend);
            else if (modeIcon.getId() == R.id.mode_base)
                modeIcon.setImageResource(baseIconRes);
            else if (modeIcon.getId() == R.id.mode_mask)
                modeIcon.setImageResource(R.drawable.mask_blend);
            else if (modeIcon.getId() == R.id.mode_most_popular)
                modeIcon.setImageResource(R.drawable.beauty_normal);
            else if (modeIcon.getId() == R.id.mode_edit)
                modeIcon.setImageResource(R.drawable.ic_edit_white);
        }

        // modeIcon now refers to the new icon, or to null when the layout lacks it; the next call
        // then skips the reset.
        modeIcon = findViewById(modeId);

        if (modeIcon != null) {
            if (modeId == R.id.mode_blend)
                modeIcon.setImageResource(R.drawable.select_blend_hover);
            else if (modeId == R.id.mode_base)
                modeIcon.setImageResource(baseIconOnRes);
            else if (modeId == R.id.mode_mask)
                modeIcon.setImageResource(R.drawable.mask_blend_blue);
            else if (modeId == R.id.mode_most_popular)
                modeIcon.setImageResource(R.drawable.beauty_pressed);
            else if (modeIcon.getId() == R.id.mode_edit)
                modeIcon.setImageResource(R.drawable.ic_edit_pressed);

        }
    }

    /**
     * Asks whether the changes should be saved before leaving.
     */
    protected void showSaveChangesDialog() {
        // Yes calls onSaveRequested, which does nothing unless a subclass overrides it; No
        // finishes the activity without saving.
        SimpleDialogFragment.newBuilder()
                .setTitleId(R.string.warning)
                .setMessageId(R.string.alert_save_changes)
                .setPositiveTextId(R.string.yes)
                .setNegativeTextId(R.string.no)
                .build()
                .setButtonListener(new SimpleDialogFragment.ButtonListener() {
                    @Override
                    public void onNegativeClick() {
                        finish();
                    }

                    @Override
                    public void onPositiveClick() {
                        onSaveRequested();
                    }
                })
                .show(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_bar_brush:
                setDrawBrush();
                break;
            case R.id.bottom_bar_erase:
                setEraseBrush();
                break;
            case R.id.bottom_bar_fit:
                toggleFitImage();
                break;
            case R.id.bottom_bar_invert:
                toggleInvert();
                break;
            case R.id.bottom_bar_menu:
                // In brush mode the menu button opens the brush menu. Otherwise it opens the mask
                // menu, but only in mask mode; in other modes it does nothing.
                if (brushModeActive) {
                    showBrushMenu(v);
                    break;
                }
                if (editMode == EDIT_MODE_MASK) {
                    SelectionUtils.showMaskMenu(v, maskId, new SelectionCallback() {
                        @Override
                        public void onChanged() {
                            // When the selected mask is a custom one, the first mask of the
                            // repository's list becomes the selection.
                            int oldMaskId = maskId;
                            if (MaskRepository.isCustomMaskId(oldMaskId)) {
                                Vector<Miniature> favMasks = MaskRepository.getInstance().getMasks();
                                maskId = favMasks.get(0).getId();
                            }
                            Vector<Miniature> favMasks = MaskRepository.getInstance().getMasks();
                            // The list is rebuilt with content type 22 and shown. A changed mask
                            // id is applied in full through applyMask. An unchanged id only
                            // rebuilds the bar, with the menu button when text mask mode is on,
                            // the mask is custom and at least one custom text mask is counted.
                            maskAdapter = new MiniaturesAdapter(EditorBaseMaskActivity.this, favMasks, 22, minSize);
                            maskAdapter.setShowSettingsItem(true);
                            recyclerView.setAdapter(maskAdapter);
                            if (oldMaskId != maskId) {
                                applyMask(maskId);
                            } else {
                                boolean isEnabled = textMaskMode && MaskRepository.isCustomMaskId(maskId) && AppCore.getPreferences().getInt("CUSTOM_TEXT_MASK_NUM") > 0;
                                setMaskOpacityEnabled(isEnabled);
                            }
                        }
                    });
                }
                break;
            case R.id.bottom_bar_redo:
                // Undo and redo both change the photo view's history, refresh both buttons and
                // then redraw the mask for the step now current. Each does nothing when its
                // history is empty.
                if (photoView.hasRedoHistory()) {
                    photoView.redo();
                    onHistoryUpdate();
                    photoView.redrawMask();
                }
                break;
            case R.id.bottom_bar_segmentation:
                runSegmentation();
                break;
            case R.id.bottom_bar_undo:
                if (!photoView.getUndoHistory().isEmpty()) {
                    photoView.undo();
                    onHistoryUpdate();
                    photoView.redrawMask();
                }
                break;
            case R.id.change_button:
                toggleMaskLayout();
                break;
            case R.id.menu_flip_horizontal:
                // The new flip is the opposite of the photo view's current flip, and it is kept in
                // the field so that it is saved.
                flipH = !photoView.getMaskFlipH();
                photoView.setMaskFlipH(flipH);
                break;
            case R.id.menu_flip_vertical:
                flipV = !photoView.getMaskFlipV();
                photoView.setMaskFlipV(flipV);
                break;
            case R.id.mode_base:
                // Each mode button switches only when its mode is not already current. The id to
                // select is selectedItemId for base, drawModeIndex for blend and maskId for edit
                // and mask; the last three also clear maskEdited.
                if (editMode != EDIT_MODE_BASE) {
                    switchMode(EDIT_MODE_BASE, selectedItemId);
                }
                break;
            case R.id.mode_blend:
                maskEdited = false;
                if (editMode != EDIT_MODE_BLEND) {
                    switchMode(EDIT_MODE_BLEND, drawModeIndex);
                }
                break;
            case R.id.mode_edit:
                maskEdited = false;
                if (editMode != EDIT_MODE_EDIT) {
                    switchMode(EDIT_MODE_EDIT, maskId);
                }
                break;
            case R.id.mode_mask:
                maskEdited = false;
                if (editMode != EDIT_MODE_MASK) {
                    switchMode(EDIT_MODE_MASK, maskId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Toggles mask inversion (draw/erase inverted).
     */
    protected void toggleInvert() {
        // The new value is the opposite of the photo view's current inversion, not of the
        // maskInverted field.
        maskInverted = !photoView.isStaticMaskInverted();
        updateInvertIcon();
        photoView.invertStaticMask(maskInverted);
    }

    /**
     * Toggles mask fit: image inside vs fill.
     */
    protected void toggleFitImage() {
        // XOR with true flips the field. The current mask is then applied again with the new fit
        // and the current inversion.
        maskFitImage ^= true;
        updateFitIcon();
        photoView.updateStaticMaskId(maskId, maskFitImage, maskInverted);
    }

    /**
     * Switches the list between the compact and the expanded layout.
     */
    protected void toggleMaskLayout() {
        if (listExpanded) {
            showMiniatureList();
        } else {
            showMaskList();
        }
    }

    @Override
    public boolean onItemClick(RecyclerView.Adapter parent, View view, int position, long id) {
        // Special tiles are handled first, in any mode: the pack store tile, the add-text tile and
        // the text-masks tile, each returning true.
        if (id == R.id.pack_store) {
            // A download starts only if none is running for the current pack. The progress dialog
            // appears only when startDownload accepts the request.
            if (!PacksSystemDownloader.getInstance().isDownloading(currentPackId)) {
                if (packDialogManager.startDownload(new PackDownloadRequest(currentPackId))) {
                    progressDialog.show();
                }
            }
            return true;
        } else if (id == R.id.add_text) {
            startTextEditor();
            return true;
        } else if (id == R.id.open_text_masks) {
            openTextMasks();
            return true;
        }

        if (!brushModeActive && parent instanceof MiniaturesAdapter) {
            // Outside brush mode, a tile tagged as custom in mask mode enters brush mode with the
            // top mode icons hidden. In blend mode the tapped position picks the blend mode; for
            // example, position 2 selects BlendPorterDuff.Mode.values()[2]. Other taps return
            // false.
            if (view.getTag(R.id.custom_tag) == Boolean.TRUE && editMode == EDIT_MODE_MASK) {
                enterBrushMode(false);
                return true;
            } else if (editMode == EDIT_MODE_BLEND) {
                drawModeIndex = position;
                photoView.setFilterLayerDrawMode(BlendPorterDuff.Mode.values()[drawModeIndex]);
                ((MiniaturesAdapter) parent).setSelectedPosition((int) id);
                return true;
            }
            return false;
        } else if (brushModeActive && photoView != null) {
            int mId = (int) id;
            if (view.getId() == R.id.add_brush) {
                MCBrushDialog dialog = MCBrushDialog.newInstance(null);
                dialog.show(getSupportFragmentManager(), "MCBrushDialog");
            } else if (selectBrush(mId)) {
                // a repeated tap on the selected custom brush opens its settings
                brushPosition = mId;
                // When the adapter shows an add button first, list positions run one ahead of the
                // adapter's selection index. With the button, position 3 is selection 2.
                int offset = brushAdapter.hasAddButton() ? 1 : 0;
                MCBrush b = MCBrushStore.getInstance().getBrushAt(mId);
                // isSelected is read before setSelected, so it tells whether the tapped brush was
                // already selected.
                boolean isSelected = brushAdapter.getSelectedId() == (position - offset);
                brushAdapter.setSelected(position - offset);
                if (isSelected) {
                    // A second tap opens the settings dialog only for custom brushes.
                    boolean requiresInput = MCBrushStore.isCustomId(b.getId());
                    if (requiresInput) {
                        MCBrushDialog dialog = MCBrushDialog.newInstance(b);
                        dialog.show(getSupportFragmentManager(), "MCBrushDialog");
                    }
                }
            }
            // The bar is rebuilt after every tap in brush mode, including a tap on the add tile.
            refreshBottomBar();
            return true;
        }
        return false;
    }

    @Override
    public void onBrushSelected(int position) {
        // A brush whose opacity is not 255 switches the tool to drawing, because setEraseBrush
        // replaces such a brush with a fully opaque one.
        brushPosition = position;
        if (MCBrushStore.getInstance().getBrushAt(brushPosition).getOpacity() != 255) {
            setDrawBrush();
        }

        // Steps undone before a brush change can no longer be redone.
        if (photoView != null) {
            photoView.clearRedoHistory();
        }

        // The adapter is refreshed so that a new or edited brush shows, and then the list
        // selection and the photo view's brush follow the position.
        brushAdapter.refresh();
        brushAdapter.setSelected(position);
        selectBrush(position);
        refreshBottomBar();
    }

    @Override
    public void onHistoryUpdate() {
        updateRedoIcon();
        updateUndoIcon();
    }

    /** The photo has loaded, with any restored state. */
    @Override
    public void onLoaded() {
        onReturnFromEditor();
    }

    /** Once the photo is back, the undo, redo and brush icons show its restored history. */
    public void onReturnFromEditor() {
        onHistoryUpdate();
        updateBrushIcons();
    }

    @Override
    public void onHideProgress() {
        progressDialog.dismiss();
    }

    @Override
    public void onStartProgress() {
        progressDialog.showDelayed(0L);
    }

    @Override
    public void onStringResult(String string) {
        // Not used
    }

    @Override
    public void onAction() {
        // Not used
    }

    @Override
    public void onFailure(Throwable e) {
        // Not used
    }

    @Override
    public void onPackViewSelected(PackView pack) {
        // Keeps baseAdapter's expanded flag in step with the list layout; the pack argument is not
        // read.
        MiniaturesAdapter adapter = baseAdapter;
        if (adapter != null) {
            adapter.setExpanded(listExpanded);
        }
    }

    /**
     * Switches between the base, blend, mask and edit modes.
     */
    protected void switchMode(int mode, int id) {
        // previousMode decides, in mask mode, whether the list now shown belongs to the base mode.
        // editMode is set before any branch runs.
        int previousMode = editMode;
        editMode = mode;
        if (mode == EDIT_MODE_BASE) {
            exitMode();
            updateModeIcon(R.id.mode_base);
            // In base mode the change button is shown only on screens that are not large.
            setChangeButtonVisible(!PSApplication.isLargeScreen());
            photoView.setMode(getBaseMode());
            // Base mode shows the remembered adapter, or baseAdapter the first time, and selects
            // id in it. When both are null the list keeps its current adapter.
            if (previousAdapter == null) {
                previousAdapter = baseAdapter;
            }
            MiniaturesAdapter adapter = previousAdapter;
            if (adapter != null) {
                recyclerView.setAdapter(adapter);
                previousAdapter.setSelectedPosition(id);
            }
        } else if (mode == EDIT_MODE_MASK) {
            exitMode();
            // remember the adapter shown in the base mode
            if (previousMode == EDIT_MODE_BASE && recyclerView.getAdapter() instanceof MiniaturesAdapter) {
                MiniaturesAdapter adapter = (MiniaturesAdapter) recyclerView.getAdapter();
                // Lists of content type 6 (the one initMaskAdapter builds) or type 7 are not
                // remembered, so base mode does not return to them.
                if (adapter.getContentType() != 6 && adapter.getContentType() != 7) {
                    previousAdapter = (MiniaturesAdapter) recyclerView.getAdapter();
                }
            }
            photoView.setMode(BaseLayersPhotoView.Mode.MODE_SCALE_MASK);
            updateModeIcon(R.id.mode_mask);
            recyclerView.setAdapter(maskAdapter);
            // Except in the type 22 list, a custom mask id selects the text-masks tile and not the
            // id itself.
            if (!maskAdapter.isContentType(22) && MaskRepository.isCustomMaskId(id)) {
                maskAdapter.setSelectedPosition(R.id.open_text_masks);
            } else {
                maskAdapter.setSelectedPosition(id);
            }
        } else if (mode == EDIT_MODE_EDIT) {
            // Edit mode enters brush mode with the top mode icons visible; enterBrushMode does
            // nothing if brush mode is already active.
            enterBrushMode(true);
            updateModeIcon(R.id.mode_edit);
        }
        // Every mode change ends by scrolling to the selection of whichever adapter is now shown.
        scrollToSelected();
    }

    protected void resetDrawMode() {
        drawModeIndex = 0;
    }

    protected void startTextEditor() {
        Intent intent = new Intent(this, TextEditorActivity.class);
        // The editor starts with IS_MASK_MODE set, and its reply is handled in onActivityResult
        // under TEXT_EDITOR_REQUEST_CODE.
        intent.putExtra("IS_MASK_MODE", true);
        startActivityForResult(intent, TEXT_EDITOR_REQUEST_CODE);
    }

    protected void openTextMasks() {
        // The type 22 list is built before switchMode, so that the mask branch shows it.
        // switchMode re-enters the current mode, and only in mask mode does that show maskAdapter.
        textMaskMode = true;
        Vector<Miniature> favMasks = MaskRepository.getInstance().getMasks();
        maskAdapter = new MiniaturesAdapter(this, favMasks, 22, minSize);
        maskAdapter.setShowSettingsItem(true);
        switchMode(editMode, maskId);
        maskAdapter.setSelectedPosition(maskId);
        // The mask bar gets the menu button only when the CUSTOM_TEXT_MASK_NUM preference is above
        // zero.
        boolean isEnabled = AppCore.getPreferences().getInt("CUSTOM_TEXT_MASK_NUM") > 0;
        setMaskOpacityEnabled(isEnabled);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TEXT_EDITOR_REQUEST_CODE && resultCode == RESULT_OK) {
            // The first entry of the repository's list becomes maskId. It is applied to the photo,
            // and the new list is shown again through switchMode in the current mode.
            Vector<Miniature> favMasks = MaskRepository.getInstance().getMasks();
            maskId = favMasks.get(0).getId();
            maskAdapter = new MiniaturesAdapter(this, favMasks, 22, minSize);
            maskAdapter.setShowSettingsItem(true);
            applyMask(maskId);
            switchMode(editMode, maskId);
        }
    }

    /**
     * Applies the mask with the given id to the photo view.
     */
    protected void applyMask(int maskId) {
        // Sets the mask with the current fit and inversion, rebuilds and redraws it, selects it in
        // the list and rebuilds the bar. The menu button appears only for a custom mask in text
        // mode with at least one counted custom text mask.
        photoView.updateStaticMaskId(maskId, maskFitImage, maskInverted);
        photoView.updateMask();
        photoView.invalidate();
        maskAdapter.setSelectedPosition(maskId);
        setMaskOpacityEnabled(textMaskMode && MaskRepository.isCustomMaskId(maskId) && AppCore.getPreferences().getInt("CUSTOM_TEXT_MASK_NUM") > 0);
    }

    /**
     * Reloads the photo of the current session into the photo view.
     */
    protected void updateMaskFromSession() {
        // Does nothing until a photo view exists. The session image's pixels, width and height are
        // loaded, and the view is then marked as not modified.
        if (photoView == null) {
            return;
        }
        EditableImage session = PSApplication.getImage(false);
        photoView.setPhoto(session.getPixelsArray(), session.getBitmap().getWidth(), session.getBitmap().getHeight());
        photoView.setModified(false);
    }

    protected boolean isMaskItemEnabled(int position) {
        // Always false here; subclasses may override it.
        return false;
    }

    @Override
    public void onImageChanged(int[] imageData, int width, int height) {
        // Not used
    }

    @Override
    public void onScrollBarMoved(CustomScrollBar scrollBar) {
        // Only the blend bar reacts while it moves; onScrollBarChanged takes the base bar's
        // progress.
        if (scrollBar.getId() == R.id.scroll_bar_blend_operation) {
            setMaskOpacity(scrollBar.getProgress());
        }
    }

    /**
     * size is a width in landscape and a height in portrait, as in setPanelSize.
     */
    protected void setRecyclerViewSize(int size) {
        // Only one dimension is changed; the other keeps its value from the layout.
        final ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        if (PSApplication.isLandscape()) {
            params.width = size;
        } else {
            params.height = size;
        }
        recyclerView.setLayoutParams(params);
    }

    /**
     * Shows the compact list layout.
     */
    protected void showMiniatureList() {
        // Tablets use minSize per tile and phones the miniature_size dimension. The list is sized
        // to miniColumns tiles; for example, 2 columns of 200 px give 400 px.
        int h = PSApplication.isTablet() ? minSize : getResources().getDimensionPixelSize(R.dimen.miniature_size);
        setRecyclerViewSize(h * miniColumns);
        adjustLayoutForList();

        listExpanded = false;

        // The layout manager goes back to linear before the subclass hook runs and the list
        // scrolls.
        RecyclerViewUtils.setLinearLayout(recyclerView);

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof MiniaturesAdapter) {
            prepareAdapterForMode((MiniaturesAdapter) adapter);
        }

        scrollToSelected();
    }

    /**
     * Shows the expanded grid layout.
     */
    protected void showMaskList() {
        int h = PSApplication.isTablet() ? minSize : getResources().getDimensionPixelSize(R.dimen.miniature_size);
        // The grid is sized to fullColumns tiles (for example, 3 tiles of 200 px give 600 px) and
        // uses columnCount spans, which initSizes works out separately.
        setRecyclerViewSize(h * fullColumns);
        adjustLayoutForGrid();

        listExpanded = true;
        RecyclerViewUtils.setGridLayout(recyclerView, columnCount);

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof MiniaturesAdapter) {
            prepareAdapterForEditing((MiniaturesAdapter) adapter);
        }

        scrollToSelected();
    }

    /**
     * Called when the compact list is shown. Subclasses may override this.
     */
    protected void prepareAdapterForMode(MiniaturesAdapter adapter) {
        // No op
    }

    /**
     * Finds the screen's list (R.id.recycler_view) with the item spacing and shows it in the
     * compact layout.
     */
    protected void initRecyclerView() {
        // Must run before any method that uses recyclerView; the compact list is the starting
        // layout.
        recyclerView = RecyclerViewUtils.setupRecyclerView(this, R.id.recycler_view, PSApplication.getItemSpacing());
        showMiniatureList();
    }

    /** In the compact list the change button offers the expanded grid. */
    protected void adjustLayoutForList() {
        updateToggleIconUp();
    }

    /** In the expanded grid the change button offers the compact list. */
    protected void adjustLayoutForGrid() {
        updateToggleIconDown();
    }

    /**
     * Shows or hides the flip options, which act on the mask and the layer and not on the brush.
     */
    protected void setOptionsVisibility(int visibility) {
        // Each flip button changes only if the current layout has it. enterBrushMode hides them
        // with GONE, and exitMode shows them again.
        View flipH = findViewById(R.id.menu_flip_horizontal);
        if (flipH != null) {
            flipH.setVisibility(visibility);
        }
        View flipV = findViewById(R.id.menu_flip_vertical);
        if (flipV != null) {
            flipV.setVisibility(visibility);
        }
    }

    /**
     * Subclasses may override this; here, completing the help only hides it, just as dismissing
     * does.
     */
    protected void resetHelpState() {
        hideMaskHelp();
    }

    protected void hideMaskHelp() {
        // Only the flag is cleared; any intro view is left as it is.
        showMaskHelp = false;
    }

    /**
     * Runs automatic segmentation.
     */
    protected void runSegmentation() {
        // Segmentation runs in the photo view, and its state reaches this activity through the
        // listener registered in onPostCreate.
        photoView.startSegmentation();
    }

    /**
     * Makes the progress dialog cancelable and hides it.
     */
    protected void hideProgressDialog() {
        // Restores the cancelability that setProgressCancelable may have turned off, then hides
        // the dialog.
        progressDialog.setCancelable(true);
        progressDialog.hide();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Builds the same save-changes question as showSaveChangesDialog with the older dialog
        // API. No cancels the dialog and finishes the activity; Yes calls onSaveRequested, and the
        // alert closes as AlertDialog buttons do.
        switch (id) {
            case DIALOG_EXIT:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.warning);
                builder.setMessage(getResources().getString(R.string.alert_save_changes))
                        .setCancelable(true)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                onSaveRequested();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });
                return builder.create();
        }

        // No dialog is built for any other id.
        return null;
    }

    /**
     * Called when the user chooses to save the changes.
     */
    protected void onSaveRequested() {
        // Override in subclass
    }

    /**
     * Switches to the drawing brush.
     */
    protected void setDrawBrush() {
        // The mode is set on the photo view first, because updateBrushIcons reads it back; then
        // the adapter shows the draw state.
        photoView.setBrushMode(MCBrush.Mode.DRAW);
        updateBrushIcons();
        brushAdapter.setEraseMode(false);
    }

    /**
     * Activates erase brush and ensures correct state.
     */
    protected void setEraseBrush() {
        // When the current brush is not fully opaque, the store's full-opacity brush is selected
        // in the photo view and in the list, and the list scrolls to it. brushPosition is left as
        // it was.
        photoView.setBrushMode(MCBrush.Mode.ERASE);
        updateBrushIcons();
        brushAdapter.setEraseMode(true);

        // Erasing falls back to a fully opaque brush
        if (MCBrushStore.getInstance().getBrushAt(brushPosition).getOpacity() != 255) {
            int newPos = MCBrushStore.getInstance().getFullOpacityIndex();
            selectBrush(newPos);
            brushAdapter.setSelected(newPos);
            recyclerView.scrollToPosition(newPos);
        }
    }

    /**
     * Initializes starter intro for mask mode.
     */
    protected void showMaskIntro() {
        // Highlights the mask mode icon, then shows the intro anchored on it. Next switches to
        // edit mode, which enters brush mode, and moves the helper on; Close only clears the help
        // flag.
        updateModeIcon(R.id.mode_mask);
        IntroListener introViewListener = new IntroListener() {
            @Override
            public void onNext() {
                EditorBaseMaskActivity.this.switchMode(EDIT_MODE_EDIT, maskId);
                maskHelper.showNext();
            }

            @Override
            public void onClose() {
                hideMaskHelp();
            }
        };

        introView = MaterialIntroView.show(this, findViewById(R.id.mode_mask), R.string.blend_screen_help_3, introViewListener);
    }

    protected void checkMaskHelp() {
        // The intro is shown only when SHOW_MASK_HELP is true. The same flag governs
        // enterBrushMode and handleHelpBack.
        showMaskHelp = AppCore.getPreferences().getBoolean("SHOW_MASK_HELP");

        if (showMaskHelp) {
            showMaskIntro();
        }
    }

    protected boolean handleBack() {
        // Three cases, in order. Brush mode outside edit mode goes back to the masks. Otherwise
        // text mask mode ends, the type 6 list is rebuilt and selects the mask, or the text-masks
        // tile for a custom mask. Otherwise the method returns false and the caller handles the
        // press.
        if (brushModeActive && editMode != EDIT_MODE_EDIT) {
            exitMode();
            return true;
        } else if (textMaskMode) {
            textMaskMode = false;
            initMaskAdapter();
            if (!MaskRepository.isCustomMaskId(maskId)) {
                maskAdapter.setSelectedPosition(maskId);
            } else {
                maskAdapter.setSelectedPosition(R.id.open_text_masks);
            }
            recyclerView.setAdapter(maskAdapter);
            updateMaskBar();
            return true;
        } else {
            return false;
        }
    }

    protected boolean handleHelpBack() {
        // The helper gets the back press first. While help is on, the press is consumed even when
        // no intro view is visible.
        if (maskHelper.onBackPressed()) {
            return true;
        }

        if (showMaskHelp) {
            if (introView != null && introView.getVisibility() == View.VISIBLE) {
                introView.dismiss();
            }
            return true;
        }

        return false;
    }

    /**
     * Maps progress 0 to 100 onto alpha 0 to 255 with rounding; for example, 50 gives 127.5, which
     * rounds to 128.
     */
    protected int progressToAlpha(float x) {
        return Math.round(2.55f * x);
    }

    /**
     * The inverse mapping: alpha 255 gives 100, and alpha 128 gives 50.196, which rounds to 50.
     */
    protected int alphaToProgress(float x) {
        return Math.round(x / 2.55f);
    }

    protected boolean selectBrush(int position) {
        // A position out of range, or a missing photo view, returns false and changes nothing. A
        // new MCBrush is built from the store's brush. When the photo view's brush mode is locked,
        // that mode is put on the new brush, so the tool stays as it is. The photo view then takes
        // the brush and its mode.
        if (position >= 0 && position < MCBrushStore.getInstance().getBrushCount() && photoView != null) {
            MCBrush brush = new MCBrush(MCBrushStore.getInstance().getBrushAt(position));
            if (photoView.isBrushModeLocked()) {
                brush.setMode(photoView.getBrushMode());
            }
            photoView.setDefaultBrush(brush);
            photoView.setBrushMode(brush.getMode());
            return true;
        }

        return false;
    }

    /**
     * Shows the brush menu anchored to the given view.
     */
    protected void showBrushMenu(final View v) {
        int selectedBrushId;
        // The menu receives the store id of the adapter's selected brush, or 0 when there is no
        // adapter.
        if (brushAdapter != null) {
            int selectedBrush = brushAdapter.getSelectedId();
            MCBrush brush = MCBrushStore.getInstance().getBrushAt(selectedBrush);
            selectedBrushId = brush.getId();
        } else {
            selectedBrushId = 0;
        }
        BrushManager.showMenu(this, v, selectedBrushId, new BrushManager.Callback() {
            @Override
            public void onBrushesChanged() {
                // After the brush set changes, selection goes back to the first brush and the steps
                // undone before can no longer be redone.
                brushPosition = 0;
                if (photoView != null) {
                    photoView.clearRedoHistory();
                }
                if (brushAdapter != null) {
                    brushAdapter.refresh();
                    brushAdapter.setSelected(brushPosition);
                }
                selectBrush(brushPosition);
                refreshBottomBar();
            }
        });
    }

    /**
     * Updates the selection of the brush and eraser icons.
     */
    protected void updateBrushIcons() {
        // Each icon's selection follows the photo view's current brush mode. Icons missing from
        // the current bar are skipped.
        ImageView drawBrush = findViewById(R.id.bottom_bar_brush);
        ImageView eraseBrush = findViewById(R.id.bottom_bar_erase);

        if (drawBrush != null) {
            boolean draw = photoView.getBrushMode() == MCBrush.Mode.DRAW;
            drawBrush.setSelected(draw);
        }

        if (eraseBrush != null) {
            boolean erase = photoView.getBrushMode() == MCBrush.Mode.ERASE;
            eraseBrush.setSelected(erase);
        }
    }

    /**
     * Called when the expanded layout is shown. Subclasses may override this.
     */
    protected void prepareAdapterForEditing(MiniaturesAdapter baseAdapter) {
        // No op
    }

    /**
     * Returns the mask mode that is used on the workspace.
     */
    protected BaseLayersPhotoView.Mode getMaskMode() {
        // The photo view is set to this mode when brush mode ends; subclasses may return another
        // mode.
        return BaseLayersPhotoView.Mode.MODE_SCALE_MASK;
    }

    /**
     * Returns simple image transformation mode (without mask).
     */
    protected BaseLayersPhotoView.Mode getBaseMode() {
        // The photo view is set to this mode in base mode.
        return BaseLayersPhotoView.Mode.MODE_SCALE;
    }

    /**
     * Activates brush mode.
     */
    protected void enterBrushMode(boolean showMenu) {
        // A call while brush mode is already active does nothing. An expanded list shrinks to one
        // minSize before the brush list replaces it.
        if (brushModeActive) {
            return;
        }

        if (listExpanded) {
            setRecyclerViewSize(minSize);
        }

        brushModeActive = true;

        setModesVisible(showMenu);
        setChangeButtonVisible(false);
        // Erase is the starting tool, and it may move the selection to an opaque brush before the
        // brush list is shown.
        setEraseBrush();

        brushAdapter.setSelected(brushPosition);
        recyclerView.setAdapter(brushAdapter);
        // While help is shown, the photo view keeps its mode and is not redrawn.
        if (!showMaskHelp) {
            photoView.setMode(BaseLayersPhotoView.Mode.MODE_EDIT_MASK);
            photoView.redrawMask();
            photoView.invalidate();
        }

        // showMiniatureList also makes the layout linear again and clears listExpanded.
        // needsBaseSegmentation shows the segmentation button when segmentation is available.
        showMiniatureList();
        refreshBottomBar();
        needsBaseSegmentation();
        setOptionsVisibility(View.GONE);
    }

    /**
     * Exit brush mode and returns UI to mask mode.
     */
    protected void exitMode() {
        exitMode(true);
    }

    /**
     * Does nothing outside brush mode. fromButton decides whether the top mode icons come back;
     * the form with no argument passes true.
     */
    protected void exitMode(boolean fromButton) {
        if (!brushModeActive) {
            return;
        }

        if (listExpanded) {
            // An expanded list goes back to fullColumns tiles of minSize each.
            setRecyclerViewSize(minSize * fullColumns);
        }

        brushModeActive = false;
        photoView.setMode(getMaskMode());
        photoView.invalidate();

        setModesVisible(fromButton);
        setChangeButtonVisible(true);

        recyclerView.setAdapter(maskAdapter);
        scrollToSelected();

        updateMaskBar();

        // shouldShowSegmentation hides the segmentation button; when its visibility changed, the
        // photo view is laid out again.
        if (shouldShowSegmentation()) {
            photoView.requestLayout();
        }
        setOptionsVisibility(View.VISIBLE);
    }

    /**
     * The given mode icons of the top bar switch to their mode on a click (see onClick).
     */
    protected void setupModes(int[] modeIds) {
        for (int modeId : modeIds) {
            View modeView = findViewById(modeId);
            if (modeView != null) {
                modeView.setOnClickListener(this);
            }
        }
    }

    /**
     * Shows or hides modes icons in top bar.
     */
    protected void setModesVisible(boolean visible) {
        // The layout is looked up once and then cached. While it is missing, each call looks it up
        // again and returns without change.
        if (modesLayout == null) {
            modesLayout = findViewById(R.id.modes_layout);
            if (modesLayout == null) {
                return;
            }
        }

        modesLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Updates the segmentation layout for the brush mode if segmentation is available.
     */
    protected boolean needsBaseSegmentation() {
        return ActivityHelper.isSegmentationAvailable() && updateSegmentationLayout(false);
    }

    protected boolean shouldShowSegmentation() {
        return ActivityHelper.isSegmentationAvailable() && updateSegmentationLayout(true);
    }

    /**
     * The segmentation button of the brush bar is shown, or hidden when hide is set; true when its
     * visibility changed, so the views sized to the bar are laid out again.
     */
    private boolean updateSegmentationLayout(boolean hide) {
        // Returns false when the bar lacks the button or the button already has the wanted
        // visibility, as when hiding a button that is already hidden.
        View button = bottomBar.findViewById(R.id.bottom_bar_segmentation);
        int visibility = hide ? View.GONE : View.VISIBLE;
        if (button == null || button.getVisibility() == visibility) {
            return false;
        }
        button.setVisibility(visibility);
        return true;
    }

    protected boolean isSegmentationEnabled() {
        // Subclasses may return false to keep the segmentation button off the brush bar.
        return true;
    }

    /**
     * Fills the bottom bar with the mask mode controls, optionally with the menu button.
     */
    protected void setMaskOpacityEnabled(boolean enabled) {
        // Passing true adds the menu button first. The bar always gets invert, fit, an opacity bar
        // at maskOpacityProgress and apply, and the invert and fit icons are set right after their
        // buttons are added.
        bottomBar.removeAllViews();

        if (enabled) {
            bottomBar.addMenuButton();
        }
        bottomBar.addInvertButton();
        bottomBar.addFitButton();
        updateInvertIcon();
        updateFitIcon();
        scrollBarContainer = bottomBar.addScrollBar(29, R.id.scroll_bar_blend_operation, maskOpacityProgress);
        bottomBar.addApplyButton();
    }

    protected void setProgressCancelable(boolean cancelable) {
        // Sets cancelability and shows the dialog at once; hideProgressDialog later makes it
        // cancelable again.
        progressDialog.setCancelable(cancelable);
        progressDialog.showDelayed(0L);
    }
}
