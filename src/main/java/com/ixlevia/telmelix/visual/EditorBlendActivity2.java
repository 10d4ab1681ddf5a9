/*
 * Shows a screen that lays a texture image over the edited photo with a blend mode, opacity and
 * mask, then saves the result as an operation. onCreate takes one of three paths: it restores an
 * earlier operation through restoreFromOperation, which starts a background render; it rebuilds
 * from saved state; or it starts empty. onLoaded runs once the base photo is ready and applies the
 * pending texture bitmap and the stored transforms. A texture pick runs selectTexture, then the
 * check callback, onTextureSelected, updatePhotoPath, loadPhoto and applyPhotoToLayer, while the
 * recycler view swaps among the texture, pack and blend adapters. The fields selectedTextureId,
 * photoPath and opacityProgress are state shared by the bottom bar and the render path, and saving
 * runs on a worker thread.
 */
package com.ixlevia.telmelix.visual;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.BlendDefaults;
import com.ixlevia.telmelix.billing.base.BillingManager;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.BlendAlgorithmCookie;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.Texture;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.utils.BlendPorterDuff;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.BlendModes;
import com.ixlevia.telmelix.utils.ExifUtils;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.MaskRepository;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.utils.FileUtils;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.utils.glide.provider.BlendOverlayBitmapProvider;
import app.adapter.MiniaturesAdapter;
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView;
import com.ixlevia.telmelix.visual.components.CustomAddOnElementView;
import com.ixlevia.telmelix.visual.components.ScrollBarContainer;
import com.ixlevia.telmelix.visual.components.EditorBlendComponent;
import com.ixlevia.telmelix.visual.components.ActionCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.billing.BillingManagerFactory;

import com.ixlevia.telmelix.data.Miniature;

import intro.IntroListener;

import com.ixlevia.telmelix.utils.packs.PackKey;
import com.ixlevia.telmelix.utils.BitmapLoader;

public class EditorBlendActivity2 extends EditorBaseMaskActivity implements BaseLayersPhotoView.LoadListener {
    /**
     * Request code for the system image picker; onActivityResult matches it to turn the picked
     * image into a custom texture.
     */
    private static final int REQUEST_PICK_IMAGE = 123;
    /**
     * Request code for the add-ons tab; on return, the texture index is remapped, and a newly
     * downloaded pack is opened if it is a purchased texture pack.
     */
    private static final int REQUEST_MORE_TEXTURES = 1200;

    /**
     * Cookie restored from saved state or from an earlier operation. onLoaded applies its mask and
     * layer transforms and then sets it back to null. While it is non-null, onLoaded passes false
     * for restoreMaskState, so the blend mode is not parsed again from the path.
     */
    private BlendAlgorithmCookie blendCookie;

    /**
     * Set when the texture layer must be rebuilt after the base photo loads; onLoaded clears it
     * the first time it handles it.
     */
    private boolean pendingBitmapLoad;
    /**
     * Background render started by restoreFromOperation; getPendingBitmap waits on it and then
     * drops it, so its result is read at most once.
     */
    private Future<Bitmap> bitmapFuture;
    /**
     * Path of the current texture image, or null when none is shown; updatePhotoPath compares
     * against it to decide whether a reload is needed.
     */
    private PhotoPath photoPath;
    /**
     * Flip flags of the texture layer; the mask flips live in the superclass fields of the same
     * names, as restoreFromOperation shows.
     */
    private boolean flipH;
    private boolean flipV;
    /**
     * True when the screen edits the last step of a preset; hideMaskHelp then leaves mode
     * visibility and the bottom bar as they are.
     */
    private boolean fromPreset;
    /**
     * Same object as photoView, cast in onCreate to the blend-specific component.
     */
    private EditorBlendComponent blendComponent;
    /**
     * Blend list, built once in onCreate and shown when switching to tool 1.
     */
    private MiniaturesAdapter blendAdapter;
    /**
     * Sorted texture list adapter; refreshTextureList creates it on first use and afterwards only
     * replaces its items.
     */
    private MiniaturesAdapter textureAdapter;
    /** The mode icons of this screen's top bar. */
    private final int[] availableModes = {R.id.mode_base, R.id.mode_blend, R.id.mode_mask};
    /**
     * Adapter for the items of one opened pack; it is created on the first openPack and reused,
     * and all its items are redrawn after a purchase.
     */
    private MiniaturesAdapter packAdapter;
    /**
     * Id of the chosen texture, or -1 for none; most bottom-bar decisions and canEditTexture test
     * it against -1.
     */
    private int selectedTextureId = -1;
    /**
     * Opacity slider position, kept 50 below the value handed to progressToAlpha. For example, a
     * path suffix of 80 stores 30 here, and applyPhotoToLayer adds 50 back before converting.
     */
    private int opacityProgress;
    /**
     * Read from the mask cookie's fit flag and passed as the second argument whenever the static
     * mask is set or updated.
     */
    private boolean maskMirrored;
    /**
     * True while the list shows a single pack; back then returns to the full texture list instead
     * of leaving, and the popup hides its delete items.
     */
    private boolean isPackOpened;
    /**
     * True while the intro help sequence runs; in this state back only dismisses the visible help
     * view.
     */
    private boolean isHelpActive;
    private MaterialIntroView helpView;
    /**
     * Slider last added to the bottom bar; while it is null, applyPhotoToLayer builds the bar so
     * that a slider exists.
     */
    private ScrollBarContainer scrollBar;

    /**
     * Runs on the worker from onSaveRequested. It takes the rendered result and the cookie, stores
     * the bitmap in the editor session, and appends a new operation, or replaces the one at
     * operationPosition when that is not -1. The component is released only after its bitmap and
     * cookie have been taken, and the screen then closes with RESULT_OK.
     */
    private void saveBlendOperation() {
        final EditableImage session = PSApplication.getEditorSession();
        final Bitmap resultBitmap = blendComponent.getResultBitmap();
        final Operation blendOperation = new Operation(29, blendComponent.getCookie());
        session.setBitmap2(resultBitmap, null);

        if (operationPosition == -1) {
            AppCore.getOperationsManager().addOperation(blendOperation, resultBitmap);
        } else {
            AppCore.getOperationsManager().replaceOperation(operationPosition, blendOperation, resultBitmap);
        }

        setResult(RESULT_OK);
        blendComponent.release();
        logSaveEvent(blendOperation.name());
        progressDialog.dismiss();
        finish();
    }

    /**
     * Shows progress, then hands saving to a one-off single-thread executor; shutdown lets the
     * executor end after the queued task has run.
     */
    @Override
    protected void onSaveRequested() {
        progressDialog.show();
        ExecutorService saveExecutor = Executors.newSingleThreadExecutor();
        saveExecutor.execute(this::saveBlendOperation);
        saveExecutor.shutdown();
    }

    /**
     * The superclass gets the click first, and nothing else runs if it consumed it. In base mode
     * (0) the item id chooses between the picker, add-on install, the add-ons tab, opening a pack,
     * back, or a texture selection. In mode 2 the id is a mask item. Every path reports the click
     * as handled.
     */
    @Override
    public boolean onItemClick(RecyclerView.Adapter adapter, View view, int position, long id) {
        if (super.onItemClick(adapter, view, position, id)) {
            return true;
        }

        int id2 = (int) id;
        if (editMode == 0) {
            if (id2 == R.id.add_texture || id2 == R.id.more) {
                openImagePicker();
            } else if (id2 == R.id.addon_install) {
                onItemSelected((CustomAddOnElementView) view);
            } else if (id2 == R.id.add_on_get_more || id2 == R.id.load_image) {
                openAddOnsTab(REQUEST_MORE_TEXTURES);
            } else if (id2 == R.id.addon_installed) {
                CustomAddOnElementView packView = (CustomAddOnElementView) view;

                AppCore.getPackManager().markSelected(packView.getPack().getPackId());

                openPack(packView.getPack().getPackId());

                // The slider and transparency button stay only when a texture is already chosen.
                updateConfigBar(selectedTextureId != -1, selectedTextureId != -1, canEditTexture());
            } else if (id2 == R.id.back_button) {
                onBackPressed();
            } else if (adapter instanceof MiniaturesAdapter) {
                // Any other item of a miniatures list is a texture, and selecting it goes through
                // the access check first.
                selectTexture((MiniaturesAdapter) adapter, id2);
            }
        } else if (editMode == 2) {
            onBlendModeSelected(id2);

            // The extra mask opacity control is enabled only for a custom mask in text-mask mode,
            // and only when preferences record at least one custom text mask.
            boolean addAdditional = textMaskMode && MaskRepository.isCustomMaskId(id2)
                    && AppCore.getPreferences().getInt("CUSTOM_TEXT_MASK_NUM") > 0;
            setMaskOpacityEnabled(addAdditional);
        }
        return true;
    }

    /**
     * Ends the help sequence: it writes the help preference, returns to base mode with the current
     * texture and, unless a preset is being edited, sets the bar by whether a texture is chosen.
     */
    @Override
    protected void hideMaskHelp() {
        super.hideMaskHelp();
        isHelpActive = false;

        AppCore.getPreferences().putString("SHOW_BLEND_HELP", "0");

        updateModeIcon(R.id.mode_base);

        switchMode(0, selectedTextureId);
        if (!fromPreset) {
            setModesVisible(selectedTextureId != -1);
            updateConfigBar(selectedTextureId != -1, selectedTextureId != -1, canEditTexture());
        }
    }

    /**
     * First of the chained intro steps, highlighting the base mode icon; next moves on to the
     * blend step, and close ends help through hideMaskHelp.
     */
    private void showFirstHelp() {
        updateModeIcon(R.id.mode_base);
        helpView = MaterialIntroView.show(
                this,
                findViewById(R.id.mode_base),
                R.string.blend_screen_help_1,
                new IntroListener() {
                    @Override
                    public void onNext() {
                        showSecondHelp();
                    }

                    @Override
                    public void onClose() {
                        hideMaskHelp();
                    }
                }
        );
    }

    /**
     * Second intro step, on the blend mode icon; next continues with the mask intro, and close
     * ends help.
     */
    private void showSecondHelp() {
        updateModeIcon(R.id.mode_blend);
        helpView = MaterialIntroView.show(
                this,
                findViewById(R.id.mode_blend),
                R.string.blend_screen_help_2,
                new IntroListener() {
                    @Override
                    public void onNext() {
                        showMaskIntro();
                    }

                    @Override
                    public void onClose() {
                        hideMaskHelp();
                    }
                }
        );
    }

    /**
     * Restores the operation at index only if it exists and has type 29, the type
     * saveBlendOperation writes; operationPosition then marks it to be replaced on save. Otherwise
     * opacity starts from the default for the current draw mode, and false tells onCreate to set
     * up an empty screen. A missing intent extra passes -1 here.
     */
    protected boolean loadOperationAt(int index) {
        Operation operation = AppCore.getOperationsManager().getOperation(index);

        if (operation != null && operation.type() == 29) {
            operationPosition = index;
            return restoreFromOperation(operation);
        }

        opacityProgress = BlendDefaults.getOpacity(drawModeIndex);
        return false;
    }

    /**
     * In base mode, touches transform the foreground layer; onCreate refreshes the bar on each
     * foreground touch-up.
     */
    @Override
    protected BaseLayersPhotoView.Mode getBaseMode() {
        return BaseLayersPhotoView.Mode.MODE_TRANSFORM_FOREGROUND;
    }

    /**
     * The billing listener is added only after setup succeeds, and purchases are queried
     * afterwards, so results from that query reach onPurchased. A non-empty purchase list redraws
     * every pack item; the other callbacks do nothing.
     */
    @Override
    protected void startBillingManager() {
        billingManager = BillingManagerFactory.createBillingManager(this);
        billingManager.addConnectionListener(new BillingManager.SetupListener() {
            @Override
            public void onSetupSuccess() {
                billingManager.addBillingListener(new BillingManager.BillingListener() {
                    @Override
                    public void onPurchased(List<String> skuList, boolean restore) {
                        if (!skuList.isEmpty()) {
                            if (packAdapter != null) {
                                packAdapter.notifyItemRangeChanged(0, packAdapter.getItemCount());
                            }
                        }
                    }

                    @Override
                    public void onPurchaseFailed() {

                    }

                    @Override
                    public void onConnected() {

                    }

                    @Override
                    public void onPremiumChanged() {

                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
                billingManager.queryPurchases();
            }

            @Override
            public void onSetupFailed() {

            }
        });
    }

    /**
     * Called by the photo view when its base image is ready, and the overlay background is
     * prepared first. If a texture load is pending, the bitmap prerendered by restoreFromOperation
     * is used when present; otherwise the texture is rendered here on the spot. A pending cookie
     * supplies the mask and texture transforms and is then cleared, so they apply only once.
     */
    @Override
    public void onLoaded() {
        BlendOverlayBitmapProvider.getInstance().prepareBackground();

        if (pendingBitmapLoad) {
            pendingBitmapLoad = false;
            Bitmap preparedBitmap = getPendingBitmap();
            if (preparedBitmap != null) {
                applyPhotoToLayer(photoPath, preparedBitmap, blendCookie == null, false);
            } else {
                loadPhoto(photoPath, blendCookie == null, false);
            }

            if (blendCookie != null) {
                MaskAlgorithmCookie cookie = blendCookie.getMaskCookie();
                blendComponent.setMaskTransform(cookie.getScale(), cookie.getOffsetX(), cookie.getOffsetY(),
                        cookie.isFlipH(), cookie.isFlipV());
                blendComponent.setFilterLayerTransform(
                        blendCookie.getScale(),
                        blendCookie.getOffsetX(),
                        blendCookie.getOffsetY(),
                        blendCookie.getAngle(),
                        blendCookie.isFlipH(),
                        blendCookie.isFlipV()
                );

                blendCookie = null;
            }

            blendComponent.invalidate();
        }
    }

    @Override
    protected void switchMode(int currentTool, int textureId) {
        // Tool 1 needs the blend list and the mask-scaling touch mode set before the superclass
        // switch.
        if (currentTool == 1) {
            // The texture or pack adapter is remembered before the list is switched to blend
            // items. This has to happen before super.switchMode, while editMode still holds the
            // old mode.
            if (editMode == 0 && recyclerView.getAdapter() instanceof MiniaturesAdapter) {
                previousAdapter = (MiniaturesAdapter) recyclerView.getAdapter();
            }
            photoView.setMode(BaseLayersPhotoView.Mode.MODE_SCALE_MASK);
            updateModeIcon(R.id.mode_blend);
            recyclerView.setAdapter(blendAdapter);
            blendAdapter.setSelectedPosition(textureId);
        }

        super.switchMode(currentTool, textureId);

        // After the switch, base mode rebuilds the bar, and every mode other than 4 updates the
        // extra mask opacity control.
        if (currentTool == 0) {
            updateConfigBar(textureId != -1, textureId != -1, canEditTexture());
        } else if (currentTool != 4) {
            boolean addAdditional = textMaskMode && MaskRepository.isCustomMaskId(textureId)
                    && AppCore.getPreferences().getInt("CUSTOM_TEXT_MASK_NUM") > 0;
            setMaskOpacityEnabled(addAdditional);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled picker leaves everything unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PICK_IMAGE) {
                if (data != null && data.getData() != null) {
                    PhotoPath path = TextureRepository.resolvePath(this, data.getData());

                    // An unreadable file stops here with a toast and leaves the current texture as
                    // it was.
                    if (!EditableImage.canOpen(path, getContentResolver())) {
                        Toast.makeText(this, R.string.cant_open_file, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Read permission is granted only when the path carries a URI string.
                    if (!TextUtils.isEmpty(path.getUri())) {
                        FileIOTools.grantUriReadPermission(this, Uri.parse(path.getUri()));
                    }

                    photoPath = path;
                    // The picked image becomes a custom texture and is marked used, which records
                    // it as the last added one at the head of the list. photoPath is set first, so
                    // reloadCurrentPhoto renders this image.
                    selectedTextureId = TextureRepository.getInstance().findOrAddPath(path);
                    TextureRepository.getInstance().getTexture(selectedTextureId).markUsed();

                    refreshTextureList();
                    switchMode(0, selectedTextureId);

                    reloadCurrentPhoto();
                    // A fresh pick always has a texture, so the full bar with its clear button is
                    // shown.
                    updateConfigBar(true, true, true);
                } else {
                    PSApplication.getInstance().logEvent("Can't open file", new String[]{"reason", "data is null", "where", "blender"});
                    Toast.makeText(this, R.string.cant_open_file, Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == REQUEST_MORE_TEXTURES) {
                // The selected id is remapped through resolveId before any pack is opened, since
                // the add-ons screen may have changed the texture list.
                refreshTextureIndex();
                if (data != null && data.getExtras() != null && !data.getExtras().isEmpty()) {
                    // 0 is the fallback when no pack id came back; a pack is opened only if it is
                    // a texture pack that has been purchased.
                    int packId = data.getExtras().getInt("LAST_DOWNLOADED_PACK_ID", 0);

                    if (PackagesStore.isTexturePack(packId)) {
                        if (AppCore.getPackManager().isPurchasedPack(packId)) {
                            openPack(packId);
                            updateConfigBar(selectedTextureId != -1, selectedTextureId != -1, canEditTexture());
                        }
                    }
                }
            }
        }
    }

    /**
     * Back is handled in layers. An open pack returns to the full texture list, and running help
     * dismisses its view. Otherwise handleBack gets the first chance, then an edited blend asks
     * for confirmation through dialog 1, and an unedited one leaves.
     */
    @Override
    public void onBackPressed() {
        if (isPackOpened) {
            refreshTextureList();
            updateConfigBar(selectedTextureId != -1, selectedTextureId != -1, canEditTexture());
        } else if (isHelpActive) {
            if (helpView != null && helpView.getVisibility() == View.VISIBLE) {
                // helpView.dismiss() runs only while the help view is visible.
                helpView.dismiss();
            }
        } else {
            if (!handleBack()) {
                if (blendComponent.isEdited()) {
                    showDialog(1);
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Flip buttons reach the superclass only outside base mode; in base mode the switch below
     * flips the texture layer instead. Every other click goes to the superclass first.
     */
    @Override
    public void onClick(View v) {
        final boolean isFlipButton = v.getId() == R.id.menu_flip_vertical || v.getId() == R.id.menu_flip_horizontal;

        if (isFlipButton) {
            if (editMode != 0) {
                super.onClick(v);
            }
        } else {
            super.onClick(v);
        }

        switch (v.getId()) {
            case R.id.bottom_bar_apply_button:
                // In brush mode, apply only leaves that mode.
                if (brushModeActive) {
                    exitMode();
                } else {
                    // Saving passes through the access check with the texture's pack id (0 when no
                    // texture is found); an unedited screen simply closes.
                    if (blendComponent.isEdited()) {
                        ActionCallback.Listener callback = new ActionCallback.Listener() {
                                    @Override
                                    public void onReady() {
                                        onSaveRequested();
                                    }
                                };
                        Texture selectedTexture = TextureRepository.getInstance().getTexture(selectedTextureId);
                        AppCore.getOrCreateVisualView().check(this,
                                selectedTexture != null ? selectedTexture.getPackId() : 0,
                                selectedTextureId, callback);
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.bottom_bar_menu:
                // The menu is offered only in base mode, and resetBlend is its delete callback.
                if (editMode == 0) {
                    showPopupMenu(this, v, selectedTextureId, this::resetBlend);
                }
                break;
            case R.id.menu_flip_horizontal:
                if (editMode == 0) {
                    flipH = !flipH;
                    blendComponent.setFilterLayerFlipH(flipH);
                }
                break;
            case R.id.menu_flip_vertical:
                if (editMode == 0) {
                    flipV = !flipV;
                    blendComponent.setFilterLayerFlipV(flipV);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Wires the view, the adapters and the bar, then takes one of three paths: editing a preset's
     * last operation, restoring an operation by position or starting empty, or rebuilding from
     * saved state. Help is checked last, once the screen is in its first mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.editor_blend_activity2);

        setOperationTitle(R.string.blend);

        photoView = findViewById(R.id.mainImage);
        photoView.addHistoryListener(this);
        photoView.setOnLoadListener(this);

        blendComponent = (EditorBlendComponent) photoView;
        blendComponent.setOnForegroundTouchUpListener(this::refreshConfigBar);

        bottomBar = findViewById(R.id.configuration_component_layout);
        panelLayout = findViewById(R.id.page_relative);
        toggleButton = findViewById(R.id.change_button);
        modesLayout = findViewById(R.id.modes_layout);

        blendAdapter = new MiniaturesAdapter(this, BlendModes.getInstance().getItems(), 7, minSize);

        // initRecyclerView runs before refreshTextureList, which sets an adapter on the recycler
        // view.
        setupModes(availableModes);

        initRecyclerView();

        refreshTextureList();
        // The textures are the base mode's list, shown again when the mode returns to it.
        baseAdapter = textureAdapter;

        currentCategoryId = R.id.mode_base;

        if (savedInstanceState == null || savedInstanceState.isEmpty()) {
            logOpenEvent(Operation.name(29));

            updateModeIcon(currentCategoryId);

            if (getIntent().getBooleanExtra("EDIT_PRESET_OPERATION", false)) {
                // A preset edit with an empty operations list does nothing here and leaves the
                // screen in its default state.
                if (!AppCore.getOperationsManager().isEmpty()) {
                    fromPreset = true;
                    // The operations are copied into a new list before clear empties the manager.
                    List<Operation> operations = new ArrayList<>(AppCore.getOperationsManager().getOperations());
                    // The preset's last step is taken to edit, and the preset is then cleared, so
                    // it is not applied again.
                    restoreFromOperation(operations.get(operations.size() - 1));

                    AppCore.getOperationsManager().clear();
                    setModesVisible(true);
                }
            } else if (!loadOperationAt(getIntent().getIntExtra("OPERATION_POSITION", -1))) {
                switchMode(editMode, -1);

                int packToSelect = getIntent().getIntExtra("SELECTED_PACK_ID", -1);
                if (packToSelect != -1) {
                    openPack(packToSelect);
                }

                updateConfigBar(false, false, false);

                scrollToSelected();
            }
        } else {
            // Saved-state path: the cookie's undo and redo histories are applied before the photo
            // path is resolved.
            blendComponent.setModified(photoModified);

            currentCategoryId = savedInstanceState.getInt("CURRENT_CATEGORY_ID");

            blendCookie = (BlendAlgorithmCookie) savedInstanceState.getSerializable("MASK_COOKIE");
            if (blendCookie != null) {
                selectedTextureId = blendCookie.getTextureId();

                blendComponent.setUndoHistory(blendCookie.getMaskCookie().getUndoHistory());
                blendComponent.setRedoHistory(blendCookie.getMaskCookie().getRedoHistory());
                blendComponent.applyHistory();
            }

            updatePhotoPath();

            // The id to reselect depends on the mode: the mask id in mode 2, the draw mode index
            // in mode 1, and the texture id in base mode. For example, editMode 1 with
            // drawModeIndex 3 reselects item 3.
            int id = editMode == 2 ? maskId : editMode == 1 ? drawModeIndex : selectedTextureId;

            updateModeIcon(currentCategoryId);

            if (id != -1) {
                setModesVisible(true);
                updateConfigBar(true, editMode == 0, editMode == 0);
            } else {
                updateConfigBar(false, false, editMode == 0);
            }

            switchMode(editMode, id);

            // onLoaded sees this flag once the base photo is ready and reloads the texture
            // layer.
            pendingBitmapLoad = true;
        }

        showHelpIfNeeded();
    }

    /**
     * Detaches the blend list and clears the overlay bitmaps held by the provider singleton, so
     * they are not kept after the screen closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        blendAdapter.onDetach();
        BlendOverlayBitmapProvider.getInstance().clearBitmaps();
    }

    /**
     * Add-on items are refreshed first. An edited blend whose texture is no longer available is
     * cleared: the selection and path reset, the layer is erased later from the view's message
     * queue through post, and the bar drops to its empty form.
     */
    @Override
    protected void onResume() {
        super.onResume();

        updateAdapterCategory();

        if (selectedTextureId != -1) {
            if (blendComponent.isEdited() && !TextureRepository.isAvailable(selectedTextureId)) {
                selectedTextureId = -1;

                photoPath = null;
                blendComponent.post(new Runnable() {
                    @Override
                    public void run() {
                        setModesVisible(false);
                        blendComponent.eraseFilterLayer();
                    }
                });

                switchMode(editMode, -1);
                updateConfigBar(false, false, false);
            }
        }
    }

    /**
     * Only texture packs are suitable for this screen.
     */
    public boolean isPackSuitable(int packId) {
        return PackagesStore.isTexturePack(packId);
    }

    /**
     * Shows one pack's items in place of the texture list; isPackOpened makes back return to the
     * full list. The current selection is highlighted if the pack contains it.
     */
    public void openPack(int packId) {
        Vector<Miniature> packItems = TextureRepository.getInstance().getItemsOfPack(packId);
        isPackOpened = true;

        if (packAdapter == null) {
            packAdapter = new MiniaturesAdapter(this, packItems, 2, minSize, 1);
        } else {
            packAdapter.setItems(packItems);
        }

        packAdapter.setSelectedPosition(selectedTextureId);
        recyclerView.setAdapter(packAdapter);
        scrollToSelected();
    }

    /**
     * The redo history is attached to the component's cookie before it is serialized; onCreate
     * reads the cookie back under the same key and restores both histories.
     */
    @Override
    protected Bundle getStateToSave() {
        BlendAlgorithmCookie cookie = (BlendAlgorithmCookie) blendComponent.getCookie();
        cookie.getMaskCookie().setRedoHistory(blendComponent.getRedoHistory());

        Bundle data = new Bundle();
        data.putSerializable("MASK_COOKIE", cookie);

        return data;
    }

    /**
     * Same rule as the add-ons result: a newly installed pack is opened only if it is a purchased
     * texture pack.
     */
    public void onPackInstalled(int packId) {
        updateAdapterCategory();

        if (PackagesStore.isTexturePack(packId)) {
            if (AppCore.getPackManager().isPurchasedPack(packId)) {
                openPack(packId);
                updateConfigBar(selectedTextureId != -1, selectedTextureId != -1, canEditTexture());
            }
        }
    }

    private void openImagePicker() {
        pickImage(REQUEST_PICK_IMAGE);
    }

    /**
     * Used as the popup's delete callback: it resets the component, remaps the selection and
     * reloads the texture list, so removed custom textures leave the list.
     */
    private void resetBlend() {
        blendComponent.reset();
        refreshTextureIndex();
        refreshTextureList();
        updateConfigBar(true, true, canEditTexture());
    }

    /**
     * Applies a mask list item: the id becomes maskId, inversion resets to false, and the static
     * mask is redrawn and highlighted.
     */
    private void onBlendModeSelected(int modeId) {
        maskId = modeId;
        maskInverted = false;
        blendComponent.updateStaticMaskId(maskId, maskMirrored, false);
        blendComponent.redrawMask();
        maskAdapter.setSelectedPosition(maskId);
    }

    /**
     * Runs after the access check passes. The photo is reloaded only when the texture's path
     * differs from the current one, so tapping the selected texture again does not render it
     * again.
     */
    private void onTextureSelected(int texId, MiniaturesAdapter ba) {
        selectedTextureId = texId;
        ba.setSelectedPosition(texId);
        updateConfigBar(true, true, canEditTexture());

        if (updatePhotoPath()) {
            reloadCurrentPhoto();
        }
    }

    /**
     * The pack id (0 when the id has no texture) goes with the texture id to the access check, and
     * the selection happens only in its onReady callback.
     */
    private void selectTexture(MiniaturesAdapter ba, int texId) {
        Texture texture = TextureRepository.getInstance().getTexture(texId);
        int packId = texture != null ? texture.getPackId() : 0;

        ActionCallback.Listener callback = new ActionCallback.Listener() {
            @Override
            public void onReady() {
                onTextureSelected(texId, ba);
            }
        };

        AppCore.getOrCreateVisualView().check(this, packId, texId, callback);
    }

    /**
     * Menu items depend on state. Remove-all needs the full list and at least one custom texture
     * recorded in preferences. Delete needs the full list and an existing custom texture. Reset
     * needs a selection whose layer has a transform.
     */
    private void showPopupMenu(Context context, View anchor, int textureId, TextureRepository.DeleteCallback removeAllListener) {
        boolean remove = ((TextureRepository.isCustomId(textureId))) && TextureRepository.getInstance().getTexture(textureId) != null;

        PopupMenu popupMenu = new PopupMenu(context, anchor);
        Menu menu = popupMenu.getMenu();
        popupMenu.getMenuInflater().inflate(R.menu.blend, popupMenu.getMenu());

        menu.findItem(R.id.remove_all).setVisible(!isPackOpened && AppCore.getPreferences().getInt("HAS_CUSTOM_TEXTURES") > 0);
        menu.findItem(R.id.delete).setVisible(!isPackOpened && remove);
        menu.findItem(R.id.reset).setVisible(selectedTextureId != -1 && blendComponent.hasFilterTransform());

        popupMenu.setOnMenuItemClickListener(item -> onPopupMenuItem(context, removeAllListener, textureId, item));
        popupMenu.show();
    }

    private boolean onPopupMenuItem(Context context, TextureRepository.DeleteCallback removeAllListener, int textureId, MenuItem item) {
        // Angles are set to 0, 90 or -90 degrees, and the method returns false whichever item was
        // chosen.
        switch (item.getItemId()) {
            case R.id.angle_zero:
                blendComponent.setFilterLayerAngle(0);
                break;
            case R.id.angle_straight:
                blendComponent.setFilterLayerAngle(90);
                break;
            case R.id.angle_straight_negative:
                blendComponent.setFilterLayerAngle(-90);
                break;
            case R.id.align_horizontal:
                // The layer is redrawn only when its offset moved back to the centre.
                if (blendComponent.syncFilterOffsetX()) {
                    blendComponent.refreshFilterLayer();
                }
                break;
            case R.id.align_vertical:
                if (blendComponent.syncFilterOffsetY()) {
                    blendComponent.refreshFilterLayer();
                }
                break;
            case R.id.reset:
                blendComponent.reset();
                updateConfigBar(true, true, canEditTexture());
                break;
            case R.id.remove_all:
                TextureRepository.confirmDeleteAll(context, removeAllListener);
                break;
            case R.id.delete:
                TextureRepository.confirmDeleteTexture(context, textureId, removeAllListener);
            default:
                break;
        }

        return false;
    }

    /**
     * Does nothing until refreshTextureList has created the adapter.
     */
    private void updateAdapterCategory() {
        if (textureAdapter == null) {
            return;
        }

        textureAdapter.refreshAddOnItems();
    }

    private void refreshConfigBar() {
        updateConfigBar(true, true, canEditTexture());
    }

    /**
     * Wrapper the background render in restoreFromOperation submits; it reads photoPath as set
     * just before submission.
     */
    private Bitmap renderCurrentBitmap() throws Exception {
        return renderBitmap(photoPath);
    }

    /**
     * Decodes the texture scaled against the longer side of the edited image, then rotates it by
     * its EXIF degrees. For example, a 4000x3000 photo gives a limit of 4000. Pack textures pass
     * their pack key to the loader, while a missing texture passes null. Returns null if decoding
     * fails, and otherwise also starts loading the overlay in the provider.
     */
    public Bitmap renderBitmap(PhotoPath photoPath) {
        final int w, h;
        Bitmap originalBitmap = PSApplication.getImage(false).getBitmap();
        w = originalBitmap.getWidth();
        h = originalBitmap.getHeight();

        Texture texture = TextureRepository.getInstance().getTexture(selectedTextureId);
        PackKey request = null;
        if (texture != null) {
            request = TextureRepository.getInstance().getPackKey(texture.getId());
        }

        Bitmap sourceBitmap = BitmapLoader.decodeScaled(photoPath, request, Math.max(w, h));
        if (sourceBitmap == null) {
            return null;
        }

        Bitmap result = BitmapUtils2.rotate(sourceBitmap, ExifUtils.getRotationDegrees(photoPath));
        BlendOverlayBitmapProvider.getInstance().loadOverlay(photoPath, request);
        return result;
    }

    /**
     * Remaps the selected id after the texture list may have changed, and a moved id is selected
     * again through the access check; -1 stays -1.
     */
    private void refreshTextureIndex() {
        int oldId = selectedTextureId;
        if (oldId != -1) {
            int newIndex = TextureRepository.resolveId(oldId);
            selectedTextureId = newIndex;

            if (newIndex != oldId) {
                selectTexture(textureAdapter, newIndex);
            }
        }
    }

    // The texture path names the blend mode, followed by a two-digit opacity value
    private void parseBlendModeFromPath() {
        String path = photoPath.getPath();
        if (path == null) {
            return;
        }

        int blendNameEndIndex;

        // Names are tested in this order, so a path containing both add and screen is treated as
        // add.
        if (path.contains("add")) {
            drawModeIndex = 1;
            blendComponent.setFilterLayerDrawMode(BlendPorterDuff.Mode.ADD);
            // The end index skips the name plus one separator character.
            blendNameEndIndex = path.indexOf("add") + 3 + 1;
        } else if (path.contains("multiply")) {
            drawModeIndex = 2;
            blendComponent.setFilterLayerDrawMode(BlendPorterDuff.Mode.MULTIPLY);
            blendNameEndIndex = path.indexOf("multiply") + 8 + 1;
        } else if (path.contains("screen")) {
            drawModeIndex = 3;
            blendComponent.setFilterLayerDrawMode(BlendPorterDuff.Mode.SCREEN);
            blendNameEndIndex = path.indexOf("screen") + 6 + 1;
        } else if (path.contains("overlay")) {
            drawModeIndex = 4;
            blendComponent.setFilterLayerDrawMode(BlendPorterDuff.Mode.OVERLAY);
            blendNameEndIndex = path.indexOf("overlay") + 7 + 1;
        } else if (path.contains("darken")) {
            drawModeIndex = 5;
            blendComponent.setFilterLayerDrawMode(BlendPorterDuff.Mode.DARKEN);
            blendNameEndIndex = path.indexOf("darken") + 6 + 1;
        } else if (path.contains("lighten")) {
            drawModeIndex = 6;
            blendComponent.setFilterLayerDrawMode(BlendPorterDuff.Mode.LIGHTEN);
            blendNameEndIndex = path.indexOf("lighten") + 7 + 1;
        } else {
            return;
        }

        try {
            // Two digits after the separator are read and lowered by 50: for "overlay_75", the
            // index lands on "7" and opacity becomes 25. Non-numeric digits leave opacity
            // unchanged.
            opacityProgress = Integer.parseInt(path.substring(blendNameEndIndex, blendNameEndIndex + 2)) - 50;
            updateConfigBar(true, true, false);
        } catch (NumberFormatException e) {
            // ignore
        }
    }

    /**
     * Copies the cookie's values into fields: the draw mode, opacity (stored as alpha, converted
     * to progress and lowered by 50), the mask id, inversion and fit flag, the mask flips into the
     * superclass and the texture flips here. A texture that is no longer available falls back to
     * the first source id. blendCookie is kept, so onLoaded can apply the transforms later.
     */
    private boolean restoreFromOperation(Operation op) {
        blendCookie = (BlendAlgorithmCookie) op.cookie();

        MaskAlgorithmCookie maskCookie = blendCookie.getMaskCookie();

        drawModeIndex = blendCookie.getDrawModeIndex();
        opacityProgress = alphaToProgress(blendCookie.getOpacity()) - 50;
        maskId = maskCookie.getMaskId();
        maskInverted = maskCookie.isMaskInverted();
        maskMirrored = maskCookie.isMaskFit();
        super.flipH = maskCookie.isFlipH();
        super.flipV = maskCookie.isFlipV();

        flipH = blendCookie.isFlipH();
        flipV = blendCookie.isFlipV();

        selectedTextureId = blendCookie.getTextureId();
        if (!TextureRepository.isAvailable(selectedTextureId)) {
            selectedTextureId = TextureRepository.getSourceIds()[0];
        }

        updatePhotoPath();

        switchMode(editMode, selectedTextureId);
        // The pack view opens only for textures that belong to a pack; other textures stay in the
        // full list.
        if (TextureRepository.getInstance().getTexture(selectedTextureId) != null) {
            currentPackId = TextureRepository.getInstance().getPackIdOf(selectedTextureId);
            if (TextureRepository.getInstance().getPackOf(selectedTextureId) != null) {
                openPack(currentPackId);
            }

            updateConfigBar(true, true, canEditTexture());
        }

        blendComponent.setStaticMaskParams(maskId, maskMirrored, maskInverted);
        blendComponent.setUndoHistory(maskCookie.getUndoHistory());
        blendComponent.applyHistory();

        // Index 0 keeps the component's current draw mode; other indexes pick directly from the
        // BlendPorterDuff.Mode values.
        if (drawModeIndex > 0) {
            blendComponent.setFilterLayerDrawMode(BlendPorterDuff.Mode.values()[drawModeIndex]);
        }

        blendComponent.setMaskAlpha(blendCookie.getOpacity());

        // The texture is rendered in the background, and onLoaded collects the result through
        // getPendingBitmap.
        pendingBitmapLoad = true;
        ExecutorService renderExecutor = Executors.newSingleThreadExecutor();
        bitmapFuture = renderExecutor.submit(this::renderCurrentBitmap);
        renderExecutor.shutdown();

        return true;
    }

    private void showHelpIfNeeded() {
        isHelpActive = AppCore.getPreferences().getBoolean("SHOW_BLEND_HELP");
        if (isHelpActive) {
            // The mode icons are made visible, since the help steps point at them.
            setModesVisible(true);
            showFirstHelp();
        }
    }

    /**
     * Reloads with the mask state parsed and an immediate repaint.
     */
    private void reloadCurrentPhoto() {
        loadPhoto(photoPath, true, true);
    }

    /**
     * Renders synchronously on the calling thread; a failed decode leaves the layer as it was.
     */
    private void loadPhoto(PhotoPath photoPath, boolean restoreMaskState, boolean repaint) {
        Bitmap bitmap = renderBitmap(photoPath);
        if (bitmap == null) {
            return;
        }

        applyPhotoToLayer(photoPath, bitmap, restoreMaskState, repaint);
    }

    /**
     * Puts the decoded texture into the filter layer. Its pixels are copied out and the bitmap is
     * then recycled, so callers must not reuse it. Blend mode and opacity are parsed from the path
     * only when restoreMaskState is set and the id is below 100001000. The alpha then comes from
     * opacityProgress + 50.
     */
    private void applyPhotoToLayer(PhotoPath photoPath, Bitmap bitmap, boolean restoreMaskState, boolean repaint) {
        if (photoPath == null) {
            return;
        }

        setModesVisible(true);
        if (scrollBar == null) {
            updateConfigBar(true, true, canEditTexture());
        }

        if (restoreMaskState && selectedTextureId < 100001000) {
            parseBlendModeFromPath();
        }

        blendAdapter.refreshPreviews();

        blendComponent.setTextureId(selectedTextureId);
        blendComponent.setFilterLayerPhotoPath(photoPath);
        blendComponent.setFilterLayerPixels(BitmapUtils2.getPixels(bitmap), bitmap.getWidth(), bitmap.getHeight(), true, false);

        blendComponent.setMaskAlphaInternal(progressToAlpha(opacityProgress + 50), false);

        bitmap.recycle();

        if (repaint) {
            blendComponent.invalidate();
        }
    }

    private void pickImage(int requestCode) {
        FileUtils.openPicker(this, requestCode, false);
    }

    /**
     * Returns true only when the selected texture resolves to a path other than the current one;
     * an unknown id keeps the old path and returns false.
     */
    private boolean updatePhotoPath() {
        PhotoPath path = TextureRepository.getInstance().getPhotoPathOf(selectedTextureId);

        if (path != null) {
            if (path.equals(photoPath)) {
                return false;
            } else {
                photoPath = path;
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the bar from scratch in a fixed order: clear, transparency, then the slider or an
     * empty spacer, then apply. The slider starts at opacityProgress.
     */
    private void updateConfigBar(boolean enabled, boolean showTransparency, boolean showClear) {
        bottomBar.removeAllViews();

        if (showClear) {
            bottomBar.addClearButton();
        }

        if (showTransparency) {
            bottomBar.addTransparencyButton();
        }

        if (enabled) {
            scrollBar = bottomBar.addScrollBar(0, R.id.scroll_bar_blend_operation, opacityProgress);
        } else {
            bottomBar.addEmptyLayout();
        }

        bottomBar.addApplyButton();
    }

    /**
     * Closes any open pack and shows the sorted textures; a current selection is highlighted and
     * scrolled to.
     */
    private void refreshTextureList() {
        isPackOpened = false;

        Vector<Miniature> startItems = TextureRepository.getInstance().getSortedTextures(false, true);

        if (textureAdapter == null) {
            textureAdapter = new MiniaturesAdapter(this, startItems, 2, minSize);
        } else {
            textureAdapter.setItems(startItems);
        }

        recyclerView.setAdapter(textureAdapter);

        if (selectedTextureId != -1) {
            textureAdapter.setSelectedPosition(selectedTextureId);
            scrollToSelected();
        }
    }

    /**
     * Blocks until the background render finishes. Any failure yields null, and onLoaded then
     * renders on the spot. The future is dropped in every case.
     */
    private Bitmap getPendingBitmap() {
        if (bitmapFuture == null) {
            return null;
        }

        try {
            return bitmapFuture.get();
        } catch (Exception e) {
            return null;
        } finally {
            bitmapFuture = null;
        }
    }

    /**
     * Texture-specific buttons apply only in base mode with a texture chosen.
     */
    private boolean canEditTexture() {
        return selectedTextureId != -1 && editMode == 0;
    }
}
