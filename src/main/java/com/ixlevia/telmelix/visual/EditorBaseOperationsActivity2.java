/*
 * Edits one adjustment operation on the session image; the operation is chosen by an int type
 * taken from intent extras or saved state, and its effect can be limited to a selection shape and
 * a mask. onCreate wires the views and restores state from one of three sources: saved instance
 * state, the last operation of a preset being edited, or an existing operation at a given
 * position. onLoad then pushes the restored center, radius, selection type and mask into the
 * component and applies the current progress. Slider stops, selection changes and touch releases
 * re-apply the operation. The apply button saves through saveOperation on a worker thread, which
 * adds or replaces the operation in the operations manager and finishes.
 */
package com.ixlevia.telmelix.visual;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.MCBrush;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.utils.DeviceUtils;
import com.ixlevia.telmelix.utils.MaskRepository;
import com.ixlevia.telmelix.utils.SessionManager;
import app.adapter.MiniaturesAdapter;
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.components.EditorBaseOperationsComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditorBaseOperationsActivity2 extends EditorBaseMaskActivity {
    private EditorBaseOperationsComponent component;
    private View selectionTypeLayout;
    /**
     * Component selection type; -1 means no selection restored, which also disables the selection
     * handling in dispatchTouchEvent.
     */
    private int selectionType;
    /**
     * -1 means no radius was restored; onLoad then falls back to 0.5.
     */
    private float coefRadius = -1;
    protected boolean touchActive;
    /**
     * Selection center as fractions of the bitmap width and height (0..1); null unless restored.
     */
    private PointF center;
    /**
     * Kept from restoration until onLoad applies its mask placement, then cleared so the placement
     * is applied only once.
     */
    private MaskAlgorithmCookie maskCookie;
    private int operationType;
    /**
     * Selection tab index 0..3, mapped to menu items by getSelectionMenuId and back by
     * getSelectionTypeForMenuId; it differs from the component selection type (for example, the
     * round item is tab 1 but type 0).
     */
    private int currentTab;

    /**
     * A neutral value needs no processing, so it only resets the preview and clears the changed
     * flag. For types 103 and 101 the test is on the value mapped from the progress; for types 6,
     * 5, 17 and 2 it is on the raw progress. Types 3 and 4 are always applied, even at 0.
     */
    private void applyCurrentOperation(int parameter) {
        component.setModified(true);

        if ((operationType == 103 || operationType == 101) && CustomScrollBar.progressToValue(parameter, operationType) == 0) {
            resetPreview();
            setChanged(false);
        } else if ((operationType == 6 || operationType == 5 || operationType == 17 || operationType == 2) && parameter == 0) {
            resetPreview();
            setChanged(false);
        } else {
            if (operationType == 101) {
                progressDialog.setDelay(0L);
            }
            component.applyOperation(operationType, parameter, currentTab);
        }
    }

    /**
     * A null view leaves nothing selected and keeps currentTab unchanged; otherwise currentTab
     * follows the view id.
     */
    private void selectMenuItem(View view) {
        if (selectedMenuItem != null) {
            selectedMenuItem.setSelected(false);
        }

        selectedMenuItem = (ImageView) view;
        if (selectedMenuItem != null) {
            currentTab = getSelectionTypeForMenuId(view.getId());
            selectedMenuItem.setSelected(true);
        }
    }

    /**
     * Rebuilt on every entry into mode 0, replacing the scrollBar reference with a new bar
     * initialised to the current progress.
     */
    private void populateBottomBar() {
        bottomBar.removeAllViews();
        bottomBar.addButton(R.id.reset);
        scrollBar = bottomBar.addScrollBar(operationType, R.id.scroll_bar_base_operation, progress);
        bottomBar.addApplyButton();
    }

    /**
     * Inverse of getSelectionTypeForMenuId; any tab outside 1..3 maps to the base selection item.
     */
    private int getSelectionMenuId() {
        int menuId;
        if (currentTab == 1) {
            menuId = R.id.menu_item_round_selection;
        } else if (currentTab == 2) {
            menuId = R.id.menu_item_line_selection;
        } else if (currentTab == 3) {
            menuId = R.id.menu_item_line_vertical_selection;
        } else {
            menuId = R.id.menu_item_base_selection;
        }

        return menuId;
    }

    /**
     * Runs on the worker thread started by saveInBackground. A position of -1 appends the
     * operation; any other position replaces the operation at that index with the new cookie and
     * result bitmap. State is cleared and the dialog shown by saveInBackground is dismissed before
     * finish.
     */
    private void saveOperation() {
        EditableImage editorSession = PSApplication.getEditorSession();

        Bitmap src = component.getResultBitmap();
        Operation op = new Operation(operationType, component.getCookie());
        editorSession.setBitmap(src, null);

        if (operationPosition == -1) {
            AppCore.getOperationsManager().addOperation(op, src);
        } else {
            AppCore.getOperationsManager().replaceOperation(operationPosition, op, src);
        }

        setResult(RESULT_OK);

        component.clearState();
        onOperationApplied(op.getName());
        progressDialog.dismiss();
        finish();
    }

    /**
     * The cookie is cast to MaskAlgorithmCookie and its attrs to a float array. For types other
     * than 3 and 4, progress comes from index 1 when this activity edits type 6, from the
     * converted index 0 for type 103, and from index 0 otherwise. Brush id, inversion and undo
     * history are restored for every type.
     */
    private void restoreOperation(Operation operation) {
        maskCookie = (MaskAlgorithmCookie) operation.getCookie();
        Object attrs = maskCookie.getAttrs();
        if (attrs != null) {
            if (operation.getType() != 3 && operation.getType() != 4) {
                if (operationType == 6) {
                    progress = (int) ((float[]) attrs)[1];
                } else if (operationType == 103) {
                    progress = CustomScrollBar.valueToProgress(((float[]) attrs)[0], 103);
                } else {
                    progress = (int) ((float[]) attrs)[0];
                }
            } else {
                // Brightness and contrast also keep the selection geometry, relative to the saved image size
                Bitmap bitmap = SessionManager.getInstance().getPhoto(false).getBitmap();
                // Layout: 0 progress, 1 and 2 the center in saved pixels, 7 selection type, 8 and
                // 9 the saved size, then optional 10 angle, 11 tab and 12 radius coefficient.
                float[] values = (float[]) attrs;
                int savedWidth = (int) values[8];
                int savedHeight = (int) values[9];
                progress = (int) values[0];
                // Rescales to the current bitmap: x 500 in a saved width of 1000 becomes 1000 on a
                // 2000-wide bitmap, and the center's x fraction becomes 0.5. The int casts drop
                // sub-pixel precision.
                int x = (int) (values[1] / savedWidth * bitmap.getWidth());
                int y = (int) (values[2] / savedHeight * bitmap.getHeight());
                selectionType = (int) values[7];
                if (values.length > 10) {
                    component.setAngle(values[10]);
                }
                // Arrays of 11 or fewer entries carry no tab, so the currently selected item is
                // reselected and currentTab follows it.
                if (values.length > 11) {
                    currentTab = (int) values[11];
                    selectMenuItem(findViewById(getSelectionMenuId()));
                } else {
                    selectMenuItem(selectedMenuItem);
                }
                center = new PointF((float) x / bitmap.getWidth(), (float) y / bitmap.getHeight());
                // Arrays without index 12 fall back to the default radius coefficient of 0.5.
                if (values.length > 12) {
                    coefRadius = values[12];
                } else {
                    coefRadius = 0.5f;
                }
            }
        }

        brushId = maskCookie.getMaskId();
        inverted = maskCookie.isMaskInverted();
        component.initMask(brushId, brushSize, inverted);
        component.setUndoHistory(maskCookie.getUndoHistory());
        component.updateUndoRedoState();
    }

    private void resetEditor() {
        component.resetSelection();
        component.invalidate();
    }

    private void setupIcons() {
        switch (operationType) {
            case 3:
                setOperationIcons(R.drawable.i_brightness_white, R.drawable.i_brightness_pressed);
                break;
            case 4:
                setOperationIcons(R.drawable.i_contrast_white, R.drawable.i_contrast_pressed);
                break;
            case 5:
                setOperationIcons(R.drawable.i_hue_white, R.drawable.i_hue_pressed);
                break;
            case 6:
                setOperationIcons(R.drawable.i_saruration_white, R.drawable.i_saruration_pressed);
                break;
            case 17:
                setOperationIcons(R.drawable.temperatura_white, R.drawable.temperatura_pressed);
                break;
            case 101:
                setOperationIcons(R.drawable.i_sharp_white, R.drawable.i_sharp_pressed);
                break;
            case 103:
                setOperationIcons(R.drawable.ic_blur_white, R.drawable.ic_blur_pressed);
                break;
        }
    }

    /**
     * Returns to base mode with defaultMode and stores "0" under SHOW_MASK_HELP.
     */
    @Override
    protected void onHelpDismissed() {
        helpShown = false;
        switchMode(0, defaultMode);
        AppCore.getPreferences().setString("SHOW_MASK_HELP","0");
        selectModeButton(R.id.mode_base);
    }

    /**
     * When the manager has no operation at that position, nothing is restored and
     * operationPosition is left unchanged.
     */
    @Override
    protected boolean loadOperation(int position) {
        Operation op = AppCore.getOperationsManager().getOperation(position);
        if (op == null) {
            return false;
        }

        operationPosition = position;
        restoreOperation(op);
        return true;
    }

    /**
     * A new single-thread executor is created for each save; shutdown lets the queued save finish
     * and then ends the thread. The dialog is shown first so it covers the whole save.
     */
    @Override
    protected void saveInBackground() {
        progressDialog.show();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(this::saveOperation);
        executor.shutdown();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Restored geometry is applied only when a selection is skipped, when an existing
        // operation is being edited, or for types 103 and 101. Radius, center and selection type
        // must be set before applyCurrentOperation so the first preview uses them.
        if (skipSelection || (operationPosition != -1 || operationType == 103 || operationType == 101)) {
            if (coefRadius != -1)
                component.setCoefRadius(coefRadius);
            else {
                component.setCoefRadius(0.5f);
            }

            component.setCenter(center);
            component.setSelectionType(selectionType);
            applyCurrentOperation(progress);

            if (brushId > 0) {
                brushAdapter.setSelected(brushId);
            }

            if (maskCookie != null) {
                component.restoreMask(maskCookie.getMaskScale(), maskCookie.getMaskOffsetX(), maskCookie.getMaskOffsetY(),
                        maskCookie.isMaskFlipH(), maskCookie.isMaskFlipV());
                setMaskOpacity(toProgress(maskCookie.getMaskOpacity()) - 50);
                maskCookie = null;
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        progressDialog.dismiss();
    }

    @Override
    protected void switchMode(int mode, int parameter) {
        // Mode 0 shows the selection-type bar, hides the bottom layout and rebuilds the bottom
        // bar. For types other than 3 and 4, in landscape, the modes panel is pinned to the right
        // edge and the page panel is hidden.
        if (mode == 0) {
            currentMode = mode;
            returnToBaseMode();
            component.setMode(BaseLayersPhotoView.Mode.MODE_SCALE);

            if (operationType != 4 && operationType != 3) {
                if (PSApplication.isLandscape()) {
                    RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.configuration_component_size), RelativeLayout.LayoutParams.MATCH_PARENT);
                    if (DeviceUtils.isRtlSupported()) {
                        rp.addRule(RelativeLayout.ALIGN_PARENT_END);
                    }
                    rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    modesLayout.setLayoutParams(rp);
                }
                pageRelative.setVisibility(View.GONE);
            } else {
                pageRelative.setVisibility(View.VISIBLE);
                if (PSApplication.isLandscape()) {
                    setMiniaturesLayoutSize(getResources().getDimensionPixelSize(R.dimen.miniature_layout_size_landscape));
                }
            }

            selectionTypeLayout.setVisibility(View.VISIBLE);
            selectModeButton(R.id.mode_base);
            bottomLayout.setVisibility(View.GONE);
            populateBottomBar();
        } else {
            // Other modes show the page panel and, for types other than 3 and 4 in landscape,
            // place the modes panel to the left of it.
            pageRelative.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            super.switchMode(mode, parameter);

            if (operationType != 4 && operationType != 3) {
                if (PSApplication.isLandscape()) {
                    RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.configuration_component_size), RelativeLayout.LayoutParams.MATCH_PARENT);
                    if (DeviceUtils.isRtlSupported()) {
                        rp.addRule(RelativeLayout.START_OF, R.id.page_relative);
                    }
                    rp.addRule(RelativeLayout.LEFT_OF, R.id.page_relative);
                    modesLayout.setLayoutParams(rp);
                }
            }

            selectionTypeLayout.setVisibility(View.GONE);
            if (mode == 2) {
                // Text mask controls are enabled only when masks are enabled, the parameter is a
                // custom mask id, and at least one custom text mask is counted.
                setTextMaskControlsEnabled(maskEnabled && MaskRepository.isCustomMaskId(parameter)
                        && AppCore.getPreferences().getInt("CUSTOM_TEXT_MASK_NUM") > 0);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The superclass dispatches first, so the component has already handled the event when
        // these selection checks run.
        boolean res = super.dispatchTouchEvent(ev);

        if (component.getSelectionType() != -1) {
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // touchActive is true when the press started off the selection, which
                    // suppresses re-applying on release.
                    touchActive = !component.isSelectionTouched();
                    break;
                case MotionEvent.ACTION_UP:
                    // Re-applies only for a drag that started on the selection; onSelectionMoved
                    // is called only when the component's stored point differs from the release
                    // point.
                    if (component.isSelectionTouched() && !touchActive) {
                        if (component.getAlgX() != (int) ev.getX() || component.getAlgY() != (int) ev.getY())
                            component.onSelectionMoved();
                        applyCurrentOperation(progress);
                    }
                    touchActive = false;
                    component.setInsideAreaTouch(false);
                    break;
            }
        }

        return res;
    }

    @Override
    protected Bundle getStateBundle() {
        // Keys here are read back in onCreate when the activity is recreated. Redo history is
        // copied into the cookie so both undo and redo histories survive.
        Bundle bundle = new Bundle();
        bundle.putInt("LAST_OPERATION", operationType);
        bundle.putInt("LAST_PROGRESS", progress);
        bundle.putInt("SELECTION_TYPE", component.getSelectionType());
        bundle.putDouble("LAST_ANGLE", component.getLastAngle());
        bundle.putParcelable("LAST_CENTER_POINT", component.getCenterPoint());
        bundle.putFloat("LAST_COEF_RADIUS", component.getCoefRadius());
        bundle.putInt("CURRENT_TAB_INDEX", currentTab);
        MaskAlgorithmCookie cookie = (MaskAlgorithmCookie) component.getCookie();
        cookie.setRedoHistory(component.getRedoHistory());
        bundle.putSerializable("MASK_COOKIE", cookie);
        return bundle;
    }

    @Override
    public void onStartTrackingTouch(CustomScrollBar sb) {
        // Only this activity's slider marks the edit as changed and shows the mode buttons; every
        // slider still reaches the superclass.
        if (sb.getId() == R.id.scroll_bar_base_operation) {
            setChanged(true);
            showModeButtons();
        }
        super.onStartTrackingTouch(sb);
    }

    @Override
    public void onOperationResult(final int[] bitmap, final int width, final int height) {
        progressDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The component is the same view as maskManager, cast to its operation type, so both
        // references share one state.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_operations_activity2);
        selectedMenuItem = findViewById(R.id.menu_item_base_selection);
        selectionTypeLayout = findViewById(R.id.selection_type_layout);
        bottomBar = findViewById(R.id.configuration_component_layout);

        maskManager = findViewById(R.id.mainImage);
        maskManager.setCheckUndoRedoStateListener(this);
        maskManager.setOnLoadListener(this);
        component = (EditorBaseOperationsComponent) maskManager;
        modesLayout = findViewById(R.id.modes_layout);
        pageRelative = findViewById(R.id.page_relative);
        initModeButtons(startMode);
        initControls();

        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            // Restarts in base mode and reselects the menu item from the saved tab before the undo
            // and redo histories are restored.
            currentMode = 0;
            selectionType = savedInstanceState.getInt("SELECTION_TYPE");
            operationType = savedInstanceState.getInt("LAST_OPERATION");
            progress = savedInstanceState.getInt("LAST_PROGRESS");
            coefRadius = savedInstanceState.getFloat("LAST_COEF_RADIUS");
            center = savedInstanceState.getParcelable("LAST_CENTER_POINT");
            currentTab = savedInstanceState.getInt("CURRENT_TAB_INDEX");
            selectMenuItem(findViewById(getSelectionMenuId()));
            component.setAngle(savedInstanceState.getDouble("LAST_ANGLE"));
            maskCookie = (MaskAlgorithmCookie) savedInstanceState.getSerializable("MASK_COOKIE");

            if (maskCookie != null) {
                component.setUndoHistory(maskCookie.getUndoHistory());
                component.setRedoHistory(maskCookie.getRedoHistory());
                component.updateUndoRedoState();
            }
        } else {
            selectedMenuItem.setSelected(true);
            // Without saved state: no selection, type from the "operation" extra, tab 0.
            selectionType = -1;
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                operationType = intent.getExtras().getInt("operation");
                onOperationOpened(Operation.getNameByType(operationType));
            }
            currentTab = 0;

            // When editing a preset, its last operation is restored, the manager is cleared, and
            // selection is skipped.
            if (getIntent() != null && getIntent().getBooleanExtra("EDIT_PRESET_OPERATION", false) && !AppCore.getOperationsManager().isEmpty()) {
                List<Operation> presetOperations = new ArrayList<>(AppCore.getOperationsManager().getOperations());
                Operation lastOp = presetOperations.get(presetOperations.size() - 1);
                restoreOperation(lastOp);
                AppCore.getOperationsManager().clear();
                skipSelection = true;
            } else {
                // The position defaults to -1, meaning a new operation that saveOperation will
                // append.
                int position = getIntent().getIntExtra("OPERATION_POSITION", -1);
                loadOperation(position);
            }
        }

        switch (operationType) {
            case 3:
                setOperationTitle(R.string.brightness);
                break;
            case 4:
                setOperationTitle(R.string.contrast);
                break;
            case 5:
                setOperationTitle(R.string.hue);
                break;
            case 6:
                setOperationTitle(R.string.saturation);
                break;
            case 17:
                setOperationTitle(R.string.temperature);
                break;
            case 101:
                setOperationTitle(R.string.sharpen);
                break;
            case 103:
                setOperationTitle(R.string.blur);
                break;
        }

        // Types 3 and 4 keep the page panel visible; the others in landscape pin the modes panel
        // to the right, matching mode 0 in switchMode.
        if (operationType == 4 || operationType == 3) {
            pageRelative.setVisibility(View.VISIBLE);
        } else {
            if (PSApplication.isLandscape()) {
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.configuration_component_size), RelativeLayout.LayoutParams.MATCH_PARENT);
                if (DeviceUtils.isRtlSupported()) {
                    rp.addRule(RelativeLayout.ALIGN_PARENT_END);
                }
                rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                modesLayout.setLayoutParams(rp);
            }
        }

        setupIcons();
        selectModeButton(R.id.mode_base);
        switchMode(currentMode, 0);

        // Types 103 and 101 never ask for a selection, so they start as changed with mode buttons
        // shown, like an edited existing operation.
        if (operationType == 103 || operationType == 101)
            skipSelection = true;

        setChanged(skipSelection || operationPosition != -1);
        if (skipSelection || operationPosition != -1)
            showModeButtons();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (component != null) {
            component.release();
        }
    }

    @Override
    public boolean onRecyclerViewItemClick(RecyclerView.Adapter adapter, View view, int position, long id) {
        if (super.onRecyclerViewItemClick(adapter, view, position, id)) {
            return true;
        }
        if (adapter instanceof MiniaturesAdapter) {
            brushId = (int) id;
            inverted = false;
            ((MiniaturesAdapter) adapter).setSelectedPosition(brushId);
            component.setBrushMode(id > 1 ? MCBrush.Mode.DRAW : MCBrush.Mode.ERASE);
            maskManager.setMask(brushId, brushSize, inverted);
            maskManager.refreshMask();
            maskManager.invalidate();
            setTextMaskControlsEnabled(maskEnabled && MaskRepository.isCustomMaskId(brushId)
                    && AppCore.getPreferences().getInt("CUSTOM_TEXT_MASK_NUM") > 0);
        }

        // The click is reported as handled even when the adapter is not a MiniaturesAdapter.
        return true;
    }

    private int getSelectionTypeForMenuId(int menuId) {
        int type;
        if (menuId == R.id.menu_item_round_selection) {
            type = 1;
        } else if (menuId == R.id.menu_item_line_selection) {
            type = 2;
        } else if (menuId == R.id.menu_item_line_vertical_selection) {
            type = 3;
        } else {
            type = 0;
        }
        return type;
    }

    @Override
    public void onStopTrackingTouch(CustomScrollBar sb) {
        if (sb.getId() == R.id.scroll_bar_base_operation) {
            // Uses the slider's final progress through updateOperation, bypassing the
            // neutral-value shortcut in applyCurrentOperation.
            component.updateOperation(operationType, sb.getProgress(), currentTab);
        }
        super.onStopTrackingTouch(sb);
    }

    @Override
    public void onBackPressed() {
        // Mode and panel handlers take the back press first; only then does a modified mask prompt
        // to save.
        if (!handleModeBackPressed() && !dismissOpenedPanel()) {
            if (maskManager.isModified()) {
                showSaveChangesDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.bottom_bar_apply_button) {
            // While applyEnabled is set and the mode is not 4, apply only returns to base mode;
            // otherwise it saves when modified and simply finishes when not.
            if (applyEnabled && currentMode != 4) {
                returnToBaseMode();
            } else {
                if (component.isModified()) {
                    saveInBackground();
                } else {
                    finish();
                }
            }
        } else if (id == R.id.reset) {
            // Resetting the slider to 0 goes through applyCurrentOperation, so types 5, 6, 17 and
            // 2 fall back to the unprocessed preview.
            progress = 0;
            scrollBar.setValueByIndex(0);
            applyCurrentOperation(0);
        } else {
            // Each selection item follows the same order: clear the selection, set the component
            // type, reset the preview if modified, update the tab and re-apply with the current
            // progress. The base item sets -1, which turns off the touch handling in
            // dispatchTouchEvent.
            if (id == R.id.menu_item_base_selection) {
                resetEditor();
                component.setSelectionType(-1);
                if (component.isModified()) {
                    resetPreview();
                }

                selectMenuItem(v);
                onSelectionTypeChanged();
                applyCurrentOperation(progress);
            } else if (id == R.id.menu_item_round_selection) {
                resetEditor();
                component.setSelectionType(0);

                if (component.isModified()) {
                    resetPreview();
                }

                selectMenuItem(v);
                onSelectionTypeChanged();
                applyCurrentOperation(progress);

            } else if (id == R.id.menu_item_line_selection) {
                resetEditor();
                component.setSelectionType(1);

                if (component.isModified()) {
                    resetPreview();
                }

                selectMenuItem(v);
                onSelectionTypeChanged();
                applyCurrentOperation(progress);
            } else if (id == R.id.menu_item_line_vertical_selection) {
                resetEditor();
                // The vertical line is the line type turned by π/2.
                component.setSelectionType(1);
                component.setAngle(Math.PI / 2);

                if (component.isModified()) {
                    resetPreview();
                }

                selectMenuItem(v);
                onSelectionTypeChanged();
                applyCurrentOperation(progress);
            }
        }
    }
}
