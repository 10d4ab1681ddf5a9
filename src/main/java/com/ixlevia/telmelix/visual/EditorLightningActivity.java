/*
 * Runs a masked editing screen that adjusts three tone values and saves them as operation type 31.
 * The values array holds the amounts for highlights (index 0), midtones (1) and shadows (2), and
 * selectedIndex picks which slot the one scroll bar edits. Slider moves write into that slot and
 * preview all three on the component; releasing the slider enables apply, and save runs
 * saveOperation on a worker thread that stores the result and finishes. onCreate fills the values
 * from saved state, from the last operation in preset mode, or from the operation at the intent's
 * position. onLoad, registered as the photo view's load listener, then reapplies them and restores
 * the mask transform once.
 */
package com.ixlevia.telmelix.visual;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.MCBrush;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.PhotoData;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.utils.MaskRepository;
import app.adapter.MiniaturesAdapter;
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.components.EditorLightningComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditorLightningActivity extends EditorBaseMaskActivity {
    /**
     * Tone amounts indexed 0 highlights, 1 midtones, 2 shadows, matching the menu ids in onClick;
     * they are kept as floats but shown on the scroll bar cast to int.
     */
    private final float[] values = new float[3];
    private EditorLightningComponent lightningComponent;
    private MaskAlgorithmCookie maskCookie;
    private View menusLayout;
    /**
     * Kept so that selecting a new menu item can clear the highlight on the previous one.
     */
    private View selectedView;
    private int selectedIndex = 0;

    /**
     * Marks the component modified before pushing the values; onLoad uses this to apply restored
     * values, unlike previewValues, which is used while dragging.
     */
    private void applyValues() {
        lightningComponent.setModified(true);
        lightningComponent.processValues(values);
    }

    private void selectMenuItem(final View view) {
        if (selectedView != null) {
            selectedView.setSelected(false);
        }

        view.setSelected(true);
        selectedView = view;

        // Guard needed because onCreate calls this before setupScrollBar assigns the bar; the bar
        // is then created with the selected value anyway.
        if (valueScrollBar != null) {
            valueScrollBar.setValueByIndex((int) values[selectedIndex]);
        }
    }

    /**
     * Rebuilds the bottom bar from nothing, with a reset button and one scroll bar starting at the
     * selected slot's value; called on create and on every return to mode 0.
     */
    private void setupScrollBar() {
        bottomBar.removeAllViews();
        bottomBar.addResetButton(R.id.reset);
        // 31 is the same type number that saveOperation writes and loadOperation accepts.
        valueScrollBar = bottomBar.addScrollBar(31, R.id.scroll_bar_base_operation, (int) values[selectedIndex]);
        bottomBar.build();
    }

    @Override
    public void onClick(final View view) {
        super.onClick(view);

        final int id = view.getId();
        switch (id) {
        case R.id.reset:
            resetValues();
            break;
        case R.id.menu_highlights:
            // Example: tapping shadows sets index 2, so the bar jumps to values[2] and later drags
            // write into that slot only.
            selectedIndex = 0;
            selectMenuItem(view);
            break;
        case R.id.menu_midletones:
            selectedIndex = 1;
            selectMenuItem(view);
            break;
        case R.id.menu_shadows:
            selectedIndex = 2;
            selectMenuItem(view);
            break;
        case R.id.bottom_bar_apply_button:
            // In mask mode, unless the mode is 4, apply only closes the mask menus; otherwise it
            // saves when the component has changes and just closes the screen when it has none.
            if (maskModeEnabled && currentMode != 4) {
                closeMaskMenus();
            } else {
                if (lightningComponent.hasChanges()) {
                    save();
                } else {
                    finish();
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * Runs on the worker thread started by save. It builds a type 31 operation from the
     * component's cookie, then either appends it with the result bitmap (operationPosition -1) or
     * replaces the stored one. The bitmap is fetched before releaseMemory is called and is then
     * set on the current photo.
     */
    private void saveOperation() {
        final Operation operation = new Operation(31, lightningComponent.getCookie());
        PhotoData photo = PSApplication.getCurrentPhoto();
        Bitmap bitmap = lightningComponent.getResultBitmap();
        if (operationPosition == -1) {
            AppCore.getOperationsManager().addOperation(operation, bitmap);
        } else {
            AppCore.getOperationsManager().replaceOperation(operationPosition, operation, bitmap);
        }
        setResult(RESULT_OK);
        photo.setBitmap(bitmap, null);
        lightningComponent.releaseMemory();
        reportOperationApplied(operation.getName());
        progressDialog.dismiss();
        finish();

    }

    @Override
    protected void save() {
        progressDialog.show();
        // A new single-thread executor per save; shutdown still lets the submitted task run to
        // completion and then ends the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(this::saveOperation);
        executor.shutdown();
    }

    @Override
    public boolean onItemClick(RecyclerView.Adapter adapter, View view, int position, long id) {
        // The base class gets the first chance, and a click it consumes is not handled here.
        if (super.onItemClick(adapter, view, position, id)) {
            return true;
        }

        if (adapter instanceof MiniaturesAdapter) {
            // The adapter item id is used directly as the mask id; ids above 1 put the brush in
            // DRAW mode, so id 1 erases and id 5 draws.
            maskId = (int) id;
            maskFlipped = false;
            ((MiniaturesAdapter) adapter).setSelectedPosition(maskId);
            lightningComponent.setBrushMode(id > 1 ? MCBrush.Mode.DRAW : MCBrush.Mode.ERASE);
            photoView.changeMask(maskId, maskInverted, maskFlipped);
            photoView.refreshMask();
            photoView.invalidate();

            // The text mask button shows only when text masks are supported, the mask is a custom
            // one and the stored count of custom text masks is above zero.
            setTextMaskButtonVisible(textMaskSupported && MaskRepository.isCustomMaskId(maskId)
                    && AppCore.getPreferences().getInt("CUSTOM_TEXT_MASK_NUM") > 0);
        }
        // Always true, so every click that reaches this point counts as handled.
        return true;
    }

    @Override
    protected void onMaskHelpClosed() {
        helpVisible = false;
        // Stores "0" so the mask help is marked as seen, then returns to base mode 0.
        AppCore.getPreferences().setValue("SHOW_MASK_HELP", "0");
        selectModeButton(R.id.mode_base);
        switchMode(0, -1);
    }

    /**
     * Accepts only a stored type 31 operation; for any other result operationPosition is left
     * unchanged, so a save appends rather than replaces.
     */
    @Override
    protected boolean loadOperation(int position) {
        Operation operation = AppCore.getOperationsManager().getOperation(position);
        if (operation != null && operation.getType() == 31) {
            operationPosition = position;
            restoreOperation(operation);
            return true;
        }

        return false;
    }

    /**
     * Expects the cookie's attrs to be a float array of at least three entries. It copies them
     * into values, with the first also going to operationValue, and passes the mask id, flags and
     * undo history to the component. maskCookie is kept so that onLoad can restore the mask
     * transform and opacity later.
     */
    private void restoreOperation(Operation operation) {
        maskCookie = (MaskAlgorithmCookie) operation.getCookie();
        float[] tmpValues = (float[]) maskCookie.getAttrs();
        operationValue = (int) tmpValues[0];
        values[0] = tmpValues[0];
        values[1] = tmpValues[1];
        values[2] = tmpValues[2];
        maskId = maskCookie.getMaskId();
        maskInverted = maskCookie.isMaskInverted();
        maskFlipped = maskCookie.isMaskFlipped();
        lightningComponent.initMask(maskId, maskInverted, maskFlipped);
        lightningComponent.setUndoHistory(maskCookie.getUndoHistory());
        lightningComponent.updateUndoRedoState();
    }

    @Override
    public void onProgressChanged(CustomScrollBar scrollBar) {
        int id = scrollBar.getId();
        if (id == R.id.scroll_bar_base_operation) {
            // The raw progress is stored in the selected slot and only previewed; committing waits
            // for the touch to end.
            values[selectedIndex] = scrollBar.getProgress();
            lightningComponent.previewValues(values);
        }
        super.onProgressChanged(scrollBar);
    }

    @Override
    public void onStopTrackingTouch(CustomScrollBar scrollBar) {
        int id = scrollBar.getId();
        if (id == R.id.scroll_bar_base_operation) {
            // Apply becomes available only once the finger lifts, not on every progress tick.
            setApplyEnabled(true);
            markOperationChanged();
        }
        super.onStopTrackingTouch(scrollBar);
    }

    /**
     * Zeroes all three slots, not just the selected one, and moves the bar to 0 before the base
     * reset.
     */
    private void resetValues() {
        Arrays.fill(values, 0);
        valueScrollBar.setValueByIndex(0);

        resetOperation();
    }

    @Override
    protected void switchMode(int newMode, int mode) {
        // Mode 0 is the tone-adjustment mode: mask menus close, the view goes back to scaling and
        // the tone menu replaces the mask menu. Any other mode is handled by the base class with
        // the layouts swapped; in mode 2 the text mask button is checked against the mode
        // argument.
        if (newMode == 0) {
            currentMode = newMode;
            closeMaskMenus();
            selectModeButton(R.id.mode_base);
            lightningComponent.setMode(BaseLayersPhotoView.Mode.MODE_SCALE);
            menusLayout.setVisibility(View.VISIBLE);
            maskMenuLayout.setVisibility(View.GONE);
            setupScrollBar();
        } else {
            super.switchMode(newMode, mode);
            maskMenuLayout.setVisibility(View.VISIBLE);
            menusLayout.setVisibility(View.GONE);
            if (newMode == 2) {
                setTextMaskButtonVisible(textMaskSupported && MaskRepository.isCustomMaskId(mode)
                        && AppCore.getPreferences().getInt("CUSTOM_TEXT_MASK_NUM") > 0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lightning_activity2);

        setActionBarTitle(R.string.lightning);

        bottomBar = (BottomBar) findViewById(R.id.configuration_component_layout);
        menusLayout = findViewById(R.id.menus_layout);
        pageRelative = (RelativeLayout) findViewById(R.id.page_relative);

        photoView = (BaseLayersPhotoView) findViewById(R.id.mainImage);
        photoView.setCheckUndoRedoStateListener(this);
        photoView.setOnLoadListener(this);

        // The layout's mainImage must be an EditorLightningComponent, otherwise this cast throws.
        lightningComponent = (EditorLightningComponent) photoView;

        setupMaskRecyclerView(maskSpanCount);

        initBottomPanels();
        // A non-empty saved bundle means the screen is being recreated, so the values and cookie
        // come from createSaveStateBundle and the mode goes back to 0. Otherwise the screen is
        // opened fresh.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            currentMode = 0;
            float[] tmpValues = (float[]) savedInstanceState.getSerializable("VALUES");
            values[0] = tmpValues[0];
            values[1] = tmpValues[1];
            values[2] = tmpValues[2];
            maskCookie = (MaskAlgorithmCookie) savedInstanceState.getSerializable("MASK_COOKIE");

            if (maskCookie != null) {
                lightningComponent.setUndoHistory(maskCookie.getUndoHistory());
                lightningComponent.setRedoHistory(maskCookie.getRedoHistory());
                lightningComponent.updateUndoRedoState();
            }
        } else {
            reportOperationOpened(Operation.nameOf(31));
            if (getIntent().getBooleanExtra("EDIT_PRESET_OPERATION", false)
                    && !AppCore.getOperationsManager().isEmpty()) {
                // In preset editing the last stored operation is the one restored, after which the
                // manager is emptied and editPresetMode is set.
                List<Operation> list = new ArrayList<>(AppCore.getOperationsManager().getOperations());
                restoreOperation(list.get(list.size() - 1));
                AppCore.getOperationsManager().clear();
                editPresetMode = true;
            } else {
                loadOperation(getIntent().getIntExtra("OPERATION_POSITION", -1));
            }
        }

        setOperationIcons(R.drawable.lightning_white, R.drawable.lightning_blue);

        // Highlights start selected, matching selectedIndex 0.
        selectMenuItem(findViewById(R.id.menu_highlights));

        selectModeButton(R.id.mode_base);

        // Apply starts enabled only when an existing or preset operation is being edited; a new
        // one waits for the first slider release.
        boolean saveEnabled = editPresetMode || operationPosition != -1;
        setApplyEnabled(saveEnabled);
        setupScrollBar();
    }

    @Override
    public void onBackPressed() {
        // While help is open, back only hides the help view and never leaves the screen.
        if (helpVisible) {
            if (helpView != null && helpView.getVisibility() == View.VISIBLE) {
                helpView.hide();
            }
        } else {
            // When the base handler doesn't consume back, unsaved changes open the save dialog
            // instead of closing.
            if (!handleBackPressed()) {
                if (photoView.hasChanges()) {
                    showSaveChangesDialog();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (lightningComponent != null) {
            // Stops any processing still running in the component once the activity is destroyed.
            lightningComponent.cancelProcessing();
        }
    }

    @Override
    protected Bundle createSaveStateBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("VALUES", values);
        // The redo history is attached to the cookie here, and onCreate reads it back together
        // with the undo history.
        MaskAlgorithmCookie cookie = (MaskAlgorithmCookie) lightningComponent.getCookie();
        cookie.setRedoHistory(lightningComponent.getRedoHistory());
        bundle.putSerializable("MASK_COOKIE", cookie);

        return bundle;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Runs only when editing an existing or preset operation. maskCookie is cleared
        // afterwards, so the transform and opacity are restored only once per restore.
        if (editPresetMode || operationPosition != -1) {
            applyValues();
            if (maskId > 0) {
                brushAdapter.setSelection(maskId);
            }
            if (maskCookie != null) {
                lightningComponent.restoreMaskTransform(maskCookie.getOffsetX(), maskCookie.getOffsetY(),
                        maskCookie.getScale(), maskCookie.getMaskWidth(), maskCookie.getMaskHeight());
                setMaskOpacityProgress(toProgress(maskCookie.getMaskOpacity()) - 50);
                maskCookie = null;

            }
        }
    }
}
