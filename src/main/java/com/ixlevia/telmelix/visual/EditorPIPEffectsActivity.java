/*
 * Runs the picture-in-picture editing screen. Here the session photo is placed into effect
 * templates or frames over a background texture that can be blurred, and the result is saved as an
 * operation. onCreate loads the photo into the PosterLayout and restores state from the saved
 * Bundle or from a stored operation's PIPEffectCookies. It then defers restoreState until the pack
 * manager is ready and the poster has been laid out. A set of boolean flags records which list the
 * recycler shows; the show methods switch lists, and the updateBottomBar family rebuilds the
 * controls to match. onBackPressed walks back through these lists, and applyOperation saves on the
 * executor before the screen closes.
 */
package com.ixlevia.telmelix.visual;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.billing.base.BillingManager;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.data.Effect;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.Frame;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.PIPEffectCookies;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.Texture;
import com.ixlevia.telmelix.utils.FileUtils;
import com.ixlevia.telmelix.utils.stats.StatsReporter;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.UpdateUtils;
import com.ixlevia.telmelix.utils.EffectsManager;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.FrameManager;
import com.ixlevia.telmelix.utils.IntArrayPool;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.utils.SessionManager;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.utils.ViewHelper;
import com.ixlevia.telmelix.visual.adapter.BrushAdapter;
import com.ixlevia.telmelix.visual.components.AlertDialogHandle;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.CustomAddOnElementView;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.components.PosterLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.prefs2.PreferenceStore;

import purchase.PurchaseManager;

import billing.BillingHelper;

import miniatures.ContentPackAlert;
import com.ixlevia.telmelix.data.Miniature;

import ui.geometry.DownloadEvent;
import events.DownloadResult;

import intro.IntroListener;

import poster.PosterAreaClickListener;

public class EditorPIPEffectsActivity extends EditorBaseActivity implements PosterAreaClickListener {
    private PosterLayout posterLayout;
    private MaterialIntroView introView;
    /**
     * Id of the background texture, with -1 meaning none chosen. refreshTexture skips -1, and
     * setupTextureList replaces -1 or an unknown id with defaultTextureId.
     */
    private int textureId = -1;
    /**
     * Texture built from the session photo itself in onCreate. It is the fallback whenever
     * textureId is unknown or deleted, and it is put at the head of the texture list.
     */
    private int defaultTextureId;
    /**
     * Blur level taken from the scroll bar. It is saved in the bundle and restored from cookies
     * when they carry one. It is passed to the poster and to every scroll bar the bottom bar
     * builds.
     */
    private int blurProgress;
    /**
     * Photo picked for a poster area while the poster was not yet loaded. restoreState applies it,
     * only on the recreated path, and then sets it back to null.
     */
    private PhotoPath pendingPhotoPath;
    /**
     * True while the double PIP hint is due. While it is true, onBackPressed only dismisses the
     * intro view and does nothing else.
     */
    private boolean doublePipHelpShown;
    /**
     * True while the texture settings list is open. It changes what the menu, apply and back
     * actions do, and it decides which store onGetMoreClicked opens.
     */
    private boolean settingsOpened;
    private boolean texturePackContentOpened;
    /**
     * True while the favorites list is shown. setupAdapter then skips the locked-pack banner, and
     * the back and bar logic use it to choose between the favorites list and the default pack.
     */
    private boolean favoriteCategory;
    /**
     * Frames list versus effects list. It is copied into posterLayout.framesMode only in onCreate.
     * onSaveInstanceState saves the poster's flag, not this field.
     */
    private boolean modeFrames;
    /**
     * True while the content of a single frame pack is listed. onBackPressed uses it to go back to
     * the full frames list instead of the default pack.
     */
    private boolean framesPackageContentShowing;
    /**
     * While true, refreshLayers leaves the bottom bar untouched. showDefaultPack resets it to
     * false.
     */
    private boolean layoutUpdating;
    /**
     * Index of the poster area chosen by onAreaClick. It is used when the picked photo returns
     * under request code 101, and it is kept in the bundle so a recreated activity can still apply
     * the pending photo.
     */
    private int replacePhotoIndex;
    /**
     * Cached thread pool that runs effect loading, background texture updates, photo replacement
     * and saving off the UI thread.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pip_effects_activity_layout);
        setupActionBar(R.string.effects_pip);

        // A texture is built from the session's path and uri, so the user's own photo can always
        // serve as the background.
        final EditableImage session = PSApplication.getSession();
        defaultTextureId = TextureRepository.getInstance().createTexture(session.getPath(), session.getUri());
        TextureRepository.touchLastUsed(defaultTextureId);
        // Stays null when there is nothing to restore. restoreState then builds the poster from
        // the selected template id alone.
        PIPEffectCookies cookies = null;

        // define initial state
        if (savedInstanceState != null) {
            // Recreated activity: ids, blur and list flags come from onSaveInstanceState, and no
            // operation cookies are read in this branch.
            packId = savedInstanceState.getInt("PACK_ID");
            textureId = savedInstanceState.getInt("TEXTURE_ID");
            blurProgress = savedInstanceState.getInt("BLUR_PROGRESS");
            settingsOpened = savedInstanceState.getBoolean("IS_SETTINGS_OPENED");
            packContentOpened = savedInstanceState.getBoolean("IS_PACK_CONTENT_OPENED");
            texturePackContentOpened = savedInstanceState.getBoolean("IS_TEXTURE_PACK_CONTENT_OPENED");
            favoriteCategory =  savedInstanceState.getBoolean("IS_FAVORITE_CATEGORY");
            modeFrames = savedInstanceState.getBoolean("IS_MODE_FRAMES");
            framesPackageContentShowing = savedInstanceState.getBoolean("IS_FRAMES_PACKAGE_CONTENT_SHOWING");
        } else {
            // Analytics
            if (!getIntent().hasExtra("OPERATION_POSITION")) {
                // The open-tool event is logged only for a fresh open. Editing an existing
                // operation at a position does not count as an open.
                StatsReporter.logOpenEditTool(14);
            }

            setOperationName(Operation.nameOf(14));

            // Starts from the photo's own texture; restoreCookies may replace it below.
            textureId = defaultTextureId;
            packId = getIntent().getIntExtra("SELECTED_PACK_ID", -1);
            // Preset editing takes the last stored operation as a template and restores its
            // cookies, then clears the whole operation list. The list is copied into a new
            // ArrayList before the last element is read.
            if (getIntent().getBooleanExtra("EDIT_PRESET_OPERATION", false)) {
                if (!AppCore.getOperationsManager().isEmpty()) {
                    final List<Operation> operations = new ArrayList<>(AppCore.getOperationsManager().getOperations());
                    cookies = restoreCookies(operations.get(operations.size() - 1));
                    AppCore.getOperationsManager().clear();
                }
            } else {
                // With no OPERATION_POSITION extra the position is -1. When the manager has no
                // operation there, cookies stay null and operationPosition is left unchanged.
                cookies = restoreOperation(getIntent().getIntExtra("OPERATION_POSITION", -1));
            }
        }

        changeButton = (ImageView) findViewById(R.id.change_button);
        changeButton.setOnClickListener(this);
        initRecyclerView();
        final Bitmap original = PSApplication.getSession().getBitmap();
        setupAdapterState(true);
        initLayout();

        panelLayout = (RelativeLayout) findViewById(R.id.page_relative);
        bottomBar = (BottomBar) findViewById(R.id.configuration_component_layout);

        posterLayout = (PosterLayout) findViewById(R.id.posterLayout);
        // Seeds the poster's mode from modeFrames, which may have come from the bundle or from the
        // cookies.
        posterLayout.framesMode = modeFrames;
        // The dialog is shown at once and is hidden in restoreStateAsync once the pack manager is
        // ready.
        progressDialog.showWithDelay(0L);
        posterLayout.setPhoto(BitmapLoader.prepareBitmap(original));
        // The blur level is set before any template loads, so the first render already uses the
        // restored value.
        posterLayout.setBlurLevel(blurProgress);

        // Effectively final copy so the lambda below can capture the cookies.
        final PIPEffectCookies nextCookies = cookies;
        // Restoring needs effect, frame and pack data, so it waits until the pack manager reports
        // ready.
        AppCore.getPackManager().runWhenReady(() -> restoreStateAsync(savedInstanceState, nextCookies));
    }

    /**
     * Queues restoreState until after the poster's next layout pass, so templates load into a
     * measured view. The progress dialog is dismissed immediately, not after the restore.
     */
    private void restoreStateAsync(final Bundle savedInstanceState, final PIPEffectCookies nextCookies) {
        ViewHelper.runAfterLayout(posterLayout, () -> restoreStateDelayed(savedInstanceState, nextCookies));
        progressDialog.dismiss();
    }

    /**
     * Target scheduled by restoreStateAsync; it forwards unchanged to restoreState.
     */
    private void restoreStateDelayed(Bundle savedInstanceState, PIPEffectCookies cookies) {
        restoreState(savedInstanceState, cookies);
    }

    /**
     * Rebuilds the poster and the lists. The first block runs when something is selected, or when
     * a fresh open edits a stored operation. Frames mode loads a frame template. Effects mode
     * loads the effect and picks the pack, favorites or default list, and an unknown id goes to
     * ensureValidSelection. Then, unless a fresh open just showed the frames list on request, a
     * positive effect pack id reopens its content. Finally, with nothing selected, the default
     * pack is shown.
     */
    private void restoreState(Bundle savedInstanceState, PIPEffectCookies cookies) {
        if (selectedId != -1 || (savedInstanceState == null && operationPosition != -1)) {
            if (modeFrames) {
                if (FrameManager.getInstance().getFrame(selectedId) == null) {
                    // A missing frame is replaced by the entry at index 2 of the full frame list.
                    selectedId = FrameManager.getInstance().getFrames().get(2).getId();
                }
                // The pack id follows the frame, so the matching pack content is listed below.
                packId = FrameManager.getInstance().getPackId(selectedId);
                posterLayout.loadTemplate(true, selectedId);
                // Stored frame cookies are applied only when editing a saved operation. A preset
                // open keeps just the template.
                if (cookies != null && !getIntent().getBooleanExtra("EDIT_PRESET_OPERATION", false)) {
                    posterLayout.applyFrameCookies(cookies);
                }
                // Blur is applied only when the poster reports none applied yet, so the restored
                // level is not applied twice.
                if (!posterLayout.blurApplied) {
                    posterLayout.applyBlur(blurProgress);
                }

                // A positive pack id lists that frame pack. Zero or a negative id shows the full
                // frames list.
                if (packId > 0) {
                    showPackContent(packId);
                } else {
                    showFramesPack();
                }

                // Replaces the bottom bar with the blur scroll bar and the apply button.
                refreshLayers();
            } else if (EffectsManager.getInstance().getEffect(selectedId) != null) {
                packId = EffectsManager.getInstance().findPackId(selectedId);

                // A PIP effect gets the main bar, which includes the blur scroll bar. Other
                // effects get the effect bar with the favorite and focus buttons.
                if (packId > 0 && !favoriteCategory) {
                    showPackContent(packId);

                    if (EffectsManager.getInstance().isPipEffect(selectedId)) {
                        updateBottomBar(false);
                    } else {
                        updateBottomBarEffect();
                    }
                } else if (favoriteCategory) {
                    setFavoriteItems(EffectsManager.getInstance().getFavorites());
                    updateBottomBar(true);
                } else {
                    showDefaultPack();
                    updateBottomBar(false);
                }

                // Both a preset and restored cookies go through applyEffectCookies and mark the
                // poster modified, so back asks to save and apply saves. Otherwise only the
                // template id is loaded.
                boolean createNew = getIntent().getBooleanExtra("EDIT_PRESET_OPERATION", false);
                if (createNew || cookies != null) {
                    posterLayout.applyEffectCookies(cookies, null, createNew);
                    posterLayout.setModified(true);
                } else {
                    posterLayout.setTemplate(selectedId);
                }

                // A texture list that was open before recreation is opened again.
                if (settingsOpened) {
                    setupTextureList();
                }

                // A photo picked before the recreation is put into the area remembered in the
                // bundle, then cleared so it is used once.
                if (savedInstanceState != null && pendingPhotoPath != null) {
                    replacePhotoIndex = savedInstanceState.getInt("REPLACE_PHOTO_INDEX");
                    posterLayout.replacePhoto(replacePhotoIndex, pendingPhotoPath);
                    posterLayout.postInvalidate();
                    pendingPhotoPath = null;
                }
            } else {
                ensureValidSelection();
            }
        }

        // On a recreate, openFramesIfRequested is not called. On a fresh open, this block runs
        // only when the frames list was not opened. Both early returns keep the default-pack
        // fallback below from overwriting the list.
        if (savedInstanceState != null || !openFramesIfRequested()) {
            if (!modeFrames && packId > 0) {
                showPackContent(packId);
                if (EffectsManager.getInstance().isPipEffect(selectedId)) {
                    updateBottomBar(false);
                    return;
                }
                updateBottomBarEffect();
                return;
            }
        }

        // Nothing is selected, so the screen falls back to the default effect list and main bar.
        if (selectedId == -1) {
            showDefaultPack();
            updateBottomBar(false);
        }
    }

    /**
     * Opens the frames list when the intent sets OPEN_FRAMES, and reports whether it did so
     * restoreState can skip reopening an effect pack.
     */
    private boolean openFramesIfRequested() {
        if (getIntent().getBooleanExtra("OPEN_FRAMES", false)) {
            showFramesPack();
            updateBottomBar(false);
            return true;
        }
        return false;
    }

    /**
     * Copies an operation's PIPEffectCookies into the activity's fields: texture, blur, selected
     * template, mode and pack id. It expects the cookie to be PIPEffectCookies. An unknown texture
     * id falls back to the default texture, and blur keeps its current value when the cookies
     * carry none.
     */
    private PIPEffectCookies restoreCookies(Operation operation) {
        PIPEffectCookies cookies = (PIPEffectCookies) operation.getCookie();
        textureId = cookies.getTextureId();
        if (!TextureRepository.isKnownId(textureId)) {
            textureId = defaultTextureId;
        }

        if (cookies.hasBlurLevel()) {
            blurProgress = cookies.getBlurLevel();
        }
        selectedId = cookies.getTemplateId();

        modeFrames = cookies.isFramesMode();
        packId = cookies.hPackId;
        return cookies;
    }

    /**
     * Loads the operation at a position. It sets operationPosition only when the operation exists,
     * so saveOperation replaces it instead of adding a new one.
     */
    private PIPEffectCookies restoreOperation(int position) {
        final Operation operation = AppCore.getOperationsManager().getOperation(position);
        if (operation == null) {
            return null;
        }

        operationPosition = position;
        return restoreCookies(operation);
    }

    /**
     * Acts only once the favorites list is empty. It removes the favorites entry from the main
     * list, leaves the favorites category for the default pack, and rebuilds the bar for the
     * selected effect's kind.
     */
    private void refreshIfNoFavorites() {
        if (EffectsManager.getInstance().getFavorites().isEmpty()) {
            if (adapter != null) {
                adapter.removeFavoritesEntry();
            }

            if (favoriteCategory) {
                showDefaultPack();
            }

            if (EffectsManager.getInstance().isPipEffect(selectedId)) {
                updateBottomBar(false);
            } else {
                updateBottomBarEffect();
            }
        }
    }

    /**
     * After a download the current texture may be gone, so getValidTextureId maps it to a usable
     * id. Nothing changes when the id is unchanged. When the texture list (type 2) is shown, the
     * new id goes through applyTexture and its access check. Otherwise the poster background is
     * set directly.
     */
    private void refreshTexture() {
        if (textureId != -1) {
            final int oldTextureId = textureId;
            textureId = TextureRepository.getValidTextureId(textureId);
            if (textureId != oldTextureId) {
                if (adapter.getContentType() == 2) {
                    applyTexture(adapter, textureId);
                } else {
                    posterLayout.setBgTextureId(textureId);
                    posterLayout.invalidate();
                }
            }
        }
    }

    /**
     * Falls back to a default frame or effect when the selected one is no longer available
     */
    private void ensureValidSelection() {
        // With nothing selected there is nothing to validate.
        if (selectedId == -1) {
            return;
        }

        boolean modeSwitched = false;

        // Checks the poster's own mode flag, not modeFrames.
        if (posterLayout.framesMode) {
            if (FrameManager.getInstance().getFrame(selectedId) == null) {
                selectedId = FrameManager.getInstance().getFrames().get(2).getId();
                modeSwitched = true;
                posterLayout.loadTemplate(true, selectedId);
                showFramesPack();
            }
        } else {
            if (EffectsManager.getInstance().getEffect(selectedId) == null) {
                // A missing effect is replaced by the first effect from getEffects(62), and packId
                // is reset to 0 so the default list is shown.
                selectedId = EffectsManager.getInstance().getEffects(62).get(0).getId();
                packId = 0;
                modeSwitched = true;

                // Posted to the poster's queue so the photo and template are reset after the
                // current work, while the default list is built right away.
                posterLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        setPosterTemplate();
                    }
                });
                showDefaultPack();
            }
        }

        // The bar is rebuilt only when the selection was replaced.
        if (modeSwitched) {
            updateBottomBar(false);
        }
    }

    /**
     * Reloads the session photo before setting the template, so the replacement effect starts from
     * the unmodified image.
     */
    private void setPosterTemplate() {
        final Bitmap original = PSApplication.getSession().getBitmap();
        posterLayout.setPhoto(BitmapLoader.prepareBitmap(original));
        posterLayout.setTemplate(selectedId);
    }

    /**
     * A purchased pack of a kind this screen lists (PIP effect, frame or texture) opens at once.
     * Texture packs wait while the poster is not loaded. Any other pack only refreshes the current
     * list.
     */
    @Override
    public void onPackInstalled(int pid) {
        if ((PackagesStore.isPipEffectPack(pid) || PackagesStore.isFramePack(pid) || PackagesStore.isTexturePack(pid)) && AppCore.getPackManager().isPurchasedPack(pid)) {
            if (PackagesStore.isTexturePack(pid) && !posterLayout.isLoaded()) {
                return;
            }

            showPackContent(pid);
        } else {
            updateAdapterState();
        }
    }

    @Override
    public boolean isSupportedPack(int packId) {
        return PackagesStore.isPipEffectPack(packId) || PackagesStore.isTexturePack(packId);
    }

    /**
     * Download events are passed to the base handlers together with the current list adapter and
     * content target.
     */
    @Override
    protected void onDownloadProgress(DownloadEvent event) {
        handleDownloadProgress(event, adapter, contentTarget);
    }

    @Override
    protected void onDownloadStarted(DownloadEvent event) {
        handleDownloadStarted(event, adapter, contentTarget);
    }

    @Override
    protected void onDownloadError(DownloadEvent event) {
        handleDownloadError(event, adapter);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own buttons first; the ids below are this screen's own
        // buttons.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.menu_flip_horizontal:
                posterLayout.flipHorizontal();
                break;
            case R.id.menu_flip_vertical:
                posterLayout.flipVertical();
                break;
            case R.id.layers_button:
                // Toggles the poster's zoom mode and marks the button selected to match the new
                // state.
                posterLayout.setZoomMode(!posterLayout.isZoomMode());
                v.setSelected(posterLayout.isZoomMode());
                break;
            case R.id.bottom_bar_change_focus_button:
                // Swaps which layer has focus, and the button's selected state shows the current
                // state.
                posterLayout.switchFocus();
                v.setSelected(posterLayout.isFocusSwitched());
                break;
            case R.id.bottom_bar_menu:
                // In texture settings the menu acts on the current texture and calls
                // onTextureChanged. Otherwise it offers to remove every favorite.
                if (settingsOpened) {
                    TextureRepository.showTextureMenu(this, v, textureId, () -> onTextureChanged());
                } else {
                    showFavoritesMenu(v);
                }
                break;
            case R.id.bottom_bar_favorite_button:
                // Favorites exist only for effects. In frames mode the star does nothing, and in
                // effects mode the selected effect must be known to EffectsManager.
                if (!posterLayout.framesMode) {
                    Effect effect = EffectsManager.getInstance().getEffect(selectedId);
                    if (effect.isFavorite()) {
                        removeFavorite(effect);
                    } else {
                        addFavorite();
                    }
                }
                break;
            case R.id.bottom_bar_apply_button:
                // In texture settings, apply returns to the effect list. Otherwise a modified
                // poster is saved, and saveOperation closes the screen; an unmodified poster just
                // closes.
                if (settingsOpened) {
                    exitSettings();
                } else {
                    if (posterLayout.isModified()) {
                        applyOperation();
                        return;
                    }
                    finish();
                }
                break;
        }
    }

    /**
     * Runs after a texture menu action. If the current texture was deleted, it switches to the
     * photo's own texture. The list is rebuilt in either case so removed textures disappear.
     */
    private void onTextureChanged() {
        if (TextureRepository.isDeleted(textureId)) {
            applyTexture(adapter, defaultTextureId);
        }
        setupTextureList();
    }

    private void addFavorite() {
        if (!posterLayout.framesMode) {
            EffectsManager.getInstance().getEffect(selectedId).addToFavorites();
        }
        // The favorites entry is added to the main list only while that list, not a pack's
        // content, is shown.
        if (!packContentOpened && adapter != null) {
            adapter.addFavoritesEntry();
        }
        // In the favorites category, pack content with no menu button yet gets its bar rebuilt so
        // the menu appears.
        if (favoriteCategory && packContentOpened && findViewById(R.id.bottom_bar_menu) == null) {
            updateBottomBar(false);
        }
        findViewById(R.id.bottom_bar_favorite_button).setSelected(true);
        Toast.makeText(PSApplication.getInstance().getApplicationContext(), R.string.item_added_favorites, Toast.LENGTH_SHORT).show();
    }

    private void removeFavorite(Effect effect) {
        effect.removeFromFavorites();
        refreshIfNoFavorites();
        findViewById(R.id.bottom_bar_favorite_button).setSelected(false);
        Toast.makeText(PSApplication.getInstance().getApplicationContext(), R.string.item_removed_favorites, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears every favorite, whatever item was tapped, and then refreshes the lists. Returning
     * false does not mark the click as consumed.
     */
    private boolean onRemoveFavoriteMenu(MenuItem item) {
        EffectsManager.getInstance().clearFavorites();
        refreshIfNoFavorites();
        return false;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showFavoritesMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.remove_favorites, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onRemoveFavoriteMenu(item);
            }
        });
        popup.show();
    }

    /**
     * Leaves texture settings: the pack id is taken again from the selected effect, and a switched
     * focus is switched back. Pack 0 or 62 shows the default list; any other pack shows its
     * content.
     */
    private void exitSettings() {
        packId = EffectsManager.getInstance().getPackId(selectedId);
        settingsOpened = false;
        if (posterLayout.isFocusSwitched()) {
            posterLayout.switchFocus();
        }
        if (packId == 0 || packId == 62) {
            showDefaultPack();
        } else {
            showPackContent(packId);
        }
        updateBottomBar(false);
    }

    /**
     * Handles a click on a list item depending on the adapter's content type
     */
    private void onAddonItemSelected(BrushAdapter adapter, int position) {
        // Type 2 is the texture list and 11 the frames list, as assigned in setupAdapter and
        // showPackContent; every other type is handled as effects. The position argument carries
        // the clicked item's view id, which serves as the texture, frame or effect id.
        switch (adapter.getContentType()) {
            case 2:
                applyTexture(adapter, position);
                break;
            case 11:
                applyFrame(adapter, position);
                break;
            default:
                applyEffect(adapter, position);
        }
    }

    /**
     * Selects the texture with the given id
     */
    private void applyTexture(final BrushAdapter adapter, final int position) {
        // Stays 0 when the texture is unknown. The access check then runs with no pack id and,
        // when access is granted, calls applyTextureCallback.
        int themeResId = 0;

        Texture texture = TextureRepository.getInstance().getTexture(position);
        if (texture != null) {
            themeResId = texture.getPackId();
        }

        AppCore.getPackAccessHelper().checkTextureAccess(this, this, themeResId, position, () -> applyTextureCallback(position, adapter));
    }

    /**
     * Selects the frame with the given id
     */
    private void applyFrame(final BrushAdapter adapter, final int position) {
        // The id is stored first because loadTemplate and setSelection both use selectedId.
        selectedId = position;
        posterLayout.loadTemplate(true, selectedId);
        if (!posterLayout.blurApplied) {
            posterLayout.applyBlur(blurProgress);
        }
        adapter.setSelection(selectedId);
        refreshLayers();
    }

    /**
     * Selects the effect with the given id
     */
    private void applyEffect(final BrushAdapter adapter, final int position) {
        // Ids unknown to EffectsManager are ignored and leave the selection unchanged.
        final Effect effect = EffectsManager.getInstance().getEffect(position);
        if (effect != null) {
            selectedId = position;
            adapter.setSelection(selectedId);
            // The template is loaded on the UI thread. The heavier effect loading then runs on the
            // executor while the progress dialog is shown.
            posterLayout.loadTemplate(false, selectedId);

            progressDialog.show();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    applyEffectInBackground(effect, adapter);
                }
            });
        }
    }

    /**
     * Passes the photos already placed in the poster areas into the new effect, so switching
     * effects keeps the user's photos. The PIP check decides whether the list items are editable
     * and which bar is shown, and the bar update is posted to the UI thread.
     */
    private void applyEffectInBackground(Effect effect, final BrushAdapter adapter) {
        List<PhotoPath> pathList = posterLayout.getAreaPhotoPathList();
        posterLayout.loadEffect(effect.getId(), pathList);
        final boolean showDownloadedEffect = EffectsManager.getInstance().isPipEffect(selectedId);
        adapter.setEditable(showDownloadedEffect);
        progressDialog.dismiss();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshAfterDownload(showDownloadedEffect);
            }
        });
    }

    private void updateBgTexture() {
        posterLayout.setBgTextureId(textureId);
    }

    /**
     * Update main panel and favorite star depending on the kind of the applied effect
     */
    private void refreshAfterDownload(boolean showMainMenu) {
        // Passing true builds the main bar, with the favorites menu when in that category. Passing
        // false builds the effect bar.
        if (showMainMenu) {
            updateBottomBar(favoriteCategory);
        } else {
            updateBottomBarEffect();
        }
    }

    /**
     * Refreshes the main adapter for the current content target
     */
    private void updateAdapterState() {
        // Does nothing before any adapter exists, for example when called from onResume before a
        // list is built.
        if (adapter == null) {
            return;
        }
        adapter.refresh(contentTarget);
    }

    // default mode - includes frames
    private void showDefaultPack() {
        // Resets every list flag, so back handling starts again from the root list.
        setupAdapterState(true);

        packContentOpened = false;
        texturePackContentOpened = false;
        layoutUpdating = false;
        modeFrames = false;
        favoriteCategory = false;

        final Vector<Miniature> items = EffectsManager.getInstance().getEffects(62);
        // The entry with id 900 is placed at the head of the default effect list.
        items.add(0, EffectsManager.getInstance().getEffect(900));
        adapter = new BrushAdapter(this, items, 10, adapterListener);
        adapter.setEditable(true);
        setRecyclerAdapter(adapter, selectedId);
    }

    /**
     * Switches to frames mode and lists all frames. It sets modeFrames but does not change
     * posterLayout.framesMode.
     */
    private void showFramesPack() {
        modeFrames = true;
        packContentOpened = false;
        texturePackContentOpened = false;
        framesPackageContentShowing = false;

        final Vector<Miniature> items = FrameManager.getInstance().getFrames();
        adapter = new BrushAdapter(this, items, 11, adapterListener, 4);
        adapter.setEditable(true);
        setRecyclerAdapter(adapter, selectedId);
    }

    /**
     * Sets up the pack content adapter, reusing the existing one when the content type matches
     *
     * @param items items to show
     * @param type content type, or -1 to derive it from the current pack id
     */
    private void setupAdapter(Vector<Miniature> items, int type) {
        // Example: with packId a frame pack and type -1, the type becomes 11.
        if (type == -1) {
            if (PackagesStore.isTexturePack(packId)) {
                type = 2;
            } else if (PackagesStore.isFramePack(packId)) {
                type = 11;
            } else {
                type = 10;
            }
        }

        // An existing adapter of the same type keeps its instance and only gets new items.
        if (secondaryAdapter != null && secondaryAdapter.isContentType(type)) {
            secondaryAdapter.setItems(items);
        } else {
            secondaryAdapter = new BrushAdapter(this, items, type, adapterListener, 1);
            secondaryAdapter.setEditable(true);
        }

        PackItem pack = AppCore.getPackManager().getPack(packId);
        // Locked packs disable the list and show the install banner, except in the favorites
        // category.
        if (!favoriteCategory && pack != null && pack.isLocked()) {
            setupAdapterState(false);
            showInstallBanner();
            secondaryAdapter.setLockedPack(packId);
        }
    }

    /**
     * Opens texture settings. The list shows the sorted textures with the photo's own texture
     * first.
     */
    private void setupTextureList() {
        setupAdapterState(true);

        settingsOpened = true;
        texturePackContentOpened = true;

        // A missing or unknown texture id falls back to the photo's own texture before the list is
        // built.
        if (textureId == -1 || !TextureRepository.isKnownId(textureId)) {
            textureId = defaultTextureId;
        }

        final Vector<Miniature> textureIds = TextureRepository.getInstance().getSortedTextures(false, true);
        Texture defaultTexture = TextureRepository.getInstance().getTexture(defaultTextureId);
        if (defaultTexture != null) {
            textureIds.add(0, defaultTexture);
        }

        adapter = new BrushAdapter(this, textureIds, 2, adapterListener);

        // Custom and photo textures are shown in this main texture list with the menu bar. Any
        // other texture opens the pack that holds it, with no menu button.
        if (TextureRepository.isCustomId(textureId) || TextureRepository.isPhotoTexture(textureId)) {
            setRecyclerAdapter(adapter, textureId);
            updateBottomBarTexture(true);
        } else {
            showPackContent(TextureRepository.getInstance().getPackIdOf(textureId));
            updateBottomBarTexture(false);
        }
    }

    /**
     * Depending on given favorite flag and effects mode update the main panel
     */
    private void updateBottomBar(boolean favorite) {
        // Rebuilds the bar from scratch in a fixed order: menu, favorite star, layers, then blur
        // scroll bar or empty space, and apply last.
        bottomBar.removeAllViews();

        if (!posterLayout.framesMode) {
            boolean emptyFavorite = EffectsManager.getInstance().getFavorites().isEmpty();
            // The menu is offered only in the favorites view and only when at least one favorite
            // exists.
            if (favorite && !emptyFavorite) {
                bottomBar.addMenuButton();
            }

            if (selectedId != -1) {
                Effect effect = EffectsManager.getInstance().getEffect(selectedId);
                // A stale id is reset to -1, so the star is drawn unfilled and the scroll-bar
                // check below treats nothing as selected.
                if (effect == null) {
                    selectedId = -1;
                }
                boolean opaque = effect != null && effect.isFavorite();
                if (selectedId == -1 || !opaque) {
                    opaque = false;
                }

                bottomBar.addFavoriteButton(opaque);
            }
        }

        if (posterLayout.hasLayers()) {
            bottomBar.addLayersButton();
            ImageView img = (ImageView) bottomBar.findViewById(R.id.layers_button);
            if (img != null) {
                img.setSelected(posterLayout.isZoomMode());
            }
        }

        // Only PIP effects get the blur scroll bar. Its state is kept in bottomBarState.
        if (selectedId != -1 && EffectsManager.getInstance().isPipEffect(selectedId)) {
            bottomBarState = bottomBar.addScrollBar(0, 0, blurProgress);
        } else {
            bottomBar.addEmptyLayout();
        }
        bottomBar.addApplyButton();
    }

    /**
     * Update bottom bar depending on whether is external textures installed or not
     */
    private void updateBottomBarTexture(boolean favorite) {
        // The flag is true for the main texture list. It adds the menu only when the
        // HAS_CUSTOM_TEXTURES preference counts at least one custom texture.
        bottomBar.removeAllViews();
        if (favorite) {
            int customTexturesCount = PSApplication.getInstance().getPreferences().getInt("HAS_CUSTOM_TEXTURES");
            if (customTexturesCount > 0) {
                bottomBar.addMenuButton();
            }
        }

        bottomBar.addFlipButtons();
        bottomBar.addChangeFocusButton();
        bottomBarState = bottomBar.addScrollBar(0, 0, blurProgress);
        bottomBar.addApplyButton();
        // The focus button's selected state is synced with the poster after the bar is rebuilt.
        ImageView img = (ImageView) bottomBar.findViewById(R.id.bottom_bar_change_focus_button);
        if (img != null) {
            img.setSelected(posterLayout.isFocusSwitched());
        }
    }

    /**
     * Shows the blur bar unless the layout is being updated
     */
    private void refreshLayers() {
        // Skipped while layoutUpdating is true.
        if (layoutUpdating) {
            return;
        }
        bottomBar.removeAllViews();
        bottomBarState = bottomBar.addScrollBar(0, 0, blurProgress);
        bottomBar.addApplyButton();
    }

    /**
     * Updates the bottom bar using the favorite category state
     */
    private void updateBottomBarEffect() {
        // Same pattern as updateBottomBar, but with the focus button and no blur bar, for effects
        // that are not PIP effects.
        bottomBar.removeAllViews();

        if (favoriteCategory && !EffectsManager.getInstance().getFavorites().isEmpty()) {
            bottomBar.addMenuButton();
        }

        if (selectedId != -1) {
            final Effect effect = EffectsManager.getInstance().getEffect(selectedId);
            if (effect == null) {
                selectedId = -1;
            }
            boolean opaque = effect != null && effect.isFavorite();
            if (selectedId == -1 || !opaque) {
                opaque = false;
            }

            bottomBar.addFavoriteButton(opaque);
            bottomBar.addChangeFocusButton();
        }
        bottomBar.addEmptyLayout();
        bottomBar.addApplyButton();
    }

    /**
     * Shows the given items in the pack content list
     */
    private void setItemsAndRefresh(final Vector<Miniature> items, int type) {
        // The secondary adapter is set directly rather than through setRecyclerAdapter, then the
        // list scrolls to the selected item.
        packContentOpened = true;
        setupAdapter(items, type);
        secondaryAdapter.setSelection(selectedId);
        recyclerView.setAdapter(secondaryAdapter);
        scrollToSelection();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Request codes 200, 1000 and 1200 come from the content and texture stores opened in
        // onGetMoreClicked. All three are handled the same way once the pack manager is ready.
        if (requestCode == 200) {
            final Intent intent = data;
            AppCore.getPackManager().runWhenReady(() -> handleActivityIntent(intent));
        } else if (requestCode == 1000) {
            final Intent intent = data;
            AppCore.getPackManager().runWhenReady(() -> handleActivityIntent(intent));
        } else if (requestCode == 1200) {
            final Intent intent = data;
            AppCore.getPackManager().runWhenReady(() -> handleActivityIntent(intent));
        } else {
            // Request 100 is the texture picker. The photo is checked, read permission is granted
            // for a uri, and the texture is found or added and marked used. The background is then
            // set on the executor and the texture list is rebuilt.
            if (requestCode == 100) {
                if (data == null) {
                    return;
                }

                PhotoPath photoPath = TextureRepository.getPhotoPath(this, data.getData());
                if (!EditableImage.canOpen(photoPath, getContentResolver())) {
                    Toast.makeText(this, R.string.cant_open_file, Toast.LENGTH_LONG).show();
                    return;
                }

                if (!TextUtils.isEmpty(photoPath.getUri())) {
                    FileIOTools.grantUriReadPermission(this, data.getData());
                }
                textureId = TextureRepository.getInstance().findOrAddPath(photoPath);

                Texture texture = TextureRepository.getInstance().getTexture(textureId);
                texture.markUsed();
                TextureRepository.touchLastUsed(textureId);

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        updateBgTexture();
                    }
                });
                setupTextureList();
            } else if (requestCode == 101) {
                if (data == null) {
                    return;
                }

                PhotoPath photoPath = FileUtils.createPhotoPath(this, data.getData());
                if (!EditableImage.canOpen(photoPath, getContentResolver())) {
                    Toast.makeText(this, R.string.cant_open_file, Toast.LENGTH_LONG).show();
                    return;
                }

                if (!TextUtils.isEmpty(photoPath.getUri())) {
                    grantUriPermission(getPackageName(), data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                if (posterLayout.isLoaded()) {
                    progressDialog.showWithDelay(0L);
                    final PhotoPath resultPath = photoPath;

                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            replacePhoto(resultPath);
                        }
                    });
                } else {
                    pendingPhotoPath = photoPath;
                }
            }
        }
    }

    private void handleActivityIntent(final Intent data) {
        handleDownloadedPack(data);
    }

    /**
     * Runs on the executor, so the redraw is requested with postInvalidate.
     */
    private void replacePhoto(PhotoPath photoPath) {
        posterLayout.replacePhoto(replacePhotoIndex, photoPath);
        posterLayout.postInvalidate();
        progressDialog.dismiss();
    }

    public void openTexturePicker() {
        FileUtils.openPicker(this, 100, false);
    }

    @Override
    public void onScrollProgressChanged(CustomScrollBar scroller) {
        // The value is kept so it survives recreation and reaches the scroll bars that are built
        // later.
        blurProgress = scroller.getProgress();
        posterLayout.updateBlur(blurProgress);
    }

    @Override
    protected void applyOperation() {
        // This local pack id, taken from the selected frame or effect, only drives the paid check.
        // saveOperation stores the packId field in the cookies.
        int packId = 0;
        if (posterLayout.framesMode) {
            final Frame frame = FrameManager.getInstance().getFrame(selectedId);
            if (frame != null) {
                packId = frame.getPackId();
            }
        } else {
            final Effect effect = EffectsManager.getInstance().getEffect(selectedId);
            if (effect != null) {
                packId = effect.getPackId();
            }
        }

        // Paid items are logged and then saved only after the access check allows them. Free items
        // save directly.
        if (AppCore.getPackManager().isPaidPack(packId)) {
            StatsReporter.logApplyPaidItem(14, selectedId);
            AppCore.getPackAccessHelper().checkItemAccess(this, packId, selectedId, () -> saveEffectAsync());
        } else {
            saveEffectAsync();
        }
    }

    private void saveEffectAsync() {
        progressDialog.show();
        // The save runs on the activity's executor. The save itself finishes and
        // closes the activity from that thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                saveOperation();
            }
        });
    }

    /**
     * Runs on the executor. It collects the poster's cookies, renders the result and sets it on
     * the current photo. With operationPosition -1 a new operation is added; with, for example, 3,
     * the operation at index 3 is replaced. The preview is recycled after the manager has received
     * it, and the screen closes with RESULT_OK.
     */
    private void saveOperation() {
        final PIPEffectCookies cookies = posterLayout.getCookies();
        cookies.hPackId = packId;

        Bitmap previewBitmap = posterLayout.createResultBitmap();
        SessionManager.getInstance().getCurrentPhoto().setBitmap(previewBitmap, null);

        final Operation op = new Operation(14, cookies);
        if (operationPosition == -1) {
            AppCore.getOperationsManager().addOperation(op, previewBitmap);
        } else {
            AppCore.getOperationsManager().replaceOperation(operationPosition, op, previewBitmap);
        }
        previewBitmap.recycle();
        onOperationApplied(op.getName());

        progressDialog.dismiss();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Caches and pools are cleared and the poster released before super.onDestroy.
        TextureRepository.getInstance().clearCache();
        IntArrayPool.clearPool();
        posterLayout.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Order of checks: help hint, frames mode, texture lists, pack content or favorites, then
        // the root-level cases.
        if (doublePipHelpShown) {
            if (introView != null && introView.getVisibility() == View.VISIBLE) {
                introView.dismiss();
            }
            return;
        }

        if (modeFrames) {
            // From the full frames list, back goes to the default effects list. From inside a
            // frame pack, or from frame favorites, it goes back to the full frames list.
            if (!framesPackageContentShowing && !packContentOpened) {
                showDefaultPack();
                updateAdapterState();
            } else {
                showFramesPack();
            }
            return;
        }

        if (texturePackContentOpened) {
            packId = EffectsManager.getInstance().getPackId(selectedId);

            // From a texture pack's content, back goes to the main texture list. The list is
            // rebuilt when the main adapter is not a texture list.
            if (secondaryAdapter != null && secondaryAdapter.isContentType(2)) {
                secondaryAdapter = null;
                if (!adapter.isContentType(2)) {
                    setupTextureList();
                } else {
                    setRecyclerAdapter(adapter, textureId);
                    updateBottomBarTexture(true);
                }
            } else if (favoriteCategory) {
                settingsOpened = false;
                texturePackContentOpened = false;
                setFavoriteItems(EffectsManager.getInstance().getFavorites());
                updateBottomBar(true);
            } else {
                exitSettings();
            }
        } else if (packContentOpened || favoriteCategory) {
            showDefaultPack();
            if (EffectsManager.getInstance().isPipEffect(selectedId)) {
                updateBottomBar(false);
            } else {
                updateBottomBarEffect();
            }
        } else {
            // At the root level, back leaves settings, or asks to save a modified poster.
            // Otherwise it shows the advice alert, and the activity closes only when no alert was
            // shown.
            if (settingsOpened) {
                exitSettings();
            } else if (posterLayout.isModified()) {
                showDialog(1);
            } else if (!showAdviceAlert()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Id 1 is the save-changes prompt; any other id has no dialog.
        if (id == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.warning);
            builder.setMessage(getResources().getString(R.string.alert_save_changes)).setCancelable(true).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    onSaveConfirmed(dialog, whichButton);
                }
            }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    onDiscardConfirmed(dialog, whichButton);

                }
            });
            return builder.create();
        } else {
            return null;
        }
    }

    /**
     * Saving closes the screen from saveOperation, so the dialog is not dismissed here.
     */
    private void onSaveConfirmed(DialogInterface dialog, int whichButton) {
        applyOperation();
    }

    private void onDiscardConfirmed(DialogInterface dialog, int whichButton) {
        dialog.cancel();
        finish();
    }

    /**
     * Type -1 makes setupAdapter derive the list type from the current packId.
     */
    public void setFavoriteItems(Vector<Miniature> items) {
        setItemsAndRefresh(items, -1);
    }

    @Override
    public void showPackContent(int packId) {
        super.showPackContent(packId);

        final int oldSelectedId;
        final Vector<Miniature> items;
        final int type;

        if (PackagesStore.isTexturePack(packId)) {
            oldSelectedId = textureId;
            items = TextureRepository.getInstance().getItemsOfPack(packId);
            texturePackContentOpened = true;
            framesPackageContentShowing = false;
            type = 2;
        } else if (PackagesStore.isFramePack(packId)) {
            oldSelectedId = selectedId;
            items = FrameManager.getInstance().getPackFrames(packId);
            framesPackageContentShowing = true;
            texturePackContentOpened = false;
            type = 11;
        } else {
            oldSelectedId = selectedId;
            items = EffectsManager.getInstance().getEffects(packId);
            packContentOpened = true;
            texturePackContentOpened = false;
            framesPackageContentShowing = false;
            type = 10;
        }

        secondaryAdapter = new BrushAdapter(this, items, type, adapterListener, 1);
        secondaryAdapter.setEditable(EffectsManager.isPipPack(packId));

        final PackItem pack = AppCore.getPackManager().getPack(packId);
        // Locked packs disable the list, show the install banner and mark the adapter locked.
        if (pack != null && pack.isLocked()) {
            setupAdapterState(false);
            showInstallBanner();
            secondaryAdapter.setLockedPack(packId);
        }
        setRecyclerAdapter(secondaryAdapter, oldSelectedId);

        // the double PIP pack comes with a help hint
        if (packId == 328) {
            checkDoublePipHelp();
        }
    }

    /**
     * The preference decides whether the hint is still due. The stored flag also makes back
     * dismiss the hint instead of leaving.
     */
    private void checkDoublePipHelp() {
        doublePipHelpShown = AppCore.getPreferences().getBoolean("SHOW_DOUBLE_PIP_HELP");
        if (doublePipHelpShown) {
            showDoublePipHelp();
        }
    }

    private void showDoublePipHelp() {
        introView = MaterialIntroView.show(this, null, R.string.double_pip_help, new IntroListener() {
            @Override
            public void onNext() {
                clearDoublePipHelp();
            }

            @Override
            public void onClose() {
                clearDoublePipHelp();
            }
        });
    }

    /**
     * Both closing the hint and moving past it store false, so the hint is shown only until the
     * user dismisses it once.
     */
    private void clearDoublePipHelp() {
        doublePipHelpShown = false;
        AppCore.getPreferences().setBoolean("SHOW_DOUBLE_PIP_HELP", false);
    }

    /**
     * Shows the advice alert only when the preference allows it, a day has passed since the last
     * showing, and an advice pack is found. The time is stamped before showing. Returning true
     * stops onBackPressed from closing the screen; onDismiss closes it unless the user accepted,
     * which onAccept records in alertShown.
     */
    private boolean showAdviceAlert() {
        PreferenceStore pref = PSApplication.getInstance().getPreferences();
        if (pref.getBoolean("SHOW_PIP_EFFECTS_ADVICE_ALERT") && UpdateUtils.isDayElapsed(pref.getLong("SHOW_PIP_EFFECTS_ADVICE_ALERT_TIME"))) {
            int packIndex = AppCore.getPackManager().findAdvicePack(2);
            if (packIndex != -1) {
                pref.setLong("SHOW_PIP_EFFECTS_ADVICE_ALERT_TIME", System.currentTimeMillis());
                dialogHelper.showPackAlert(new ContentPackAlert(AppCore.getPackManager().getPack(packIndex)),
                        R.string.additional_content, true, false, new PurchaseManager.AlertListener() {
                    @Override
                    public void onShowAgainChanged(boolean b) {
                        PSApplication.getInstance().getPreferences().setBoolean("SHOW_PIP_EFFECTS_ADVICE_ALERT", b);
                    }

                    @Override
                    public void onDismiss(AlertDialogHandle ignore) {
                        boolean isAlertShown = alertShown;
                        alertShown = false;
                        alertHandle = null;
                        if (!isAlertShown) {
                            EditorPIPEffectsActivity.this.finish();
                        }
                    }

                    @Override
                    public void onAccept(AlertDialogHandle handle) {
                        alertShown = true;
                        alertHandle = handle;
                    }
                });
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onRecyclerItemClick(RecyclerView.Adapter adapter, View v, int position, long id) {
        if (super.onRecyclerItemClick(adapter, v, position, id)) {
            return true;
        }

        // The long id carries either one of the fixed view ids below or an item id.
        final int pid = (int) id;
        switch (pid) {
            case R.id.add_texture:
                openTexturePicker();
                break;
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.addon_install:
                installAddOn((CustomAddOnElementView) v);
                break;
            case R.id.addon_installed:
                onAddonInstalled(v);
                break;
            case R.id.add_on_get_more:
                onGetMoreClicked();
                break;
            case R.id.more_favorite:
                showFavorites();
                break;
            default:
                // 900 is the entry that opens the frames list
                if (pid == 900 && !texturePackContentOpened) {
                    showFramesPack();
                    break;
                }
                // Frame pack entries open their pack, but neither they nor the frames entry react
                // while texture pack content is open.
                if (FrameManager.isPackEntryId(pid) && !texturePackContentOpened) {
                    showPackContent(FrameManager.toPackId(pid));
                    break;
                }

                if (adapter instanceof BrushAdapter) {
                    // Items tagged TRUE in custom_tag open the texture list; any other item is
                    // selected by its view id.
                    if (v.getTag(R.id.custom_tag) == Boolean.TRUE) {
                        setupTextureList();
                    } else {
                        onAddonItemSelected((BrushAdapter) adapter, v.getId());
                    }
                }
                break;
        }
        return true;
    }

    private void showFavorites() {
        // Frame favorites are listed with type 11 and favoriteCategory left unchanged. Effect
        // favorites switch the category on and rebuild the bar for the selected effect.
        if (modeFrames) {
            setItemsAndRefresh(FrameManager.getInstance().getFavorites(), 11);
        } else {
            favoriteCategory = true;
            setFavoriteItems(EffectsManager.getInstance().getFavorites());
            if (EffectsManager.getInstance().isPipEffect(selectedId)) {
                updateBottomBar(true);
            } else {
                updateBottomBarEffect();
            }
        }
    }

    /**
     * Each store opens under its own request code, and onActivityResult sends all three results to
     * handleDownloadedPack.
     */
    private void onGetMoreClicked() {
        if (settingsOpened) {
            openTextureStore(1200);
        } else if (modeFrames) {
            openContentActivity(3, 200);
        } else {
            openContentActivity(2, 1000);
        }
    }

    private void openContentActivity(int contentType, int requestCode) {
        final Intent intent = new Intent(this, ContentSwipeyTabsActivity.class);
        intent.putExtra("ARG_CONTENT_TYPE", contentType);
        intent.putExtra("DISMISS_CONTENT_DIALOG_ON_SUCCESSFUL_DOWNLOAD", shouldDismissContentDialog());
        intent.putExtra("tab", 1700);
        intent.putExtra("tab_alternative", 700);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Marks the pack used and opens it. In texture settings, the bar is rebuilt without the
     * custom-texture menu.
     */
    private void onAddonInstalled(View v) {
        CustomAddOnElementView c = (CustomAddOnElementView) v;
        final int packId = c.getPack().getId();
        AppCore.getPackManager().markPackUsed(packId);
        openAddOnPack(c);
        if (settingsOpened) {
            updateBottomBarTexture(false);
        }
    }

    @Override
    public void openAddOnPack(CustomAddOnElementView view) {
        // packId is set before the base call so the base sees the pack being opened.
        packId = view.getPack().getId();
        super.openAddOnPack(view);
    }

    /**
     * The selection and texture are checked first, even when the result carries no extras, because
     * the store may have removed content. A purchased pack of a listed kind is then opened, with
     * the mode taken from the pack type.
     */
    private void handleDownloadedPack(Intent data) {
        ensureValidSelection();
        refreshTexture();

        if (data == null || data.getExtras() == null || data.getExtras().isEmpty()) {
            return;
        }

        int packId = data.getExtras().getInt("LAST_DOWNLOADED_PACK_ID", 0);
        if ((PackagesStore.isPipEffectPack(packId) || PackagesStore.isFramePack(packId) || PackagesStore.isTexturePack(packId))) {
            if (AppCore.getPackManager().isPurchasedPack(packId)) {
                if (PackagesStore.isTexturePack(packId) && !posterLayout.isLoaded()) {
                    return;
                }

                modeFrames = PackagesStore.isFramePack(packId);
                showPackContent(packId);
            }
        }
    }

    @Override
    public void onDownloadEventFinished(DownloadResult result) {
        progressDialog.dismiss();

        // Reloads the list only when the finished download is the current pack and updatePackType
        // reports a change. The list is then enabled again.
        if (result.getPackId() == packId && secondaryAdapter != null && AppCore.getPackManager().updatePackType(packId, 2)) {
            secondaryAdapter.setItems(EffectsManager.getInstance().getEffects(packId));
            setupAdapterState(true);
        }
    }

    /**
     * Runs once access is granted. The position argument is the texture id, and it becomes the
     * current and highlighted texture.
     */
    private void applyTextureCallback(int position, BrushAdapter adapter) {
        textureId = position;
        posterLayout.setBgTextureId(position);
        adapter.setSelection(position);
    }

    @Override
    protected void initBilling() {
        billingHelper = BillingHelper.create(this);
        billingHelper.startSetup(new BillingManager.SetupCallback() {
            @Override
            public void onSetupFinished() {
                billingHelper.setPurchaseListener(new BillingManager.BillingListener() {
                    @Override
                    public void onPurchasesUpdated(List<String> purchases, boolean isExternalPurchase) {
                        if (!isExternalPurchase) {
                            return;
                        }

                        if (!AppCore.isActivityGone(EditorPIPEffectsActivity.this)) {
                            if (adapter != null) {
                                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                            }
                            if (secondaryAdapter != null) {
                                secondaryAdapter.notifyItemRangeChanged(0, secondaryAdapter.getItemCount());
                            }
                        }
                    }

                    @Override
                    public void onPurchaseError() {
                    }
                });
            }

            @Override
            public void onSetupFailed() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the list on every return to the screen, for example after a pack changes
        // elsewhere.
        updateAdapterState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("TEXTURE_ID", textureId);
        outState.putInt("BLUR_PROGRESS", blurProgress);
        outState.putBoolean("IS_SETTINGS_OPENED", settingsOpened);
        outState.putBoolean("IS_PACK_CONTENT_OPENED", packContentOpened);
        outState.putBoolean("IS_TEXTURE_PACK_CONTENT_OPENED", texturePackContentOpened);
        outState.putBoolean("IS_FAVORITE_CATEGORY", favoriteCategory);
        outState.putInt("PACK_ID", packId);
        // The mode is read from the poster, whose flag can differ from modeFrames.
        outState.putBoolean("IS_MODE_FRAMES", posterLayout.framesMode);
        outState.putBoolean("IS_FRAMES_PACKAGE_CONTENT_SHOWING", framesPackageContentShowing);
        outState.putInt("REPLACE_PHOTO_INDEX", replacePhotoIndex);
    }

    @Override
    public void onAreaClick(int index) {
        // The area index is remembered before the picker opens, because the result under request
        // code 101 does not carry it.
        replacePhotoIndex = index;
        FileUtils.openPicker(this, 101, false);
    }
}
