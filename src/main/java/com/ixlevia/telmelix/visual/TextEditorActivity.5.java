package com.ixlevia.telmelix.visual;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Parcelable;
import androidx.appcompat.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.collage.components.CollageLayerPanel;
import com.ixlevia.telmelix.collage.views.ColorPickerLayout;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.CustomFont;
import com.ixlevia.telmelix.data.MiniatureItem;
import com.ixlevia.telmelix.data.TextCookie;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper;
import com.ixlevia.telmelix.utils.FontManager;
import com.ixlevia.telmelix.utils.TextCookieStore;
import com.ixlevia.telmelix.visual.adapters.ClipartAdapter;
import com.ixlevia.telmelix.visual.adapters.MiniatureAdapter;
import com.ixlevia.telmelix.visual.adapters.PackTextureAdapter;
import com.ixlevia.telmelix.visual.adapters.TextCookieAdapter;
import com.ixlevia.telmelix.visual.components.BottomBarListener;
import com.ixlevia.telmelix.visual.components.ColorPanelListener;
import com.ixlevia.telmelix.visual.components.ColorPickerView;
import com.ixlevia.telmelix.visual.components.DownloadReceiverHelper;
import com.ixlevia.telmelix.visual.components.FilePickerDialog;
import com.ixlevia.telmelix.visual.components.HelpView;
import com.ixlevia.telmelix.visual.components.HorizontalListView;
import com.ixlevia.telmelix.visual.components.PaletteView;
import com.ixlevia.telmelix.visual.components.ScrollBarListener;
import com.ixlevia.telmelix.visual.components.TextEditorView;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.belnebex.utils.ColorPickerCallback;
import com.ixlevia.belnebex.utils.TextureManager;
import com.ixlevia.belnebex.visual.components.ColorSelectListener;
import com.ixlevia.belnebex.visual.components.frames.ChooseColorView;
import java.util.Vector;

public class TextEditorActivity extends EditorBaseActivity implements View.OnKeyListener,
        TextCookieAdapter.OnCookieListener, EditorListener, HelpView.HelpListener, PaletteView.PaletteListener,
        BottomBarListener, ColorPickerView.ColorPickerListener, FilePickerDialog.FilePickerListener,
        ColorPanelListener, ScrollBarListener, ColorPickerCallback {

    private enum BottomMenuMode {
        NONE,
        KEYBOARD,
        PHRASES,
        FONTS,
        MORE
    }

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

    protected TextEditorView textEditorView;

    protected Vector<CustomFont> customFonts = new Vector<>();

    private EditText textInput;

    private FrameLayout bottomFrame;
    private AdapterView<ListAdapter> listView;
    private GridView presetGridView;
    private LinearLayout keyboardPanel;
    private LinearLayout fontsPanel;
    private LinearLayout fillPanel;
    private LinearLayout glowPanel;
    private LinearLayout lampPanel;
    private LinearLayout alignPanel;
    private CollageLayerPanel colorPicker;
    private FrameLayout bottomParentLayout;

    private int textureIndex;

    private int menuPosition;

    private View downloadMoreButton;

    private DownloadReceiverHelper downloadReceiverHelper;

    /**
     * -1 means no texture or gradient; a plain fill colour is in use only while both are -1.
     */
    private int fillTextureId = -1;
    private int fillGradientId = -1;

    private int fillColor;

    private int borderTextureId = -1;
    private int borderGradientId = -1;
    private int borderColor;

    private int textureAlpha = 100;

    private int bubbleColor;
    private int bubbleBorderColor;
    private int bubbleGlowColor;
    private int bubbleAlpha = 255;
    private int bubbleBorderAlpha;
    private int bubbleGlowAlpha = 255;

    private int fillAlphaDefault = 100;
    private int borderOpacity = 100;
    private int borderSizeProgress = 50;

    private int glowColor;
    /**
     * -1 until a glow size is set.
     */
    private int glowSize = -1;
    private int glowAlpha = -1;

    private MiniatureAdapter pictureAdapter;

    private ClipartAdapter menuAdapter;

    private int backgroundOpacityProgress = 50;

    private int bubbleAlphaProgress = 100;
    private int bubbleBorderSize = 50;
    private int bubbleBorderSizeValue = 100;
    private int bubbleGlowProgress = 100;
    /**
     * Kept as a percent; divided by 100 before reaching the view.
     */
    private int bubbleGlowSize = -1;

    private String anotherAppPackage;

    private DrawFigureBgHelper.DrawType drawType;

    /**
     * Together with lastTemplateId, the last template and menu position applied on back, so an
     * unchanged one is not applied again.
     */
    private int cacheKey = -1;
    private int lastTemplateId = -1;
    private int colorCacheId = -1;

    private Parcelable savedState;

    private boolean changedFlag;
    private boolean lampActive;
    private boolean fromAnotherAppFlag = false;
    private boolean isLocked = false;
    private boolean borderEnabledFlag = false;
    private boolean downloadingFlag;
    private boolean colorChangedFlag;

    /**
     * -1 means no colour selected; the anchor check also treats Integer.MIN_VALUE as none.
     */
    private int colorSelectedId = -1;
    private ColorTarget colorTarget = ColorTarget.NONE;

    private TextCookie presetCookie;

    private int gridSpacing;

    private ImageView borderPreview;

    private int lastGradientBorder = -1;
    private int borderGradientBackup = -1;

    private int editorMode;

    private int lastHelpPosition;
    private boolean hasBackgroundShape;
    private boolean borderPending;

    private int substrateFillColor;

    private View anchorView;

    private int selectedCategory;

    private LinearLayout addOnPanel;

    private ColorPickerLayout colorPickerLayout;

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                char code;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_SHIFT_LEFT:
                    case KeyEvent.KEYCODE_SHIFT_RIGHT:
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                        textEditorView.insertText("\n");
                        break;
                    case KeyEvent.KEYCODE_DEL:
                        textEditorView.deleteText(1);
                        break;
                    default:
                        // Any other key inserts the character it maps to.
                        code = (char) event.getUnicodeChar();
                        textEditorView.insertText(String.valueOf(code));
                        break;
                }
                result = true;
            } else if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
                // ACTION_MULTIPLE carries a whole string, inserted as is.
                textEditorView.insertText(event.getCharacters());
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // BACK is routed through onBackPressed so the layered unwinding there also applies to the
        // hardware key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, msg);
    }

    private void showAlignmentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Resources res = getResources();
        builder.setTitle(res.getString(R.string.font_alignment));
        builder.setItems(res.getStringArray(R.array.font_alignment), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The clicked index of R.array.font_alignment is passed straight on as the
                // alignment. The array order must match the values setFontAlignment expects.
                textEditorView.setFontAlignment(which);
                onPanelClosed();
                scheduleHistorySave();
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // Category id is read once here and reused by the edit-mode check below.
        final int id = getSelectedCategoryId();
        // gradient pack mode
        if (isGradientPackMode) {
            // show pack grid
            showGradientGrid(colorTarget == ColorTarget.BORDER ? borderGradientId : fillGradientId);
        }
        else if (colorPickerLayout.hasColorSelected()) {
            onColorPickerShown(false);
        }
        // if help view is visible hide it
        else if (isHelpVisible()) {
            hideHelp();
        } else if (colorChangedFlag && getSelectedCategoryId() == R.id.menu_category_fonts) {
            colorChangedFlag = false;
            showFontPack(0);
        }

        // miniature mode
        else if (miniatureMode) {
            refreshMiniatureSelection();
        }
        else if (textEditorView.isEditMode() && id != R.id.menu_category_more) {
            showSaveChangesDialog();
        } else if (presetGridView.getVisibility() == View.VISIBLE) {
            hideColorControls();
            // Read before hideStyleSelectors() runs, so the branch below uses the flag as it stood
            // when back was pressed.
            boolean isFullRestore = downloadingFlag;
            hideStyleSelectors();
            textEditorView.applyChanges();
            if (!isFullRestore) {
                // The preset is applied only when the template or menu position differs from the
                // last one applied. Both are then cached and presetCookie is cleared, so a
                // repeated back does not apply it twice.
                if (cacheKey != lastHelpPosition || lastTemplateId != menuPosition) {
                    if (presetCookie != null) {
                        textEditorView.setCookie(presetCookie, false);
                        textEditorView.setTextTemplatePosition(lastHelpPosition);
                        glowColor = textEditorView.getGlowColor();
                        cacheKey = lastHelpPosition;
                        lastTemplateId = menuPosition;
                        loadEditorState();
                        presetCookie = null;
                    }
                }
            }

            setupBottomBar(false, 0, 0, 0, false, false, true);
            onPanelClosed();
        } else if (colorTarget == ColorTarget.FILL) {
            if (colorPicker.isPaletteShown()) {
                colorPicker.hidePalette();
                // The scroll bar is enabled only for a plain colour fill. With a texture or
                // gradient set there is no alpha slider.
                setupBottomBar((fillTextureId == -1 && fillGradientId == -1), 50, R.id.menu_fill_color, fillAlphaDefault, false, false, false, true);
            } else {
                colorTarget = ColorTarget.NONE;
                hideTextPanels();
                showMainCategories();
                setMiniatureLayoutVisible(true);
                applyMenuChanges();
                setupBottomBar(false, 0, 0, 0, false, false, true);
            }
        } else if (colorTarget == ColorTarget.MULTI_COLOR) {
            if (colorPicker.isPaletteShown()) {
                colorPicker.hidePalette();
                setupBottomBar((fillTextureId == -1 && fillGradientId == -1), 50, R.id.menu_fill_color, fillAlphaDefault, false, false, false, true);
            } else {
                colorTarget = ColorTarget.NONE;
                textEditorView.setMultiColorMode(false);
                hideTextPanels();
                showMainCategories();
                setMiniatureLayoutVisible(true);
                applyMenuChanges();
                setupBottomBar(false, 0, 0, 0, false, false, true);
            }
        } else if (colorTarget == ColorTarget.BORDER) {
            // color picker show
            if (colorPicker.isPaletteShown()) {
                colorPicker.hidePalette();
                setupBottomBar(true, 50, R.id.menu_border_size, borderSizeProgress, false, false, false, true);
            } else if (colorPicker.isColorPickerVisible()) {
                hideColorControls();
                textEditorView.applyChanges();
                colorPicker.setColorPickerVisible(false);
                hideTextPanels();
                applyMenuChanges();
                setupBottomBar(true, 50, R.id.menu_border_size, borderSizeProgress, true, false);
                showBorderControls();
            } else if (addOnPanel.getVisibility() == View.VISIBLE) {
                miniatureMode = false;
                applyMenuChanges();
                hideTextPanels();
                hideColorControls();
                textEditorView.applyChanges();
                showBorderControls();
                setupBottomBar(true, 50, R.id.menu_border_size, borderSizeProgress, true, false);
            } else {
                colorTarget = ColorTarget.NONE;
                // A pending border change drops the substrate cache before leaving the border
                // menu.
                if (borderPending) {
                    resetSubstrateCache();
                }
                showMainCategories();
                setMiniatureLayoutVisible(true);
                applyMenuChanges();
                setupBottomBar(false, 0, 0, 0, false, false, true);
                clearSelectedMenuItem();
                keyboardPanel.setVisibility(View.GONE);
            }
        } else if (isLocked) {
            if (colorPicker.isPaletteShown()) {
                colorPicker.hidePalette();
                updateSliderValues();
            } else if (glowPanel.getVisibility() == View.VISIBLE) {
                if (colorPicker.isColorPickerVisible()) {
                    hideColorControls();
                    colorPicker.setColorPickerVisible(false);

                    textEditorView.setBubbleGlowColor(PSApplication.getInstance().getSettings()
                            .getInt("TEXT_EDITOR_BUBBLE_GLOW_COLOR"));
                    textEditorView.setGlowAlpha(bubbleGlowProgress);
                    setupBottomBar(true, 50, R.id.menu_glow_size,
                            Math.round(textEditorView.getBubbleGlowSize() * 100), true, false);
                } else {
                    glowPanel.setVisibility(View.GONE);

                    // Cancelling the picker restores the glow colour saved in settings rather than
                    // keeping the colour picked live. Alpha is rebuilt from the stored percent.
                    bubbleGlowColor = colorToAlpha(PSApplication.getInstance().getSettings()
                            .getInt("TEXT_EDITOR_BUBBLE_GLOW_COLOR"));
                    textEditorView.setBubbleGlowColor(bubbleGlowColor);
                    bubbleGlowAlpha = percentToAlpha(bubbleGlowProgress);
                    textEditorView.setBubbleGlowAlpha(bubbleGlowAlpha);
                    // Glow size is kept as a percent and handed to the view as a fraction: 50
                    // becomes 0.5f.
                    textEditorView.setBubbleGlowSize(bubbleGlowSize / 100f);

                    showShadowSubstrateMenu();
                }
            } else if (fillPanel.getVisibility() == View.VISIBLE) {
                if (colorPicker.isColorPickerVisible()) {
                    hideColorControls();
                    colorPicker.setColorPickerVisible(false);

                    if (colorTarget == ColorTarget.BACKGROUND_SVG_BORDER) {
                        bubbleBorderColor = PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_BUBBLE_BORDER_COLOR");
                        textEditorView.setBubbleBorderColor(bubbleBorderColor);
                        // Bubble border size is scaled down by 5 before reaching the view: a
                        // stored 50 becomes 10f.
                        textEditorView.setBubbleBorderSize(bubbleBorderSize / 5f);
                    } else {
                        // Same restore for the bubble fill: colour comes from settings, alpha from
                        // bubbleAlphaProgress.
                        bubbleColor = colorToAlpha(PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_BUBBLE_COLOR"));
                        textEditorView.setBubbleColor(bubbleColor);
                        bubbleAlpha = percentToAlpha(bubbleAlphaProgress);
                        textEditorView.setBubbleColorAlpha(bubbleAlpha);
                    }

                    setupBottomBar(false, 0, 0, 0, true, false);
                } else {
                    fillPanel.setVisibility(View.GONE);
                    showSubstrateOptions();
                    isLocked = false;
                    colorTarget = ColorTarget.NONE;
                }

            } else {
                isLocked = false;
                colorTarget = ColorTarget.NONE;

                if (colorPicker.isColorPickerVisible()) {
                    hideColorControls();
                    colorPicker.setColorPickerVisible(false);

                    setupBottomBar(false, 0, 0, 0, true, false);
                }

                if (alignPanel.getVisibility() == View.VISIBLE) {
                    applyMenuChanges();
                    hideTextPanel();
                    textEditorView.applyChanges();
                }

                showSubstrateOptions();
            }
        } else if (fontsPanel.getVisibility() == View.VISIBLE) {
            // Leaving fonts without a background shape resets opacity to 100, background colour to
            // 0 and shape to NONE. Otherwise the saved background state comes back.
            if (!hasBackgroundShape) {
                textEditorView.setOpacity(100);
                textEditorView.setBackgroundColor(0);
                textEditorView.setShapeType(DrawFigureBgHelper.ShapeType.NONE);
            } else {
                restoreBackgroundState();
            }
            setTextShadowVisible(true);
            hideFontsPanel();
            clearSelectedMenuItem();
            showMainCategories();
            setMiniatureLayoutVisible(true);
        } else if (colorTarget == ColorTarget.GLOW) {
            // color picker show
            if (colorPicker.isPaletteShown()) {
                colorPicker.hidePalette();
                setupBottomBar(true, 50, R.id.menu_glow_color, textEditorView.getGlowAlpha(), true, false, false, true);
            } else if (colorPicker.isColorPickerVisible()) {
                colorPicker.getColorsPicker().reset();
                colorPicker.setColorPickerVisible(false);
                hideColorControls();
                glowPanel.setVisibility(View.VISIBLE);
                setupBottomBar(true, 50, R.id.menu_glow_color, textEditorView.getGlowAlpha(), true, false);
            } else {
                // With neither palette nor picker open, the stored glow size and alpha are applied
                // on leaving.
                applyGlow(glowSize, glowAlpha);
            }
        } else if (lampActive) {
            resetLineSpacing();
            resetLampToggle();
            setupBottomBar(false, 0, 0, 0, false, false, true);
            onPanelClosed();
        } else if (lampPanel.getVisibility() == View.VISIBLE) {
            hideShadowMenu();
        } else if (listView.getVisibility() == View.VISIBLE && listView.getAdapter() instanceof MiniatureAdapter) {
            // A gradient list returns to the main categories. Any other miniature list is taken as
            // substrate textures, and editorMode is restored from lastGradientBorder.
            if (((MiniatureAdapter) listView.getAdapter()).getSpec() == MiniatureAdapter.SPEC_GRADIENTS) {
                setBottomPanelVisible(true);
                restoreCategoryAfterKeyboard();
                hideGradientMenu();
                showMainCategories();
            } else {
                editorMode = lastGradientBorder;
                closeSubstrateTextures();
                showSubstrateOptions();
            }
        } else if (colorPicker.isColorPickerVisible()) {
            if (colorPicker.isPaletteShown()) {
                colorPicker.hidePalette();
                setupBottomBar(true, 50, R.id.menu_fill_color, fillAlphaDefault, false, false);
            } else {
                colorTarget = ColorTarget.NONE;
                colorPicker.getColorsPicker().reset();
                textEditorView.applyChanges();
                textEditorView.invalidate();
                showMainCategories();
                setMiniatureLayoutVisible(true);
                applyMenuChanges();
                setupBottomBar(false, 0, 0, 0, false, false, true);
            }
        } else if (isPathTextSelected()) {
            setTextPathMenuVisible(false);
            showColorMenu(colorSelectedId);
            setupBottomBar(false, 0, 0, 0, true, false);
        } else if (textEditorView != null && textEditorView.isEditMode()) {
            if (activeScrollBar != null) {
                applyMenuChanges();
                setupBottomBar(false, 0, 0, 0, false, false, true);
            } else {
                showSaveChangesDialog();
            }
        } else {
            // When launched for another app, the shared cookie holder is cleared and
            // RESULT_CANCELED is set so the caller sees a cancel.
            if (fromAnotherAppFlag) {
                PSApplication.getInstance().setCookieHolder((EditableImage) null);
                setResult(RESULT_CANCELED);
            }
            releaseResources();
            super.onBackPressed();
        }
    }

    /**
     * Delegates with showCategories off.
     */
    public void setupBottomBar(boolean enableScrollBar, int operation, int scrollBarId, int value, boolean enableDeleteButton, boolean isOnlyApply) {
        setupBottomBar(enableScrollBar, operation, scrollBarId, value, enableDeleteButton, isOnlyApply, false);
    }

    /**
     * Delegates with no colour button.
     */
    public void setupBottomBar(boolean enableScrollBar, int operation, int scrollBarId, int value, boolean enableDeleteButton, boolean isOnlyApply, boolean showCategories) {
        setupBottomBar(enableScrollBar, operation, scrollBarId, value, enableDeleteButton, isOnlyApply, showCategories, false);
    }

    /**
     * Rebuilds the bottom bar from scratch on every call. A scroll bar and a command row are
     * exclusive: enableScrollBar chooses which is built.
     */
    public void setupBottomBar(boolean enableScrollBar, int operation, int scrollBarId, int value, boolean enableDeleteButton, boolean isOnlyApply, boolean showCategories, boolean addColorButton) {
        bottomBar.removeAllViews();

        if (addColorButton) {
            bottomBar.addEmptyLayout();
            bottomBar.addColorButton();

        }

        // Cleared on every rebuild and set again only when a scroll bar is added. Back handling
        // relies on it being null when no slider is shown.
        activeScrollBar = null;

        if (enableDeleteButton) {
            if (lampActive) {
                // While the lamp is active, a cross button replaces the delete button.
                bottomBar.addCrossButton(R.id.bottom_bar_cross_button);
            } else {
                bottomBar.addDeleteButton();
            }
        }

        // Without a scroll bar, a spacer keeps the layout in locked fill mode or while the border
        // is enabled.
        if ((isLocked && fillPanel.getVisibility() == View.VISIBLE) || borderEnabledFlag) {
            if (!enableScrollBar) {
                bottomBar.addEmptyLayout();
            }
        }

        if (!enableScrollBar) {
            if (PSApplication.isCompactLayout() && showCategories) {
                bottomBar.addMenuItem(R.id.menu_category_keyboard, R.drawable.keyboard_grey);
                // The phrases item appears only when the cookie store has entries.
                if (!TextCookieStore.getInstance().isEmpty()) {
                    bottomBar.addMenuItem(R.id.menu_category_phrases, R.drawable.i_suites_normal);
                }
                bottomBar.addMenuItem(R.id.menu_category_fonts, R.drawable.text_style_normal);
                bottomBar.addMenuItem(R.id.menu_category_more, R.drawable.more_operations_grey);
                setSelectedCategory(selectedCategory);
            }

            // Flip, rotate and undo/redo appear only in the plain state: no delete, apply-only or
            // colour button.
            if (!enableDeleteButton && !isOnlyApply && !addColorButton) {
                bottomBar.addFlipButton();
                bottomBar.addRotateButton();
                if (PSApplication.isWideLayout() || !PSApplication.isCompactLayout()) {
                    bottomBar.addFlipHorizontalButton();
                    bottomBar.addFlipVerticalButton();
                    // The anchor button needs no colour selection (-1 or Integer.MIN_VALUE) and a
                    // non-SVG draw type.
                    if (colorSelectedId == -1 || colorSelectedId == Integer.MIN_VALUE) {
                        if (textEditorView.getDrawType() != DrawFigureBgHelper.DrawType.SVG) {
                            anchorView = bottomBar.addAnchorButton();
                            anchorView.setSelected(textEditorView.isAnchored());
                        }
                    }
                }

                updateUndoRedoButtons();
            }

            // Only the command row needs an explicit commit; the scroll bar branch adds its bar
            // directly.
            bottomBar.commitLayout();
        } else {
            activeScrollBar = bottomBar.addScrollBar(operation, scrollBarId, value);
            if (PSApplication.isCompactLayout() && showCategories) {
                bottomBar.addMenuItem(R.id.menu_category_keyboard, R.drawable.keyboard_grey);
                if (!TextCookieStore.getInstance().isEmpty()) {
                    bottomBar.addMenuItem(R.id.menu_category_phrases, R.drawable.i_suites_normal);
                }
                bottomBar.addMenuItem(R.id.menu_category_fonts, R.drawable.text_style_normal);
                bottomBar.addMenuItem(R.id.menu_category_more, R.drawable.more_operations_grey);

                setSelectedCategory(selectedCategory);
            }
        }
        // The category bar is hidden whatever mode was built.
        bottomBar.setCategoryBarVisible(false);
    }

    public void refreshEditor() {
        // With a texture or gradient active no swatch matches, so colour 0 is passed and focus is
        // cleared with -1.
        if (fillGradientId == -1 && fillTextureId == -1) {
            showColorPicker(fillColor, fillColorListener);
        } else {
            showColorPicker(0, fillColorListener);
            colorPicker.getColorsPicker().setFocusedElement(-1);
        }
    }

    private void showColorPicker(int selectedColor, ColorSelectListener listener) {
        ChooseColorView colorsPicker = colorPicker.getColorsPicker();
        listView.setVisibility(View.GONE);
        colorsPicker.setBorderPicker(false);
        colorsPicker.setSelectedColor(selectedColor);
        colorsPicker.setColorListener(listener);
        colorPicker.setColorPickerVisible(true);
        colorPicker.updateColorPicker();
    }

    public void showBorderColorPicker() {
        if (borderGradientId == -1 && borderTextureId == -1) {
            showColorPicker(borderColor, borderColorListener);
        } else {
            showColorPicker(0, borderColorListener);
            colorPicker.getColorsPicker().setFocusedElement(-1);
        }
    }

    private void showBackgroundColorPicker() {
        if (drawType == DrawFigureBgHelper.DrawType.COLOR) {
            showColorPicker(substrateFillColor, substrateColorListener);
        } else {
            showColorPicker(0, substrateColorListener);
            colorPicker.getColorsPicker().setFocusedElement(-1);
        }
    }

    /**
     * Resets gradient pack mode and the colour target, so a later back does not return to a closed
     * picker.
     */
    public void showMainCategories() {
        isGradientPackMode = false;
        colorTarget = ColorTarget.NONE;
        colorPicker.setColorPickerVisible(false);

        // The menu adapter is created once and reused on every return to the categories.
        if (menuAdapter == null) {
            menuAdapter = new ClipartAdapter(this, 0);
        }

        // With a colour selected, alignment, line spacing and on some API levels border are
        // disabled.
        if (colorSelectedId != -1) {
            disableOptionalItems();
        }

        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(this);
        restoreListState();

        onPanelClosed();
    }

    private void disableOptionalItems() {
        menuAdapter.disableItem(R.id.text_editor_aligment);
        menuAdapter.disableItem(R.id.text_editor_line_spacing);

        // Only API 19 and 21 exactly: 20 and 22 keep the border item.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            menuAdapter.disableItem(R.id.text_editor_border);
        }

        if (listView.getAdapter() instanceof ClipartAdapter && listView instanceof HorizontalListView) {
            HorizontalListView horizontalListView = (HorizontalListView) listView;

            // The list's own item count is resynced only while it still equals the adapter's
            // initial count.
            if (horizontalListView.getItemCount() == menuAdapter.getInitialCount()) {
                horizontalListView.setItemCount(menuAdapter.getCount());
            }
        }
    }

    private void enableOptionalItems() {
        // Alignment is offered only for multiline text.
        if (textEditorView.isMultiline()) {
            menuAdapter.enableItem(R.id.text_editor_aligment);
        }

        menuAdapter.enableItem(R.id.text_editor_line_spacing);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            menuAdapter.enableItem(R.id.text_editor_border);
        }
    }

    protected void loadFonts() {
        customFonts = FontManager.getInstance().getFonts();

        // The download button stays visible only while the fonts category is selected.
        if (downloadMoreButton != null && getSelectedCategoryId() != R.id.menu_category_fonts) {
            downloadMoreButton.setVisibility(View.GONE);
        }
    }

    private void showBottomPanel() {
        addOnPanel.setVisibility(View.VISIBLE);
        hideOptionsPanels();
    }

    /**
     * The bottom panel gets columnWidth * scale along one axis: width in landscape on the right,
     * height in portrait above the separator. With columnWidth 100 and scale 2 that is 200.
     */
    private void hideOptionsPanels() {
        int dimen;
        RelativeLayout.LayoutParams layoutParams;
        if (PSApplication.isLandscape()) {
            dimen = columnWidth * scale;
            layoutParams = new RelativeLayout.LayoutParams(dimen, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.bottom_bar_separator_layout);
        } else {
            dimen = columnWidth * scale;
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimen);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom_bar_separator_layout);
        }

        bottomBarView.setLayoutParams(layoutParams);
    }

    private void loadTextures(int textureId) {
        Vector<MiniatureItem> textures = TextureManager.getInstance().getMiniatures(true, false);
        loadTextureList(textureId, textures, MiniatureAdapter.SPEC_TEXTURES);
    }

    private void loadGradient(int gradientId) {
        // ids from 1150 on belong to gradient packs
        if (gradientId < 1150) {
            // An id of -1 also takes this path and opens the grid at position 0.
            showGradientGrid(gradientId);
        } else {
            int pack = GradientManager.getInstance().getGradientType(gradientId);
            loadGradientPack(pack, gradientId);
        }
    }

    private void showGradientGrid(int gradientId) {
        // Leaving pack mode means back no longer returns to this grid.
        isGradientPackMode = false;

        // The combined gradient adapter is built once; later calls only move the selection.
        if (gradientAdapter == null) {
            gradientAdapter = new PackTextureAdapter(GradientManager.getInstance().getLibraryGradients(), GradientManager.getInstance().getGradientTypes(), columnWidth);
        }

        // -1 means no gradient, which selects position 0.
        int index = (gradientId != -1) ? gradientAdapter.getPosition(gradientId) : 0;
        gradientAdapter.setSelectedPosition(index);
        gradientAdapter.setSelectedId(gradientId);

        gridView.setVisibility(View.VISIBLE);
        gridView.setNumColumns(columnCount);
        gridView.setColumnWidth(columnWidth);
        gridView.setAdapter(gradientAdapter);
        gridView.setSelection(gradientAdapter.getSelectedPosition());
        gridView.setOnItemClickListener(this);
    }

    private void loadGradientPack(int type, int gradientId) {
        // Pack mode makes back return to the combined gradient grid.
        isGradientPackMode = true;
        // A fresh adapter per call, since the pack can differ each time.
        packGradientAdapter = new PackTextureAdapter(GradientManager.getInstance().getGradientsByType(type), columnWidth, true);

        int index = (gradientId != -1) ? packGradientAdapter.getPosition(gradientId) : 0;
        packGradientAdapter.setSelectedPosition(index);
        packGradientAdapter.setSelectedId(gradientId);

        gridView.setVisibility(View.VISIBLE);
        gridView.setNumColumns(columnCount);
        gridView.setColumnWidth(columnWidth);
        gridView.setAdapter(packGradientAdapter);
        gridView.setSelection(packGradientAdapter.getSelectedPosition());
        gridView.setOnItemClickListener(this);
    }

    private void loadTextureList(int textureId, Vector<MiniatureItem> textures, int specId) {
        // The adapter is reused only for the same spec; switching spec builds a new one.
        if (textureAdapter != null && textureAdapter.getSpec() == specId) {
            textureAdapter.setMiniatures(textures);
        } else {
            textureAdapter = new MiniatureAdapter(this, textures, specId, columnWidth);
        }

        loadTextureGrid(textureAdapter, textureId);
    }

    private void loadTextureGrid(MiniatureAdapter adapter, int textureId) {
        int index = (textureId != -1) ? adapter.getPosition(textureId) : 0;
        adapter.setSelectedPosition(index);
        adapter.setSelectedId(textureId);

        gridView.setVisibility(View.VISIBLE);
        gridView.setNumColumns(columnCount);
        // The selector alpha is set back to fully opaque each time a texture grid is shown.
        gridView.getSelector().setAlpha(255);
        gridView.setColumnWidth(columnWidth);
        gridView.setAdapter(adapter);
        gridView.setSelection(adapter.getSelectedPosition());
        gridView.setOnItemClickListener(this);
    }
}
