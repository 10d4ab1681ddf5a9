package com.ixlevia.telmelix.visual;
import android.os.Build;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.collage.components.CollageLayerPanel;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.TextCookie;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.visual.adapters.ClipartAdapter;
import com.ixlevia.telmelix.visual.adapters.CookieGridAdapter;
import com.ixlevia.telmelix.visual.adapters.MiniatureAdapter;
import com.ixlevia.telmelix.visual.adapters.TextCookieAdapter;
import com.ixlevia.telmelix.visual.components.ColorPanelListener;
import com.ixlevia.telmelix.visual.components.ColorPickerView;
import com.ixlevia.telmelix.visual.components.EditorActionCallback;
import com.ixlevia.telmelix.visual.components.FilePickerDialog;
import com.ixlevia.telmelix.visual.components.HelpView;
import com.ixlevia.telmelix.visual.components.PaletteView;
import com.ixlevia.telmelix.visual.components.ScrollBarListener;
import com.ixlevia.telmelix.visual.components.TextEditorView;
import com.ixlevia.belnebex.utils.ColorPickerCallback;
import java.util.HashMap;

/**
 * Text editing screen. It routes back and apply actions between the keyboard, fonts, fill, border,
 * glow, lamp and substrate panels, and keeps committed copies of style values so uncommitted edits
 * can be undone.
 */
public class TextEditorActivity extends EditorBaseActivity implements View.OnKeyListener, TextCookieAdapter.OnCookieClickListener,
        PackInstallListener, HelpView.HelpListener, PaletteView.PaletteListener, ScrollBarListener,
        ColorPickerView.ColorPickerListener, FilePickerDialog.OnFileSelectedListener,
        ColorPanelListener, EditorActionCallback, ColorPickerCallback {

    private enum BottomMenuMode {
        NONE,
        KEYBOARD,
        PHRASES,
        FONTS,
        MORE,
    }

    /**
     * The part of the text that picker colors go to. NONE means no color edit is in progress, and
     * applyCurrentSelection branches on this value first.
     */
    private enum ColorTarget {
        NONE,
        FILL,
        BACKGROUND,
        BACKGROUND_SVG_FILL,
        BACKGROUND_SVG_BORDER,
        BACKGROUND_SVG_GLOW,
        BORDER,
        GLOW,
        MULTI_COLOR,
    }

    protected TextEditorView textEditorView;

    private boolean lampActive;
    private View lampButton;

    private EditText textInput;

    private LinearLayout bottomPanel;
    private LinearLayout keyboardPanel;
    private LinearLayout fillPanel;
    private LinearLayout glowPanel;
    private LinearLayout lampPanel;
    private LinearLayout alignPanel;
    private LinearLayout addOnPanel;
    private LinearLayout fontsPanel;

    private FrameLayout bottomFrame;
    private FrameLayout frameLayout;

    private GridView gridView;
    private AdapterView<ListAdapter> listView;

    private CollageLayerPanel colorPicker;

    private ColorTarget colorTarget = ColorTarget.NONE;

    private TextCookie textCookie;

    /**
     * Alpha values in the range 0 to 255.
     */
    private int fillAlpha = 255;
    private int borderAlpha = 255;
    private int substrateAlpha = 255;
    private int substrateFillColor;
    private int fillColor;
    private int borderColor;

    private boolean borderSizeApplied;
    private float borderSize;

    private DrawFigureBgHelper.DrawType drawType;

    private DrawFigureBgHelper.DrawType backgroundDrawType;

    private int bubbleColor;
    private int bubbleBorderColor;
    private int bubbleGlowColor;
    private int bubbleAlpha = 255;

    private int bubbleGlowAlpha = 255;

    private boolean textModified;

    private int backgroundBlur;
    private int backgroundBlurRadius;
    private int backgroundBitmapId = -1;

    private int textureAlpha = 100;
    private int gradientAlpha = 100;

    /**
     * Slider values in percent, converted to alpha with percentToAlpha.
     */
    private int fillAlphaDefault = 100;
    private int textureAlphaProgress = 100;
    private int glowScrollValue = 100;
    private int borderOpacity = 100;
    private int borderSizeProgress = 50;
    private int substrateAlphaValue = 50;
    private int textScale = 50;
    private boolean isLocked = false;
    /**
     * Texture and gradient ids use -1 for none. The backup fields hold the committed values that
     * applyMenuChanges restores.
     */
    private int fillTextureId = -1;
    private int fillTextureBackup = -1;
    private int fillGradientId = -1;
    private int fillGradientBackup = -1;
    private int borderTextureId = -1;
    private int borderTextureBackup = -1;
    private int borderGradientId = -1;
    private int borderGradientBackup = -1;
    private int backgroundTextureId = -1;
    private int lastGradientBorder = -1;
    private int bubbleSizeValue = 100;
    private int bubbleBorderSizeValue = 100;
    private int bubbleGlowSizeValue = 100;
    private int bubbleShadowSizeValue = 100;
    private int savedBorderSize = 50;
    private int backgroundOpacityProgress = 50;
    private int lastLineSpacing = 50;
    private int glowSize = -1;
    private int glowAlpha = -1;
    private int bubbleAlphaProgress = 100;
    private int bubbleBorderSize = 50;
    private int bubbleGlowProgress = 100;
    private int bubbleGlowSize = -1;
    private DrawFigureBgHelper.ShapeType shapeType = DrawFigureBgHelper.ShapeType.NONE;

    private ImageView categoryImage;
    private int selectedCategory;

    private ImageView fillColorPreview;

    private boolean borderPending;
    private ClipartAdapter menuAdapter;

    private Parcelable savedState;

    /**
     * When non-null, these per-character colors are restored in place of texture, gradient and
     * fill colour.
     */
    private HashMap<Integer, Integer> charColors;

    private int editorMode;
    private int savedPosition;

    private int lastItemId = -1;
    private int downloadedPackId = -1;

    private int colorSelectedId = -1;

    private int lastBorderColorIndex = -1;

    @Override
    public boolean isPackAvailable(int packId) {
        return PackagesStore.isPackInstalled(packId);
    }

    @Override
    public void onResumeState() {
        super.onResumeState();
        restoreFontPreference();
    }

    @Override
    public void onDownloadStateChanged(int downloadState, int packId, int progress) {
        // Only state 3 for a font pack records the pack and refreshes the list. Progress is
        // forwarded for every state and every pack.
        if (downloadState == 3 && PackagesStore.isFontPack(packId)) {
            downloadedPackId = packId;
            refreshPackList(0);
        }
        updateDownloadProgress(addonsAdapter, downloadState, packId, progress, false);
    }

    private void saveBackgroundState() {
        backgroundDrawType = drawType;

        shapeType = textEditorView.getShapeType();
        if (drawType == DrawFigureBgHelper.DrawType.SVG) {
            bubbleGlowColor = textEditorView.getBubbleGlowColor();
            bubbleBorderColor = textEditorView.getBubbleBorderColor();
            bubbleColor = textEditorView.getBubbleColor();
            bubbleAlphaProgress = alphaToPercent(textEditorView.getBubbleColorAlpha());
            bubbleGlowProgress = alphaToPercent(textEditorView.getBubbleGlowAlpha());
            // Stored as five times the view's border size, truncated: 2.55 becomes 12, which
            // restoreBackgroundState turns back into 2.4, so a save/restore round trip can lose up
            // to 0.2.
            bubbleBorderSize = (int) (textEditorView.getBubbleBorderSize() * 5f);
            // Stored as hundredths, truncated: 0.375 becomes 37 and is restored as 0.37. The apply
            // path for the glow slider rounds instead (0.375 gives 38).
            bubbleGlowSize = (int) (textEditorView.getBubbleGlowSize() * 100f);
        } else if (drawType == DrawFigureBgHelper.DrawType.COLOR || textEditorView.getShapeType().name().contains("EMPTY")) {
            backgroundOpacityProgress = substrateAlphaValue;
            textEditorView.setBackgroundColor(substrateFillColor);
        } else if (drawType == DrawFigureBgHelper.DrawType.IMAGE) {
            backgroundTextureId = backgroundBitmapId;
            textEditorView.setBackgroundBitmapId(backgroundBitmapId);
        } else if (drawType == DrawFigureBgHelper.DrawType.BLUR) {
            backgroundBlur = backgroundBlurRadius;
            // Re-applies the view's own current blur level. The remembered radius is kept in
            // backgroundBlur.
            textEditorView.setBlurRadiusLevel(textEditorView.getBlurRadiusLevel());
        }
    }

    /**
     * Reverts the background to what saveBackgroundState recorded. SVG and COLOR colors are
     * re-read from settings, not from fields, so only committed colors come back.
     */
    private void restoreBackgroundState() {
        drawType = backgroundDrawType;
        textEditorView.setDrawType(drawType);
        // lastGradientBorder is set from editorMode when the fonts panel is applied. That
        // committed mode is reselected here.
        editorMode = lastGradientBorder;
        selectSubstrateItem(editorMode);

        if (drawType == DrawFigureBgHelper.DrawType.SVG) {
            bubbleGlowColor = colorToAlpha(PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_BUBBLE_GLOW_COLOR"));
            bubbleBorderColor = PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_BUBBLE_BORDER_COLOR");
            bubbleColor = colorToAlpha(PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_BUBBLE_COLOR"));
            textEditorView.setBubbleGlowColor(bubbleGlowColor);
            textEditorView.setBubbleBorderColor(bubbleBorderColor);
            textEditorView.setBubbleColor(bubbleColor);

            bubbleAlpha = percentToAlpha(bubbleAlphaProgress);
            textEditorView.setBubbleColorAlpha(bubbleAlpha);
            bubbleGlowAlpha = percentToAlpha(bubbleGlowProgress);
            textEditorView.setBubbleGlowAlpha(bubbleGlowAlpha);
            textEditorView.setBubbleBorderSize(bubbleBorderSize / 5f);
            textEditorView.setBubbleGlowSize(bubbleGlowSize / 100f);
        } else if (drawType == DrawFigureBgHelper.DrawType.COLOR) {
            substrateFillColor = colorToAlpha(PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_SUBSTRATE_FILL_COLOR"));
            textEditorView.setBackgroundColor(substrateFillColor);
            colorPicker.getColorPickerView().resetSelection();
        } else if (drawType == DrawFigureBgHelper.DrawType.IMAGE) {
            // A value of -1 means no texture was saved, so the view keeps whatever bitmap it
            // already shows.
            if (backgroundTextureId == -1) {
                backgroundBitmapId = textEditorView.getBackgroundBitmapId();
            } else {
                backgroundBitmapId = backgroundTextureId;
            }
            textEditorView.setBackgroundBitmapId(backgroundBitmapId);
        } else if (drawType == DrawFigureBgHelper.DrawType.BLUR) {
            backgroundBlurRadius = backgroundBlur;
            textEditorView.setBlurRadiusLevel(backgroundBlurRadius);
        }

        // Opacity and blur are pushed to the view only when they differ from the live values.
        // After the BLUR branch the two blur values are already equal, so the blur is not set
        // twice.
        if (backgroundOpacityProgress != substrateAlphaValue) {
            substrateAlphaValue = backgroundOpacityProgress;
            substrateAlpha = percentToAlpha(substrateAlphaValue);
            textEditorView.setOpacity(substrateAlpha);
        }

        if (backgroundBlur != backgroundBlurRadius) {
            backgroundBlurRadius = backgroundBlur;
            textEditorView.setBlurRadiusLevel(backgroundBlurRadius);
        }
    }

    /**
     * Undoes the uncommitted edits of the active menu item by copying the committed backup values
     * back into the view. Nothing happens when no item is active.
     */
    private void applyMenuChanges() {
        if (activeMenuItem != null) {
            switch (activeMenuItem.getId()) {
            case R.id.menu_fill_color:
            case R.id.menu_fill_texture:
            case R.id.menu_fill_gradient:
                fillTextureId = fillTextureBackup;
                fillGradientId = fillGradientBackup;

                // Per-character colors take precedence: texture and gradient are cleared rather
                // than restored.
                if (charColors != null) {
                    textEditorView.setCharColors(charColors);
                    textEditorView.setTexture(-1);
                    textEditorView.setGradientId(-1);
                } else {
                    // The order of precedence is texture, then gradient, then plain fill color.
                    // Only one fill source is re-applied.
                    if (fillTextureId != -1) {
                        textureAlphaProgress = bubbleBorderSizeValue;
                        textureAlpha = textureAlphaProgress;

                        textEditorView.setTexture(fillTextureId);
                        textEditorView.setTextureAlpha(textureAlpha);
                    } else if (fillGradientId != -1) {
                        glowScrollValue = bubbleGlowSizeValue;
                        gradientAlpha = glowScrollValue;

                        textEditorView.setGradientId(fillGradientId);
                        textEditorView.setGradientAlpha(gradientAlpha);
                    } else {
                        fillColor = colorToAlpha(PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_FILL_COLOR"));
                        // The alpha is recomputed and sent separately only when the slider value
                        // differs from the committed one. Otherwise the colour is re-tinted with
                        // the current fillAlpha.
                        if (bubbleSizeValue != fillAlphaDefault) {
                            fillAlphaDefault = bubbleSizeValue;
                            fillAlpha = percentToAlpha(fillAlphaDefault);
                            textEditorView.setTextColor(applyAlphaToColor(fillAlpha, fillColor));
                            textEditorView.setColorAlpha(fillAlpha);
                        } else {
                            textEditorView.setTextColor(applyAlphaToColor(fillAlpha, fillColor));
                        }

                        colorPicker.getColorPickerView().resetSelection();
                    }
                }
                break;
            case R.id.menu_border_size:
                // If the size is unchanged and was never applied, the border style is dropped
                // entirely instead of restored.
                if (savedBorderSize != borderSizeProgress) {
                    borderSizeProgress = savedBorderSize;
                    borderSize = borderSizeFromPercent((float) borderSizeProgress);
                    updateBorderSize();
                    updateBorderColor();
                }
                else {
                    if (!borderSizeApplied) {
                        resetBorderStyle();
                        resetSubstrateCache();
                    }
                }
                break;
            case R.id.menu_border_transparency:
                borderTextureId = borderTextureBackup;
                borderGradientId = borderGradientBackup;
                if (bubbleShadowSizeValue != borderOpacity) {
                    borderOpacity = bubbleShadowSizeValue;
                    borderAlpha = percentToAlpha(borderOpacity);
                    textEditorView.setBorderAlpha(borderAlpha);
                }

                // With neither a texture nor a gradient, the border falls back to the colour kept
                // in settings.
                if (borderTextureId == -1 && borderGradientId == -1) {
                    borderColor = colorToAlpha(PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_BORDER_COLOR"));
                    updateBorderColor();
                    colorPicker.getColorPickerView().resetSelection();
                } else {
                    if (borderTextureId != -1) {
                        textEditorView.setBorderTextureId(borderTextureId);
                    } else {
                        textEditorView.setBorderGradientId(borderGradientId);
                    }
                }
                break;
            case R.id.menu_text_scale:
                if (lastLineSpacing != textScale) {
                    textScale = lastLineSpacing;
                    textEditorView.setTextScale(textScale);
                }
                break;
            case R.id.menu_substrate_fill_blur:
            case R.id.menu_substrate_alpha:
                restoreBackgroundState();

                break;
            case R.id.menu_glow_size:
                textEditorView.setGlowSize(glowSize);
                break;
            default:
                break;
            }

            // Redraws after every case, including items with nothing to restore.
            invalidateTextView();
        }
    }

    private void handleBackAction() {
        // On the keyboard category, back clears the typed text and leaves panels as they are.
        if (getSelectedCategoryId() == R.id.menu_category_keyboard) {
            textInput.setText("");
            textEditorView.clearText();
        } else {
            // The checks run in priority order and the first visible panel or active mode wins.
            // Reordering them changes which panel back closes.
            if (keyboardPanel.getVisibility() == View.VISIBLE) {
                borderPending = false;
                resetBorderStyle();
                resetSubstrateCache();
                if (colorPicker.isColorPickerActive()) {
                    colorPicker.setColorPickerActive(false);
                }
                setupBottomBar(false, 0, 0, 0, false, false, true);
                hideSubstratePanel();
            } else if (lampActive) {
                resetPathText();
                // Returns early, so the menu selection and main categories are left untouched.
                return;
            } else if (fontsPanel.getVisibility() == View.VISIBLE || isLocked) {
                if (colorTarget == ColorTarget.BACKGROUND_SVG_GLOW) {
                    if (colorPicker.isColorPickerActive()) {
                        colorPicker.setColorPickerActive(false);
                        hideColorControls();
                    }
                    // Only the glow sub-panel is closed and its size zeroed. The return keeps the
                    // locked substrate menu open.
                    textEditorView.setBubbleGlowSize(0);

                    glowPanel.setVisibility(View.GONE);
                    showShadowSubstrateMenu();
                    colorTarget = ColorTarget.NONE;
                    return;
                }
                colorTarget = ColorTarget.NONE;
                isLocked = false;
                resetSubstrateCache();
                // Color 0 with shape NONE and draw type COLOR removes the substrate completely.
                textEditorView.setBackgroundColor(0);
                textEditorView.setShapeType(DrawFigureBgHelper.ShapeType.NONE);
                textEditorView.setDrawType(DrawFigureBgHelper.DrawType.COLOR);
                keyboardPanel.setVisibility(View.GONE);
                glowPanel.setVisibility(View.GONE);
                alignPanel.setVisibility(View.GONE);
                hideFontsPanel();
                setTextShadowVisible(true);
            } else if (glowPanel.getVisibility() == View.VISIBLE
                    || (activeMenuItem != null && activeMenuItem.getId() == R.id.menu_glow_color)) {
                applyGlow(-1, -1);
            } else if (lampPanel.getVisibility() == View.VISIBLE) {
                hideShadowMenu();
            } else if (isPathTextSelected()) {
                resetLineSpacing();
            } else if (listView.getVisibility() == View.VISIBLE) {
                if (((MiniatureAdapter) listView.getAdapter()).getContentType() == MiniatureAdapter.CONTENT_TEXT_PATH) {
                    resetLineSpacing();
                } else {
                    textEditorView.setBackgroundColor(0);
                    textEditorView.setShapeType(DrawFigureBgHelper.ShapeType.NONE);
                    hideGradientMenu();
                    setupBottomBar(false, 0, 0, 0, false, false, true);
                }
            } else {
                setupBottomBar(false, 0, 0, 0, false, false, true);
            }

            clearSelectedMenuItem();
            showMainCategories();
            setMiniatureLayoutVisible(true);
        }
    }

    private boolean isPathTextSelected() {
        return activeMenuItem != null && (activeMenuItem.getId() == R.id.menu_path_text_size
                || activeMenuItem.getId() == R.id.menu_text_path_v_position
                || activeMenuItem.getId() == R.id.menu_text_path_h_offset);
    }

    private void applyCurrentSelection() {
        // Scheduled before any branch, so a history save is queued even on the early return below.
        scheduleHistorySave();
        if (gridView.getVisibility() == View.VISIBLE) {
            hideStyleSelectors();
            hideColorControls();
            setMiniatureLayoutVisible(true);
            textEditorView.refresh();
            // For this adapter the gradients come from the view and textures are cleared, so the
            // backups match what the view now shows.
            if (gridView.getAdapter() instanceof CookieGridAdapter) {
                fillGradientBackup = textEditorView.getGradientId();
                fillGradientId = fillGradientBackup;
                fillTextureBackup = -1;
                fillTextureId = -1;

                borderGradientBackup = textEditorView.getBorderGradientId();
                borderGradientId = borderGradientBackup;
                borderTextureBackup = -1;
                borderTextureId = -1;
            } else {
                restoreCookieState(textCookie, false);
            }
            setupBottomBar(false, 0, 0, 0, false, false, true);
            onPanelClosed();
        } else if (colorTarget == ColorTarget.FILL) {
            // While the custom color editor is open, the first apply only commits and closes it.
            // The panel itself closes on the next apply.
            if (colorPicker.isCustomColorMode()) {
                colorPicker.applyCustomColor();
                colorPicker.closeCustomColor();
                setupBottomBar(true, 50, R.id.menu_fill_color, fillAlphaDefault, false, false, false, true);
            } else {
                addOnsShown = false;
                hideTextPanels();
                showMainCategories();
                setMiniatureLayoutVisible(true);
                setupBottomBar(false, 0, 0, 0, false, false, true);
                if (fillColorPreview != null) {
                    if (fillTextureId == -1 && fillGradientId == -1) {
                        // Resets both the live and the backup ids, so a later menu revert cannot
                        // bring back an old texture or gradient.
                        fillTextureBackup = fillTextureId = -1;
                        textEditorView.setTexture(fillTextureId);
                        fillGradientBackup = fillGradientId = -1;
                        textEditorView.setGradientId(fillGradientId);

                        int prevFillTextColor = colorToAlpha(PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_FILL_COLOR"));
                        if (prevFillTextColor != fillColor || fillTextureId != -1) {
                            resetSubstrateCache();
                        }
                        // Saved with fillAlpha folded into the colour.
                        PSApplication.getInstance().getSettings().putString("TEXT_EDITOR_FILL_COLOR", String.valueOf(applyAlphaToColor(fillAlpha, fillColor)));
                    } else {
                        if (fillTextureId != -1) {
                            // The substrate cache is reset only when the chosen texture differs
                            // from the committed one.
                            if (fillTextureBackup != fillTextureId) {
                                resetSubstrateCache();
                            }
                            fillTextureBackup = fillTextureId;
                        }
                    }
                    PSApplication.getInstance().getSettings().putInt("TEXT_EDITOR_FILL_TEXTURE", fillTextureId);
                    PSApplication.getInstance().getSettings().putInt("TEXT_EDITOR_FILL_GRADIENT", fillGradientId);
                }
            }
        } else if (colorTarget == ColorTarget.MULTI_COLOR) {
            if (colorPicker.isCustomColorMode()) {
                colorPicker.applyCustomColor();
                colorPicker.closeCustomColor();
                setupBottomBar(true, 50, R.id.menu_fill_color, fillAlphaDefault, false, false, false, true);
            } else {
                colorTarget = ColorTarget.NONE;
                textEditorView.setMultiColorMode(false);
                textEditorView.setTexture(-1);
                textEditorView.setGradientId(-1);
                hideTextPanels();
                showMainCategories();
                setMiniatureLayoutVisible(true);
                setupBottomBar(false, 0, 0, 0, false, false, true);
            }
        } else if (colorTarget == ColorTarget.BORDER) {
            if (colorPicker.isCustomColorMode()) {
                colorPicker.applyCustomColor();
                colorPicker.closeCustomColor();
                setupBottomBar(true, 50, R.id.menu_border_size, borderSizeProgress, false, false, false, true);
            } else {
                if (colorPicker.isColorPickerActive()) {
                    hideColorControls();
                    textEditorView.refresh();
                    colorPicker.setColorPickerActive(false);
                    setupBottomBar(true, 50, R.id.menu_border_size, borderSizeProgress, true, false);
                    hideTextPanels();
                    showBorderControls();
                    PSApplication.getInstance().getSettings().putString("TEXT_EDITOR_BORDER_COLOR", String.valueOf(applyAlphaToColor(borderAlpha, borderColor)));
                } else if (addOnPanel.getVisibility() == View.VISIBLE) {
                    addOnsShown = false;
                    hideTextPanels();
                    hideColorControls();
                    textEditorView.refresh();
                    showBorderControls();
                    setupBottomBar(true, 50, R.id.menu_border_size, borderSizeProgress, true, false);
                } else {
                    // Commits the border edits. The backups now equal the live values, so
                    // applyMenuChanges no longer reverts them.
                    borderTextureBackup = borderTextureId;
                    borderGradientBackup = borderGradientId;
                    savedBorderSize = borderSizeProgress;
                    keyboardPanel.setVisibility(View.GONE);
                    clearSelectedMenuItem();
                    hideSubstratePanel();
                    showMainCategories();
                    setMiniatureLayoutVisible(true);
                    setupBottomBar(false, 0, 0, 0, false, false, true);
                    borderPending = true;
                    resetSubstrateCache();

                    // Only on exactly API 19 and API 21, and only once a border is present, the
                    // path item is removed from the menu.
                    if (textEditorView.getBorderSize() > 0
                            && (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)) {
                        menuAdapter.removeItem(R.id.text_editor_path);
                    }
                }
            }
        } else if (isLocked) {
            if (colorPicker.isCustomColorMode()) {
                colorPicker.applyCustomColor();
                colorPicker.closeCustomColor();

                updateSliderValues();
            } else if (glowPanel.getVisibility() == View.VISIBLE) {
                if (colorPicker.isColorPickerActive()) {
                    hideColorControls();
                    colorPicker.setColorPickerActive(false);
                    // The slider position is the view's glow size in hundredths, rounded: 0.375
                    // gives 38.
                    setupBottomBar(true, 50, R.id.menu_glow_size, Math.round(textEditorView.getBubbleGlowSize() * 100f), true, false);
                } else {
                    glowPanel.setVisibility(View.GONE);
                    showShadowSubstrateMenu();
                }
            } else if (alignPanel.getVisibility() == View.VISIBLE) {
                if (colorPicker.isColorPickerActive()) {
                    hideColorControls();
                    colorPicker.setColorPickerActive(false);
                    setupBottomBar(false, 0, 0, 0, true, false);
                } else {
                    alignPanel.setVisibility(View.GONE);
                    showSubstrateOptions();
                    isLocked = false;
                    colorTarget = ColorTarget.NONE;
                }
            } else {
                addOnsShown = false;
                isLocked = false;
                colorTarget = ColorTarget.NONE;
                if (colorPicker.isColorPickerActive()) {
                    hideColorControls();
                    colorPicker.setColorPickerActive(false);

                    setupBottomBar(false, 0, 0, 0, true, false);
                }

                if (fillPanel.getVisibility() == View.VISIBLE) {
                    hideTextPanel();
                    textEditorView.refresh();
                }

                showSubstrateOptions();
            }
        } else if (fontsPanel.getVisibility() == View.VISIBLE) {
            // Records the committed editor mode, which restoreBackgroundState reselects.
            lastGradientBorder = editorMode;
            setTextShadowVisible(true);
            hideFontsPanel();
            showMainCategories();
            setMiniatureLayoutVisible(true);
            saveSubstrateSettings();
        } else if (colorTarget == ColorTarget.GLOW) {
            if (colorPicker.isCustomColorMode()) {
                colorPicker.applyCustomColor();
                colorPicker.closeCustomColor();
                setupBottomBar(true, 50, R.id.menu_glow_color, textEditorView.getGlowAlpha(), true, false, false, true);
            } else {
                if (colorPicker.isColorPickerActive()) {
                    colorPicker.setColorPickerActive(false);

                    hideColorControls();
                    glowPanel.setVisibility(View.VISIBLE);
                    setupBottomBar(true, 50, R.id.menu_glow_color, textEditorView.getGlowAlpha(), true, false);
                } else {
                    colorTarget = ColorTarget.NONE;
                    // These values are what the glow size menu restores when its changes are
                    // undone.
                    glowSize = textEditorView.getGlowSize();
                    glowAlpha = textEditorView.getGlowAlpha();
                    glowPanel.setVisibility(View.GONE);
                    setMiniatureLayoutVisible(true);
                    setupBottomBar(false, 0, 0, 0, false, false, true);
                    onPanelClosed();
                }
            }
        } else if (lampActive) {
            resetLampToggle();
            setupBottomBar(false, 0, 0, 0, false, false, true);
            onPanelClosed();
        } else if (lampPanel.getVisibility() == View.VISIBLE) {
            textEditorView.setLampVisibility(false);
            lampPanel.setVisibility(View.GONE);
            setMiniatureLayoutVisible(true);
            setupBottomBar(false, 0, 0, 0, false, false, true);
            onPanelClosed();
        } else if (isPathTextSelected()) {
            setTextPathMenuVisible(false);
            showColorMenu(colorSelectedId);
            setupBottomBar(false, 0, 0, 0, true, false);
        } else if (listView.getVisibility() == View.VISIBLE && listView.getAdapter() instanceof MiniatureAdapter) {
            if (((MiniatureAdapter) listView.getAdapter()).getContentType() == MiniatureAdapter.CONTENT_TEXT_PATH) {
                lastBorderColorIndex = colorSelectedId;
                setBottomPanelVisible(true);
                hideColorMenu();
                showMainCategories();
            } else {
                hideGradientMenu();
                showSubstrateOptions();
            }
        } else {
            // While a menu item is active, apply only closes the bottom bar. onApplyChanges runs
            // only when no item is active.
            if (activeMenuItem != null) {
                setupBottomBar(false, 0, 0, 0, false, false);
                return;
            }

            onApplyChanges();
        }
    }

    private void resetLampToggle() {
        lampButton.setSelected(false);
        lampActive = false;
    }

    /**
     * The previously highlighted category image is reset to its normal icon (grey in landscape,
     * white otherwise) before categoryImage is reassigned. Swapping these steps would leave the
     * new one unhighlighted.
     */
    private void setSelectedCategory(int id) {
        selectedCategory = id;

        final boolean isLandscapeScreen = PSApplication.isLandscape();
        if (categoryImage != null) {
            if (categoryImage.getId() == R.id.menu_category_keyboard) {
                categoryImage.setImageResource(isLandscapeScreen ? R.drawable.keyboard_grey : R.drawable.keyboard_white);
            } else if (categoryImage.getId() == R.id.menu_category_phrases) {
                categoryImage.setImageResource(isLandscapeScreen ? R.drawable.i_suites_normal : R.drawable.i_suites_white);
            } else if (categoryImage.getId() == R.id.menu_category_fonts) {
                categoryImage.setImageResource(isLandscapeScreen ? R.drawable.text_style_normal : R.drawable.text_style_white);
            } else if (categoryImage.getId() == R.id.menu_category_more) {
                categoryImage.setImageResource(isLandscapeScreen ? R.drawable.more_operations_grey : R.drawable.more_operations_white);
            }
        }

        // On tablets the category icons are looked up inside categoriesView. If the id is not
        // found, categoryImage becomes null and no category counts as selected.
        if (PSApplication.isTablet()) {
            categoryImage = (ImageView) categoriesView.findViewById(id);
        } else {
            categoryImage = (ImageView) findViewById(id);
        }
        if (categoryImage != null) {
            if (id == R.id.menu_category_keyboard) {
                categoryImage.setImageResource(R.drawable.keyboard_blue);
                hideMoreIndicator();
            } else if (id == R.id.menu_category_phrases) {
                categoryImage.setImageResource(R.drawable.i_suites_pressed);
                hideMoreIndicator();
            } else if (id == R.id.menu_category_fonts) {
                categoryImage.setImageResource(R.drawable.text_style_pressed);
                hideMoreIndicator();
            } else if (id == R.id.menu_category_more) {
                categoryImage.setImageResource(R.drawable.more_operations_blue);
                // The more category closes the open panel instead of hiding the more indicator.
                onPanelClosed();
            }
        }
    }

    /**
     * Returns -1 when no category image is selected.
     */
    private int getSelectedCategoryId() {
        return categoryImage != null ? categoryImage.getId() : -1;
    }

    private void setBottomPanelVisible(boolean visible) {
        bottomPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
