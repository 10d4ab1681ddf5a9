package com.ixlevia.telmelix.visual;

import android.graphics.Color;
import android.os.Build;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.collage.components.ColorPickerPanel;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.MiniatureItem;
import com.ixlevia.telmelix.utils.BubbleStore;
import com.ixlevia.telmelix.utils.ColorPresetStore;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper.DrawType;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper.ShapeType;
import com.ixlevia.telmelix.utils.ShapeStore;
import com.ixlevia.telmelix.visual.adapter.EditorMenuAdapter;
import com.ixlevia.telmelix.visual.adapter.MenuAdapter;
import com.ixlevia.telmelix.visual.adapter.MiniaturesAdapter;
import com.ixlevia.telmelix.visual.components.ColorsView;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.components.FontsView;
import com.ixlevia.telmelix.visual.components.HelpView;
import com.ixlevia.telmelix.visual.components.PaletteView;
import com.ixlevia.telmelix.visual.components.ScrollBarListener;
import com.ixlevia.telmelix.visual.components.TextEditorListener;
import com.ixlevia.telmelix.visual.components.TextEditorView;
import com.ixlevia.telmelix.visual.components.TextOptions;
import com.ixlevia.telmelix.visual.components.TextScaleListener;
import com.ixlevia.belnebex.utils.ColorListener;
import com.ixlevia.belnebex.visual.components.frames.ChooseColorView;
import java.util.Vector;

/**
 * Text editor activity.
 */
public class TextEditorActivity extends EditorBaseActivity implements View.OnKeyListener, MenuAdapter.OnItemSelectedListener,
        PanelListener, HelpView.Listener, PaletteView.Listener, ScrollBarListener, ColorsView.Listener,
        FontsView.Listener, TextEditorListener, TextScaleListener, ColorListener {

    protected TextEditorView textEditorView;

    private ImageView categoryImage;

    private FrameLayout bottomFrame;

    private LinearLayout keyboardPanel;
    private LinearLayout lampPanel;

    private LinearLayout addOnPanel;
    private LinearLayout glowPanel;
    private LinearLayout alignPanel;
    private LinearLayout borderPanel;

    private GridView gridView;

    private Parcelable listState;

    private MiniaturesAdapter fontsAdapter;
    private MiniaturesAdapter bubbleAdapter;
    private MiniaturesAdapter colorAdapter;

    private ColorPickerPanel colorPicker;
    private EditorMenuAdapter menuAdapter;

    private int colorSelectedId = -1;

    private int fillColor;
    private int borderColor;
    private int glowColor;
    private int lastColor;
    private int fillAlpha = 255;
    private int borderAlpha = 255;
    private int substrateAlpha = 255;
    private int textureAlpha = 100;
    private int gradientAlpha = 100;
    /**
     * -1 means no gradient or texture is set, for both fill and border ids.
     */
    private int fillGradientId = -1;

    // textures
    private int fillTextureId = -1;
    private int borderGradientId = -1;
    private int borderTextureId = -1;
    private int backgroundBitmapId = -1;
    private int backgroundTextureId = -1;
    private int substrateFillColor;
    private int fillTextureBackup = -1;
    private int borderTextureBackup = -1;
    private int fillGradientBackup = -1;
    private int borderGradientBackup = -1;

    private int borderSizeProgress = 50;
    private int glowScrollValue = 100;

    private int fillAlphaDefault = 100;
    private int textureAlphaProgress = 100;
    private int substrateAlphaValue = 50;
    private int borderOpacity = 100;

    private int savedBorderSize = 50;

    private float borderSize;

    private int backgroundBlurRadius;

    private int substrateThickness;

    private int glowSizeValue = 50;
    private int glowAlphaValue = 0;

    /**
     * -1 means unset; updateGlowAlpha then falls back to its default.
     */
    private int glowSize = -1;
    private int glowAlpha = -1;

    private int bubbleGlowAlpha2 = 100;
    private int pathTextSize = 100;
    private int lineSpacing;

    private int cacheKey = -1;
    private int colorCacheId = -1;

    private int backgroundBlur;

    private int bubbleId;

    private int editorMode;
    /**
     * Ratio used by borderSizeFromPercent and its inverse; both fields must change together.
     */
    private float borderScale = 0.15F;
    private float borderScaleMax = 100.0F;
    private boolean isLocked = false;

    private int textScale = 50;

    private DrawType drawType;
    private DrawType backgroundDrawType;
    private ShapeType shapeType = ShapeType.NONE;

    private int lastGradientBorder = -1;

    private ColorTarget colorTarget = ColorTarget.NONE;

    /**
     * Pushes the glow alpha to the view, with a fallback for unset values.
     */
    private void updateGlowAlpha() {
        if (glowAlpha > 0) {
            textEditorView.setGlowAlpha(glowAlpha);
        } else {
            // Zero, a negative value, or the initial -1 falls back to an alpha of 85.
            textEditorView.setGlowAlpha(85);
        }
    }

    /**
     * Marks the id that matches the visible list and the current target in the adapter.
     */
    private void refreshAdapterSelection() {
        int selectedItem;

        if (addOnPanel.getVisibility() == View.VISIBLE) {
            if (categoryImage.getId() == R.id.menu_category_gradient) {
                // The border target reads the border ids and any other target reads the fill ids.
                selectedItem = colorTarget == ColorTarget.BORDER ? borderGradientId : fillGradientId;
            } else {
                selectedItem = colorTarget == ColorTarget.BORDER ? borderTextureId : fillTextureId;
            }
        } else {
            // With the add-on panel hidden, the list shows substrate textures, so the background
            // bitmap id is selected.
            selectedItem = backgroundBitmapId;
        }

        // Only a MiniaturesAdapter can carry a selection; with any other adapter nothing is
        // refreshed or redrawn.
        MiniaturesAdapter adapter = optionsList.getAdapter() instanceof MiniaturesAdapter ? (MiniaturesAdapter) optionsList.getAdapter() : null;
        if (adapter != null) {
            adapter.setSelectedId(selectedItem);
            // The position is looked up from the id, so it follows the adapter's current item
            // order.
            adapter.setSelectedPosition(adapter.getPositionById(selectedItem));
            adapter.notifyDataSetChanged();
            invalidateTextView();
        }
    }

    /**
     * The shape type is applied before the draw type and bitmap; the chosen texture id is
     * persisted as a string.
     */
    private void applySubstrateTexture() {
        applyShapeType();

        drawType = DrawType.IMAGE;
        textEditorView.setDrawType(DrawType.IMAGE);
        textEditorView.setBackgroundBitmapId(backgroundBitmapId);
        textEditorView.setOpacity(substrateAlpha);

        PSApplication.getInstance().getSettings().putString("TEXT_EDITOR_SUBSTRATE_TEXTURE_ID", String.valueOf(backgroundBitmapId));
    }

    private void applyShapeTemplate(int id) {
        fontsAdapter.setSelectedId(id);
        ShapeType shapeType = DrawFigureBgHelper.getShapeType(id);
        textEditorView.setShapeType(shapeType);
        fontsAdapter.notifyDataSetChanged();

        // Persists the template id, not the resolved ShapeType.
        PSApplication.getInstance().getSettings().putString("TEXT_EDITOR_SUBSTRATE_SHAPE_TYPE", String.valueOf(id));
    }


    /**
     * Only one category icon is highlighted at a time: the previous one goes back to white, the
     * new one gets its pressed image.
     */
    private void updateCategoryIcons(int id) {
        if (categoryImage != null) {
            if (categoryImage.getId() == R.id.menu_category_texture) {
                categoryImage.setImageResource(R.drawable.i_textura_white);
            } else if (categoryImage.getId() == R.id.menu_category_color) {
                categoryImage.setImageResource(R.drawable.i_color_white);
            } else if (categoryImage.getId() == R.id.menu_category_gradient) {
                categoryImage.setImageResource(R.drawable.gradient_white);
            } else if (categoryImage.getId() == R.id.menu_category_multi_color) {
                categoryImage.setImageResource(R.drawable.manual_correction_white);
            }
        }

        // The old icon is reset to white before categoryImage is reassigned; after this line the
        // previous view is no longer reachable.
        categoryImage = (ImageView) findViewById(id);

        if (id == R.id.menu_category_texture) {
            categoryImage.setImageResource(R.drawable.i_textura_pressed);
        } else if (id == R.id.menu_category_color) {
            categoryImage.setImageResource(R.drawable.i_color_pressed);
        } else if (id == R.id.menu_category_gradient) {
            categoryImage.setImageResource(R.drawable.gradient_on);
        }
        if (id == R.id.menu_category_multi_color) {
            categoryImage.setImageResource(R.drawable.manual_correction_blue);
        }
    }

    public void hideTextPanels() {
        textEditorView.stopEditing();
        optionsList.setVisibility(View.GONE);
        addOnPanel.setVisibility(View.GONE);
        hideColorControls();
    }

    private void applyShapeType() {
        ShapeType shapeType = DrawFigureBgHelper.getShapeType(editorMode);
        textEditorView.setShapeType(shapeType);
    }

    /**
     * Restores the miniature layout's normal size and position for the current orientation.
     */
    private void hideColorControls() {
        RelativeLayout.LayoutParams rlp;
        if (PSApplication.isLandscape()) {
            // Restores the miniature layout to its normal size for the current orientation.
            rlp = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.miniature_layout_size_landscape), ViewGroup.LayoutParams.MATCH_PARENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.bottom_bar_separator_layout);
        } else {
            rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.miniature_layout_size));
            rlp.addRule(RelativeLayout.ABOVE, R.id.bottom_bar_separator_layout);
        }
        miniatureLayout.setLayoutParams(rlp);
    }

    private void updateConfigurationLayout() {
        RelativeLayout.LayoutParams params;
        if (PSApplication.isLandscape()) {
            // A zero width in landscape or zero height in portrait collapses the miniature layout
            // along the axis it normally occupies.
            params = new RelativeLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.configuration_component_layout);
        } else {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            params.addRule(RelativeLayout.ABOVE, R.id.configuration_component_layout);
        }

        miniatureLayout.setLayoutParams(params);
    }

    public int getBottomPanelHeight() {
        return bottomPanelHeight;
    }

    @Override
    public void onScrollBarTouchStart(CustomScrollBar bar) {
    }

    @Override
    public void onScrollBarChanged(CustomScrollBar bar) {
        int progress = bar.getProgress();
        switch (bar.getId()) {
            case R.id.menu_fill_texture:
                // Every bar value here is offset by 50 before use, so progress 0 stores 50.
                textureAlphaProgress = progress + 50;
                textureAlpha = textureAlphaProgress;
                textEditorView.setTextureAlpha(textureAlpha);
                break;
            case R.id.menu_fill_gradient:
                glowScrollValue = progress + 50;
                gradientAlpha = glowScrollValue;
                textEditorView.setGradientAlpha(gradientAlpha);
                break;
            case R.id.menu_fill_color:
                fillAlphaDefault = progress + 50;
                // Percent is kept for the bar and alpha for drawing; 100 percent gives 255.
                fillAlpha = percentToAlpha(fillAlphaDefault);
                // The stored text color is made opaque first, so only fillAlpha sets its final
                // transparency.
                textEditorView.getActiveText().setTextColor(applyAlphaToColor(fillAlpha, colorToAlpha(textEditorView.getTextColor())));
                textEditorView.setColorAlpha(fillAlpha);
                break;
            case R.id.menu_bubble_color:
                // Maps the offset percent straight to a 0–255 alpha without percentToAlpha:
                // progress 50 gives 100 percent, which gives 255.
                int progressFromScrollBar = (int) ((bar.getProgress() + 50) * 255 / 100.0f);
                textEditorView.setBubbleColorAlpha(progressFromScrollBar);
                break;
            case R.id.menu_substrate_alpha:
                substrateAlphaValue = progress + 50;
                substrateAlpha = percentToAlpha(substrateAlphaValue);
                textEditorView.setOpacity(substrateAlpha);
                break;
            case R.id.menu_substrate_fill_blur:
                backgroundBlur = progress;
                textEditorView.setDrawType(DrawType.BLUR);
                textEditorView.setBlurRadiusLevel(backgroundBlur);
                break;
            case R.id.menu_substrate_thickness:
                substrateThickness = progress;
                int emptyShapeThickness = progressToThickness(substrateThickness);
                // Opacity is applied again before the thickness so the outline uses the current
                // substrate alpha.
                textEditorView.setOpacity(substrateAlpha);
                textEditorView.setThickness(emptyShapeThickness);
                break;
            case R.id.menu_shadow_radius:
                textEditorView.setShadowRadius(progress + 50);
                break;
            case R.id.menu_shadow_alpha:
                textEditorView.setShadowAlpha(percentToAlpha(progress + 50));
                break;
            case R.id.menu_text_path_v_position:
                glowSizeValue = progress + 50;
                // The field named glowSizeValue holds the path vertical position here; value / 100
                // is the factor, so 100 gives 1.0.
                textEditorView.getActiveText().getPathParams().setVerticalPosition(glowSizeValue / 100f);
                break;
            case R.id.menu_text_path_h_offset:
                glowAlphaValue = progress + 50;
                // The field named glowAlphaValue holds the horizontal offset; 150 gives a factor
                // of 1.5.
                textEditorView.getActiveText().getPathParams().setHorizontalOffset(glowAlphaValue / 100f);
                break;
            case R.id.menu_path_text_size:
                pathTextSize = progress + 50;
                textEditorView.getActiveText().getPathParams().setSizeFactor(pathTextSize / 100f);
                break;
            case R.id.menu_glow_size:
                if (colorTarget == ColorTarget.BACKGROUND_SVG_GLOW) {
                    float firstOrderFade = (bar.getProgress() + 50) / 100f;
                    textEditorView.setBubbleGlowSize(firstOrderFade);
                } else {
                    textEditorView.setGlowSize(progress + 50);
                }
                break;
            case R.id.menu_border_transparency:
                borderOpacity = progress + 50;
                borderAlpha = percentToAlpha(borderOpacity);
                updateBorderColor();
                textEditorView.setBorderAlpha(borderAlpha);
                break;
            case R.id.menu_border_size:
                if (colorTarget == ColorTarget.BACKGROUND_SVG_BORDER) {
                    // Integer division: progress 0 gives 10 and progress 50 gives 20, so five
                    // progress steps share one size.
                    textEditorView.setBubbleBorderSize((progress + 50) / 5);
                } else {
                    borderSizeProgress = progress + 50;
                    borderSize = borderSizeFromPercent((float) borderSizeProgress);
                    updateBorderSize();
                    updateBorderColor();
                }
                break;
            case R.id.menu_glow_color:
                if (colorTarget == ColorTarget.BACKGROUND_SVG_GLOW) {
                    // Stores the raw progress, not progress + 50 as the other fields do; the
                    // offset is added only when converting to alpha.
                    bubbleGlowAlpha2 = bar.getProgress();
                    int progressGlowFromScrollBar = (int) ((bubbleGlowAlpha2 + 50) * 255 / 100.0f);
                    textEditorView.setBubbleGlowAlpha(progressGlowFromScrollBar);
                } else {
                    textEditorView.setGlowAlpha(progress + 50);
                }
                break;
            case R.id.menu_text_scale:
                // Skips the call when the scale is unchanged, so setting the bar to the current
                // value does not rescale the text.
                if (textScale != progress + 50) {
                    textScale = progress + 50;
                    textEditorView.setTextScale(textScale);
                }
                break;
            case R.id.menu_line_spacing:
                lineSpacing = progress;
                float res = TextOptions.getLineSpacingMultiplier(lineSpacing);
                textEditorView.setLineSpacingMultiplier(res);
                break;
            default:
                break;
        }
        // Runs for every bar, including ids that fall through to default.
        invalidateTextView();
    }

    /**
     * Plain colors only; the check runs at call time, not when the runnable runs.
     */
    private void updateBorderColor() {
        // Plain color border only; textures and gradients set their own border paint
        if (borderTextureId == -1 && borderGradientId == -1) {
            textEditorView.post(new Runnable() {

                @Override
                public void run() {
                    // The runnable reads borderAlpha and borderColor when it runs, not when it is
                    // posted, so changes made before it runs are picked up.
                    textEditorView.setBorderColor(applyAlphaToColor(borderAlpha, borderColor));
                }
            });
        }
    }

    private void updateBorderSize() {
        textEditorView.post(new Runnable() {

            @Override
            public void run() {
                // Reads borderSize at run time, like updateBorderColor, so the latest value wins.
                textEditorView.setBorderSize(borderSize);
            }
        });
    }

    private void resetBorderStyle() {
        // Exactly API 19 and API 21; other versions keep the path menu item.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            menuAdapter.removeItem(R.id.text_editor_path);
        }
        textEditorView.post(new Runnable() {

            @Override
            public void run() {
                // Reset and history save share one runnable so the saved state already holds the
                // zeroed border.
                textEditorView.setBorderSize(0f);
                textEditorView.setBorderColor(0);
                textEditorView.setBorderAlpha(255);
                textEditorView.invalidate();
                scheduleHistorySave();
            }
        });
    }

    private int percentToAlpha(int percent) {
        // Truncates rather than rounds, 2.55 per percent: 50 gives 127, 100 gives 255.
        return (int) ((float) ((float) 255 / (float) 100) * percent);
    }

    private int alphaToPercent(int alpha) {
        // Inverse of percentToAlpha, also truncated, so a round trip can drift: alpha 127 gives 49
        // percent, which maps back to 124.
        return (int) (alpha / ((float) 255 / (float) 100));
    }

    private float borderSizeFromPercent(float percent) {
        // Linear scale of 0.15 / 100 per percent: 50 gives 0.075 and 100 gives 0.15.
        return borderScale / borderScaleMax * percent;
    }

    private int percentFromBorderSize(float borderSize) {
        // Inverse of borderSizeFromPercent, truncated toward zero, so a size between steps maps
        // down to the lower percent.
        return (int) ((borderSize) / (borderScale / borderScaleMax));
    }

    private int applyAlphaToColor(int alpha, int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color) & 0xFF;

        // Alpha must be 0–255; higher bits are shifted out of the int. The source color's own
        // alpha byte is dropped: alpha 127 on 0xFFFF0000 gives 0x7FFF0000.
        return (alpha << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    public void hideSubPanels() {
        // While multi-color editing is active, nothing is hidden and the keyboard stays closed.
        if (colorTarget != ColorTarget.MULTI_COLOR) {
            if (gridView.getVisibility() == View.VISIBLE) {
                hideStyleSelectors();
            }
            if (addOnPanel.getVisibility() == View.VISIBLE) {
                hideTextPanels();
                setMiniatureLayoutVisible(false);
            }

            if (alignPanel.getVisibility() == View.VISIBLE) {
                alignPanel.setVisibility(View.GONE);
            }

            if (glowPanel.getVisibility() == View.VISIBLE) {
                glowPanel.setVisibility(View.GONE);
            }

            if (lampPanel.getVisibility() == View.VISIBLE) {
                textEditorView.setLampVisibility(false);
                lampPanel.setVisibility(View.GONE);
            }

            if (alignPanel.getVisibility() == View.VISIBLE) {
                alignPanel.setVisibility(View.GONE);
            }

            if (borderPanel.getVisibility() == View.VISIBLE) {
                borderPanel.setVisibility(View.GONE);
            }

            // The picker is hidden before it is deactivated.
            if (colorPicker.isActive()) {
                if (colorPicker.isPickerShown()) {
                    colorPicker.hidePicker();
                }
                colorPicker.setActive(false);
            }

            // Every exit path here returns to the main menu and reopens the soft keyboard.
            showMainMenu();
            showSoftKeyboard();
        }
    }


    private void initShapeAdapter() {
        Vector<MiniatureItem> items = ShapeStore.getInstance().getMiniatures();
        fontsAdapter = new MiniaturesAdapter(this, items, MiniaturesAdapter.SHAPE_MODE, itemSize);
        fontsAdapter.setSelectedId(editorMode);
        int itemIndex = fontsAdapter.findPositionById(editorMode);
        fontsAdapter.setSelectedPosition(itemIndex);
    }

    private void initTextureAdapter() {
        Vector<MiniatureItem> items = BubbleStore.getInstance().getMiniatures();
        bubbleAdapter = new MiniaturesAdapter(this, items, MiniaturesAdapter.TEXTURE_MODE, itemSize);
        bubbleAdapter.setSelectedId(bubbleId);
        int itemIndex = bubbleAdapter.findPositionById(bubbleId);
        bubbleAdapter.setSelectedPosition(itemIndex);

    }

    private void initColorAdapter() {
        Vector<MiniatureItem> items = ColorPresetStore.getInstance().getMiniatures();
        colorAdapter = new MiniaturesAdapter(this, items, MiniaturesAdapter.COLOR_MODE, itemSize);
        colorAdapter.setSelectedId(colorSelectedId);
        int itemIndex = colorAdapter.findPositionById(colorSelectedId);
        colorAdapter.setSelectedPosition(itemIndex);
    }

    private void ensureDefaultBorderColor() {
        // The stored border color is made opaque before the palette check; if it is not a palette
        // color, a fixed default is written over it.
        if (!ChooseColorView.isPaletteColor(colorToAlpha(
                PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_BORDER_COLOR")))) {
            PSApplication.getInstance().getSettings().putString("TEXT_EDITOR_BORDER_COLOR", String.valueOf(-44204));
        }
    }

    private void invalidateTextView() {
        textEditorView.postInvalidate();
    }

    @Override
    public void showBorderControls() {
        if (borderPanel != null && borderPanel.getVisibility() == View.VISIBLE) {
            findViewById(R.id.menu_border_color).setVisibility(View.VISIBLE);
            findViewById(R.id.menu_border_size).setVisibility(View.VISIBLE);
            findViewById(R.id.menu_border_size).setSelected(true);
        }
    }

    private void hideBorderControls() {
        findViewById(R.id.menu_border_color).setVisibility(View.GONE);
        findViewById(R.id.menu_border_size).setVisibility(View.GONE);
    }

    private enum BottomMenuMode {
        NONE, KEYBOARD, PHRASES, FONTS, MORE
    }

    /**
     * Chooses which property a picked color or bar change applies to.
     */
    private enum ColorTarget {
        NONE,
        FILL, BACKGROUND,
        BACKGROUND_SVG_FILL, BACKGROUND_SVG_BORDER, BACKGROUND_SVG_GLOW,
        BORDER,
        GLOW,
        MULTI_COLOR
    }

    @Override
    public void onPanelHidden() {
        // Lock, multi-color and fill take precedence over the border and glow branches.
        if (isLocked || colorTarget == ColorTarget.MULTI_COLOR || colorTarget == ColorTarget.FILL) {
            applyCurrentSelection();
        } else if (borderPanel.getVisibility() == View.VISIBLE) {
            hideColorControls();
            addOnPanel.setVisibility(View.GONE);
            colorPicker.setActive(false);
            // Returns to the border bar and restores the saved border size progress.
            setupBottomBar(true, 50, R.id.menu_border_size, borderSizeProgress, true, false);
            showBorderControls();
        } else if (colorTarget == ColorTarget.GLOW) {
            colorPicker.setActive(false);
            hideColorControls();
            glowPanel.setVisibility(View.VISIBLE);
            // The glow bar is seeded from the view's current glow alpha, not from a stored field.
            setupBottomBar(true, 50, R.id.menu_glow_color, textEditorView.getGlowAlpha(), true, false);
        } else {
            showMainCategories();
            setMiniatureLayoutVisible(true);
            hideTextPanels();
            hideTextPanel();
            saveSubstrateState();
            hideFontsPanel();
        }
    }

    private RelativeLayout.LayoutParams createColorViewLayoutParams() {
        int width, height;
        if (PSApplication.isLandscape()) {
            // Width and height swap by orientation; the item-based length always runs along the
            // bottom panel.
            width = itemSize * getBottomPanelHeight();
            height = panelSize[1];
        } else {
            width = panelSize[0];
            height = itemSize * getBottomPanelHeight();
        }

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);

        if (PSApplication.isLandscape()) {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            rlp.addRule(RelativeLayout.ABOVE, R.id.bottom_bar_separator_layout);
        }

        return rlp;
    }

    @Override
    public void onTextScaleChanged(int textScale) {
        if (activeScrollBar != null && activeScrollBar.getId() == R.id.menu_text_scale) {
            activeScrollBar.setValueByIndex(textScale);
        }
    }

    /**
     * Copies the view's current style into the editor fields and the persisted border and
     * substrate colors.
     */
    private void loadEditorState() {
        fillTextureId = textEditorView.getTextureId();
        fillGradientId = textEditorView.getGradientId();
        // -1 means no texture or gradient; only then is the fill a plain color worth loading into
        // the picker.
        if (fillTextureId == -1 && fillGradientId == -1) {
            fillColor = colorToAlpha(textEditorView.getTextColor());
            colorPicker.getColorPicker().setLastColor(fillColor);
        }
        // The view stores alphas; the editor keeps percents for the bars and alphas for drawing.
        fillAlphaDefault = alphaToPercent(textEditorView.getColorAlpha());
        textureAlphaProgress = textEditorView.getTextureAlpha();
        borderOpacity = alphaToPercent(textEditorView.getBorderAlpha());
        // Recomputed from the percent, so it can sit slightly below the view's value after
        // truncation.
        borderAlpha = percentToAlpha(borderOpacity);
        borderColor = colorToAlpha(textEditorView.getBorderColor());
        // Saved with the alpha combined into the color, unlike borderColor, which stays opaque.
        PSApplication.getInstance().getSettings().putInt("TEXT_EDITOR_BORDER_COLOR", applyAlphaToColor(borderAlpha, borderColor));
        borderSizeProgress = percentFromBorderSize(textEditorView.getBorderSize());
        // Snapshot of the border size as loaded.
        savedBorderSize = borderSizeProgress;
        drawType = textEditorView.getDrawType();
        backgroundDrawType = drawType;
        editorMode = DrawFigureBgHelper.getShapeId(textEditorView.getShapeType());
        lastGradientBorder = editorMode;
        backgroundBitmapId = textEditorView.getBackgroundBitmapId();
        substrateAlphaValue = alphaToPercent(textEditorView.getOpacity());
        substrateAlpha = percentToAlpha(substrateAlphaValue);
        // The substrate color is meaningful only for the COLOR draw type.
        if (drawType == DrawType.COLOR) {
            substrateFillColor = colorToAlpha(textEditorView.getSubstrateColor());
            PSApplication.getInstance().getSettings().putInt("TEXT_EDITOR_SUBSTRATE_FILL_COLOR", applyAlphaToColor(substrateAlpha, substrateFillColor));
        }
        backgroundBlur = textEditorView.getBlurRadiusLevel();
        glowColor = textEditorView.getGlowColor();
    }

    private void resetSubstrateCache() {
        // -1 is the field's initial value.
        cacheKey = -1;
    }

    // Forces the color to be fully opaque
    public int colorToAlpha(int color) {
        return 0xFF000000 | color;
    }

    public int getColorAlpha(int color) {
        return Color.alpha(color);
    }

    /**
     * Persists substrate and bubble state and clears the substrate cache when what it was built
     * from has changed.
     */
    private void saveSubstrateState() {
        // Each draw type compares its own stored value and clears the cache only when that value
        // changed.
        if (drawType == DrawType.COLOR) {
            int prevColor = PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_SUBSTRATE_FILL_COLOR");
            // Compares before the new value is written below; writing first would hide the change.
            if (prevColor != applyAlphaToColor(substrateAlpha, substrateFillColor)) {
                resetSubstrateCache();
            }
            PSApplication.getInstance().getSettings().putString("TEXT_EDITOR_SUBSTRATE_FILL_COLOR", String.valueOf(applyAlphaToColor(substrateAlpha, substrateFillColor)));
        } else if (drawType == DrawType.IMAGE) {
            int prevTextrureId = PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_SUBSTRATE_TEXTURE_ID");
            if (prevTextrureId != backgroundTextureId) {
                resetSubstrateCache();
            }
        } else if (drawType == DrawType.BLUR && backgroundBlurRadius != backgroundBlur) {
            resetSubstrateCache();
        }

        // Bubble colors are saved with their alphas combined, so one stored int restores both.
        if (drawType == DrawType.SVG) {
            PSApplication.getInstance().getSettings().putString("TEXT_EDITOR_BUBBLE_COLOR", String.valueOf(applyAlphaToColor(textEditorView.getBubbleColorAlpha(), textEditorView.getBubbleColor())));
            PSApplication.getInstance().getSettings().putString("TEXT_EDITOR_BUBBLE_BORDER_COLOR", String.valueOf(textEditorView.getBorderColor()));
            PSApplication.getInstance().getSettings().putString("TEXT_EDITOR_BUBBLE_GLOW_COLOR", String.valueOf(applyAlphaToColor(textEditorView.getBubbleGlowAlpha(), textEditorView.getBubbleGlowColor())));
        }

        // A shape change clears the cache regardless of draw type.
        if (shapeType != textEditorView.getShapeType()) {
            resetSubstrateCache();
        }
    }

}
