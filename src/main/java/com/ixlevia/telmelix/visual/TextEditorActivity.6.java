package com.ixlevia.telmelix.visual;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.collage.components.CollageLayerPanel;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.Cookie;
import com.ixlevia.telmelix.data.TextCookie;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper;
import com.ixlevia.telmelix.utils.FontsManager;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.utils.TextPathsStore;
import com.ixlevia.telmelix.visual.adapters.ClipartAdapter;
import com.ixlevia.telmelix.visual.adapters.CookieGridAdapter;
import com.ixlevia.telmelix.visual.adapters.FontListAdapter;
import com.ixlevia.telmelix.visual.adapters.MiniatureAdapter;
import com.ixlevia.telmelix.visual.adapters.PackTextureAdapter;
import com.ixlevia.telmelix.visual.adapters.StripAdapter;
import com.ixlevia.telmelix.visual.adapters.TextCookieAdapter;
import com.ixlevia.telmelix.visual.components.AddOnItem;
import com.ixlevia.telmelix.visual.components.ColorPanelListener;
import com.ixlevia.telmelix.visual.components.ColorPickerView;
import com.ixlevia.telmelix.visual.components.CustomAddOnElementView;
import com.ixlevia.telmelix.visual.components.FilePickerDialog;
import com.ixlevia.telmelix.visual.components.HelpView;
import com.ixlevia.telmelix.visual.components.LineSpacingHelper;
import com.ixlevia.telmelix.visual.components.PackDownloadDialog;
import com.ixlevia.telmelix.visual.components.PaletteView;
import com.ixlevia.telmelix.visual.components.ScrollBarListener;
import com.ixlevia.telmelix.visual.components.TextEditorListener;
import com.ixlevia.telmelix.visual.components.TextEditorView;
import com.ixlevia.telmelix.visual.components.TextPathDetails;
import com.ixlevia.belnebex.utils.ColorPickerCallback;
import com.ixlevia.belnebex.utils.TextureManager;
import com.ixlevia.belnebex.visual.components.ColorSelectListener;
import com.ixlevia.belnebex.visual.components.frames.ChooseColorView;
import java.util.HashMap;

/**
 * Text editor screen: handles the menu item clicks and the style, font, texture,
 * gradient, border and substrate selection.
 */
public class TextEditorActivity extends EditorBaseActivity implements View.OnKeyListener,
        TextCookieAdapter.Listener, EditorActionListener, HelpView.Listener, PaletteView.PaletteListener,
        TextEditorListener, ColorPickerView.ColorPickerListener, FilePickerDialog.Listener, ColorPanelListener,
        ScrollBarListener, ColorPickerCallback {

    protected TextEditorView textEditorView;
    private DrawFigureBgHelper.DrawType drawType;
    private boolean hasBackgroundShape;
    private ImageView categoryImage;
    private int selectedCategory;
    private float borderSize;
    private boolean borderSizeApplied;
    private LinearLayout keyboardPanel;
    private LinearLayout substratePanel;
    private LinearLayout glowPanel;
    private LinearLayout alignPanel;
    private LinearLayout borderPanel;
    private CollageLayerPanel colorPicker;
    private int fillColor;
    private int borderColor;
    private int substrateFillColor;
    private int bubbleColor;
    private int bubbleBorderColor;
    private int bubbleGlowColor;
    private FrameLayout frameLayout;
    private LinearLayout addOnPanel;
    private Parcelable savedState;
    private int editorMode;
    private int bubbleId;
    private int substrateThickness;
    private AdapterView<ListAdapter> listView;
    private FrameLayout bottomFrame;
    private boolean downloadingFlag;
    private int addOnCategoryId;
    private TextCookie textCookie;
    private TextCookie presetCookie;
    private int lastHelpPosition;
    private GridView gridView;
    private int menuPosition;
    private int backgroundBlurRadius;
    private int shadowColor;
    private MiniatureAdapter colorAdapter;
    private HashMap<Integer, Integer> charColors;
    private int fontPackId;
    private boolean isFontPackShown;
    private boolean isMiniatureShown;
    private int glowColor;
    private View glowButton;
    private View borderButton;
    private int lineSpacing;
    private boolean colorChangedFlag;
    private View lampButton;
    private MiniatureAdapter bubbleAdapter;
    private View substrateButton;

    /**
     * For the texture, gradient and bitmap ids, -1 means none is set.
     */
    private int fillTextureId = -1;
    private int fillGradientId = -1;
    private int borderTextureId = -1;
    private int borderGradientId = -1;
    private int backgroundBitmapId = -1;
    /**
     * Defaults: 255 for the color alphas, 100 for the progress-style values.
     */
    private int fillAlpha = 255;
    private int textureAlpha = 100;
    private int gradientAlpha = 100;
    private int borderAlpha = 255;
    private int bubbleAlpha = 255;
    private int bubbleGlowAlpha = 255;
    private int fillAlphaDefault = 100;
    private int fillTextureAlphaProgress = 100;
    private int fillGradientAlphaProgress = 100;
    private int borderOpacity = 100;
    private int borderSizeProgress = 50;
    private int glowSize = -1;

    // Backups for texture/gradient
    private int fillTextureBackup = -1;
    private int fillGradientBackup = -1;
    private int borderTextureBackup = -1;
    private int borderGradientBackup = -1;
    private int substrateShapeBackup = -1;
    private int fillAlphaBackup = 100;
    private int textureAlphaBackup = 100;
    private int gradientAlphaBackup = 100;
    private int savedBorderSize = 50;
    private int borderSizeValue = 50;

    private int cacheKey = -1;
    private int lastTemplateId = -1;
    private int lastGradientBorder = -1;
    private boolean glowEnabled = false;
    private boolean glowInnerEnabled = false;
    private int colorSelectedId = -1;
    private int lastBorderColorIndex = -1;
    private int glowSizeValue = 50;
    private int glowAlphaValue = 0;
    private int backupPathSpacing = 50;
    private int backupPathShift = 0;
    private int lastBubbleAlphaIndex = 100;

    /**
     * Which element the color, texture and gradient pickers currently edit.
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
        MULTI_COLOR
    }

    private ColorTarget colorTarget = ColorTarget.NONE;

    /**
     * Used in multi-color mode: a picked color becomes the fill color and goes to the selected
     * characters.
     */
    private ColorSelectListener charColorListener = new ColorSelectListener() {
        @Override
        public void onColorSelected(int color) {
            fillColor = color;
            textEditorView.setCharColor(color);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Dispatches on the adapter type: templates, styles, fonts, then miniature, gradient and
        // menu grids.
        BaseAdapter adapter = (BaseAdapter) adapterView.getAdapter();
        if (adapter instanceof CookieGridAdapter) {
            // A second tap on the selected template closes the selector and commits the current
            // look to history.
            if (lastTemplateId == position) {
                hideStyleSelectors();

                setMiniatureLayoutVisible(true);
                setupBottomBar(false, 0, 0, 0, false, false, true);
                textEditorView.refreshState();

                // The gradient ids are taken back from the view; the texture ids are cleared,
                // since a texture and a gradient are never kept together for the same target.
                fillGradientId = fillGradientBackup = textEditorView.getGradientId();
                fillGradientBackup = -1;
                fillTextureId = -1;
                borderGradientId = borderGradientBackup = textEditorView.getBorderGradientId();
                borderTextureBackup = -1;
                borderTextureId = -1;
                onPanelClosed();
                scheduleHistorySave();
            } else {
                Cookie cookie = (Cookie) adapter.getItem(position);

                textEditorView.setGradientId(cookie.getGradientId());

                textEditorView.setBorderGradientId(cookie.getBorderGradientId());

                // A template carries a border gradient, which is invisible at border size zero, so
                // the border gets the 50 progress default.
                if (textEditorView.getBorderSize() == 0.0F) {
                    borderSizeProgress = 50;
                    borderSize = borderSizeFromPercent((float) borderSizeProgress);
                    textEditorView.setBorderSize(borderSize);
                }

                textEditorView.invalidate();
            }

            // Template and style selection exclude each other: cacheKey is cleared here and
            // lastTemplateId is cleared when a style is picked.
            lastTemplateId = position;
            cacheKey = -1;

            CookieGridAdapter gridAdapter = (CookieGridAdapter) adapter;
            gridAdapter.setSelectedPosition(lastTemplateId);
        } else if (adapter instanceof TextCookieAdapter) {
            // With downloadingFlag set, a style tap restores the whole cookie and records history
            // at once; otherwise it only previews, and a second tap commits.
            if (downloadingFlag) {
                final TextCookie cookie = (TextCookie) adapter.getItem(position);
                // The substrate cache is reset after the cookie is restored so the new style's
                // background is redrawn.
                restoreCookie(cookie);
                resetSubstrateCache();
                ((TextCookieAdapter) adapter).setSelectedPosition(position);
                textEditorView.setTypeMode(false);
                scheduleHistorySave();
            } else {
                // hide if pressed again
                if (cacheKey == position) {
                    // Shape type and bubble are read from the view before restoreCookieState, so
                    // the style's shape and bubble are kept.
                    editorMode = textEditorView.getShapeType().ordinal();
                    bubbleId = textEditorView.getBubbleId();
                    hideStyleSelectors();

                    setMiniatureLayoutVisible(true);
                    setupBottomBar(false, 0, 0, 0, false, false, true);
                    textEditorView.refreshState();

                    restoreCookieState(textCookie, false);
                    onPanelClosed();
                    scheduleHistorySave();
                } else {
                    int top;
                    // In landscape the left edge of the grid's parent is passed to applyCookie in
                    // place of its top edge.
                    if (PSApplication.isLandscape()) {
                        top = ((ViewGroup) gridView.getParent()).getLeft();
                    } else {
                        top = ((ViewGroup) gridView.getParent()).getTop();
                    }

                    textCookie = (TextCookie) adapter.getItem(position);
                    // The top offset is passed so the style is placed clear of the panel.
                    textEditorView.applyCookie(textCookie, false, top);
                    textEditorView.invalidate();
                }
                cacheKey = position;
                lastTemplateId = -1;
                ((TextCookieAdapter) adapter).setSelectedPosition(cacheKey);
            }
            // Runs after both the preview and the commit paths.
            loadEditorState();
        } else if (adapter instanceof FontListAdapter) {
            int vId = view.getId();

            if (vId == R.id.back_button) {
                // return from fonts pack list
                isFontPackShown = false;
                // Together with isFontPackShown false, id 0 goes back to the pack list.
                fontPackId = 0;
                showFontPack(fontPackId);
            } else if (vId == R.id.more_favorite) {
                // favorite fonts
                isFontPackShown = true;
                fontPackId = -17;
                showFontPack(fontPackId);
            } else if (vId == R.id.addon_installed) {
                // open installed font pack
                isFontPackShown = true;
                fontPackId = (Integer) view.getTag(R.id.custom_tag);
                showFontPack(fontPackId);
            } else if (selectFontById(vId)) {
                // set font
                updateFavoriteButton(FontsManager.getInstance().hasFont(vId)
                        && FontsManager.getInstance().getFont(vId).isFavorite());
                ((FontListAdapter) adapter).setSelectedId(vId);
            }
        } else {
            // GridView
            if (adapterView instanceof GridView && !(adapterView.getAdapter() instanceof PackTextureAdapter)) {
                if (adapter instanceof MiniatureAdapter) {
                    ((MiniatureAdapter) adapter).setSelectedPosition(position);
                }
                // Miniature press
                if (view.getId() != R.id.addon_install && view.getId() != R.id.addon_installed) {
                    View imageView = view.findViewById(R.id.custom_element_image);
                    if (imageView != null) {
                        view = imageView;
                    }
                }
            }
            final View currentView = view;
            // A strip press selects the color at the same position in the color picker.
            if (adapterView.getAdapter() instanceof StripAdapter) {
                ((StripAdapter) adapterView.getAdapter()).setSelectedPosition(position);
                colorPicker.setSelectedPosition(position);
            } else if (adapter instanceof MiniatureAdapter) {
                // Because && binds tighter than ||, this branch runs when the substrate panel is
                // hidden, or when the list and the navigation panel are both hidden; otherwise a
                // substrate or bubble picker handles the press.
                if (listView.getVisibility() != View.VISIBLE && navigationPanel.getVisibility() != View.VISIBLE
                        || substratePanel.getVisibility() != View.VISIBLE) {
                    if (addOnPanel.getVisibility() != View.VISIBLE && alignPanel.getVisibility() != View.VISIBLE) {
                        // Text path picker
                        if (lastBorderColorIndex == -1) {
                            lastBorderColorIndex = colorSelectedId;
                        }

                        // Tapping the path that is already selected opens its settings instead of
                        // reapplying it.
                        if (colorSelectedId == currentView.getId()) {
                            showPathSettings();
                        } else {
                            colorSelectedId = currentView.getId();
                            colorAdapter.setSelectedPosition(position);
                            colorAdapter.setSelectedId(colorSelectedId);
                            colorAdapter.notifyDataSetChanged();
                            textEditorView.getTextComponent()
                                    .setPath(TextPathsStore.getInstance().getPath(colorSelectedId));
                        }
                    } else if (view.getId() == R.id.addon_install) {
                        // Texture AddOns
                        CustomAddOnElementView addOnView = (CustomAddOnElementView) view.findViewById(R.id.custom_addon_element);
                        installAddOn((AddOnItem) addOnView);
                    } else if (view.getId() == R.id.add_on_get_more) {
                        // The add-on category shown picks which set of add-ons is offered.
                        if (categoryImage.getId() == R.id.menu_category_texture) {
                            showMoreAddOns(300);
                        } else {
                            showMoreAddOns(1200);
                        }
                    } else if (view.getId() == R.id.addon_installed) {
                        CustomAddOnElementView addOnView = (CustomAddOnElementView) view.findViewById(R.id.custom_addon_element);
                        openInstalledAddOn(addOnView);
                    } else if (view.getId() == R.id.back_button) {
                        isPackContentShown = false;
                        showPackList();
                    } else if (borderTextureId == currentView.getId() && colorTarget == ColorTarget.BORDER) {
                        // Remove texture
                        isPackContentShown = false;
                        hideAddOnsPanel();
                        showBorderColors();
                        textEditorView.refreshState();
                        showBorderControls();
                        showScrollBar(true, 50, R.id.menu_border_size, borderSizeProgress, true, false);
                    } else if ((fillTextureId != currentView.getId() && fillGradientId != currentView.getId()
                            || addOnPanel.getVisibility() != View.VISIBLE)
                            && (backgroundBitmapId != currentView.getId() || alignPanel.getVisibility() != View.VISIBLE)) {
                        if (addOnPanel.getVisibility() == View.VISIBLE) {
                            // Pack selection
                            if (categoryImage.getId() == R.id.menu_category_texture) {
                                // The texture is applied only in onPackReady, after the pack is
                                // available; currentView is final so the callback reads the id of
                                // the press that started it.
                                PackDownloadDialog.Listener listener = new PackDownloadDialog.Listener() {
                                    @Override
                                    public void onPackReady() {
                                        if (colorTarget == ColorTarget.BORDER) {
                                            borderTextureId = currentView.getId();
                                            borderGradientId = -1;
                                            textEditorView.setBorderTextureId(borderTextureId);

                                            refreshAdapterSelection();

                                            showScrollBar(true, 50, R.id.menu_border_transparency, borderOpacity, false, false);
                                        } else {
                                            fillTextureId = currentView.getId();
                                            fillGradientId = -1;
                                            textEditorView.setTexture(fillTextureId);
                                            textEditorView.setTextureAlpha(textureAlpha);

                                            refreshAdapterSelection();
                                            // The alpha bar is shown only when the fill texture
                                            // item is not active yet, so an open bar keeps its
                                            // state.
                                            if (activeMenuItem == null || activeMenuItem.getId() != R.id.menu_fill_texture) {
                                                showScrollBar(true, 50, R.id.menu_fill_texture, fillTextureAlphaProgress, false, false);
                                            }
                                        }
                                    }
                                };

                                PackDownloadDialog.show(this, TextureManager.getInstance().getTexture(currentView.getId()).getPack(), "texture", listener);
                            }
                        } else {
                            PackDownloadDialog.Listener listener = new PackDownloadDialog.Listener() {
                                @Override
                                public void onPackReady() {
                                    backgroundBitmapId = currentView.getId();
                                    applySubstrateTexture();
                                    refreshAdapterSelection();
                                }
                            };

                            PackDownloadDialog.show(this, TextureManager.getInstance().getTexture(currentView.getId()).getPack(), "texture", listener);
                        }

                        // This refresh runs at once, before onPackReady, so the adapters are
                        // refreshed again when the pack is ready.
                        refreshAdapterSelection();
                    } else {
                        // Selected item pressed again
                        isPackContentShown = false;

                        hideAddOnsPanel();
                        restoreMainMenu();

                        setMiniatureLayoutVisible(true);
                        hideTextPanel();
                        scheduleHistorySave();
                    }
                } else if (substrateButton.isSelected()) {
                    // Background picker
                    if (substrateShapeBackup == -1) {
                        substrateShapeBackup = editorMode;
                    }

                    // Tapping the current shape opens its menu; in SVG draw mode the shape is
                    // reapplied instead, which also leaves bubble mode.
                    if (editorMode == currentView.getId() && drawType != DrawFigureBgHelper.DrawType.SVG) {
                        showSubstrateMenu();
                    } else {
                        editorMode = currentView.getId();

                        setTextShadowVisible(false);

                        // Thickness applies only to editorMode values below 6; other shapes hide
                        // the scroll bar.
                        if (editorMode < 6) {
                            substrateThickness = thicknessToProgress(textEditorView.getSubstrateThickness());
                            refreshStyleView(R.id.menu_substrate_thickness, substrateThickness);
                        } else {
                            showScrollBar(false, 0, 0, 0, true, false);
                        }

                        // Leaving bubble mode restores the draw type kept in settings, stored as
                        // an index into DrawType.values().
                        if (drawType == DrawFigureBgHelper.DrawType.SVG) {
                            drawType = DrawFigureBgHelper.DrawType.values()[PSApplication.getInstance().getSettings()
                                    .getInt("TEXT_EDITOR_SUBSTRATE_DRAW_TYPE2")];
                            textEditorView.setDrawType(drawType);
                        }

                        applyShapeTemplate(editorMode);
                    }
                } else {
                    // Bubble picker
                    if (shadowColor == -1) {
                        shadowColor = bubbleId;
                    }

                    // Tapping the current bubble while already in SVG mode opens the bubble menu.
                    if (bubbleId == currentView.getId() && drawType == DrawFigureBgHelper.DrawType.SVG) {
                        showShadowSubstrateMenu();
                    } else {
                        bubbleId = currentView.getId();
                        // Bubbles have no thickness, so the scroll bar is hidden.
                        showScrollBar(false, 0, 0, 0, true, false);
                        bubbleAdapter.setSelectedPosition(position);
                        bubbleAdapter.setSelectedId(bubbleId);
                        bubbleAdapter.notifyDataSetChanged();
                        textEditorView.setBubbleId(bubbleId);

                        if (drawType != DrawFigureBgHelper.DrawType.SVG) {
                            drawType = DrawFigureBgHelper.DrawType.SVG;
                            textEditorView.setDrawType(DrawFigureBgHelper.DrawType.SVG);

                            // The bubble color is chosen only for a plain color fill: it copies
                            // the text color when there is a border, or takes a contrast color
                            // when it would match the text.
                            if (fillTextureId == -1 && fillGradientId == -1) {
                                if (textEditorView.getBorderSize() > 0.0F) {
                                    bubbleColor = textEditorView.getTextColor();
                                    textEditorView.setBubbleColor(bubbleColor);
                                } else if (textEditorView.getTextColor() == textEditorView.getBubbleColor()) {
                                    bubbleColor = ChooseColorView.getContrastColor(textEditorView.getTextColor());
                                    textEditorView.setBubbleColor(bubbleColor);
                                }
                            }
                        }

                        // A fully transparent bubble is made opaque so the chosen bubble shows.
                        if (textEditorView.getBubbleColorAlpha() == 0) {
                            textEditorView.setBubbleColorAlpha(255);
                        }
                    }
                }
            } else if (adapter instanceof PackTextureAdapter) {
                // Pack selection
                if (currentView.getId() == R.id.back_button) {
                    showGradientPacks(colorTarget == ColorTarget.BORDER ? borderGradientId : fillGradientId);
                } else if (currentView.getId() < 1100) {
                    loadGradientPack(currentView.getId(), colorTarget == ColorTarget.BORDER ? borderGradientId : fillGradientId);
                } else {
                    // Select gradient
                    if (colorTarget == ColorTarget.BORDER) {
                        borderGradientId = currentView.getId();
                        borderTextureId = -1;
                        textEditorView.setBorderGradientId(borderGradientId);
                        // The selection goes to whichever gradient adapter is on screen.
                        if (isGradientPackShown) {
                            gradientPackAdapter.setSelectedPosition(position);
                            gradientPackAdapter.setSelectedId(borderGradientId);
                        } else {
                            gradientAdapter.setSelectedPosition(position);
                            gradientAdapter.setSelectedId(borderGradientId);
                        }
                        showScrollBar(true, 50, R.id.menu_border_transparency, borderOpacity, false, false);
                    } else {
                        fillGradientId = currentView.getId();
                        fillTextureId = -1;
                        textEditorView.setGradientId(fillGradientId);
                        textEditorView.setGradientAlpha(gradientAlpha);
                        if (isGradientPackShown) {
                            gradientPackAdapter.setSelectedPosition(position);
                            gradientPackAdapter.setSelectedId(fillGradientId);
                        } else {
                            gradientAdapter.setSelectedPosition(position);
                            gradientAdapter.setSelectedId(fillGradientId);
                        }
                        if (activeMenuItem == null || activeMenuItem.getId() != R.id.menu_fill_gradient) {
                            showScrollBar(true, 50, R.id.menu_fill_gradient, fillGradientAlphaProgress, false, false);
                        }
                    }
                    invalidateTextView();
                }
            } else if (adapter instanceof ClipartAdapter && listView.getVisibility() == View.VISIBLE) {
                int vId = view.getId();
                // Any item other than line spacing releases the lamp toggle that line spacing left
                // selected.
                if (vId != R.id.text_editor_line_spacing && colorChangedFlag) {
                    resetLampToggle();
                }

                // Only the align items keep the more indicator.
                if (vId != R.id.menu_align_horizontal && vId != R.id.menu_align_vertical) {
                    hideMoreIndicator();
                }
                // The list state is saved before the menu switch replaces the list.
                saveListState();
                // Get item id
                switch (vId) {
                    case R.id.menu_align_horizontal:
                        alignHorizontally();
                        scheduleHistorySave();
                        setupBottomBar(false, 0, 0, 0, false, false, true);
                        break;
                    case R.id.menu_align_vertical:
                        alignVertically();
                        scheduleHistorySave();
                        setupBottomBar(false, 0, 0, 0, false, false, true);
                        break;
                    case R.id.text_editor_aligment:
                        showAlignmentDialog();
                        setupBottomBar(false, 0, 0, 0, false, false, true);
                        break;
                    case R.id.text_editor_background:
                        setBottomPanelVisible(false);
                        // Records whether a shape existed before the options open.
                        hasBackgroundShape = textEditorView.getShapeType() != DrawFigureBgHelper.ShapeType.NONE;

                        saveBackgroundState();
                        showSubstrateOptions();
                        break;
                    case R.id.text_editor_glow:
                        colorTarget = ColorTarget.GLOW;
                        setBottomPanelVisible(false);

                        glowPanel.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        borderButton.setSelected(false);
                        glowButton.setSelected(true);

                        // Glow alpha is brought up to date before the glow size and color are
                        // applied.
                        updateGlowAlpha();

                        applyGlowSize();
                        textEditorView.setGlowColor(glowColor);
                        showScrollBar(true, 50, R.id.menu_glow_size, textEditorView.getGlowSize(), true, false);
                        break;
                    case R.id.text_editor_border:
                        colorTarget = ColorTarget.BORDER;
                        setBottomPanelVisible(false);

                        // A border the same color as the fill would not show, so a contrast color
                        // is taken and saved with borderAlpha applied.
                        if (borderColor == fillColor) {
                            int color = ChooseColorView.getContrastColor(borderColor);
                            borderColor = color;
                            PSApplication.getInstance().getSettings().setString("TEXT_EDITOR_BORDER_COLOR",
                                    String.valueOf(applyAlphaToColor(borderAlpha, color)));
                        }

                        showSubstrateMenu_border();

                        // A zero progress is raised to 50 so that opening the border menu shows a
                        // border.
                        if (borderSizeProgress == 0) {
                            borderSizeProgress = 50;
                        }

                        // Float.compare returns 1 only when the current border size is above zero,
                        // so this records whether a border was already on.
                        borderSizeApplied = Float.compare(textEditorView.getBorderSize(), 0.0F) == 1;
                        savedBorderSize = borderSizeProgress;
                        showScrollBar(true, 50, R.id.menu_border_size, borderSizeProgress, true, false);
                        borderSize = borderSizeFromPercent((float) borderSizeProgress);
                        // The substrate cache is reset only when the border size actually changes.
                        if (Float.compare(borderSize, textEditorView.getBorderSize()) != 0) {
                            resetSubstrateCache();
                        }

                        showBorderControls();
                        updateBorderSize();
                        break;
                    case R.id.text_editor_styles:
                        showCookieGrid();
                        textCookie = null;
                        // presetCookie keeps the state from before the style grid opened, with the
                        // font index taken from settings; lastHelpPosition and menuPosition keep
                        // the style and template selections.
                        presetCookie = (TextCookie) textEditorView.getCookie();
                        presetCookie.setFontIndex(PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_FONT"));
                        lastHelpPosition = cacheKey;
                        menuPosition = lastTemplateId;

                        break;
                    case R.id.text_editor_shadow:
                        setBottomPanelVisible(false);
                        showShadowMenu();
                        break;
                    case R.id.text_editor_color:
                        colorTarget = ColorTarget.FILL;
                        setBottomPanelVisible(false);

                        findViewById(R.id.menu_category_multi_color).setVisibility(View.VISIBLE);

                        // charColors is cleared on every open and set again only in multi-color
                        // mode.
                        charColors = null;
                        // Mode is chosen in this order: multi-color, plain color, texture,
                        // gradient.
                        if (textEditorView.hasMultiColor()) {
                            colorTarget = ColorTarget.MULTI_COLOR;
                            updateCategoryIcons(R.id.menu_category_multi_color);
                            showBottomPanel();

                            navigationPanel.setVisibility(View.GONE);

                            // Multi-color drops any fill texture or gradient.
                            fillGradientId = -1;
                            fillTextureId = -1;
                            charColors = textEditorView.getCharColors();
                            textEditorView.setMultiColorMode(true);
                            // The base text color gets fillAlpha before per-character colors are
                            // set.
                            textEditorView.setTextColor(applyAlphaToColor(fillAlpha, textEditorView.getTextColor()));
                            textEditorView.setCharColor(fillColor);
                            showColorPicker(fillColor, charColorListener);

                            showColorScrollBar(true, 50, R.id.menu_fill_color, fillAlphaDefault, false, false, false, true);
                        } else if (fillTextureId == -1 && fillGradientId == -1) {
                            updateCategoryIcons(R.id.menu_category_color);
                            showBottomPanel();
                            navigationPanel.setVisibility(View.GONE);
                            resetTextFlip();
                            // The fill alpha is backed up before color editing starts.
                            fillAlphaBackup = fillAlphaDefault;

                            showColorScrollBar(true, 50, R.id.menu_fill_color, fillAlphaDefault, false, false, false, true);
                        } else if (fillTextureId != -1) {
                            fillTextureBackup = fillTextureId;
                            listView.setVisibility(View.GONE);
                            updateCategoryIcons(R.id.menu_category_texture);
                            colorPicker.setVisible(false);

                            loadTextures(fillTextureId);

                            showBottomPanel();
                            // Select pack
                            int packId = TextureManager.getInstance().getPackId(fillTextureId);
                            if (packId > 0 && PackagesStore.getInstance().isInstalled(packId)) {
                                onMiniaturePackSelected(packId);
                            }
                            // Alpha progress is backed up before editing starts.
                            textureAlphaBackup = fillTextureAlphaProgress;
                            showScrollBar(true, 50, R.id.menu_fill_texture, fillTextureAlphaProgress, false, false);
                            textEditorView.setTexture(fillTextureId);
                            textEditorView.setTextureAlpha(textureAlpha);
                        } else {
                            fillGradientBackup = fillGradientId;
                            listView.setVisibility(View.GONE);
                            updateCategoryIcons(R.id.menu_category_gradient);
                            colorPicker.setVisible(false);

                            loadGradient(fillGradientId);

                            showBottomPanel();
                            gradientAlphaBackup = fillGradientAlphaProgress;
                            showScrollBar(true, 50, R.id.menu_fill_gradient, fillGradientAlphaProgress, false, false);
                            textEditorView.setGradientId(fillGradientId);
                            textEditorView.setGradientAlpha(gradientAlpha);
                        }
                        updateColorMenu();
                        break;
                    case R.id.text_editor_line_spacing:
                        colorChangedFlag = true;
                        view.setSelected(true);
                        // The line spacing button is kept so its selected state can be reset
                        // later.
                        lampButton = view;

                        lineSpacing = LineSpacingHelper.toProgress(textEditorView.getLineSpacing());

                        showScrollBar(true, 50, R.id.menu_line_spacing, lineSpacing, true, false);
                        break;
                    case R.id.text_editor_path:
                        // The current values are backed up before path editing starts.
                        backupPathSpacing = glowSizeValue;
                        backupPathShift = glowAlphaValue;

                        TextPathDetails pathDetails = textEditorView.getTextComponent().getPathDetails();
                        // The size factor becomes a percent progress, truncated: 0.755 gives 75,
                        // 1.0 gives 100.
                        lastBubbleAlphaIndex = (int) (pathDetails.getSizeFactor() * 100.0F);
                        glowEnabled = pathDetails.isFlipped();
                        glowInnerEnabled = pathDetails.isMirrored();

                        setBottomPanelVisible(false);

                        textEditorView.startPathEditing();

                        // Opens on the path that is currently selected.
                        showColorMenu(colorSelectedId);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void setTextPathMenuVisible(boolean isVisible) {
        // INVISIBLE keeps the menu's layout space, unlike GONE.
        findViewById(R.id.text_path_menu_layout).setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * glowSize starts at -1 for unset; zero or below falls back to 50.
     */
    private void applyGlowSize() {
        if (glowSize > 0) {
            textEditorView.setGlowSize(glowSize);
        } else {
            textEditorView.setGlowSize(50);
        }
    }

    private enum BottomMenuMode {
        NONE,
        KEYBOARD,
        PHRASES,
        FONTS,
        MORE
    }
}
