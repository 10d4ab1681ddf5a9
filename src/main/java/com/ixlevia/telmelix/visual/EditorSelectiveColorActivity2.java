/*
 * Lets the user tune a table of selective-colour values (9 channels by 4 modes when created here),
 * preview the recoloured photo and save it as an operation of type 20, with EditorBaseMaskActivity
 * supplying the mask tools. The table, mode and channel live in fields. applyCookies sets them on
 * selectiveCookie and hands that cookie to the photo view, and applyCurrentValue makes the view
 * recolour. Moving the bottom bar's scroll bar writes twice its value into the cell for the
 * current channel and mode. onCreate fills the state from a preset, a stored operation or the
 * saved instance state, and onLoaded applies it once the photo is ready. Saving runs on a worker
 * thread, adds or replaces the operation and closes the screen.
 */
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
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.SelectiveColorCookies;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.utils.RecyclerViewUtils;
import com.ixlevia.telmelix.utils.MaskRepository;
import app.adapter.MiniaturesAdapter;
import com.ixlevia.telmelix.visual.adapter.CategoryAdapter2;
import com.ixlevia.telmelix.visual.adapters.ChannelAdapter;
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.components.EditorSelectiveColorComponent;
import com.ixlevia.telmelix.visual.components.ScrollBarContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditorSelectiveColorActivity2 extends EditorBaseMaskActivity {
    /**
     * Index of the selected ink button and second index into colorValues: 0 cyan, 1 magenta, 2
     * yellow, 3 black, as set in onClick.
     */
    private int mode = 0;

    /**
     * First index into colorValues, 0 to 8 from reds to blacks as in selectChannel. It defaults to
     * 8 (blacks), matching the two fields below, which must change together with it.
     */
    private int channel = 8;
    private int channelDrawable = R.drawable.blacks;
    private int channelId = R.id.channel_blacks;

    /**
     * Table indexed [channel][mode], where each cell holds twice the scroll bar value. Reset and
     * load replace the whole array rather than editing it, so applyCookies must run afterwards to
     * hand the new array to selectiveCookie.
     */
    private int[][] colorValues;

    /**
     * Mask cookie of the operation being edited or restored. It is kept until onLoaded applies its
     * mask to the loaded photo, then set to null.
     */
    private MaskAlgorithmCookie maskCookie;

    private View categoryListLayout;
    private View selectiveColorsLayout;
    private CategoryAdapter2 categoryAdapter;

    private SelectiveColorCookies selectiveCookie;

    private EditorSelectiveColorComponent editorComponent;

    private ImageView selectedButton;
    private ScrollBarContainer scrollBar;
    /** Editing one step of a preset (EDIT_PRESET_OPERATION): its values are shown and saved back. */
    private boolean presetEdit;

    /**
     * Pushes mode, channel and table into selectiveCookie and gives the cookie to the view. It
     * does not recolour by itself; applyCurrentValue does that.
     */
    private void applyCookies() {
        selectiveCookie.setMode(mode);
        selectiveCookie.setChannel(channel);
        selectiveCookie.setAttrs(colorValues);
        editorComponent.setCookies(selectiveCookie);
    }

    /**
     * The view's task recolours the photo with the current table; its pixels become the filtered
     * layer that the preview shows and the result takes.
     */
    private void applyCurrentValue() {
        editorComponent.applyCookies(selectiveCookie);
    }

    /**
     * The apply button may be absent from the bar, so a failed lookup is skipped.
     */
    private void setApplyEnabled(boolean enabled) {
        View apply = bottomBar.findViewById(R.id.bottom_bar_apply_button);
        if (apply != null) {
            apply.setEnabled(enabled);
        }
    }

    /**
     * Keeps a single ink button selected by clearing the previous one first. The view passed must
     * be an ImageView.
     */
    private void setSelectedButton(View button) {
        if (selectedButton != null) {
            selectedButton.setSelected(false);
        }

        selectedButton = (ImageView) button;
        selectedButton.setSelected(true);
    }

    /**
     * Reverse of selectChannel, mapping an index to a view id. 0 and any value outside 1..8 give
     * reds.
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
     * Maps the mode index to an ink button id. 0 and any value outside 1..3 give cyan.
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
        // Integer division truncates toward zero: stored 30 gives 15, 31 also gives 15, and -31
        // gives -15.
        scrollBar.setValueByIndex(value / 2);
    }

    /**
     * Runs on the worker thread started by onSaveRequested. The operation's cookie comes from the
     * view, so it carries mask and history along with the colour values.
     */
    private void saveOperation() {
        EditableImage session = PSApplication.getEditorSession();
        Bitmap bitmap = editorComponent.getResultBitmap();

        Operation op = new Operation(20, editorComponent.getCookie());
        session.setBitmap2(bitmap, null);

        // -1 means a new operation; otherwise the edited operation is replaced at its position.
        if (operationPosition == -1) {
            AppCore.getOperationsManager().addOperation(op, bitmap);
        } else {
            AppCore.getOperationsManager().replaceOperation(operationPosition, op, bitmap);
        }

        setResult(RESULT_OK);
        logSaveEvent(op.name());

        progressDialog.dismiss();
        finish();
    }

    /**
     * Takes a channel view id, as sent by the category and channel lists or by restoreSelection.
     * An unknown id leaves channel, id and drawable as they were, but the bar is still rebuilt.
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

        // The bar is rebuilt so the category button shows the new channel's drawable and the
        // scroll bar shows the new cell.
        rebuildBottomBar();
        updateChannelValue();
    }

    /**
     * Restores the editor from a stored operation. Its attributes are either a
     * SelectiveColorCookies, which brings its own mode and channel, or a bare int[][] table. With
     * a bare table, mode and channel keep their current values and onCreate later builds
     * selectiveCookie around the table.
     */
    private void applyOperation(Operation op) {
        editorComponent.setModified(true);
        maskCookie = (MaskAlgorithmCookie) op.getCookie();

        if (maskCookie.getAttrs() instanceof SelectiveColorCookies) {
            // A new cookie is built from the stored one, and colorValues is then read from the new
            // cookie.
            selectiveCookie = new SelectiveColorCookies((SelectiveColorCookies) maskCookie.getAttrs());
            colorValues = selectiveCookie.getAttrs();
            mode = selectiveCookie.getMode();
            channel = selectiveCookie.getChannel();
        } else {
            colorValues = (int[][]) maskCookie.getAttrs();
        }

        maskId = maskCookie.getMaskId();
        // Only the undo history is restored here; the redo history comes back only from saved
        // instance state.
        editorComponent.setUndoHistory(maskCookie.getUndoHistory());
        editorComponent.updateUndoRedoState();
    }

    /**
     * Must run after colorValues is set, because selectChannel rebuilds the bar from the current
     * cell.
     */
    private void restoreSelection() {
        setSelectedButton(findViewById(getModeStringId()));
        selectChannel(getChannelStringId());
    }

    @Override
    public boolean onItemClick(RecyclerView.Adapter adapter, View v, int position, long id) {
        // The base class gets the click first; if it handled the click, nothing more is done.
        if (super.onItemClick(adapter, v, position, id)) {
            return true;
        }

        if (adapter instanceof MiniaturesAdapter) {
            // The mask list: the mask is shown and selected, and the bar gets the menu button for
            // a custom text mask.
            maskId = (int) id;
            applyMask(maskId);
        } else if (adapter instanceof CategoryAdapter2 || adapter instanceof ChannelAdapter) {
            // In both lists the item id is the channel's view id, which selectChannel maps to an
            // index.
            int groupId = (int) id;
            selectChannel(groupId);
        }

        return true;
    }

    @Override
    protected void hideMaskHelp() {
        // Stores "0" under SHOW_MASK_HELP, then returns to base mode with no item id.
        super.hideMaskHelp();
        AppCore.getPreferences().putString("SHOW_MASK_HELP", "0");
        updateModeIcon(R.id.mode_base);
        switchMode(0, -1);
    }

    /**
     * Returns false when there is no operation at the position or it is not of type 20. In that
     * case operationPosition is left untouched.
     */
    private boolean loadOperation(int position) {
        Operation op = AppCore.getOperationsManager().getOperation(position);
        if (op == null || op.getType() != 20) {
            return false;
        }
        operationPosition = position;
        applyOperation(op);
        return true;
    }

    @Override
    protected void onSaveRequested() {
        progressDialog.show();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(this::saveOperation);
        executor.shutdown();
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        if (presetEdit || operationPosition != -1) {
            applyCookies();
            // The photo is loaded now: the restored table recolours it.
            applyCurrentValue();

            MaskAlgorithmCookie cookie = maskCookie;

            if (cookie != null) {
                editorComponent.updateStaticMaskId(cookie.getMaskId(), maskFitImage, cookie.isMaskInverted());
                setMaskOpacity(alphaToProgress(cookie.getMaskOpacity()) - 50);
                // Cleared so that the stored mask is applied only once.
                maskCookie = null;
            }
        }
    }

    @Override
    protected void switchMode(int mode, int id) {
        if (mode == 0) {
            if (PSApplication.isTablet()) {
                categoryListLayout.setVisibility(View.VISIBLE);
                setPanelSize(getResources().getDimensionPixelSize(R.dimen.miniature_layout_size_landscape));
            }

            editMode = mode;
            exitMode();
            updateModeIcon(R.id.mode_base);
            editorComponent.setMode(BaseLayersPhotoView.Mode.MODE_SCALE);
            selectiveColorsLayout.setVisibility(View.VISIBLE);
            panelLayout.setVisibility(View.GONE);
            rebuildBottomBar();
        } else {
            super.switchMode(mode, id);
            if (PSApplication.isTablet()) {
                categoryListLayout.setVisibility(View.GONE);
            }
            selectiveColorsLayout.setVisibility(View.GONE);
            panelLayout.setVisibility(View.VISIBLE);
            if (mode == 2) {
                // Opacity is enabled only in text mask mode, for a custom mask id, and when
                // CUSTOM_TEXT_MASK_NUM is above 0.
                setMaskOpacityEnabled(textMaskMode && MaskRepository.isCustomMaskId(id) && AppCore.getPreferences().getInt("CUSTOM_TEXT_MASK_NUM") > 0);
            }
        }
    }

    @Override
    public void onScrollBarStart(CustomScrollBar scrollBar) {
        super.onScrollBarStart(scrollBar);
        // Only the colour bar triggers a recolour. The check compares identity against the current
        // bar, which rebuildBottomBar replaces each time.
        if (scrollBar == this.scrollBar.scrollBar) {
            applyCurrentValue();
        }
    }

    /**
     * Rebuilds the bar from scratch: reset, the channel button only on smaller screens (large
     * screens have the category list), the scroll bar and apply. The bar starts at half the
     * current cell, so a cell of 40 shows 20. Afterwards scrollBar points at the new bar.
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
        bottomBar.addApplyButton();
    }

    @Override
    public void onBackPressed() {
        // While mask help is showing, back only dismisses the intro view if it is visible, and
        // never leaves the screen.
        if (showMaskHelp) {
            if (introView != null && introView.getVisibility() == View.VISIBLE) {
                introView.dismiss();
            }
        } else {
            if (handleBack()) {
                return;
            }

            // If a view with id category_list is present, back rebuilds the bar instead of
            // leaving. Otherwise unsaved edits bring up the save dialog.
            View layout = findViewById(R.id.category_list);

            if (layout != null) {
                rebuildBottomBar();
            } else if (photoView.isEdited()) {
                showSaveChangesDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            // Ink buttons only change the mode and move the bar to the stored cell. The photo is
            // recoloured on the next bar touch.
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
                // While a brush mode other than edit mode 4 is active, apply leaves that mode
                // instead of saving. Unedited work just closes.
                if (brushModeActive && editMode != 4) {
                    exitMode();
                } else if (editorComponent.isEdited()) {
                    onSaveRequested();
                } else {
                    finish();
                }
                break;
            case R.id.reset:
                // Zeroes all 36 values. selectiveCookie and the view pick up the new array at
                // once.
                colorValues = new int[9][4];
                applyCookies();
                scrollBar.setValueByIndex(0);
                editorComponent.eraseFilterLayer();
                break;
            case R.id.category_button:
                // The nine colour ranges take the bar's place until one is picked.
                bottomBar.removeAllViews();
                RecyclerView channelList = bottomBar.addLayout(R.layout.selective_color_channels);
                ChannelAdapter channels = new ChannelAdapter(this);
                channels.setSelectedItem(channelId);
                channelList.setAdapter(channels);
                break;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.selective_color_activity2);
        setOperationTitle(R.string.selective_color);

        // Nine channels by four modes, all zero. This table is replaced if an operation or saved
        // state brings its own.
        colorValues = new int[9][4];

        boolean isLargeScreen = PSApplication.isLargeScreen();
        // Large screens show the channel list beside the photo; smaller screens get a channel
        // button on the bar instead.
        if (isLargeScreen) {
            categoryListLayout = findViewById(R.id.category_list_view_layout);
            categoryListLayout.setVisibility(View.VISIBLE);
            categoryAdapter = new CategoryAdapter2(this);
            categoryAdapter.setSelectedItem(channelId);

            final RecyclerView categoryRecyclerView = RecyclerViewUtils.findRecyclerView(this, R.id.category_recycler_view);
            categoryRecyclerView.setHasFixedSize(true);
            categoryRecyclerView.setAdapter(categoryAdapter);
        }
        selectiveColorsLayout = findViewById(R.id.selective_colors_layout);
        bottomBar = (BottomBar) findViewById(R.id.configuration_component_layout);
        // The black ink button starts out selected, and restoreSelection then moves the selection
        // to the loaded mode.
        selectedButton = (ImageView) findViewById(R.id.selective_colors_black);
        panelLayout = findViewById(R.id.page_relative);
        recyclerView = findViewById(R.id.recycler_view);
        photoView = (BaseLayersPhotoView) findViewById(R.id.mainImage);
        photoView.addHistoryListener(this);
        photoView.setOnLoadListener(this);
        editorComponent = (EditorSelectiveColorComponent) photoView;

        setupModes(new int[]{R.id.mode_base, R.id.mode_mask, R.id.mode_edit});

        if (savedInstanceState == null || savedInstanceState.isEmpty()) {
            logOpenEvent(Operation.name(20));

            Intent intent = getIntent();
            // Preset edit: the last operation is read before clear() empties the preset, and only
            // that one is applied.
            if (intent.getBooleanExtra("EDIT_PRESET_OPERATION", false) && !AppCore.getOperationsManager().isEmpty()) {
                List<Operation> operations = new ArrayList<>(AppCore.getOperationsManager().getOperations());
                Operation operation = operations.get(operations.size() - 1);
                applyOperation(operation);
                AppCore.getOperationsManager().clear();
                presetEdit = true;
            } else {
                loadOperation(intent.getIntExtra("OPERATION_POSITION", -1));
            }
        } else {
            // Restoring after recreation returns to base mode. The mask cookie saved by
            // getStateToSave brings back the table, mode, channel and both histories.
            editMode = 0;

            maskCookie = (MaskAlgorithmCookie) savedInstanceState.getSerializable("MASK_COOKIE");
            if (maskCookie != null) {
                if (maskCookie.getAttrs() instanceof SelectiveColorCookies) {
                    // Unlike in applyOperation, the restored cookie is used directly rather than
                    // rebuilt.
                    selectiveCookie = (SelectiveColorCookies) maskCookie.getAttrs();
                    colorValues = selectiveCookie.getAttrs();
                    mode = selectiveCookie.getMode();
                    channel = selectiveCookie.getChannel();
                } else {
                    colorValues = (int[][]) maskCookie.getAttrs();
                }
                editorComponent.setUndoHistory(maskCookie.getUndoHistory());
                editorComponent.setRedoHistory(maskCookie.getRedoHistory());
                editorComponent.updateUndoRedoState();
            }
        }
        // A new edit, or one whose attributes were a bare table, gets a cookie built around the
        // current mode, channel and table.
        if (selectiveCookie == null) {
            selectiveCookie = new SelectiveColorCookies(mode, channel, colorValues);
        }

        setBaseModeIcons(R.drawable.selective_color_white, R.drawable.selective_color_on);
        updateModeIcon(R.id.mode_base);
        restoreSelection();
        // Apply starts enabled only for an existing edit; for a new edit it waits for the first
        // bar move.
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
    public void onScrollBarMoved(CustomScrollBar scrollBar) {
        // Only the colour bar is handled here. Its value is doubled into the current cell: bar 15
        // with channel 8 and mode 3 stores 30 at [8][3]. The cookie is then updated and the photo
        // recoloured.
        if (scrollBar == this.scrollBar.scrollBar) {
            setApplyEnabled(true);
            int progress = (int) (scrollBar.getProgress() * 2);
            colorValues[channel][mode] = progress;
            applyCookies();
            applyCurrentValue();
        }

        super.onScrollBarMoved(scrollBar);
    }

    @Override
    protected Bundle getStateToSave() {
        Bundle bundle = new Bundle();

        MaskAlgorithmCookie cookie = (MaskAlgorithmCookie) editorComponent.getCookie();
        cookie.setRedoHistory(editorComponent.getRedoHistory());
        bundle.putSerializable("MASK_COOKIE", cookie);

        return bundle;
    }
}
