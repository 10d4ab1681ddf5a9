/*
 * An abstract screen for clone editing. It holds two views that take turns being visible: a
 * layered photo view, where strokes are painted, and a clone area, which shows the cloned result
 * over a texture or a solid colour. The clone settings travel as a CloneCookie. getStateToSave
 * writes it to a Bundle and restoreState reads it back, while captureCookie and applyCookie carry
 * it across view switches. Brush settings from a MaskSettingsViewModel reach the photo view only
 * after that view reports it has loaded. loadSessionPhoto registers the working photo as the
 * texture (photoId) that every cookie restore falls back to.
 */
package com.ixlevia.cloningstamp.visual;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import listeners.TrimAreaListener;

import com.ixlevia.cloningstamp.components.CloneCookie;
import com.ixlevia.cloningstamp.visual.components.EditorCloneAreaView;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.MCBrush;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.utils.MCBrushStore;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.utils.RecyclerUtils;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.visual.activities.BaseActivity;
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.ColorPickerLayout;
import com.ixlevia.telmelix.visual.fragment.CloneToolFragment;
import com.ixlevia.telmelix.visual.fragment.MaskCorrectionSettingsFragment;
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment;
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModel;
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModelFactory;
import com.ixlevia.posters.utils.ColorUtils;

import app.billing.BillingManagerFactory;

import java.io.File;
import java.util.Vector;

import listeners.CloseListener;
import wh.EditorCallback;
import listeners.FragmentCallbackC;

/**
 * Subclasses give the layout and the help key, and they override onSaveAndExit. Here onSaveAndExit
 * does nothing, so the apply button and the dialog's positive button save only through a subclass.
 */
public abstract class BaseCloneActivity extends BaseActivity implements View.OnClickListener, EditorCallback, FragmentCallbackC, BaseLayersPhotoView.LoadListener, TrimAreaListener, CloseListener, EditorCloneAreaView.SelectionChangedListener {

    protected BaseLayersPhotoView layersPhotoView;
    protected EditorCloneAreaView cloneArea;
    protected EditableImage photo;

    protected MaskSettingsViewModel settingsViewModel;
    protected int photoId;
    /**
     * Alpha is kept in slider progress units and converted to and from cookie alpha with
     * ColorUtils. It starts at 100.
     */
    protected int alpha = 100;
    /**
     * Holds the cookie of a stored operation being re-edited. It survives restarts, and
     * showMainComponent clears it after marking the photo view dirty.
     */
    protected CloneCookie historyCookie;
    /**
     * Holds the settings captured from the clone area before it is hidden or a panel replaces it.
     * applyCookie uses it once and then sets it back to null.
     */
    protected CloneCookie pendingCookie;

    protected ColorPickerLayout colorPicker;
    protected RecyclerView recyclerView;
    protected BottomBar bottomBar;
    protected ViewGroup fragmentContainer;
    protected View cloneOptionsView;

    protected abstract String getHelpKey();

    protected abstract int getLayoutResId();

    /**
     * Receives each brush id the view model emits. When the photo view already has a brush, the
     * new brush takes that brush's mode instead of its own, so changing the brush keeps the
     * current mode.
     */
    private void applyDefaultBrush(Integer brushId) {
        MCBrush brush = MCBrushStore.getInstance().getBrushById(brushId);
        if (layersPhotoView.hasBrush()) {
            brush.setMode(layersPhotoView.getBrushMode());
        }
        layersPhotoView.setDefaultBrush(brush);
    }

    private void applyBrushMode(MCBrush.Mode mode) {
        layersPhotoView.setBrushMode(mode);
    }

    /**
     * Called only from onLoaded, so brush updates reach the photo view after its image is ready.
     * LiveData also delivers its latest value to the new observer at once.
     */
    private void observeViewModel() {
        settingsViewModel.getBrushIdLiveData().observe(this, this::applyDefaultBrush);
        settingsViewModel.getBrushModeLiveData().observe(this, this::applyBrushMode);
    }

    @Override
    protected Bundle getStateToSave() {
        Bundle outState = new Bundle();
        outState.putBoolean("IS_MAIN_COMPONENT_VISIBLE", layersPhotoView.getVisibility() == View.VISIBLE);
        // The clone area's undo history is synced from the photo view before its cookie is read,
        // so the saved cookie carries the current strokes. The cookie is stored only when that
        // history is not empty.
        cloneArea.setUndoHistory(layersPhotoView.getUndoHistory());
        if (!layersPhotoView.getUndoHistory().isEmpty()) {
            outState.putParcelable("TEMP_FILE_COOKIE", cloneArea.getCookie());
        }
        outState.putParcelable("COOKIE_FROM_HISTORY", historyCookie);

        return outState;
    }


    protected void restoreState(Bundle savedInstanceState) {
        // The session photo is loaded first because photoId is the fallback texture used a few
        // lines below.
        loadSessionPhoto();

        CloneCookie cookie = savedInstanceState.getParcelable("TEMP_FILE_COOKIE");
        historyCookie = savedInstanceState.getParcelable("COOKIE_FROM_HISTORY");

        if (cookie != null) {
            layersPhotoView.setUndoHistory(new Vector<>(cookie.getHistory()));
            alpha = ColorUtils.alphaToProgress(cookie.getAlpha());
            int textureId = cookie.getTextureId();
            // A texture of -1 with background colour 0 means neither was chosen, so the session
            // photo is used. A texture of -1 with any non-zero colour paints that colour instead.
            if (textureId == -1 && cookie.getBackgroundColor() == 0) textureId = photoId;
            if (textureId == -1) cloneArea.setBgColor(cookie.getBackgroundColor());
            else  cloneArea.setTextureById(textureId);
            cloneArea.setCloneCookie(cookie);
            layersPhotoView.markDirty();
        }

        // The saved visibility of the photo view picks the screen: hidden means the clone area was
        // in front.
        if (!savedInstanceState.getBoolean("IS_MAIN_COMPONENT_VISIBLE")) {
           restoreCloneView();
        } else {
            showCloneFragment();
        }
    }

    @Override
    protected void startBillingManager() {
        billingManager = BillingManagerFactory.createBillingManager(this);
    }

    protected void showMainComponent() {
        // Leaving a re-edited operation for the photo view marks the photo view dirty once and
        // then drops the history cookie.
        if (historyCookie != null) {
            layersPhotoView.markDirty();
            historyCookie = null;
        }
        layersPhotoView.setVisibility(View.VISIBLE);
    }

    protected void hideMainComponent() {
        layersPhotoView.setVisibility(View.GONE);
    }

    protected void loadSessionPhoto() {
        // Use the file of the preceding operation when it exists, otherwise the original photo
        String path;
        // Position -1 bases the edit on the current file. A re-edit at position 3 uses the file of
        // position 2, the output just before the edited operation.
        if (operationPosition == -1) path = AppCore.getOperationsManager().getCurrentFilePath();
        else path = AppCore.getOperationsManager().getFilePath(operationPosition - 1);

        PhotoPath pp;
        // An empty path, or a file that no longer exists, falls back to the photo's source path
        // and uri.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            pp = PhotoPath.create(photo.getSourcePath(), photo.getUri());
        } else {
            pp = PhotoPath.create(path);
        }

        // The chosen image is registered as a custom texture and marked as last used. Its id
        // becomes photoId.
        photoId = TextureRepository.getInstance().addCustom(pp.getPath(), pp.getUri());
        TextureRepository.touchLastUsed(photoId);
    }

    protected boolean confirmDiscardChanges() {
        // Returns true when it has taken over the back press by showing the dialog. That happens
        // only while the clone area is visible, has paths and differs from the stored operation.
        if (cloneArea.getVisibility() == View.VISIBLE && cloneArea.hasColorSplashPaths() && hasUnsavedChanges()) {
            SimpleDialogFragment.newBuilder()
                    .setTitleId(R.string.confirmation)
                    .setMessageId(R.string.changes_not_saved)
                    .setPositiveTextId(R.string.ok)
                    .setNegativeTextId(R.string.cancel)
                    .build().setButtonListener(new SimpleDialogFragment.ButtonListener() {
                        @Override
                        public void onPositiveClick() {
                            onSaveAndExit();
                        }

                        @Override
                        public void onNegativeClick() {
                            // Only a new, never-stored operation resets the view model before the
                            // screen closes.
                            if (operationPosition == -1) settingsViewModel.resetState();
                            finish();
                        }
                    }).show(this);
            return true;
        }
        return false;
    }

    protected void onSaveAndExit() {}

    @Override
    public void onBackPressed() {
        // An enabled back callback, such as one registered by a fragment, wins. The discard check
        // runs only when no callback is enabled.
        if (!getOnBackPressedDispatcher().hasEnabledCallbacks()) {
            if (!confirmDiscardChanges()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDismissed() {}

    @Override
    public void onShow() { showProgress(); }

    @Override
    public void onClick(View v) {
        // The apply button saves only when hasUnsavedChanges says so; otherwise it just closes.
        if (v.getId() == R.id.bottom_bar_apply_button) {
            if (hasUnsavedChanges()) {
                onSaveAndExit();
            } else finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        // Only a fresh launch copies the original photo from the extras into preferences. A
        // restart keeps what was stored then.
        if (savedInstanceState == null && extras != null) {
            loadOriginalFromBundle(extras);
        }
        // The view model factory always gets a bundle with this flag set, even when the launch had
        // no extras.
        if (extras == null) extras = new Bundle();
        extras.putBoolean("IS_REMOTE_SEGMENTATION_ALLOWED_IN_INSTRUMENT", true);
        // setContentView must come before every findViewById below, and the view model must exist
        // before any observer is attached in onLoaded.
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        // The clone tool's panel reports its apply or back as the mask screens' result; either ends
        // the panel, as its close does.
        getSupportFragmentManager().setFragmentResultListener(MaskCorrectionSettingsFragment.RESULT_KEY, this, (key, result) -> onClose());

        MaskSettingsViewModelFactory factory = new MaskSettingsViewModelFactory(this, extras);
        settingsViewModel = new ViewModelProvider(getViewModelStore(), factory).get(MaskSettingsViewModel.class);

        colorPicker = findViewById(R.id.color_picker);

        // The clone area shows the app's current photo, and it reports trim state and selection
        // changes back to this activity.
        photo = PSApplication.getCurrentPhoto();
        layersPhotoView = findViewById(R.id.main_layersPhotoView);
        layersPhotoView.setOnLoadListener(this);
        cloneArea = findViewById(R.id.clone_area);
        cloneArea.setPhoto(photo);
        cloneArea.setTrimAreaStateListener(this);
        cloneArea.setOnSelectionChangedListener(this);

        fragmentContainer = findViewById(R.id.fragment_container);
        bottomBar = findViewById(R.id.bottom_bar);
        cloneOptionsView = findViewById(R.id.clone_options);
        setupRecycler();
    }

    @Override
    public void onLoaded() {
        observeViewModel();
    }

    /** The clone view's rebuild ends on its worker thread; the dialog its start showed is closed on the main thread. */
    @Override
    public void onHide() {
        runOnUiThread(this::dismissProgressDialog);
    }

    protected void captureCookie()  {
        // With no paths, any cookie captured earlier stays pending.
        if (cloneArea.isPathsEmpty()) return;
        this.pendingCookie = cloneArea.getCookie();
    }

    @Override
    public void onClose() {
        // When the photo view has several strokes, the clone area is shown again from them;
        // otherwise the screen closes.
        if (layersPhotoView.hasMultipleStrokes()) {
            restoreCloneView();
        } else {
            finish();
        }
    }

    protected void restoreCloneView() {
        // The history is handed over before the refresh is scheduled. applyCookie runs last, so a
        // captured cookie's alpha, background and flips are put back on the shown clone area.
        cloneArea.setUndoHistory(layersPhotoView.getUndoHistory());
        cloneArea.setVisibility(View.VISIBLE);
        cloneArea.scheduleRefresh();
        hideMainComponent();
        applyCookie();
    }

    protected boolean hasUnsavedChanges() {
        // A new operation always counts as changed. A re-edit compares the stored operation's
        // cookie with the clone area's current one through equals.
        if (operationPosition == -1) return true;
        Object original = AppCore.getOperationsManager().getOperation(operationPosition).cookie();
        return !original.equals(cloneArea.getCookie());
    }

    protected void applyCookie() {
        if (pendingCookie == null) return;
        // The local alpha is the cookie's raw value, which goes to the view; the field stores it
        // as slider progress.
        int alpha = pendingCookie.getAlpha();
        this.alpha = ColorUtils.alphaToProgress(alpha);
        cloneArea.setCloneAlpha(alpha);

        int textureId = pendingCookie.getTextureId();
        if (textureId == -1 && pendingCookie.getBackgroundColor() == 0)
            textureId = photoId;

        if (textureId == -1) cloneArea.setBgColor(pendingCookie.getBackgroundColor());
        else cloneArea.setTextureById(textureId);

        cloneArea.setBgFlip(pendingCookie.isBgFlipH(), pendingCookie.isBgFlipV());
        cloneArea.setClonedAreaFlip(pendingCookie.isClonedAreaFlipH(), pendingCookie.isClonedAreaFlipV());

        pendingCookie = null;
    }

    protected void loadOriginalFromBundle(Bundle extras) {
        // The extras are stored under the given key. When an original path is present, it becomes
        // the selected path and uri, the local session path is blanked, and the photo holders are
        // cleared.
        saveState("CollageClone", extras);
        PhotoPath originalPath = extras.getParcelable("ORIGINAL_FILE_PATH");
        if (originalPath != null) {
            AppCore.getPreferences().putString("SELECTED_PATH", originalPath.getPath());
            AppCore.getPreferences().putString("SELECTED_URI", originalPath.getUri());
            AppCore.getPreferences().putString("SESSION_LOCAL_PHOTO_PATH", "");
            PhotoHolderManager.getInstance().clear();
        }
    }

    protected void showCloneFragment() {
        fragmentContainer.setVisibility(View.VISIBLE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.additional_fragment_container);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // An existing fragment is shown again, so its state survives hide and show. A new
        // CloneToolFragment with the help key is made only the first time.
        if (fragment != null) transaction.show(fragment);
        else transaction.replace(R.id.additional_fragment_container, CloneToolFragment.newInstance(getHelpKey()));
        transaction.commit();
    }

    protected void hideFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.additional_fragment_container);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().hide(fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        // The bitmaps of both views and the default texture slot are released when the activity is
        // destroyed.
        super.onDestroy();
        layersPhotoView.release();
        cloneArea.releaseBitmaps();
        TextureRepository.getInstance().removeDefaultSlot();
    }

    protected void setupRecycler() {
        int spacing = getResources().getDimensionPixelSize(R.dimen.default_spacing);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(RecyclerUtils.createLayoutManager(this));
        recyclerView.addItemDecoration(RecyclerUtils.createItemDecoration(spacing, true));
        // With no item animator, replacing the menu items redraws the list without animation.
        recyclerView.setItemAnimator(null);
    }
}
