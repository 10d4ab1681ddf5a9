/*
 * A clone-stamp and background-removal editor built on the base clone screen. Intent extras pick
 * the mode (transparentBackground), how the result is saved, and where finish leads (startedFrom).
 * A fresh start either reopens a stored operation of type 105 or 107 at operationPosition, or
 * loads the session photo as the texture and shows the clone tool. A menu list switches to the
 * photo view, opens background options or flips the clone. Saving works in one of three ways: it
 * returns the cookie to the caller, stores a rendered operation on a worker thread, or, for
 * startedFrom 1 or 2, rebuilds the operation list and runs it through OperationProcessor to write
 * a file.
 */
package com.ixlevia.cloningstamp.visual;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ixlevia.cloningstamp.components.CloneCookie;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.AlgorithmFactoryImpl;
import com.ixlevia.telmelix.algorithm.OperationProcessor;
import com.ixlevia.telmelix.collage.CollageActivity;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.MCBrush;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.OperationsManager;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.utils.ViewLayoutCallbacks;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.fragment.CloneBackgroundOptionsFragment;
import com.ixlevia.posters.utils.ColorUtils;

import kotlin.jvm.functions.Function4;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.adapters.TextImageItem;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.IItem;
import wh.EditorCallback;
import app.prefs2.PreferenceStore;

public class EditorCloneActivity extends BaseCloneActivity implements View.OnClickListener, EditorCallback {

    /**
     * Selects the background-removal title, help key, log name and bottom bar. It is read from the
     * intent and again from restored state.
     */
    private boolean transparentBackground;
    /**
     * Picks the operation type (107 or 105) and the transparency flag passed to the operations
     * manager, and stops transparentBackground mode from just returning the cookie.
     */
    private boolean saveWithTransparentBg;
    /**
     * Defaults to 0. Values 1 and 2 switch saving to saveAndExit and add cleanup in finish.
     */
    private int startedFrom = 0;
    /**
     * Holds the menu entries shown in the recycler. Each change replaces the whole list with a new
     * one from buildMenuItems.
     */
    private final ItemAdapter<IItem<?>> itemsList = new ItemAdapter<>();

    @Override
    protected String getHelpKey() {
        return transparentBackground ? "SHOW_CUT_HELP" : "SHOW_CLONE_HELP";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_clone;
    }

    private void releaseResources() {
        TextureRepository.getInstance().removeDefaultSlot();
        cloneArea.releaseBitmaps();
        layersPhotoView.clearRedoHistory();
    }

    private void initCloneStart(Intent intent, Bundle extras) {
        // Every fresh start resets the brush to drawing mode. In transparent mode, a cookie passed
        // in the extras fills the undo history first.
        settingsViewModel.setBrushMode(MCBrush.Mode.DRAW);

        if (transparentBackground) {
            CloneCookie cookie = extras.getParcelable("TEMP_FILE_COOKIE");
            if (cookie != null) {
                Vector history = new Vector<>(cookie.getHistory());
                layersPhotoView.setUndoHistory(history);
                layersPhotoView.markDirty();
            }
        }

        // When no clone operation exists at operationPosition, the session photo becomes the
        // texture, the clone tool appears and the full menu is built.
        if (!restoreOperation(operationPosition)) {
            loadSessionPhoto();
            // The texture is set only once the clone area is laid out and has a size.
            ViewLayoutCallbacks.runWhenLaidOut(cloneArea, this::applyTexture);
            showCloneFragment();
            itemsList.set(buildMenuItems(true));
        }
        logOpenEvent(Operation.name(transparentBackground ? 107 : 105));
    }


    private boolean isBackgroundOptionsShown() {
        return getSupportFragmentManager().findFragmentById(R.id.options_fragment_container) != null;
    }

    private void applyTexture() {
        cloneArea.setTextureById(photoId);
    }

    private void applyBackground(int textureId) {
        // A value of -1 paints the history cookie's solid colour; any other id sets that texture.
        if (textureId == -1) {
            cloneArea.setBgColor(historyCookie.getBackgroundColor());
        } else {
            cloneArea.setTextureById(textureId);
        }
    }

    private void saveResult(CloneCookie cookie) {
        // Runs on the executor thread started by onSaveAndExit. In transparent mode without
        // transparent saving, nothing is rendered, and the cookie goes back to the caller in the
        // result intent.
        if (transparentBackground && !saveWithTransparentBg) {
            cloneArea.releaseBitmaps();
            Intent intent = new Intent();
            try {
                intent.putExtras(new Bundle());
                Bundle state = new Bundle();
                state.putParcelable("TEMP_FILE_COOKIE", cookie);
                intent.putExtras(state);
            } catch (Exception e) {
                e.printStackTrace();
            }
            setResult(RESULT_OK, intent);
        } else {
            // The rendered bitmap is stored as the operation's result. For a new edit (-1) it is
            // appended; otherwise it replaces the edited operation. The photo then takes the
            // bitmap before HackBitmapFactory.free is called.
            Bitmap result = cloneArea.renderResult();

            Operation op = new Operation(saveWithTransparentBg ? 107 : 105, cookie);
            op.setUuid(settingsViewModel.getUuid());
            if (operationPosition == -1) {
                AppCore.getOperationsManager().addOperation(op, result, saveWithTransparentBg);
            } else {
                AppCore.getOperationsManager().replaceOperation(operationPosition, op, result, saveWithTransparentBg);
            }
            setResult(RESULT_OK);
            photo.setBitmap2(result, null);
            HackBitmapFactory.free(result);
            cloneArea.releaseBitmaps();
            logSaveEvent(op.name());
        }

        // Both branches drop the redo history and the default texture slot before closing.
        layersPhotoView.clearRedoHistory();
        TextureRepository.getInstance().removeDefaultSlot();
        // The dialog is shown by a fragment transaction on the main thread; it is closed there too.
        runOnUiThread(this::dismissProgressDialog);
        finish();
    }

    private Boolean onMenuItemClick(View v, IAdapter adapterItem, IItem item, Integer position) {
        // Only TextImageItem clicks act, chosen by item id. The listener always returns false.
        if (item instanceof TextImageItem) {
            switch ((int) item.getIdentifier()) {
                case R.id.cloning_stamp_menu_mask:
                    hideCloneArea();
                    break;
                case R.id.background:
                    // The cookie is captured before the options panel opens, so applyCookie can
                    // put the clone settings back when the clone view returns.
                    captureCookie();
                    showBackgroundOptions();
                    break;
                case R.id.option_flip_horizontal:
                    cloneArea.flipCloneHorizontal();
                    break;
                case R.id.option_flip_vertical:
                    cloneArea.flipCloneVertical();
                    break;
            }
        }
        return false;
    }

    private boolean handleBackgroundBack() {
        // A true result from the options fragment lets confirmDiscardChanges close the panel. When
        // no fragment is present, the result is false.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.options_fragment_container);
        if (fragment != null) {
            return ((CloneBackgroundOptionsFragment) fragment).onBackPressed();
        }
        return false;
    }

    private void hideCloneArea() {
        // The cookie is captured even when the area is already hidden. The switch to the photo
        // view and the clone tool happens only from a visible clone area.
        captureCookie();
        if (cloneArea.getVisibility() == View.VISIBLE) {
            cloneArea.setVisibility(View.GONE);
            showMainComponent();
            showCloneFragment();
        }
    }

    private void returnToCollage() {
        // Resources are released and the localizer and photo holders cleared before the collage
        // screen opens with RETURN_FROM_MAIN_MENU set.
        releaseResources();
        AppCore.getLocalizer().remove();
        PhotoHolderManager.getInstance().clear();
        Intent intent = new Intent(this, CollageActivity.class);
        intent.putExtra("RETURN_FROM_MAIN_MENU", true);
        startActivity(intent);
    }

    private void closeBackgroundOptions() {
        // This reverses showBackgroundOptions. commitNow removes the panel at once, so
        // isBackgroundOptionsShown is false right away. The menu, alpha and bottom bar are then
        // read back from the clone area.
        if (cloneOptionsView != null) cloneOptionsView.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.options_fragment_container);
        if (current != null) {
            getSupportFragmentManager().beginTransaction().remove(current).commitNow();
        }
        itemsList.set(buildMenuItems(cloneArea.isCloneActive()));
        alpha = ColorUtils.alphaToProgress(cloneArea.getCloneAlpha());
        updateBottomBar(transparentBackground, !transparentBackground);
    }

    @Override
    public void finish() {
        // Every finish, including those after saving, errors or the discard dialog, runs this
        // cleanup first. With 1 the collage screen opens, with 2 the previous session is put back,
        // and any other value adds nothing.
        if (startedFrom == 1) {
            returnToCollage();
        } else if (startedFrom == 2) {
            restorePreviousSession();
            releaseResources();
        }
        super.finish();
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // The flags are read after super.restoreState. During that call they still hold the values
        // onCreate took from the intent.
        transparentBackground = savedInstanceState.getBoolean("TRANSPARENT_BACKGROUND");
        saveWithTransparentBg = savedInstanceState.getBoolean("SAVE_WITH_TRANSPARENT_BG");
        startedFrom = savedInstanceState.getInt("STARTED_FROM");
    }

    @Override
    protected void onSaveAndExit() {
        // For startedFrom 1 or 2, saving runs on the calling thread behind a dialog that cannot be
        // cancelled. Otherwise saveResult runs on a single-thread executor, and shutdown lets that
        // thread end after its one task.
        showProgress();
        CloneCookie cookie = cloneArea.getCookie();
        if (startedFrom == 1 || startedFrom == 2) {
            getContentDialog().setCancelable(false);
            saveAndExit(cookie);
        } else {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> saveResult(cookie));
            executor.shutdown();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) {
            // The bottom bar's back button leaves the clone area for the photo view instead of
            // closing the screen.
            hideCloneArea();
        } else super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flags are read from the intent first. A restored state later overwrites them in
        // restoreState.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            transparentBackground = extras.getBoolean("TRANSPARENT_BACKGROUND");
            saveWithTransparentBg = extras.getBoolean("SAVE_WITH_TRANSPARENT_BG");
            startedFrom = extras.getInt("STARTED_FROM", 0);
        }
        super.onCreate(savedInstanceState);
        ResourceUtils.applyScreenOrientation(this);

        // An empty saved bundle is treated like a fresh start.
        if (savedInstanceState == null || savedInstanceState.isEmpty()) {
            initCloneStart(getIntent(), extras);
        } else {
            restoreState(savedInstanceState);
        }
        setOperationTitle(transparentBackground ? R.string.remove_background : R.string.clone_stamp);

        cloneArea.setTransparentBackground(transparentBackground);
        setupMenuAdapter();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flags are written before super.onSaveInstanceState, so they land in the same bundle
        // that restoreState reads.
        outState.putBoolean("TRANSPARENT_BACKGROUND", transparentBackground);
        outState.putBoolean("SAVE_WITH_TRANSPARENT_BG", saveWithTransparentBg);
        outState.putInt("STARTED_FROM", startedFrom);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClose() {
        // An open background panel is closed first. Otherwise the base decides between showing the
        // clone area again and finishing.
        if (isBackgroundOptionsShown()) {
            closeBackgroundOptions();
        } else {
            super.onClose();
        }
    }

    @Override
    protected void restoreCloneView() {
        super.restoreCloneView();
        itemsList.set(buildMenuItems(cloneArea.isCloneActive()));
        hideFragment();
        // In transparent mode the fragment container is hidden, and the bottom bar gets a back
        // button with no alpha slider. Otherwise it gets the slider and no back button.
        if (transparentBackground)
            fragmentContainer.setVisibility(View.GONE);
        updateBottomBar(transparentBackground, !transparentBackground);
    }

    private void restorePreviousSession() {
        // The PREV_ preferences become the current selection again, the saved operation list is
        // reloaded, and its file is deleted. A copy file, when present, is also loaded and
        // deleted.
        PreferenceStore prefs = AppCore.getPreferences();
        prefs.putString("SELECTED_PATH", prefs.getString("PREV_SELECTED_PATH"));
        prefs.putString("SELECTED_URI", prefs.getString("PREV_SELECTED_URI"));
        prefs.putString("SESSION_LOCAL_PHOTO_PATH", "");
        PhotoHolderManager.getInstance().clear();
        PhotoHolderManager.getInstance().obtainSession(true);

        String sessionFilePath = prefs.getString("PREV_SESSION_FILE_PATH");
        Vector<OperationsManager.Pair> previousSession = AppCore.getLocalizer().loadSession(sessionFilePath);
        AppCore.getOperationsManager().restoreOperations(previousSession);
        FileIOTools.removeFile(this, sessionFilePath);

        String copySessionFilePath = prefs.getString("PREV_SESSION_COPY_FILE_PATH");
        if (!copySessionFilePath.isEmpty()) {
            Vector<OperationsManager.Pair> previousSessionCopy = AppCore.getLocalizer().loadSession(copySessionFilePath);
            FileIOTools.removeFile(this, copySessionFilePath);
            // For a copy with 3 operations, the photo becomes the result at index 1, the state
            // before the last one. With a single entry it becomes the original. An empty copy
            // leaves the photo as it is.
            if (!previousSessionCopy.isEmpty()) {
                AppCore.getOperationsManager().restoreOperations(previousSessionCopy);
                photo.setBitmap2((previousSessionCopy.size() > 1) ?
                        AppCore.getOperationsManager().getOriginal(previousSessionCopy, previousSessionCopy.size() - 2, null) :
                        AppCore.getOperationsManager().getOriginalBitmap(), null);
            }
        } else photo.setBitmap2(AppCore.getOperationsManager().getOriginalBitmap(), null);

        BitmapUtils2.updateCache(photo.getBitmap());
        // The PREV_ keys are blanked once they have been restored.
        prefs.putString("PREV_SELECTED_PATH", "");
        prefs.putString("PREV_SELECTED_URI", "");
        prefs.putString("PREV_SESSION_FILE_PATH", "");
        prefs.putString("PREV_SESSION_COPY_FILE_PATH", "");
    }


    private void setupMenuAdapter() {
        FastAdapter adapter = FastAdapter.with(itemsList);
        // The cast to Kotlin's Function4 matches the click listener type that FastAdapter expects.
        adapter.setOnClickListener((Function4<View, IAdapter, IItem, Integer, Boolean>)
                (view, adapterItem, item, position) -> onMenuItemClick(view, adapterItem, item, position));
        recyclerView.setAdapter(adapter);
    }

    private void showBackgroundOptions() {
        if (cloneOptionsView != null) cloneOptionsView.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.GONE);
        // commitNow adds the panel at once, so isBackgroundOptionsShown sees it right away.
        getSupportFragmentManager().beginTransaction().replace(R.id.options_fragment_container,
                CloneBackgroundOptionsFragment.create(false, "Clone")).commitNow();
    }

    private void saveAndExit(CloneCookie cookie) {
        // The clone result is drawn into the current photo, and its bitmap is freed after the
        // photo takes it.
        Bitmap result = cloneArea.renderResult();
        photo.setBitmap2(result, null);
        HackBitmapFactory.free(result);

        // The operation list is cleared and refilled with an Integer.MAX_VALUE operation followed
        // by a 107 operation carrying the cookie. runSavedOperations then replays that list at
        // original resolution.
        AppCore.getOperationsManager().clear();
        AppCore.getOperationsManager().addOperation(new Operation(Integer.MAX_VALUE), null, false);
        AppCore.getOperationsManager().addOperation(new Operation(107, cookie), null, false);

        OperationProcessor.ProcessingListener listener = new OperationProcessor.ProcessingListener() {
            @Override
            public void onStart() { showProgress(); }

            @Override
            public void onFinished(int[] pixels, int width, int height) {
                Bitmap resultBitmap;
                EditableImage photo = PSApplication.getCurrentPhoto();
                try {
                    // If memory runs out while building a bitmap from the pixels, the current
                    // photo's existing bitmap is saved instead.
                    resultBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    resultBitmap = photo.getBitmap();
                }
                saveResultAndFinish(resultBitmap);
            }

            @Override
            public void onProgress(int[] pixels, int startY, int stopY, Operation operation, int progress) { }

            @Override
            public void onResult(Bitmap resultBitmap) { saveResultAndFinish(resultBitmap); }

            @Override
            public void onError(Throwable error, Operation operation) {
                // An error writes no file and sets no result before closing.
                dismissProgressDialog();
                finish();
            }

            private void saveResultAndFinish(Bitmap resultBitmap) {
                try {
                    PhotoPath path = FileIOTools.save2file(resultBitmap, PSApplication.getOutputPath(false), true);
                    PSApplication.getInstance().setSavedPhotoPath(path);
                    // Only a launch with startedFrom 2 reports RESULT_OK, once the file is written.
                    if (startedFrom == 2) setResult(RESULT_OK);
                } catch (Exception ignored) { }
                // This runs whether or not the save threw, so the screen always closes.
                dismissProgressDialog();
                finish();
            }
        };
        OperationProcessor processor = new OperationProcessor(OperationProcessor.OutputResolution.ORIGINAL.INSTANCE, new AlgorithmFactoryImpl(true), listener);
        processor.runSavedOperations();
    }

    @Override
    public void onSelectionChanged() {
        itemsList.set(buildMenuItems(cloneArea.isCloneActive()));
    }

    protected boolean restoreOperation(int position) {
        // Only an operation of type 105 or 107 is reopened. A null operation or another type
        // returns false, and initCloneStart then starts fresh. The cookie supplies the alpha, the
        // clone area settings, the undo history and the mask state.
        Operation operation = AppCore.getOperationsManager().getOperation(position);
        if (operation != null && (operation.type() == 105 || operation.type() == 107)) {
            loadSessionPhoto();
            historyCookie = (CloneCookie) operation.cookie();
            alpha = ColorUtils.alphaToProgress(historyCookie.getAlpha());
            cloneArea.setCloneCookie(historyCookie);
            layersPhotoView.setUndoHistory(historyCookie.getHistory());
            settingsViewModel.setMaskState(1, false, false, false, historyCookie.getHistory());

            int textureId = historyCookie.getTextureId();
            // A texture of -1 with background 0 means neither was chosen, so the session photo is
            // used.
            if (textureId == -1 && historyCookie.getBackgroundColor() == 0) {
                textureId = photoId;
            }
            // Fall back to the session photo when the stored texture is no longer available
            if (textureId != -1 && !TextureRepository.isAvailable(textureId)) {
                textureId = photoId;
            }

            // A transparent-background cookie opens the photo view with the clone tool. Any other
            // cookie shows the clone area and applies its background after layout.
            if (historyCookie.isTransparentBackground()) {
                cloneArea.setVisibility(View.INVISIBLE);
                showMainComponent();
                showCloneFragment();
            } else {
                cloneArea.setVisibility(View.VISIBLE);
                hideMainComponent();
                final int backgroundTextureId = textureId;
                ViewLayoutCallbacks.runWhenLaidOut(cloneArea, () -> applyBackground(backgroundTextureId));
                restoreCloneView();
            }
            itemsList.set(buildMenuItems(true));
            // The cookie is also left pending, so the next applyCookie puts its flips and
            // background back.
            pendingCookie = historyCookie;
            return true;
        }
        return false;
    }

    @Override
    protected boolean confirmDiscardChanges() {
        // While the background panel is open, back never leaves the screen. The panel closes only
        // when its fragment agrees.
        if (isBackgroundOptionsShown()) {
            if (handleBackgroundBack()) closeBackgroundOptions();
            return true;
        }
        return super.confirmDiscardChanges();
    }

    protected void updateBottomBar(boolean addBackButton, boolean addScrollBar) {
        bottomBar.removeAllViews();
        if (addBackButton) bottomBar.addBackButton();
        // The slider sits at alpha - 50, so the default alpha of 100 places it at 50.
        // onProgressChanged adds the 50 back.
        if (addScrollBar) bottomBar.addScrollBar(0, R.id.alpha_scrollbar, alpha - 50);
        else bottomBar.addEmptyLayout();
        bottomBar.addApplyButton();
    }

    @Override
    public void onProgressChanged(CustomScrollBar bar) {
        if (bar.getId() == R.id.alpha_scrollbar) {
            // A progress of 30 gives alpha 80, which is converted with progressToAlpha before it
            // reaches the clone area.
            alpha = bar.getProgress() + 50;
            cloneArea.setCloneAlpha(ColorUtils.progressToAlpha(alpha));
        }
    }

    private List<IItem<?>> buildMenuItems(boolean contextSaved) {
        // Each call builds a new list. The mask and background entries always come first.
        List<IItem<?>> items = new ArrayList<>();

        items.add(new TextImageItem(R.id.cloning_stamp_menu_mask, R.string.mask, R.drawable.ic_edit_new, false));
        items.add(new TextImageItem(R.id.background, R.string.background, R.drawable.ic_background, false));
        // Flip options are only offered when a cloned area exists
        if (contextSaved) {
            items.add(new TextImageItem(R.id.option_flip_horizontal, R.string.flip_horizontal, R.drawable.ic_flip_horizontally, false));
            items.add(new TextImageItem(R.id.option_flip_vertical, R.string.flip_vertical, R.drawable.ic_flip_vertically, false));
        }
        return items;
    }
}
