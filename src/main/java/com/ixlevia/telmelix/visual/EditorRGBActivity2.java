/*
 * Runs a masked editing screen that shifts the red, green and blue channels and saves the result
 * as operation type 2. Three byte fields hold the channel amounts, and selectedColor picks which
 * of them the one scroll bar edits. Each slider move stores the progress into that channel and
 * sends all three channels to the component through startProcessing. Saving runs saveOperation on
 * a worker thread, which adds or replaces the operation and then finishes. The channels are
 * restored from the saved cookie, from the last operation in preset mode, or from the operation at
 * the intent's position, and onLoad reapplies them and the mask transform once loading is done.
 */
package com.ixlevia.telmelix.visual;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.MCBrush;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.utils.MaskRepository;
import com.ixlevia.telmelix.visual.adapter.BrushAdapter;
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.components.EditorRGBComponent;
import com.ixlevia.telmelix.visual.components.ScrollBarContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditorRGBActivity2 extends EditorBaseMaskActivity {
    /**
     * Holds one of Color.RED, GREEN or BLUE; the constants are used only as channel selectors, and
     * the initial RED matches the first colour view selected in onCreate.
     */
    private int selectedColor = Color.RED;
    private EditorRGBComponent rgbComponent;
    private ScrollBarContainer scrollBarContainer;
    private View selectiveColorsLayout;
    private View selectedColorView;

    /**
     * Channel amounts are stored as bytes; slider progress is cast to byte when stored, and the
     * values widen back to int in applyColor.
     */
    private byte red;
    private byte green;
    private byte blue;

    private MaskAlgorithmCookie maskCookie;

    @Override
    protected Bundle createSaveStateBundle() {
        Bundle bundle = new Bundle();

        // Only the cookie is saved; onCreate rebuilds red, green and blue from its attrs rather
        // than from a separate key.
        MaskAlgorithmCookie cookie = (MaskAlgorithmCookie) rgbComponent.getCookie();
        cookie.setRedoHistory(rgbComponent.getRedoHistory());
        bundle.putSerializable("MASK_COOKIE", cookie);

        return bundle;
    }

    /**
     * Starts from the three stored channels and puts value into the selected one. Example: with
     * red 20, green -10, blue 5 and RED selected, applyColor(20) sends {20, -10, 5}.
     */
    private void applyColor(int value) {
        int resultRed = red;
        int resultGreen = green;
        int resultBlue = blue;
        // Only the channel being edited takes the new value
        if (selectedColor != Color.RED) {
            if (selectedColor == Color.GREEN) {
                resultGreen = value;
            } else if (selectedColor == Color.BLUE) {
                resultBlue = value;
            }
        } else {
            resultRed = value;
        }

        float[] values = new float[] { resultRed, resultGreen, resultBlue };
        rgbComponent.startProcessing(values);
    }

    /**
     * Rebuilds the bottom bar with a reset button and one scroll bar for the selected channel,
     * marked as 1, 2 or 3 for red, green and blue. An unexpected selectedColor falls back to
     * marker 1 with value 0.
     */
    public void setupScrollBar() {
        bottomBar.removeAllViews();
        final byte value;
        int rgbRes;
        switch (selectedColor) {
            case Color.RED:
                rgbRes = 1;
                value = red;
                break;
            case Color.GREEN:
                rgbRes = 2;
                value = green;
                break;
            case Color.BLUE:
                rgbRes = 3;
                value = blue;
                break;
            default:
                rgbRes = 1;
                value = 0;
                break;
        }
        bottomBar.addResetButton(R.id.reset);
        // 2 is the same type number that saveOperation writes and loadOperation accepts.
        scrollBarContainer = bottomBar.addScrollBar(2, R.id.scroll_bar_base_operation, value);
        scrollBarContainer.setRGBValues(red, green, blue);
        scrollBarContainer.setRGBres(rgbRes);
        bottomBar.build();
    }

    @Override
    public void onProgressChanged(CustomScrollBar scrollBar) {
        int id = scrollBar.getId();
        int progress = scrollBar.getProgress();
        if (id == R.id.scroll_bar_base_operation) {
            if (selectedColor == Color.RED) {
                // The field is updated before applyColor so that the other two channels it reads
                // are current.
                red = (byte) progress;
            } else if (selectedColor == Color.GREEN) {
                green = (byte) progress;
            } else if (selectedColor == Color.BLUE) {
                blue = (byte) progress;
            }
            applyColor(scrollBar.getProgress());
        }
        super.onProgressChanged(scrollBar);
    }

    @Override
    public void onStopTrackingTouch(CustomScrollBar scrollBar) {
        int id = scrollBar.getId();
        if (id == R.id.scroll_bar_base_operation) {
            // Apply becomes available only once the finger lifts.
            setApplyEnabled(true);
            markOperationChanged();
        }

        super.onStopTrackingTouch(scrollBar);
    }

    private void selectColorView(View view) {
        if (selectedColorView != null) {
            selectedColorView.setSelected(false);
        }
        selectedColorView = view;
        selectedColorView.setSelected(true);
    }

    private void setSelectedColor(int color) {
        selectedColor = color;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        final int id = view.getId();
        switch (id) {
            // Changing channel updates the container's channel marker and the highlighted view;
            // the scroll bar itself is not rebuilt here.
            case R.id.change_color_1:
                scrollBarContainer.setRGBres(1);
                setSelectedColor(Color.RED);
                selectColorView(view);

                break;
            case R.id.change_color_2:
                scrollBarContainer.setRGBres(2);
                setSelectedColor(Color.GREEN);
                selectColorView(view);

                break;
            case R.id.change_color_3:
                scrollBarContainer.setRGBres(3);
                setSelectedColor(Color.BLUE);
                selectColorView(view);

                break;
            case R.id.reset:
                // This calls the override below, which also zeroes all three channels.
                resetOperation();
                break;
            case R.id.bottom_bar_apply_button:
                // In mask mode, unless the mode is 4, apply only closes the mask menus; otherwise
                // it saves when there are changes and just closes the screen when there are none.
                if (maskModeEnabled && currentMode != 4) {
                    closeMaskMenus();
                } else {
                    if (rgbComponent.hasChanges()) {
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

    @Override
    public boolean onItemClick(final RecyclerView.Adapter adapter, final View view, final int position, final long id) {
        if (super.onItemClick(adapter, view, position, id)) {
            return true;
        }

        if (adapter instanceof BrushAdapter) {
            // The brush item id becomes the mask id; ids above 1 draw and lower ids erase.
            maskId = (int) id;
            maskFlipped = false;
            ((BrushAdapter) adapter).setSelection(maskId);
            rgbComponent.setBrushMode(id > 1 ? MCBrush.Mode.DRAW : MCBrush.Mode.ERASE);
            photoView.changeMask(maskId, maskInverted, maskFlipped);
            photoView.refreshMask();
            photoView.invalidate();

            // The text mask button shows only for a custom mask when text masks are supported and
            // the stored count is above zero.
            setTextMaskButtonVisible(textMaskSupported && MaskRepository.isCustomMaskId(maskId)
                    && AppCore.getPreferences().getInt("CUSTOM_TEXT_MASK_NUM") > 0);
        }
        // Always true, consuming every click that the base class did not.
        return true;
    }

    @Override
    protected void onMaskHelpClosed() {
        helpVisible = false;
        // Marks the mask help as seen and returns to base mode 0.
        AppCore.getPreferences().setValue("SHOW_MASK_HELP", "0");
        selectModeButton(R.id.mode_base);
        switchMode(0, -1);
    }

    @Override
    protected boolean loadOperation(int position) {
        Operation operation = AppCore.getOperationsManager().getOperation(position);
        // When no type 2 operation is found, a scroll bar is still built here, because onCreate
        // does not build one itself on this path.
        if (operation != null && operation.getType() == 2) {
            operationPosition = position;
            restoreOperation(operation);
            return true;
        }
        setupScrollBar();

        return false;
    }

    /**
     * The first attr goes to both operationValue and red, and the others are cast to bytes for
     * green and blue. The scroll bar is rebuilt before the mask state and undo history reach the
     * component, and maskCookie is kept for onLoad.
     */
    private void restoreOperation(Operation operation) {
        maskCookie = (MaskAlgorithmCookie) operation.getCookie();
        float[] tmpValues = (float[]) maskCookie.getAttrs();
        operationValue = (int) tmpValues[0];
        red = (byte) operationValue;
        green = (byte) tmpValues[1];
        blue = (byte) tmpValues[2];
        setupScrollBar();
        scrollBarContainer.setRGBValues(red, green, blue);
        maskId = maskCookie.getMaskId();
        maskInverted = maskCookie.isMaskInverted();
        maskFlipped = maskCookie.isMaskFlipped();
        rgbComponent.initMask(maskId, maskInverted, maskFlipped);
        rgbComponent.setUndoHistory(maskCookie.getUndoHistory());
        rgbComponent.updateUndoRedoState();
    }

    @Override
    protected void resetOperation() {
        super.resetOperation();

        blue = 0;
        green = 0;
        red = 0;
        operationValue = 0;
        scrollBarContainer.reset();
        scrollBarContainer.invalidate();

        setApplyEnabled(false);
    }

    @Override
    protected void switchMode(int newMode, int mode) {
        if (newMode == 0) {
            // In landscape the miniature strip is resized to its landscape size before the colour
            // menu is shown again.
            if (PSApplication.isLandscape()) {
                setMiniatureLayoutSize(getResources().getDimensionPixelSize(R.dimen.miniature_layout_size_landscape));
            }
            currentMode = newMode;
            closeMaskMenus();
            selectModeButton(R.id.mode_base);
            rgbComponent.setMode(BaseLayersPhotoView.Mode.MODE_SCALE);
            selectiveColorsLayout.setVisibility(View.VISIBLE);
            maskMenuLayout.setVisibility(View.GONE);
            setupScrollBar();
        } else {
            super.switchMode(newMode, mode);
            selectiveColorsLayout.setVisibility(View.GONE);
            maskMenuLayout.setVisibility(View.VISIBLE);
            // In mode 2 the text mask button is checked against the mode argument rather than
            // maskId.
            if (newMode == 2) {
                setTextMaskButtonVisible(textMaskSupported && MaskRepository.isCustomMaskId(mode)
                        && AppCore.getPreferences().getInt("CUSTOM_TEXT_MASK_NUM") > 0);
            }
        }
    }

    @Override
    protected void save() {
        progressDialog.show();
        // A new single-thread executor per save; shutdown lets the submitted task finish before
        // the thread ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(this::saveOperation);
        executor.shutdown();
    }

    /**
     * Runs on the worker thread. The result bitmap is set on the current photo and stored as a new
     * operation when operationPosition is -1, or as a replacement otherwise; then the progress
     * dialog is dismissed and the screen finishes.
     */
    private void saveOperation() {
        final Operation operation = new Operation(2, rgbComponent.getCookie());
        Bitmap bitmap = rgbComponent.getResultBitmap();
        PSApplication.getCurrentPhoto().setBitmap(bitmap, null);
        if (operationPosition == -1) {
            AppCore.getOperationsManager().addOperation(operation, bitmap);
        } else {
            AppCore.getOperationsManager().replaceOperation(operationPosition, operation, bitmap);
        }
        setResult(RESULT_OK);
        reportOperationApplied(operation.getName());
        progressDialog.dismiss();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rgb_activity2);

        setActionBarTitle(R.string.change_color);

        selectedColorView = findViewById(R.id.change_color_1);
        selectiveColorsLayout = findViewById(R.id.selective_colors_layout);

        pageRelative = (RelativeLayout) findViewById(R.id.page_relative);
        bottomBar = (BottomBar) findViewById(R.id.configuration_component_layout);

        photoView = (BaseLayersPhotoView) findViewById(R.id.mainImage);
        photoView.setCheckUndoRedoStateListener(this);
        photoView.setOnLoadListener(this);
        // The layout's mainImage must be an EditorRGBComponent, or this cast throws.
        rgbComponent = (EditorRGBComponent) photoView;

        setupMaskRecyclerView(maskSpanCount);

        initBottomPanels();
        // On recreation the channels come only from the cookie's attrs, so the scroll bar is built
        // only when a cookie was saved.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            currentMode = 0;
            maskCookie = (MaskAlgorithmCookie) savedInstanceState.getSerializable("MASK_COOKIE");
            if (maskCookie != null) {
                float[] tmpValues = (float[]) maskCookie.getAttrs();
                operationValue = (int) tmpValues[0];
                red = (byte) tmpValues[0];
                green = (byte) tmpValues[1];
                blue = (byte) tmpValues[2];
                setupScrollBar();
                scrollBarContainer.setRGBValues(red, green, blue);
                rgbComponent.setUndoHistory(maskCookie.getUndoHistory());
                rgbComponent.setRedoHistory(maskCookie.getRedoHistory());
                rgbComponent.updateUndoRedoState();
            }
        } else {
            reportOperationOpened(Operation.nameOf(2));

            // In preset editing the last stored operation is restored and the manager is then
            // emptied.
            if (getIntent().getBooleanExtra("EDIT_PRESET_OPERATION", false)
                    && !AppCore.getOperationsManager().isEmpty()) {
                List<Operation> list = new ArrayList<>(AppCore.getOperationsManager().getOperations());
                restoreOperation(list.get(list.size() - 1));
                AppCore.getOperationsManager().clear();
                editPresetMode = true;
            } else {
                loadOperation(getIntent().getIntExtra("OPERATION_POSITION", -1));
            }
        }

        selectColorView(selectedColorView);

        setOperationIcons(R.drawable.i_change_color_white, R.drawable.i_change_color_pressed);

        selectModeButton(R.id.mode_base);

        // Existing and preset operations start with apply enabled and marked changed; new ones
        // wait for the first slider release.
        boolean saveEnabled = editPresetMode || operationPosition != -1;
        setApplyEnabled(saveEnabled);

        if (editPresetMode || operationPosition != -1) {
            markOperationChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // While help is open, back only hides it.
        if (helpVisible) {
            if (helpView != null && helpView.getVisibility() == View.VISIBLE) {
                helpView.hide();
            }
        } else {
            // When the base handler doesn't consume back, unsaved changes open the save dialog.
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
        // Stops component processing that is still running when the activity is destroyed.
        if (rgbComponent != null) {
            rgbComponent.cancelProcessing();
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (editPresetMode || operationPosition != -1) {
            // operationValue holds the restored red amount, and with RED selected, as it is at
            // start, applyColor sends the three restored channels unchanged. maskCookie is then
            // cleared so the transform is restored only once.
            applyColor(operationValue);
            if (maskId > 0) {
                brushAdapter.setSelection(maskId);
            }
            if (maskCookie != null) {
                rgbComponent.restoreMaskTransform(maskCookie.getOffsetX(), maskCookie.getOffsetY(),
                        maskCookie.getScale(), maskCookie.getMaskWidth(), maskCookie.getMaskHeight());
                setMaskOpacityProgress(toProgress(maskCookie.getMaskOpacity()) - 50);
                maskCookie = null;
            }
        }
    }
}
