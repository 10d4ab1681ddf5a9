package com.ixlevia.telmelix.visual;

import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixlevia.telmelix.collage.components.CollageLayerPanel;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.utils.TextPathStore;
import com.ixlevia.telmelix.visual.adapters.MiniatureAdapter;
import com.ixlevia.telmelix.visual.adapters.TextCookieAdapter;
import com.ixlevia.telmelix.visual.components.ColorPanelListener;
import com.ixlevia.telmelix.visual.components.ColorPickerView;
import com.ixlevia.telmelix.visual.components.ComponentListener;
import com.ixlevia.telmelix.visual.components.FilePickerDialog;
import com.ixlevia.telmelix.visual.components.HelpView;
import com.ixlevia.telmelix.visual.components.HorizontalListView;
import com.ixlevia.telmelix.visual.components.PaletteView;
import com.ixlevia.telmelix.visual.components.ScrollBarListener;
import com.ixlevia.telmelix.visual.components.TextEditorView;
import com.ixlevia.belnebex.data.Texture;
import com.ixlevia.belnebex.utils.ColorPickerCallback;
import com.ixlevia.belnebex.utils.TextureManager;
import com.ixlevia.belnebex.visual.components.frames.ChooseColorView;

public class TextEditorActivity extends EditorBaseActivity
        implements View.OnKeyListener, TextCookieAdapter.Callback, EditorListener, HelpView.Listener, PaletteView.PaletteListener,
        ScrollBarListener, ColorPickerView.ColorPickerListener, FilePickerDialog.OnFileSelectedListener, ColorPanelListener,
        ComponentListener, ColorPickerCallback {

    protected TextEditorView textEditorView;
    private DrawFigureBgHelper.DrawType drawType;
    private boolean hasBackgroundShape;
    private ImageView categoryImage;
    private int categoryImageResId;
    private ImageView subCategoryImage;
    private float textScale;
    private boolean textChanged;
    private LinearLayout fillTypePanel;
    private LinearLayout optionsPanel;
    private LinearLayout bubbleSettingsPanel;
    private LinearLayout bubbleGlowPanel;
    private LinearLayout effectsPanel;
    private LinearLayout alignPanel;
    private CollageLayerPanel layerPanel;
    private int bubbleColor;
    private LinearLayout addOnPanel;
    private Parcelable listState;
    private int editorMode;
    private int substrateColor;
    private int substrateThickness;
    private AdapterView<ListAdapter> listView;
    private MiniatureAdapter substrateAdapter;
    private int blurLevel;
    private MiniatureAdapter pathAdapter;
    private View glowTabButton;
    private View borderTabButton;
    private MiniatureAdapter bubbleAdapter;
    /**
     * -1 means no texture or gradient is chosen. showBorderFill picks the color, texture or
     * gradient panel from these border ids being -1.
     */
    private int textureId = -1;
    private int gradientId = -1;
    private int borderTextureId = -1;
    private int borderGradientId = -1;
    private int substrateTextureId = -1;
    private int textAlpha = 255;
    private int shadowAlpha = 100;
    private int glowAlpha = 100;
    private int textureAlpha = 255;
    private int gradientAlpha = 255;
    private int colorAlpha = 255;
    private int textTransparency = 100;
    private int borderTransparency = 100;
    private int shadowProgress = 50;
    private int substrateAlpha = 50;
    private int selectedTextureId = -1;
    private int selectedBorderTextureId = -1;
    private int selectedBorderGradientId = -1;
    private int savedBorderTransparency = 100;
    private boolean pathSelected = false;
    private boolean pathReversed = false;
    private boolean pathInverted = false;
    /**
     * -1 means no path. closePaths then shows the empty-path menu instead of the selected-path
     * menu.
     */
    private int pathId = -1;
    private int savedPathId = -1;
    /**
     * Path values are percentages that are divided by 100 when applied, so offset 50 becomes 0.5
     * and scale 100 becomes 1.0.
     */
    private int pathOffset = 50;
    private int pathSpacing = 0;
    private int pathScale = 100;
    /**
     * Snapshot that restorePathSettings copies back into the live path fields.
     */
    private int savedPathOffset = 50;
    private int savedPathSpacing = 0;
    private int savedPathScale = 100;
    /**
     * Records which element the next picked color applies to. The bubble and substrate show
     * methods set it, and NONE means no target.
     */
    private ColorTarget colorTarget = ColorTarget.NONE;

    private enum ColorTarget {
        NONE,
        FILL,
        BACKGROUND,
        BACKGROUND_SVG_FILL,
        BACKGROUND_SVG_BORDER,
        BACKGROUND_SVG_GLOW,
        BORDER,
        GLOW,
        MULTI_COLOR
    }

    private enum InputPanel {
        NONE,
        KEYBOARD,
        PHRASES,
        FONTS,
        MORE
    }

    /**
     * Shows the substrate template chooser in whichever of grid or list is currently visible.
     */
    private void showSubstrateTemplates(int id) {
        int position = substrateAdapter.getPosition(id);
        if (gridView.getVisibility() == View.VISIBLE) {
            if (PSApplication.isTablet()) {
                changeViewButton.setImageResource(com.ixlevia.telmelix.R.drawable.change_to_grid_selector);
            } else {
                changeViewButton.setImageResource(com.ixlevia.telmelix.R.drawable.change_button_down_selector);
            }
            gridView.setAdapter(substrateAdapter);
            gridView.setSelected(true);
            gridView.setSelection(position);
        } else {
            if (PSApplication.isTablet()) {
                changeViewButton.setImageResource(com.ixlevia.telmelix.R.drawable.change_to_list_selector);
            } else {
                changeViewButton.setImageResource(com.ixlevia.telmelix.R.drawable.change_button_up_selector);
            }
            listView.setAdapter(substrateAdapter);
            listView.setVisibility(View.VISIBLE);
            listView.setSelected(true);
            listView.setSelection(position);
            // SVG substrates have no template highlighted, so the list scrolls to the start
            // instead of to the item.
            if (drawType != DrawFigureBgHelper.DrawType.SVG) {
                if (PSApplication.isTablet()) {
                    ((ListView) listView).smoothScrollToPosition(position);
                } else {
                    ((HorizontalListView) listView).scrollToPosition(position);
                }
            } else if (PSApplication.isTablet()) {
                ((ListView) listView).smoothScrollToPosition(0);
            } else {
                ((HorizontalListView) listView).scrollToPosition(0);
            }
        }
        // Only non-SVG draw types select and apply a template. SVG clears the selection and leaves
        // the view untouched.
        if (drawType != DrawFigureBgHelper.DrawType.SVG) {
            substrateAdapter.setSelection(id);
            applySubstrateTemplate(id);
            // Modes below 6 get the thickness seek bar, synced from the view. Other modes get a
            // bar without a seek control.
            if (editorMode < 6) {
                substrateThickness = thicknessToProgress(textEditorView.getSubstrateThickness());
                refreshStyleView(com.ixlevia.telmelix.R.id.menu_substrate_thickness, substrateThickness);
            } else {
                setupBottomBar(false, 0, 0, 0, true, false);
            }
        } else {
            substrateAdapter.clearSelection();
            setupBottomBar(false, 0, 0, 0, true, false);
        }
    }

    /**
     * This mirrors showSubstrateTemplates with the SVG test inverted: bubbles are selectable only
     * for the SVG draw type.
     */
    private void showBubbles(int id) {
        int position = bubbleAdapter.getPosition(id);
        if (gridView.getVisibility() == View.VISIBLE) {
            if (PSApplication.isTablet()) {
                changeViewButton.setImageResource(com.ixlevia.telmelix.R.drawable.change_to_grid_selector);
            } else {
                changeViewButton.setImageResource(com.ixlevia.telmelix.R.drawable.change_button_down_selector);
            }
            gridView.setAdapter(bubbleAdapter);
            gridView.setSelected(true);
            gridView.setSelection(position);
        } else {
            if (PSApplication.isTablet()) {
                changeViewButton.setImageResource(com.ixlevia.telmelix.R.drawable.change_to_list_selector);
            } else {
                changeViewButton.setImageResource(com.ixlevia.telmelix.R.drawable.change_button_up_selector);
            }
            listView.setAdapter(bubbleAdapter);
            listView.setVisibility(View.VISIBLE);
            listView.setSelected(true);
            listView.setSelection(position);
            if (drawType == DrawFigureBgHelper.DrawType.SVG) {
                if (PSApplication.isTablet()) {
                    ((ListView) listView).smoothScrollToPosition(position);
                } else {
                    ((HorizontalListView) listView).scrollToPosition(position);
                }
            } else if (PSApplication.isTablet()) {
                ((ListView) listView).smoothScrollToPosition(0);
            } else {
                ((HorizontalListView) listView).scrollToPosition(0);
            }
        }
        // Only SVG applies the bubble to the view. Other draw types just clear the highlight.
        if (drawType == DrawFigureBgHelper.DrawType.SVG) {
            bubbleAdapter.setSelection(id);
            textEditorView.setDrawType(drawType);
            textEditorView.setBubbleId(id);
        } else {
            bubbleAdapter.clearSelection();
        }
        setupBottomBar(false, 0, 0, 0, true, false);
    }

    private void showBubbleFillColor() {
        updateSubstratePanels();
        // The stored bubbleColor is pushed into the view before being read back, so the picker
        // starts from it.
        textEditorView.setBubbleColor(bubbleColor);
        showColorPicker(textEditorView.getBubbleColor(), bubbleColorListener);
        setupBottomBar(true, 50, com.ixlevia.telmelix.R.id.menu_bubble_color, transparencyToProgress(textEditorView.getBubbleAlpha()), true, false, false, true);
        colorTarget = ColorTarget.BACKGROUND_SVG_FILL;
    }

    private void showBubbleBorder() {
        updateSubstratePanels();
        // A border color of 0 counts as unset and falls back to the first default color, so the
        // picker never opens on it.
        if (textEditorView.getBubbleBorderColor() == 0) {
            textEditorView.setBubbleBorderColor(ChooseColorView.DEFAULT_COLORS[0]);
        }
        showColorPicker(textEditorView.getBubbleBorderColor(), bubbleBorderColorListener);
        // Sizes below 0.1 count as no border and become 10. With the scaling below, that shows as
        // 50 on the seek bar.
        if (textEditorView.getBubbleBorderSize() < 0.1) {
            textEditorView.setBubbleBorderSize(10.0F);
        }
        // the seek bar shows the border size scaled by 5
        int borderProgress = (int) (textEditorView.getBubbleBorderSize() * 5.0F);
        setupBottomBar(true, 50, com.ixlevia.telmelix.R.id.menu_border_size, borderProgress, true, false, false, true);
        colorTarget = ColorTarget.BACKGROUND_SVG_BORDER;
    }

    private void showBubbleGlow() {
        bubbleSettingsPanel.setVisibility(View.GONE);
        bubbleGlowPanel.setVisibility(View.VISIBLE);
        borderTabButton.setSelected(false);
        glowTabButton.setSelected(true);
        // A glow size of 0 becomes 0.5. The bar shows size times 100, so 0.5 appears as 50.
        if (textEditorView.getBubbleGlowSize() == 0.0) {
            textEditorView.setBubbleGlowSize(0.5F);
        }
        if (textEditorView.getBubbleGlowColor() == 0) {
            textEditorView.setBubbleGlowColor(ChooseColorView.DEFAULT_COLORS[0]);
        }
        setupBottomBar(true, 50, com.ixlevia.telmelix.R.id.menu_glow_size, (int) (textEditorView.getBubbleGlowSize() * 100.0F), true, false);
        colorTarget = ColorTarget.BACKGROUND_SVG_GLOW;
    }

    private void showSubstrateColor() {
        textEditorView.beginSubstrateEditing();
        hideGridView();
        clearColorPanel();
        hideTextPanels();
        updateSubstratePanels();
        selectFillIcon(com.ixlevia.telmelix.R.id.substrate_fill_color);
        // Only the COLOR draw type gets a color target and the alpha seek bar. Other draw types
        // show no seek bar.
        if (drawType == DrawFigureBgHelper.DrawType.COLOR) {
            colorTarget = ColorTarget.BACKGROUND;
            setupBottomBar(true, 50, com.ixlevia.telmelix.R.id.menu_substrate_alpha, substrateAlpha, false, false, false, true);
        } else {
            setupBottomBar(false, 0, 0, 0, false, false, false, true);
        }
    }

    private void showSubstrateTexture() {
        textEditorView.beginSubstrateEditing();
        hideLayerPanel();
        clearColorPanel();
        showTextures(substrateTextureId);
        int packId = TextureManager.getInstance().getPackId(substrateTextureId);
        // The texture's pack is opened only when it has a positive id and is installed.
        if (packId > 0 && PackagesStore.getInstance().isInstalled(packId)) {
            onMiniaturePackSelected(packId);
        }
        updateSubstratePanels();
        // The scroll waits 400 ms so the texture list can be populated first. It reads
        // substrateTextureId when it runs, not when it is posted. If no texture is found for the
        // id, nothing is scrolled.
        textEditorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Texture texture = TextureManager.getInstance().getTexture(TextEditorActivity.this.substrateTextureId);
                if (texture != null) {
                    TextEditorActivity.this.scrollToSelectedTexture();
                }
            }
        }, 400L);
        selectFillIcon(com.ixlevia.telmelix.R.id.substrate_fill_texture);
        setupBottomBar(true, 50, com.ixlevia.telmelix.R.id.menu_substrate_alpha, substrateAlpha, false, false);
    }

    private void showSubstrateBlur() {
        // The draw type is persisted by its enum ordinal as a string. Reordering DrawType
        // constants changes what stored values mean.
        PSApplication.getInstance().getSettings().setValue("TEXT_EDITOR_SUBSTRATE_DRAW_TYPE2", String.valueOf(drawType.ordinal()));
        textEditorView.beginSubstrateEditing();
        hideLayerPanel();
        hideGridView();
        applySubstrateBlur();
        selectFillIcon(com.ixlevia.telmelix.R.id.substrate_fill_blur);
        // The seek bar is offset by 50, so a blurLevel of 0 shows as 50.
        setupBottomBar(true, 50, com.ixlevia.telmelix.R.id.menu_substrate_fill_blur, blurLevel + 50, false, false);
    }

    /**
     * Exactly one of the three fill icons ends up selected. Any other id deselects all three.
     */
    private void selectFillIcon(int iconId) {
        findViewById(com.ixlevia.telmelix.R.id.substrate_fill_color)
                .setSelected(iconId == com.ixlevia.telmelix.R.id.substrate_fill_color);
        findViewById(com.ixlevia.telmelix.R.id.substrate_fill_texture)
                .setSelected(iconId == com.ixlevia.telmelix.R.id.substrate_fill_texture);
        findViewById(com.ixlevia.telmelix.R.id.substrate_fill_blur)
                .setSelected(iconId == com.ixlevia.telmelix.R.id.substrate_fill_blur);
    }

    private void hideFillTypePanel() {
        fillTypePanel.setVisibility(View.GONE);
    }

    /**
     * Frame and controls are always toggled together.
     */
    private void setSelectionVisible(boolean isVisible) {
        textEditorView.getTextComponent().setFrameVisible(isVisible);
        textEditorView.getTextComponent().setControlsVisible(isVisible);
    }

    private void closeOptionsPanel() {
        optionsPanel.setVisibility(View.GONE);
        // When the grid was showing, the list view is restored in its place.
        if (gridView.getVisibility() == View.VISIBLE) {
            gridView.setVisibility(View.GONE);
            restoreListView();
        }
        changeViewButton.setVisibility(View.GONE);
        textEditorView.endEditing();
        setupBottomBar(false, 0, 0, 0, false, false, true);
    }

    private void closeSubstratePanels() {
        addOnPanel.setVisibility(View.GONE);
        alignPanel.setVisibility(View.GONE);
        clearColorPanel();
        hideLayerPanel();
        hideGridView();
        restoreListView();
        textEditorView.endEditing();
        setupBottomBar(false, 0, 0, 0, false, false);
    }

    private void hideGridView() {
        gridView.setVisibility(View.GONE);
    }

    private void clearColorPanel() {}

    private void hideListView() {
        listView.setVisibility(View.GONE);
        textEditorView.endEditing();
        setupBottomBar(false, 0, 0, 0, false, false);
    }

    private void resetSelectedMenuItem() {
        if (selectedMenuItem != null) {
            selectedMenuItem.setBackgroundResource(com.ixlevia.telmelix.R.color.component_background);
            // The border size item also swaps its image back to the normal icon. Only the
            // background is reset for other items.
            if (selectedMenuItem.getId() == com.ixlevia.telmelix.R.id.menu_border_size) {
                selectedMenuItem.setImageResource(com.ixlevia.telmelix.R.drawable.pf_border_normal);
            }
            // Cleared so that a second reset does nothing.
            selectedMenuItem = null;
        }
    }

    private void hideLayerPanel() {
        layerPanel.show(false);
    }

    private void showPaths(int id) {
        pathSelected = true;
        int position = pathAdapter.getPosition(id);
        if (gridView.getVisibility() == View.VISIBLE) {
            if (PSApplication.isTablet()) {
                changeViewButton.setImageResource(com.ixlevia.telmelix.R.drawable.change_to_grid_selector);
            } else {
                changeViewButton.setImageResource(com.ixlevia.telmelix.R.drawable.change_button_down_selector);
            }
            gridView.setAdapter(pathAdapter);
            gridView.setSelected(true);
            gridView.setSelection(position);
        } else {
            if (PSApplication.isTablet()) {
                changeViewButton.setImageResource(com.ixlevia.telmelix.R.drawable.change_to_list_selector);
            } else {
                changeViewButton.setImageResource(com.ixlevia.telmelix.R.drawable.change_button_up_selector);
            }
            listView.setAdapter(pathAdapter);
            listView.setVisibility(View.VISIBLE);
            listView.setSelected(true);
            listView.setSelection(position);
            if (PSApplication.isTablet()) {
                ((ListView) listView).smoothScrollToPosition(position);
            } else {
                ((HorizontalListView) listView).scrollToPositionFromLeft(position, 0);
            }
        }
        // This test reads the pathId field, not the id argument. While pathId is -1 the list shows
        // with nothing selected and the path is not changed.
        if (pathId >= 0) {
            pathAdapter.setSelection(id);
            textEditorView.getTextComponent().setPath(TextPathStore.getInstance().getPath(id));
        } else {
            pathAdapter.clearSelection();
        }
        setupBottomBar(false, 0, 0, 0, true, false);
    }

    private void closePaths() {
        pathSelected = false;
        if (gridView.getVisibility() == View.VISIBLE) {
            gridView.setVisibility(View.GONE);
            restoreListView();
        }
        textEditorView.endEditing();
        if (pathId == -1) {
            showEmptyPathMenu();
        } else {
            showSelectedPathMenu();
        }
        setupBottomBar(false, 0, 0, 0, false, false, true);
    }

    private void showPathSettings() {
        setBottomPanelVisible(false);
        listView.setVisibility(View.GONE);
        setTextPathMenuVisible(true);
        // The text size tab is clicked so the path menu opens with that setting active.
        findViewById(com.ixlevia.telmelix.R.id.menu_path_text_size).performClick();
    }

    /**
     * Id, offset, spacing and scale come from the saved copies. Reversed and inverted keep their
     * current values. The path is set before its settings are applied.
     */
    private void restorePathSettings() {
        pathId = savedPathId;
        textEditorView.getTextComponent().setPath(TextPathStore.getInstance().getPath(pathId));
        pathOffset = savedPathOffset;
        pathSpacing = savedPathSpacing;
        pathScale = savedPathScale;
        textEditorView.getTextComponent().getPathSettings().setReversed(pathReversed);
        textEditorView.getTextComponent().getPathSettings().setInverted(pathInverted);
        textEditorView.getTextComponent().getPathSettings().setOffset(pathOffset / 100.0F);
        textEditorView.getTextComponent().getPathSettings().setSpacing(pathSpacing / 100.0F);
        textEditorView.getTextComponent().getPathSettings().setScale(pathScale / 100.0F);
    }

    private void showBorderFill() {
        setBottomPanelVisible(false);
        resetSelectedMenuItem();
        resetColorPicker();
        resetBottomPanel();
        findViewById(com.ixlevia.telmelix.R.id.menu_category_multi_color).setVisibility(View.GONE);
        // Both border ids at -1 means a plain color border. A texture id wins over a gradient id
        // when both are set.
        if (borderTextureId == -1 && borderGradientId == -1) {
            // The transparency is captured in every branch before the panel opens.
            savedBorderTransparency = borderTransparency;
            showBorderColor();
        } else if (borderTextureId != -1) {
            selectedBorderTextureId = borderTextureId;
            savedBorderTransparency = borderTransparency;
            showBorderTexture();
        } else {
            selectedBorderGradientId = borderGradientId;
            savedBorderTransparency = borderTransparency;
            showBorderGradient();
        }
        refreshMenu();
    }

    private void showBorderTexture() {
        selectCategory(com.ixlevia.telmelix.R.id.menu_category_texture);
        // The layer panel is hidden so the texture list has the space.
        layerPanel.show(false);
        showTextures(borderTextureId);
        showBorderCategories();
        int packId = TextureManager.getInstance().getPackId(borderTextureId);
        if (packId > 0 && PackagesStore.getInstance().isInstalled(packId)) {
            onMiniaturePackSelected(packId);
        }
        setupBottomBar(true, 50, com.ixlevia.telmelix.R.id.menu_border_transparency, borderTransparency, false, false);
    }

    private void showBorderColor() {
        selectCategory(com.ixlevia.telmelix.R.id.menu_category_color);
        showBorderCategories();
        showColors();
        setupBottomBar(true, 50, com.ixlevia.telmelix.R.id.menu_border_transparency, borderTransparency, false, false, false, true);
    }

    private void showBorderGradient() {
        selectCategory(com.ixlevia.telmelix.R.id.menu_category_gradient);
        layerPanel.show(false);
        showGradients(borderGradientId);
        showBorderCategories();
        setupBottomBar(true, 50, com.ixlevia.telmelix.R.id.menu_border_transparency, borderTransparency, false, false);
    }
}
