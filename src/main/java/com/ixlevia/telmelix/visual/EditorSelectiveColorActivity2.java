package com.ixlevia.telmelix.visual;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.MCBrush;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.SelectiveColorCookies;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.utils.RecyclerViewUtils;
import com.ixlevia.telmelix.utils.MaskRepository;
import com.ixlevia.telmelix.visual.adapter.BrushAdapter;
import com.ixlevia.telmelix.visual.adapter.CategoryAdapter2;
import com.ixlevia.telmelix.visual.adapters.ChannelAdapter;
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.components.EditorSelectiveColorComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Edits one selective-color table: colorValues[channel][mode], with channel 0..8 (reds, yellows,
 * greens, cyans, blues, magentas, whites, neutrals, blacks) and mode 0..3 (cyan, magenta, yellow,
 * black). It starts on blacks and cyan.
 */
public class EditorSelectiveColorActivity2 extends EditorBaseMaskActivity {
    private int mode = 0;

    private int channel = 8;
    private int channelDrawable = R.drawable.blacks;
    private int channelId = R.id.channel_blacks;

    /**
     * Holds 9 rows of 4 values, each stored at twice the scroll bar value. Every read indexes it
     * by channel and mode, so it must never be null or smaller than 9x4.
     */
    private int[][] colorValues;

    private MaskAlgorithmCookie maskCookie;

    private View categoryListLayout;
    private View selectiveColorsLayout;
    private CategoryAdapter2 categoryAdapter;

    private SelectiveColorCookies selectiveCookie;

    private EditorSelectiveColorComponent editorComponent;

    /**
     * Pushes mode, channel and the current colorValues array into selectiveCookie, then hands that
     * cookie to the view. It must run after any edit to colorValues, or the view keeps the old
     * numbers.
     */
    private void applyCookies() {
        selectiveCookie.setMode(mode);
        selectiveCookie.setChannel(channel);
        selectiveCookie.setAttrs(colorValues);
        editorComponent.setCookies(selectiveCookie);
    }

    private void setSelectedButton(View button) {
        if (selectedButton != null) {
            selectedButton.setSelected(false);
        }

        selectedButton = (ImageView) button;
        selectedButton.setSelected(true);
    }

    /**
     * Maps channel back to its view id. Channel 0 and any out-of-range value both fall to the reds
     * default.
     */
    private int getChannelStringId() {
        switch (channel) {
            case 1:
                return R.id.channel_yellows;
            case 2:
                return R.id.channel_greens;
            case 3:
                return R.id.channel_cyans;
            case 4:
                return R.id.channel_blues;
            case 5:
                return R.id.channel_magentas;
            case 6:
                return R.id.channel_whites;
            case 7:
                return R.id.channel_neutrals;
            case 8:
                return R.id.channel_blacks;
            default:
                return R.id.channel_reds;
        }
    }

    /**
     * Maps mode back to its button id. Mode 0 and any out-of-range value both fall to the cyan
     * default.
     */
    private int getModeStringId() {
        switch (mode) {
            case 1:
                return R.id.selective_colors_magenta;
            case 2:
                return R.id.selective_colors_yellow;
            case 3:
                return R.id.selective_colors_black;
            default:
                return R.id.selective_colors_cyan;
        }
    }

    private void updateChannelValue() {
        // Stored values are twice the scroll bar value
        int value = colorValues[channel][mode];
        scrollBar.setValue(1, value / 2);
        scrollBar.invalidate();
    }

    /**
     * Runs on the background executor from applyInBackground. Type 20 here must match the type
     * check in loadOperation, or a saved result could not be reopened.
     */
    private void saveOperation() {
        EditableImage session = PSApplication.getEditorSession();
        Bitmap bitmap = editorComponent.getBitmap();

        Operation op = new Operation(20, editorComponent.getCookie());
        session.saveBitmap(bitmap, null);

        // -1 means this is a new operation, so it is appended to history; any other position
        // replaces that entry in place.
        if (operationPosition == -1) {
            AppCore.getInstance().addOperation(op, bitmap);
        } else {
            AppCore.getInstance().replaceOperation(operationPosition, op, bitmap);
        }

        setResult(RESULT_OK);
        setResultOperation(op.getId());

        progressDialog.dismiss();
        finish();
    }

    /**
     * An id outside the nine channels leaves channel unchanged, but the bottom bar is still
     * rebuilt.
     */
    private void selectChannel(int id) {
        switch (id) {
            case R.id.channel_reds:
                channel = 0;
                channelId = R.id.channel_reds;
                channelDrawable = R.drawable.reds;
                break;
            case R.id.channel_yellows:
                channel = 1;
                channelId = R.id.channel_yellows;
                channelDrawable = R.drawable.yellows;
                break;
            case R.id.channel_greens:
                channel = 2;
                channelId = R.id.channel_greens;
                channelDrawable = R.drawable.greens;
                break;
            case R.id.channel_cyans:
                channel = 3;
                channelId = R.id.channel_cyans;
                channelDrawable = R.drawable.cyans;
                break;
            case R.id.channel_blues:
                channel = 4;
                channelId = R.id.channel_blues;
                channelDrawable = R.drawable.blues;
                break;
            case R.id.channel_magentas:
                channel = 5;
                channelId = R.id.channel_magentas;
                channelDrawable = R.drawable.magentas;
                break;
            case R.id.channel_whites:
                channel = 6;
                channelId = R.id.channel_whites;
                channelDrawable = R.drawable.whites;
                break;
            case R.id.channel_neutrals:
                channel = 7;
                channelId = R.id.channel_neutrals;
                channelDrawable = R.drawable.neutrals;
                break;
            case R.id.channel_blacks:
                channel = 8;
                channelId = R.id.channel_blacks;
                channelDrawable = R.drawable.blacks;
                break;
        }

        if (categoryAdapter != null) {
            categoryAdapter.setSelectedItem(channelId);
        }

        // The rebuild creates a new scrollBar, so updateChannelValue must follow it to set the
        // value on the new bar.
        rebuildBottomBar();
        updateChannelValue();
    }

    /**
     * Loads values from a saved operation and marks the view modified.
     */
    private void applyOperation(Operation op) {
        editorComponent.setModified(true);
        maskCookie = (MaskAlgorithmCookie) op.getCookie();

        // A full SelectiveColorCookies restores values, mode and channel. A bare int[][] restores
        // only the values, keeping the current mode and channel, and leaves selectiveCookie for
        // onCreate to build.
        if (maskCookie.getValue() instanceof SelectiveColorCookies) {
            selectiveCookie = new SelectiveColorCookies((SelectiveColorCookies) maskCookie.getValue());
            colorValues = selectiveCookie.getAttrs();
            mode = selectiveCookie.getMode();
            channel = selectiveCookie.getChannel();
        } else {
            colorValues = (int[][]) maskCookie.getValue();
        }

        brushSize = maskCookie.getBrushSize();
        brushHardness = maskCookie.getBrushHardness();
        brushFlag = maskCookie.getBrushFlag();
        editorComponent.setBrushParams(brushSize, brushHardness, brushFlag);
        editorComponent.setUndoHistory(maskCookie.getUndoHistory());
        editorComponent.updateView();
    }

    /**
     * Needs colorValues set first, because selectChannel rebuilds the bottom bar from
     * colorValues[channel][mode].
     */
    private void restoreSelection() {
        setSelectedButton(findViewById(getModeStringId()));
        selectChannel(getChannelStringId());
    }

    @Override
    public boolean onItemClick(RecyclerView.Adapter adapter, View v, int position, long id) {
        // The base class gets the first chance; if it consumes the click, brush and channel
        // handling are skipped.
        if (super.onItemClick(adapter, v, position, id)) {
            return true;
        }

        if (adapter instanceof BrushAdapter) {
            brushSize = (int) id;
            brushFlag = false;
            ((BrushAdapter) adapter).setSelectedItem(brushSize);
            // Brush ids 0 and 1 erase; any id above 1 draws.
            editorComponent.setBrushMode(id > 1 ? MCBrush.Mode.DRAW : MCBrush.Mode.ERASE);
            photoView.setBrush(brushSize, brushHardness, brushFlag);
            photoView.invalidateBrush();
            photoView.invalidate();

            setMaskEnabled(maskEnabled && MaskRepository.isCustomMaskId(brushSize) && AppCore.getPreferences().getInt("CUSTOM_TEXT_MASK_NUM") > 0);
        } else if (adapter instanceof CategoryAdapter2 || adapter instanceof ChannelAdapter) {
            int groupId = (int) id;
            selectChannel(groupId);
        }

        return true;
    }

    @Override
    protected void resetMaskMode() {
        helpMode = false;
        AppCore.getPreferences().setString("SHOW_MASK_HELP", "0");
        selectModeButton(R.id.mode_base);
        setMode(0, -1);
    }

    @Override
    protected boolean loadOperation(int position) {
        Operation op = AppCore.getInstance().getOperation(position);
        if (op == null || op.getType() != 20) {
            return false;
        }
        operationPosition = position;
        applyOperation(op);
        return true;
    }

    @Override
    protected void applyInBackground() {
        progressDialog.show();
        Executors.newSingleThreadExecutor().execute(this::saveOperation);
    }

    @Override
    public void onPrepareSave() {
        super.onPrepareSave();
        // Only reopened presets or operations have stored mask parameters to restore.
        if (presetEdit || operationPosition != -1) {
            applyCookies();

            if (brushSize > 0) {
                brushStorage.restore(brushSize);
            }

            MaskAlgorithmCookie cookie = maskCookie;

            if (cookie != null) {
                editorComponent.setMaskParams(maskCookie.getMaskX(), maskCookie.getMaskY(), maskCookie.getMaskScale(), maskCookie.getMaskRotation(), maskCookie.getMaskAlpha());
                setMaskProgress(getProgressFor(maskCookie.getMaskValue()) - 50);
                // Cleared so the stored mask parameters are applied only once.
                maskCookie = null;
            }
        }
    }

    @Override
    protected void setMode(int mode, int id) {
        // Mode 0 is the base selective-color mode: the color controls are shown and the mask
        // bottom layout is hidden. Other modes reverse this.
        if (mode == 0) {
            if (PSApplication.isTablet()) {
                categoryListLayout.setVisibility(View.VISIBLE);
                setMiniatureLayoutSize(getResources().getDimensionPixelSize(R.dimen.miniature_layout_size_landscape));
            }

            currentMode = mode;
            applyMaskChanges();
            selectModeButton(R.id.mode_base);
            editorComponent.setMode(BaseLayersPhotoView.Mode.MODE_SCALE);
            selectiveColorsLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            rebuildBottomBar();
        } else {
            super.setMode(mode, id);
            if (PSApplication.isTablet()) {
                categoryListLayout.setVisibility(View.GONE);
            }
            selectiveColorsLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            if (mode == 2) {
                setMaskEnabled(maskEnabled && MaskRepository.isCustomMaskId(id) && AppCore.getPreferences().getInt("CUSTOM_TEXT_MASK_NUM") > 0);
            }
        }
    }

    @Override
    public void onScrollBarTouchStart(CustomScrollBar scrollBar) {
        super.onScrollBarTouchStart(scrollBar);
        if (scrollBar.getId() == R.id.scroll_bar_base_operation) {
            applyCurrentValue();
        }
    }

    /**
     * The bar shows half the stored value. For example, a stored 50 shows as 25.
     */
    public void rebuildBottomBar() {
        bottomBar.removeAllViews();

        int progress = colorValues[channel][mode];

        int value = (int) (progress / 2);

        bottomBar.addButton(R.id.reset);
        if (!PSApplication.isLargeScreen()) {
            bottomBar.addButton(R.id.category_button, channelDrawable);
        }

        scrollBar = bottomBar.addScrollBar(20, R.id.scroll_bar_base_operation, value);
        bottomBar.build();
    }

    @Override
    public void onBackPressed() {
        // While help is showing, back only hides it and never leaves the screen.
        if (helpMode) {
            if (helpView != null && helpView.getVisibility() == View.VISIBLE) {
                helpView.hideHelp();
            }
        } else {
            if (closeLayers()) {
                return;
            }

            View layout = findViewById(R.id.category_list);

            // With the category list open, back rebuilds the bottom bar instead of leaving.
            if (layout != null) {
                rebuildBottomBar();
            } else if (photoView.hasPendingChanges()) {
                closeCategory();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.selective_colors_cyan:
                setSelectedButton(v);
                mode = 0;
                updateChannelValue();
                break;
            case R.id.selective_colors_magenta:
                setSelectedButton(v);
                mode = 1;
                updateChannelValue();
                break;
            case R.id.selective_colors_yellow:
                setSelectedButton(v);
                mode = 2;
                updateChannelValue();
                break;
            case R.id.selective_colors_black:
                setSelectedButton(v);
                mode = 3;
                updateChannelValue();
                break;
            case R.id.bottom_bar_apply_button:
                // Pending mask edits are committed first, without saving. A second press then
                // saves, or simply finishes if the view has nothing pending.
                if (hasChanges && currentMode != 4) {
                    applyMaskChanges();
                } else if (editorComponent.hasPendingChanges()) {
                    applyInBackground();
                } else {
                    finish();
                }
                break;
            case R.id.reset:
                // Zeroes all 36 values. selectiveCookie only picks up the new array at the next
                // applyCookies.
                colorValues = new int[9][4];
                scrollBar.reset();
                scrollBar.invalidate();
                resetPreview();
                break;
            case R.id.category_button:
                bottomBar.selectCategory(-1);
                break;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.selective_color_activity2);
        setToolbarTitle(R.string.selective_color);

        // Default table of all zeros; a loaded operation or saved state may replace it below.
        colorValues = new int[9][4];

        boolean isLargeScreen = PSApplication.isLargeScreen();
        if (isLargeScreen) {
            categoryListLayout = findViewById(R.id.category_list_view_layout);
            categoryListLayout.setVisibility(View.VISIBLE);
            categoryAdapter = new CategoryAdapter2(this);
            categoryAdapter.setSelectedItem(categoryId);

            final RecyclerView categoryRecyclerView = RecyclerViewUtils.findRecyclerView(this, R.id.category_recycler_view);
            categoryRecyclerView.setHasFixedSize(true);
            categoryRecyclerView.setAdapter(categoryAdapter);
        }
        selectiveColorsLayout = findViewById(R.id.selective_colors_layout);
        bottomBar = (BottomBar) findViewById(R.id.configuration_component_layout);
        selectedButton = (ImageView) findViewById(R.id.selective_colors_black);
        panelLayout = findViewById(R.id.page_relative);
        photoView = (BaseLayersPhotoView) findViewById(R.id.mainImage);
        photoView.setCheckUndoRedoStateListener(this);
        photoView.setOnLoadListener(this);
        editorComponent = (EditorSelectiveColorComponent) photoView;

        setupTool(toolId);

        setupToolbar();

        if (savedInstanceState == null || savedInstanceState.isEmpty()) {
            addOperation(Operation.forType(20));

            Intent intent = getIntent();
            // Preset edit: the last operation is read before clear() empties the history, and only
            // that one is applied.
            if (intent.getBooleanExtra("EDIT_PRESET_OPERATION", false) && !AppCore.getInstance().isEmpty()) {
                List<Operation> operations = new ArrayList<>(AppCore.getInstance().getOperations());
                Operation operation = operations.get(operations.size() - 1);
                applyOperation(operation);
                AppCore.getInstance().clear();
                presetEdit = true;
            } else {
                loadOperation(intent.getIntExtra("OPERATION_POSITION", -1));
            }
        } else {
            currentMode = 0;

            maskCookie = (MaskAlgorithmCookie) savedInstanceState.getSerializable("MASK_COOKIE");
            if (maskCookie != null) {
                if (maskCookie.getValue() instanceof SelectiveColorCookies) {
                    selectiveCookie = (SelectiveColorCookies) maskCookie.getValue();
                    mode = selectiveCookie.getMode();
                    channel = selectiveCookie.getChannel();
                } else {
                    colorValues = (int[][]) maskCookie.getValue();
                }
                editorComponent.setUndoHistory(maskCookie.getUndoHistory());
                editorComponent.setRedoHistory(maskCookie.getRedoHistory());
                editorComponent.updateView();
            }
        }
        // The bare int[][] branches leave selectiveCookie null, so it is built here from the
        // current values.
        if (selectiveCookie == null) {
            selectiveCookie = new SelectiveColorCookies(mode, channel, colorValues);
        }

        setButtonIcons(R.drawable.selective_color_white, R.drawable.selective_color_on);
        selectModeButton(R.id.mode_base);
        restoreSelection();
        // A new edit keeps apply disabled until the first scroll change enables it in
        // onProgressChanged.
        setApplyEnabled(presetEdit || operationPosition != -1);

        if (presetEdit || operationPosition != -1) {
            applyCurrentValue();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (editorComponent != null) {
            editorComponent.release();
        }
    }

    @Override
    public void onProgressChanged(CustomScrollBar scrollBar) {
        if (scrollBar.getId() == R.id.scroll_bar_base_operation) {
            setApplyEnabled(true);
            // Stored at double the bar value. For example, bar 25 becomes 50 in
            // colorValues[channel][mode].
            int progress = (int) (scrollBar.getProgress() * 2);
            colorValues[channel][mode] = progress;
            applyCookies();
        }

        super.onProgressChanged(scrollBar);
    }

    @Override
    protected Bundle createStateBundle() {
        Bundle bundle = new Bundle();

        // The redo history is written into the cookie so onCreate can restore it under the same
        // "MASK_COOKIE" key.
        MaskAlgorithmCookie cookie = (MaskAlgorithmCookie) editorComponent.getCookie();
        cookie.setRedoHistory(editorComponent.getRedoHistory());
        bundle.putSerializable("MASK_COOKIE", cookie);

        return bundle;
    }
}
