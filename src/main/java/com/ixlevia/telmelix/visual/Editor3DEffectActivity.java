/*
 * Edits a 3D effect in which a cut-out subject casts a drop shadow, working on the clone area
 * inherited from BaseCloneActivity. onCreate either starts a fresh session from the session photo
 * or, through restoreOperation, reloads a saved type-110 operation's CloneCookie, texture and
 * shadow settings. A four-item option list drives the bottom bar. Opacity and blur build a seek
 * bar whose changes come back in onProgressChanged and go straight to the clone area, while
 * background opens CloneBackgroundOptionsFragment in its own container. shadowAlpha and shadowBlur
 * hold the shadow state shared by the restore, selection and progress paths, and onSaveAndExit
 * writes the cookie and rendered bitmap into the operations history on a worker thread.
 */
package com.ixlevia.telmelix.visual;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ixlevia.cloningstamp.components.CloneCookie;
import com.ixlevia.cloningstamp.visual.BaseCloneActivity;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.MCBrush;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.utils.ViewLayoutCallbacks;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.fragment.CloneBackgroundOptionsFragment;
import com.ixlevia.posters.utils.ColorUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;
import app.adapters.TextImageItem;
import com.mikepenz.fastadapter.select.SelectExtension;
import com.mikepenz.fastadapter.select.SelectExtensionKt;

public class Editor3DEffectActivity extends BaseCloneActivity {
    private View scrollBarFlipHorizontalButton;
    private View scrollBarFlipVerticalButton;
    /**
     * Which seek bar, opacity or blur, was last chosen; closeOptionsPanel reselects it after the
     * background panel closes.
     */
    private int currentOptionId = R.id.alpha;
    /**
     * Shadow opacity on the internal scale, turned into an alpha by ColorUtils.progressToAlpha
     * before it reaches the clone area. The seek bar shows it shifted down by 50, so the default
     * 50 appears as 0 on the bar.
     */
    private int shadowAlpha = 50;
    /**
     * Shadow blur level, passed unchanged to both the clone area and the blur seek bar.
     */
    private int shadowBlur = 50;

    /**
     * Holds the option items; optionAdapter wraps it, and its select extension keeps at most one
     * item selected.
     */
    private final ItemAdapter<AbstractItem<?>> optionItems = new ItemAdapter<>();
    private final FastAdapter<AbstractItem<?>> optionAdapter = FastAdapter.with(optionItems);

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_3d_effect;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourceUtils.applyScreenOrientation(this);
        // The option items and adapter are set up before init or restoreState, so that
        // restoreCloneView, reached through restoreOperation, can already select the opacity item.
        initOptionItems();

        // A fresh start or an empty bundle takes the init path; otherwise the saved instance state
        // is restored instead of reloading from the history.
        if (savedInstanceState == null || savedInstanceState.isEmpty()) {
            init();
        } else {
            restoreState(savedInstanceState);
        }
        setOperationTitle(R.string.edit_3d_effect);
        this.cloneArea.setTransparentBackground(false);
    }

    @Override
    protected String getHelpKey() {
        return "SHOW_3D_HELP";
    }

    private void init() {
        settingsViewModel.setBrushMode(MCBrush.Mode.DRAW);

        // A new session is built only when no type-110 operation exists at operationPosition. The
        // photo texture is applied once the clone area has a size, and the default shadow values
        // are pushed so the view matches the seek bars.
        if (!restoreOperation(operationPosition)) {
            loadSessionPhoto();
            ViewLayoutCallbacks.runWhenLaidOut(this.cloneArea, this::applyBackgroundTexture);
            showCloneFragment();
            // The popped-out subject casts the shadow that the opacity and blur options set.
            cloneArea.addShadowById(0);
            cloneArea.setShadowAlpha(ColorUtils.progressToAlpha(shadowAlpha));
            cloneArea.setBlurLevel(shadowBlur);
        }

        logOpenEvent(Operation.name(110));
    }

    /**
     * Rebuilds the editor from a history entry and returns true only when the entry exists and has
     * type 110; any other entry leaves everything untouched and returns false.
     */
    protected boolean restoreOperation(int position) {
        Operation operation = AppCore.getOperationsManager().getOperation(position);
        if (operation != null && operation.type() == 110) {
            loadSessionPhoto();
            historyCookie = (CloneCookie) operation.cookie();

            // Stores the saved opacity, converted back to the progress scale, in the inherited
            // alpha field.
            alpha = ColorUtils.alphaToProgress(historyCookie.getAlpha());

            cloneArea.setCloneCookie(historyCookie);
            // The layer view and the mask state both take the cookie's history, so undo continues
            // from the saved steps.
            layersPhotoView.setUndoHistory(historyCookie.getHistory());
            settingsViewModel.setMaskState(1, false, false, false, historyCookie.getHistory());

            int textureId = historyCookie.getTextureId();
            // Picks what to show behind the subject, where -1 means a plain background colour.
            // Example: textureId -1 with colour 0 becomes photoId, while -1 with a non-zero colour
            // stays -1 and applyTexture paints that colour.
            if (textureId == -1 && historyCookie.getBackgroundColor() == 0) {
                textureId = photoId;
            }

            // A texture the repository no longer has also falls back to the photo.
            if (textureId != -1 && !TextureRepository.isAvailable(textureId)) {
                textureId = photoId;
            }

            // The shadow values are read back into the fields first, so the seek bars built by
            // restoreCloneView start at the saved positions.
            shadowBlur = historyCookie.getShadowCookie().getBlurLevel();
            shadowAlpha = ColorUtils.alphaToProgress(historyCookie.getShadowCookie().getAlpha());
            cloneArea.addShadowFromCookie(historyCookie.getShadowCookie());

            cloneArea.setVisibility(View.VISIBLE);
            hideMainComponent();
            // Copied into an effectively final local because the lambda below cannot capture the
            // reassigned textureId.
            int finalTextureId = textureId;
            ViewLayoutCallbacks.runWhenLaidOut(this.cloneArea, () -> applyTexture(finalTextureId));

            restoreCloneView();
            pendingCookie = historyCookie;
            return true;
        }
        return false;
    }

    /**
     * Builds the four options in display order; each item's id is the identifier that
     * onOptionSelected switches on.
     */
    private void initOptionItems() {
        optionItems.add(
            new TextImageItem(R.id.op_cancel, R.string.edit, R.drawable.ic_edit_new, false)
        );
        optionItems.add(
            new TextImageItem(R.id.background, R.string.background, R.drawable.ic_background, false)
        );
        optionItems.add(
            new TextImageItem(R.id.blur, R.string.blur, R.drawable.ic_blur, false)
        );
        optionItems.add(
            new TextImageItem(R.id.alpha, R.string.opacity, R.drawable.ic_opacity, false)
        );
        // Single selection keeps at most one option highlighted, which closeOptionsPanel and
        // restoreCloneView rely on when they reselect by id.
        getOptionSelection().setMultiSelect(false);
        getOptionSelection().setSelectable(true);
        this.optionAdapter.setOnClickListener(this::onOptionSelected);
        recyclerView.setAdapter(optionAdapter);
    }

    /**
     * Handles a tap on an option item. Edit leaves the effect view, opacity and blur rebuild the
     * bottom bar with their seek bar, and background captures the cookie and opens the background
     * panel. After the switch the flip buttons are shown or hidden to match whether a clone is
     * active, and false is returned.
     */
    private Boolean onOptionSelected(View view, IAdapter<AbstractItem<?>> adapter, AbstractItem<?> item, Integer position) {
        if (!(item instanceof TextImageItem)) {
            return false;
        }
        switch ((int) item.getIdentifier()) {
            case R.id.op_cancel:
                hideEffectView();
                break;
            case R.id.alpha:
                currentOptionId = R.id.alpha;
                // The bar shows shadowAlpha minus 50: a stored 80 opens the bar at 30, and
                // onProgressChanged adds the 50 back.
                setupSeekBar(R.id.alpha, shadowAlpha - 50);
                break;
            case R.id.background:
                captureCookie();
                showOptionsFragment();
                break;
            case R.id.blur:
                currentOptionId = R.id.blur;
                setupSeekBar(R.id.blur, shadowBlur);
                break;
        }
        updateOptionsVisibility(cloneArea.isCloneActive());
        return false;
    }

    /**
     * Swaps the bottom controls for the background fragment; commitNow makes the fragment findable
     * at once by hasOptionsFragment and closeOptionsFragment.
     */
    private void showOptionsFragment() {
        if (cloneOptionsView != null) {
            cloneOptionsView.setVisibility(View.VISIBLE);
        }
        fragmentContainer.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.adjustment_fragment_container,
                CloneBackgroundOptionsFragment.create(true, "3DEffect")).commitNow();
    }

    /**
     * Reverses showOptionsFragment and moves the selection from the background item back to
     * whichever seek-bar option was active, so the highlighted item matches the bar still shown.
     */
    private void closeOptionsPanel() {
        if (cloneOptionsView != null) {
            cloneOptionsView.setVisibility(View.GONE);
        }
        fragmentContainer.setVisibility(View.VISIBLE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.adjustment_fragment_container);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        }

        getOptionSelection().deselect(getOptionSelection().getSelections());
        getOptionSelection().selectByIdentifier(currentOptionId, true, false);
    }

    /**
     * Lets the fragment handle back, and its answer decides whether the panel may close; with no
     * fragment present the result is false.
     */
    private boolean closeOptionsFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.adjustment_fragment_container);
        if (fragment != null) {
            return ((CloneBackgroundOptionsFragment) fragment).onBackPressed();
        }

        return false;
    }

    private boolean hasOptionsFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.adjustment_fragment_container) != null;
    }

    /**
     * While the background panel is open, back is routed to it and true is returned whether or not
     * the panel closed, so the inherited discard check is not reached.
     */
    @Override
    protected boolean confirmDiscardChanges() {
        if (hasOptionsFragment()) {
            boolean discard = closeOptionsFragment();
            if (discard) {
                closeOptionsPanel();
            }
            return true;
        }

        return super.confirmDiscardChanges();
    }

    /**
     * Captures the clone state; only if the effect view is showing does it hide that view and
     * bring back the main component and the clone fragment.
     */
    private void hideEffectView() {
        captureCookie();
        if (cloneArea.getVisibility() == View.VISIBLE) {
            cloneArea.setVisibility(View.GONE);
            showMainComponent();
            showCloneFragment();
        }
    }

    private void applyBackgroundTexture() {
        cloneArea.setTextureById(photoId);
    }

    /**
     * Runs after the clone area is laid out: -1 paints the cookie's background colour, and any
     * other id sets that texture. It reads historyCookie, so it is reached only from
     * restoreOperation.
     */
    private void applyTexture(int id) {
        if (id == -1) {
            cloneArea.setBgColor(historyCookie.getBackgroundColor());
        } else {
            cloneArea.setTextureById(id);
        }
        updateOptionsVisibility(cloneArea.isCloneActive());
    }

    /**
     * The flip buttons exist only after setupSeekBar has run, hence the null checks; they are
     * shown only while a clone is active.
     */
    private void updateOptionsVisibility(boolean visible) {
        if (scrollBarFlipHorizontalButton != null) {
            scrollBarFlipHorizontalButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (scrollBarFlipVerticalButton != null) {
            scrollBarFlipVerticalButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onSelectionChanged() {
        updateOptionsVisibility(cloneArea.isCloneActive());
    }

    /**
     * Rebuilds the bottom bar from scratch each time with flip buttons, the seek bar with the
     * given id and starting progress, and an apply button. The fields then point at the new flip
     * buttons.
     */
    private void setupSeekBar(int barId, int progress) {
        bottomBar.removeAllViews();
        scrollBarFlipHorizontalButton = bottomBar.addFlipHorizontalButton();
        scrollBarFlipVerticalButton = bottomBar.addFlipVerticalButton();
        bottomBar.addScrollBar(0, barId, progress);
        bottomBar.addApplyButton();
    }

    /**
     * Saving runs on a one-off single-thread executor after the progress dialog appears; shutdown
     * lets the queued task finish and then ends the thread.
     */
    @Override
    protected void onSaveAndExit() {
        showProgress();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(this::saveOperation);
        executor.shutdown();
    }

    /**
     * Takes the cookie and the rendered bitmap, then adds a type-110 operation when
     * operationPosition is -1 or replaces the one at that position. The edited photo gets the
     * bitmap before the bitmap is freed, and the clone bitmaps and redo history are dropped before
     * the activity finishes.
     */
    private void saveOperation() {
        CloneCookie cookie = cloneArea.getCookie();
        Bitmap bitmap = cloneArea.renderResult();

        Operation operation = new Operation(110, cookie);
        operation.setUuid(settingsViewModel.getUuid());

        if (operationPosition == -1) { // add new operation
            AppCore.getOperationsManager().addOperation(operation, bitmap, false);
        } else { // replace current operation
            AppCore.getOperationsManager().replaceOperation(operationPosition, operation, bitmap, false);
        }

        setResult(RESULT_OK);

        photo.setBitmap2(bitmap, null);
        HackBitmapFactory.free(bitmap);

        cloneArea.releaseBitmaps();
        layersPhotoView.clearRedoHistory();
        logSaveEvent(operation.name());
        dismissProgressDialog();
        TextureRepository.getInstance().removeDefaultSlot();
        finish();
    }

    /**
     * After the base class restores the view, the opacity option is selected and its seek bar
     * built, so a restored session opens on opacity.
     */
    @Override
    protected void restoreCloneView() {
        super.restoreCloneView();
        hideFragment();
        getOptionSelection().deselect(getOptionSelection().getSelections());
        getOptionSelection().selectByIdentifier(R.id.alpha, true, false);
        setupSeekBar(R.id.alpha, shadowAlpha - 50);
    }

    private SelectExtension<AbstractItem<?>> getOptionSelection() {
        return SelectExtensionKt.getSelectExtension(optionAdapter);
    }

    /**
     * Close first dismisses the background panel if it is open; the base class handles close only
     * when no panel is shown.
     */
    @Override
    public void onClose() {
        if (hasOptionsFragment()) {
            closeOptionsPanel();
        } else {
            super.onClose();
        }
    }

    /**
     * Base handling runs first; the two flip menu ids then mirror the clone itself.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);

        if (view.getId() == R.id.menu_flip_horizontal) {
            cloneArea.flipCloneHorizontal();
        } else if (view.getId() == R.id.menu_flip_vertical) {
            cloneArea.flipCloneVertical();
        }
    }

    /**
     * Converts bar positions back to the stored values. For opacity the bar's 30 becomes a
     * shadowAlpha of 80, which is then turned into an alpha; blur is taken as is.
     */
    @Override
    public void onProgressChanged(CustomScrollBar s) {
        if (s.getId() == R.id.alpha) {
            shadowAlpha = s.getProgress() + 50;
            cloneArea.setShadowAlpha(ColorUtils.progressToAlpha(shadowAlpha));
        } else if (s.getId() == R.id.blur) {
            shadowBlur = s.getProgress();
            cloneArea.setBlurLevel(shadowBlur);
        }
    }

}
