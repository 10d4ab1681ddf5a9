package com.ixlevia.telmelix.visual;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.CustomFont;
import com.ixlevia.telmelix.data.TextCookie;
import com.ixlevia.telmelix.data.Package;
import com.ixlevia.telmelix.data.PackInfo;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.Cookie;
import com.ixlevia.telmelix.data.MiniatureItem;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.utils.AssetList;
import com.ixlevia.telmelix.utils.CookieStore;
import com.ixlevia.telmelix.utils.TextCookieStore;
import com.ixlevia.telmelix.utils.CustomFontManager;
import com.ixlevia.telmelix.visual.adapter.FontListAdapter;
import com.ixlevia.telmelix.visual.adapter.TextCookieAdapter;
import com.ixlevia.telmelix.visual.adapter.ClipartAdapter;
import com.ixlevia.telmelix.visual.adapter.MiniatureAdapter;
import com.ixlevia.telmelix.visual.adapter.CookieGridAdapter;
import com.ixlevia.telmelix.visual.components.HelpView;
import com.ixlevia.telmelix.visual.components.PaletteView;
import com.ixlevia.telmelix.visual.components.TextEditorView;
import com.ixlevia.telmelix.visual.components.PackSelectionListener;
import com.ixlevia.telmelix.visual.components.ColorPickerView;
import com.ixlevia.telmelix.visual.components.FilePickerDialog;
import com.ixlevia.telmelix.visual.components.ColorPanelListener;
import com.ixlevia.telmelix.visual.components.EditorPanelListener;
import com.ixlevia.belnebex.utils.ColorPickerCallback;
import com.ixlevia.belnebex.utils.TextureManager;

import java.io.File;
import java.util.Vector;

/**
 * Text editor screen. The bottom menu switches among keyboard, phrases, fonts and "more" panels,
 * and panelMode records the last one so it can be reopened once the soft keyboard is hidden.
 */
public class TextEditorActivity extends EditorBaseActivity implements View.OnKeyListener, TextCookieAdapter.OnCookieSelectedListener,
        TextEditorListener, HelpView.OnHelpListener, PaletteView.PaletteListener, PackSelectionListener,
        ColorPickerView.ColorPickerListener, FilePickerDialog.OnFileSelectedListener, ColorPanelListener, EditorPanelListener,
        ColorPickerCallback {
    protected TextEditorView textEditorView;
    protected Vector<CustomFont> customFonts = new Vector<>();

    // UI components
    private ImageView categoryImage;
    private AdapterView<ListAdapter> listView;
    private GridView gridView, fontGrid;
    private LinearLayout addOnPanel;
    private LinearLayout borderPanel;
    private LinearLayout bottomPanel;
    private FrameLayout bottomFrame;
    private EditText textInput;
    private View changeButtonView, downloadMoreButton;

    private MiniatureAdapter miniatureAdapter;
    private MiniatureAdapter pictureAdapter;
    private ClipartAdapter menuAdapter;

    private int fillTextureId = -1;
    private int fillGradientId = -1;
    private int backgroundBitmapId = -1;
    private int addOnCategoryId;
    private int selectedCategory;

    private Drawable backgroundDrawable;
    private int gridSpacing;
    private int lastLineSpacing = 50;
    private int textScale = 50;
    private boolean isMiniatureShown;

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

    // view states
    private int lastHelpPosition;
    private Parcelable savedState;

    private boolean borderPending;
    private int borderColor;
    private int bubbleColor;

    private int bubbleAlphaProgress = 100;

    private int bubbleBorderSize = 50;

    private int bubbleGlowProgress = 100;

    private int bubbleTypeId = -1;

    private int substrateThickness;
    private int backgroundBlur;

    private DrawFigureBgHelper.ShapeType shapeType = DrawFigureBgHelper.ShapeType.NONE;
    
    private float borderScale = 0.15f;
    private float borderScaleMax = 100f; 
    
    private boolean downloadingFlag;
    private int cacheKey = -1;
    private int lastTemplateId = -1;
    private int colorCacheId = -1;
    
    private boolean fromAnotherAppFlag = false;

    private enum BottomMenuMode {
        NONE,
        KEYBOARD,
        PHRASES,
        FONTS,
        MORE
    }

    /**
     * Read by restoreCategoryAfterKeyboard: PHRASES, FONTS and MORE reopen their panel there,
     * while NONE and KEYBOARD reopen nothing.
     */
    private BottomMenuMode panelMode = BottomMenuMode.NONE;

    /**
     * Rebuilds the bottom bar around an edit field bound to the editor's text watcher. Category
     * buttons are added only on tablets, and the phrases button only when the text cookie store
     * has entries.
     */
    private void setupKeyboardMenu() {
        bottomBar.removeAllViews();
        bottomBar.prepareForEditText();
        textInput = bottomBar.addEditText(textEditorView.getText(), textEditorView.getTextWatcher());
        if (PSApplication.isTablet()) {
            bottomBar.addCategoryButton(R.id.menu_category_keyboard, R.drawable.keyboard_grey);
            if (!TextCookieStore.getInstance().isEmpty()) {
                bottomBar.addCategoryButton(R.id.menu_category_phrases, R.drawable.i_suites_normal);
            }
            bottomBar.addCategoryButton(R.id.menu_category_fonts, R.drawable.text_style_normal);
            bottomBar.addCategoryButton(R.id.menu_category_more, R.drawable.more_operations_grey);
        }
        bottomBar.build(false);
        textInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if (hasFocus) {
                    showSoftKeyboard();
                }
            }
        });
        // The focus listener is set before this posted request, so gaining focus here opens the
        // soft keyboard. Posting runs the request after the bar built above is in place.
        textInput.post(new Runnable() {
            @Override
            public void run() {
                textInput.requestFocus();
            }
        });
    }

    /**
     * Buttons are added in a fixed order: the add button, the favorite button, then the scroll
     * bar. The scroll bar is kept in scrollBar for later reads.
     */
    private void setupCategoryMenu(int operation, int scrollBarId, int value, boolean addFavoriteIcon, boolean isFavoriteFont, boolean showAddButton) {
        bottomBar.removeAllViews();
        if (showAddButton) {
            bottomBar.addAddButton();
        }
        if (addFavoriteIcon) {
            bottomBar.addFavoriteButton(isFavoriteFont);
        }
        scrollBar = bottomBar.addScrollBar(operation, scrollBarId, value);
        if (PSApplication.isTablet()) {
            bottomBar.addCategoryButton(R.id.menu_category_keyboard, R.drawable.keyboard_grey);

            if (!TextCookieStore.getInstance().isEmpty()) {
                bottomBar.addCategoryButton(R.id.menu_category_phrases, R.drawable.i_suites_normal);
            }
            bottomBar.addCategoryButton(R.id.menu_category_fonts, R.drawable.text_style_normal);
            bottomBar.addCategoryButton(R.id.menu_category_more, R.drawable.more_operations_grey);
            // Marks the current category on the category buttons just added.
            setSelectedCategory(selectedCategory);
        }
        bottomBar.build(false);
    }

    /**
     * Returns false when there are no saved text cookies. In portrait it then also drops the
     * second child of bottomPanel and sets the weight sum to 4, but only while the panel holds
     * more than three children. Any exception from that layout change is swallowed.
     */
    private boolean shouldShowCategories() {
        boolean result = true;
        if (TextCookieStore.getInstance().isEmpty()) {
            if (!PSApplication.isLandscape()) {
                try {
                    if (bottomPanel.getChildCount() > 3) {
                        bottomPanel.removeViewAt(1);
                        bottomPanel.setWeightSum(4f);
                    }
                } catch (Exception ignored) {
                }
            }
            result = false;
        }
        return result;
    }

    /**
     * In landscape the miniature layout's width is set, in portrait its height. A size of 0
     * collapses it when hidden. The bottom panel is made visible in both cases.
     */
    private void setMiniatureLayoutVisible(boolean isVisible) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) miniatureLayout.getLayoutParams();
        if (PSApplication.isLandscape()) {
            params.width = isVisible ? getResources().getDimensionPixelSize(R.dimen.miniature_layout_size_landscape) : 0;
        } else {
            params.height = isVisible ? getResources().getDimensionPixelSize(R.dimen.miniature_layout_size) : 0;
        }
        miniatureLayout.setLayoutParams(params);
        miniatureLayout.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        listView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        setBottomPanelVisible(true);
    }

    /**
     * Does nothing when the keyboard category is already selected. isMiniatureShown is set so that
     * restoreTextOperation later resets the editor's edit mode and refreshes it.
     */
    public void showKeyboard() {
        if (getSelectedCategoryId() != R.id.menu_category_keyboard) {
            hideMoreIndicator();
            isMiniatureShown = true;
            setMiniatureLayoutVisible(false);
            addOnPanel.setVisibility(View.GONE);
            setupKeyboardMenu();
            setSelectedCategory(R.id.menu_category_keyboard);
            hideGrid();
            panelMode = BottomMenuMode.KEYBOARD;
            if (overlayView.getVisibility() == View.VISIBLE) {
                overlayView.setVisibility(View.GONE);
            }
            isPackContentShown = false;
            // The banner is hidden in a posted task, so it runs after the layout changes made
            // above.
            textEditorView.post(new Runnable() {
                @Override
                public void run() {
                    setBannerVisible(false);
                }
            });
        }
    }

    /**
     * Does nothing when phrases are already selected. The editor's scale progress is saved as both
     * textScale and lastLineSpacing before the scale bar is built with it.
     */
    private void showPhrases() {
        if (getSelectedCategoryId() != R.id.menu_category_phrases) {
            scheduleHistorySave();
            hideMoreIndicator();
            setMiniatureLayoutVisible(false);
            textScale = textEditorView.getScaleProgress();
            lastLineSpacing = textScale;
            setupCategoryMenu(50, R.id.menu_text_scale, textScale, false, false, false);
            if (backgroundDrawable != null) fontGrid.setSelector(backgroundDrawable);
            downloadMoreButton.setVisibility(View.GONE);
            // Set before the store call, so getCookies receives false and the adapter receives
            // true.
            downloadingFlag = true;
            Vector<TextCookie> textCookies = TextCookieStore.getInstance().getCookies(!downloadingFlag);
            // In landscape the grid gets half the screen width: on a 1920 px wide screen that is
            // 960 px.
            TextCookieAdapter adapter = new TextCookieAdapter(this, textCookies, downloadingFlag, gridSpacing, PSApplication.isLandscape() ? screenSize[0] / 2 : screenSize[0]);
            setGridAdapter(adapter);
            showFontListPanel();
            setSelectedCategory(R.id.menu_category_phrases);
            panelMode = BottomMenuMode.PHRASES;
            setBannerVisible(true);
        }
    }

    /**
     * A packId of 0 or below, other than -17, lists every font with pack entries shown. A positive
     * id lists only that pack's fonts. Only packId 0 updates addOnCategoryId with the adapter's
     * pack count.
     */
    private void showFontPack(final int packId) {
        Vector<CustomFont> fonts;
        boolean displayPack = false;
        if (packId <= 0) {
            // -17 stands for the favorite fonts
            if (packId == -17) {
                fonts = CustomFontManager.getInstance().getFavoriteFonts();
            } else {
                fonts = CustomFontManager.getInstance().getFonts();
                displayPack = true;
            }
        } else {
            fonts = CustomFontManager.getInstance().getPackFonts(packId);
        }
        final FontListAdapter adapter = new FontListAdapter(this, textEditorView.getComponent().getPreviewText(), fonts, textEditorView.getFontId(), displayPack);
        if (packId == 0) {
            addOnCategoryId = adapter.getPackCount();
        }
        fontGrid.setAdapter(adapter);
        fontGrid.setSelector(android.R.color.transparent);
        fontGrid.setSelected(true);
        fontGrid.setSelection(adapter.getSelectedPosition());
        // The contains check keeps getFont from being asked for an id the manager does not hold.
        // The favorite button is lit only when both checks pass.
        boolean isCurrentFontFavorite = CustomFontManager.getInstance().contains(adapter.getSelectedFontId())
                && CustomFontManager.getInstance().getFont(adapter.getSelectedFontId()).isFavorite();
        updateFavoriteButton(isCurrentFontFavorite);
    }

    /**
     * Does nothing when fonts are already selected. Scale values are saved the same way as in
     * showPhrases.
     */
    private void showFonts() {
        if (getSelectedCategoryId() != R.id.menu_category_fonts) {
            hideMoreIndicator();
            setMiniatureLayoutVisible(false);
            scheduleHistorySave();
            textScale = textEditorView.getScaleProgress();
            lastLineSpacing = textScale;
            FontListAdapter adapter = new FontListAdapter(
                    this,
                    textEditorView.getComponent().getPreviewText(),
                    CustomFontManager.getInstance().getFonts(),
                    textEditorView.getFontId(),
                    true);
            adapter.showPacks();

            setGridAdapter(adapter);
            showFontListPanel();

            fontGrid.setSelector(android.R.color.transparent);
            fontGrid.setSelected(true);
            fontGrid.setSelection(adapter.getSelectedPosition());
            final CustomFont selectedFont = CustomFontManager.getInstance().getFont(adapter.getSelectedFontId());
            final CustomFont customFont;
            // If the adapter's selected id is not in the manager, font id 10 is used and applied
            // to both the adapter and the editor.
            if (selectedFont == null) {
                customFont = CustomFontManager.getInstance().getFont(10);
                adapter.setSelectedFontId(customFont.getId());
                textEditorView.setFont(customFont.getTypeface());
                textEditorView.setFontId(customFont.getId());
            } else {
                customFont = selectedFont;
            }
            boolean isCurrentFontFavorite = customFont.isFavorite();
            setupCategoryMenu(50, R.id.menu_text_scale, textScale, true, isCurrentFontFavorite, true);
            // A font that belongs to a pack replaces the grid contents with that pack's fonts.
            if (customFont.getPackId() > 0) {
                showFontPack(customFont.getPackId());
            }

            setSelectedCategory(R.id.menu_category_fonts);
            panelMode = BottomMenuMode.FONTS;
            downloadMoreButton.setVisibility(View.VISIBLE);
            // offer the matching font pack once for Arabic or Cyrillic text
            Package p = null;
            // Arabic is checked first, so Cyrillic text is considered only when the text is not
            // Arabic. Each flag is set to "0" before its pack is looked up, so each offer is made
            // at most once.
            if (textEditorView.getComponent().isArabic()) {
                if (PSApplication.getInstance().getSettings().getBoolean("SHOW_ARABIC_FONT_DOWNLOAD_DLG")) {
                    PSApplication.getInstance().getSettings().setString("SHOW_ARABIC_FONT_DOWNLOAD_DLG", "0");
                    p = PackagesStore.getInstance().getPack(43);
                }

            } else if (textEditorView.getComponent().isCyrillic()) {
                if (PSApplication.getInstance().getSettings().getBoolean("SHOW_CYRILLIC_FONT_DOWNLOAD_DLG")) {
                    PSApplication.getInstance().getSettings().setString("SHOW_CYRILLIC_FONT_DOWNLOAD_DLG", "0");
                    p = PackagesStore.getInstance().getPack(89);
                }
            }
            // p stays null once the flag has been cleared. No dialog is shown for a pack that is
            // already installed.
            if (p != null && !p.isInstalled()) {
                PackInfo pi = new PackInfo(p);
                packDownloadHelper.showDownloadDialog(pi);
            }
            setBannerVisible(true);
        }
    }

    /**
     * The picker starts at the path of the first asset list item and lists only .ttf and .otf
     * files.
     */
    private void showAddFontDialog() {
        new FilePickerDialog(this, this, ((AssetList.Item) AssetList.getItems().get(0)).path, new String[]{".ttf", ".otf"}, getString(R.string.add_font));
    }

    /**
     * Does nothing when the file does not exist. Otherwise the new font is applied to the editor
     * and appended to customFonts, and the font grid is rebuilt with it selected.
     */
    @Override
    public void onFontFileSelected(final File file) {
        if (file.exists()) {
            final CustomFont newFont = CustomFontManager.getInstance().addFont(file.getPath());
            textEditorView.setFont(newFont.getTypeface());
            textEditorView.setFontId(newFont.getId());
            customFonts.add(newFont);
            final FontListAdapter adapter = new FontListAdapter(
                    this,
                    textEditorView.getComponent().getPreviewText(),
                    CustomFontManager.getInstance().getFonts(),
                    textEditorView.getFontId(),
                    true);
            adapter.showPacks();
            setGridAdapter(adapter);
            showFontListPanel();
            fontGrid.setSelector(android.R.color.transparent);
            fontGrid.setSelected(true);
            fontGrid.setSelection(adapter.getSelectedPosition());
            final CustomFont selectedFont = CustomFontManager.getInstance().getFont(adapter.getSelectedFontId());
            boolean isCurrentFontFavorite = selectedFont.isFavorite();
            setupCategoryMenu(50, R.id.menu_text_scale, textScale, true, isCurrentFontFavorite, true);
        }
    }

    /**
     * Does nothing when "more" is already selected. It clears the isMiniatureShown flag that
     * showKeyboard set, resetting the editor only in that case.
     */
    private void restoreTextOperation() {
        if (getSelectedCategoryId() != R.id.menu_category_more) {
            onPanelClosed();
            if (isMiniatureShown) {
                isMiniatureShown = false;
                textEditorView.resetEditMode();
                textEditorView.refresh();
            }
            hideFontListPanel();
            setMiniatureLayoutVisible(true);
            bottomFrame.setVisibility(View.INVISIBLE);
            miniatureLayout.setVisibility(View.VISIBLE);
            setupBottomBar(false, 0, 0, 0, false, false, true);
            setSelectedCategory(R.id.menu_category_more);
            panelMode = BottomMenuMode.MORE;
            setBannerVisible(true);
            showVerticalTextHelpIfNeeded();
            scheduleHistorySave();
        }
    }

    /**
     * The font panel takes a third of the screen height: on a screen 1920 px tall that is 640 px.
     */
    private void showFontListPanel() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomFrame.getLayoutParams();
        params.height = screenSize[1] / 3;
        bottomFrame.setLayoutParams(params);
        bottomFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Besides collapsing the panel to height 0, this clears the scroll listener, restores the grid
     * selector when a background drawable exists, and resets downloadingFlag.
     */
    private void hideFontListPanel() {
        fontGrid.setOnScrollListener(null);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomFrame.getLayoutParams();
        params.height = 0;
        bottomFrame.setLayoutParams(params);
        bottomFrame.setVisibility(View.INVISIBLE);
        if (backgroundDrawable != null) fontGrid.setSelector(backgroundDrawable);
        downloadingFlag = false;
        downloadMoreButton.setVisibility(View.GONE);
    }

    /**
     * The grid has 4 columns on large tablets, 3 on other tablets and 2 otherwise.
     */
    private void setGridAdapter(ListAdapter adapter) {
        fontGrid.setAdapter(adapter);
        fontGrid.setHorizontalSpacing(gridSpacing);
        fontGrid.setVerticalSpacing(gridSpacing);
        fontGrid.setOnScrollListener(null);
        if (PSApplication.isLargeTablet()) {
            fontGrid.setNumColumns(4);
        } else {
            fontGrid.setNumColumns(PSApplication.isTablet() ? 3 : 2);
        }

        fontGrid.setVisibility(View.VISIBLE);
    }

    private void hideGrid() {
        fontGrid.setVisibility(View.GONE);
    }

    /**
     * Searches customFonts only. When the font is found, its position in that list and its id are
     * both stored as strings. When it is absent, false is returned and nothing changes.
     */
    private boolean selectFontById(final int fontId) {
        boolean result = false;
        int index = 0;
        for (CustomFont f : customFonts) {
            if (f.getId() == fontId) {
                result = true;
                PSApplication.getInstance().getSettings().setString("TEXT_EDITOR_FONT", String.valueOf(index));
                textEditorView.setFont(f.getTypeface());
                textEditorView.setFontId(f.getId());
                PSApplication.getInstance().getSettings().setString("TEXT_EDITOR_FONT_ID", String.valueOf(f.getId()));
                scheduleHistorySave();
                break;
            } else {
                index++;
            }
        }
        return result;
    }

    /**
     * ADJUST_RESIZE lets the window shrink above the keyboard. The focus and keyboard request run
     * 50 ms later. The cursor is shown even when no input manager is available.
     */
    private void showSoftKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        hideFontListPanel();
        textInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                textEditorView.showCursor();
                if (!PSApplication.isTablet()) changeButtonView.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    textInput.requestFocus();
                    imm.showSoftInput(textInput, InputMethodManager.SHOW_FORCED);
                    textInput.setSelection(textInput.length());
                    scrollToActivePanel();
                }
            }
        }, 50);
    }

    /**
     * Does nothing beyond the soft-input mode when there is no input manager or the keyboard menu
     * was never built (textInput is null). Afterwards the panel recorded in panelMode is reopened.
     */
    public void restoreCategoryAfterKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && textInput != null) {
            textInput.clearFocus();
            textEditorView.hideCursor();
            imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);

            textEditorView.hideCursor();

            if (panelMode == BottomMenuMode.PHRASES) {
                showPhrases();
            } else if (panelMode == BottomMenuMode.FONTS) {
                showFonts();
            } else if (panelMode == BottomMenuMode.MORE) {
                restoreTextOperation();
            }
            changeButtonView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Setting MORE first makes the restore open the "more" panel.
     */
    public void showMoreAfterKeyboard() {
        panelMode = BottomMenuMode.MORE;
        restoreCategoryAfterKeyboard();
    }

    @Override
    public boolean isEditorEmpty() {
        return false;
    }

    @Override
    public void onViewSelected(int viewId) {

    }
    @Override
    public void onPanelToggled(boolean hasChildren) {

    }

    @Override
    public void onPaletteHidden() {

    }
    @Override
    public void onHelpClosed() {

    }

    /**
     * The editor's watcher is removed while the field is set, so this update is not fed back into
     * the editor. It is added again once the cursor is at the end.
     */
    @Override
    public void onTextChanged(String selectedText) {
        if(textInput != null) {
            textInput.removeTextChangedListener(textEditorView.getTextWatcher());
            textInput.setText(selectedText);
            textInput.setSelection(textInput.length());
            textInput.addTextChangedListener(textEditorView.getTextWatcher());
        }
    }

    @Override
    public int getSelectedIndex() {
        // Returns 0 when there is no bottom bar.
        return bottomBar != null ? bottomBar.getValue() : 0;
    }

    /**
     * "Yes" applies the changes. "No" finishes without applying them. When the editor was opened
     * from another app, "No" first clears the cookie holder and sets RESULT_CANCELED.
     */
    private void showSaveChangesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.alert_save_changes)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        onApplyChanges();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (fromAnotherAppFlag) {
                    PSApplication.getInstance().setCookieHolder((EditableImage) null);
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * The simple/user style switch is shown only when saved text cookies exist, and it starts on
     * "simple". In landscape the grid width is miniatureSize * miniatureCount, and the menu is
     * widened by one configuration component.
     */
    private void showCookieGrid() {
        if (!TextCookieStore.getInstance().isEmpty()) {
            borderPanel.setVisibility(View.VISIBLE);
            borderPanel.findViewById(R.id.text_style_simple).setSelected(true);
            borderPanel.findViewById(R.id.text_style_user).setSelected(false);
        }

        Vector<Cookie> items;
        int width;
        if (PSApplication.isLandscape()) {
            width = miniatureSize * miniatureCount;
            final View menuView = miniatureLayout;
            RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) menuView.getLayoutParams();
            int optimalStyleSize = getResources().getDimensionPixelSize(R.dimen.configuration_component_size);
            menuParams.width = width + optimalStyleSize;
        } else {
            width = screenSize[0];
        }
        items = CookieStore.getInstance().getCookies();
        CookieGridAdapter cookieGridAdapter = new CookieGridAdapter(this, items, gridSpacing, width, textEditorView.getStyle());
        gridView.setAdapter(cookieGridAdapter);
        gridView.setNumColumns(cookieGridAdapter.getColumnCount());
        gridView.setVisibility(View.VISIBLE);
        gridView.setVerticalSpacing(gridSpacing);

        cookieGridAdapter.setSelectedPosition(lastTemplateId);
        gridView.setSelection(lastTemplateId);
        if (!PSApplication.isLandscape()) {
            // the grid is no taller than its rows need
            int minSize = miniatureSize * miniatureCount;
            // Row count rounds up: 10 styles in 3 columns give 4 rows. If 4 rows times the item
            // height is below miniatureSize * miniatureCount, that product is used as the height;
            // otherwise the height is capped at that size.
            int size = (int) Math.ceil((float) items.size() / cookieGridAdapter.getColumnCount());
            if (cookieGridAdapter.getItemHeight() * size < minSize) {
                size *= cookieGridAdapter.getItemHeight();
            } else {
                size = minSize;
            }
            gridView.getLayoutParams().height = size;
        }
        setupBottomBar(false, 0, 0, 0, false, true);
    }

    /**
     * Does nothing if "simple" is already selected. The last template id is reselected in the
     * rebuilt grid.
     */
    private void showSimpleStyle() {
        if (!borderPanel.findViewById(R.id.text_style_simple).isSelected()) {
            borderPanel.findViewById(R.id.text_style_simple).setSelected(true);
            borderPanel.findViewById(R.id.text_style_user).setSelected(false);
            Vector<Cookie> items;
            int width;
            if (PSApplication.isLandscape()) {
                width = miniatureSize * miniatureCount;
            } else {
                width = screenSize[0];
            }
            items = CookieStore.getInstance().getCookies();
            CookieGridAdapter cookieGridAdapter = new CookieGridAdapter(this, items, gridSpacing, width, textEditorView.getStyle());
            gridView.setAdapter(cookieGridAdapter);
            cookieGridAdapter.setSelectedPosition(lastTemplateId);
            gridView.setSelection(lastTemplateId);
        }
    }

    /**
     * Does nothing if "user" is already selected. Shows all saved text cookies with cacheKey as
     * the selected position.
     */
    private void showUserStyle() {
        if (!borderPanel.findViewById(R.id.text_style_user).isSelected()) {
            borderPanel.findViewById(R.id.text_style_simple).setSelected(false);
            borderPanel.findViewById(R.id.text_style_user).setSelected(true);

            int width;
            if (PSApplication.isLandscape()) {
                width = miniatureSize * miniatureCount;
            } else {
                width = screenSize[0];
            }
            Vector<TextCookie> textCookies = TextCookieStore.getInstance().getCookies(true);
            TextCookieAdapter textCookieAdapter = new TextCookieAdapter(this, textCookies, false, gridSpacing, width);
            gridView.setAdapter(textCookieAdapter);
            textCookieAdapter.setSelectedPosition(cacheKey);
            gridView.setSelection(cacheKey);
        }
    }

    /**
     * Returns the bottom area to the plain list and resets downloadingFlag.
     */
    private void hideStyleSelectors() {
        borderPanel.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        downloadingFlag = false;
    }

    private void openFontStore() {
        if (addOnsView != null) {
            addOnsView.open();
        }
    }

    /**
     * One picture adapter is reused across packs, with its items swapped in. The highlighted
     * texture is the gradient id when the add-on panel shows the gradient category, the fill
     * texture id when it shows another category, and the background bitmap id when the panel is
     * hidden.
     */
    @Override
    public void onMiniaturePackSelected(final int packId) {
        isPackContentShown = true;
        final Vector<MiniatureItem> items = TextureManager.getInstance().getPackMiniatures(packId);
        if (pictureAdapter == null) {
            pictureAdapter = new MiniatureAdapter(this, items, MiniatureAdapter.CONTENT_PACK, miniatureSize, true);
        } else {
            pictureAdapter.setItems(items);
        }
        int currentTexture;
        if (addOnPanel.getVisibility() == View.VISIBLE) {
            if (categoryImage.getId() == R.id.menu_category_gradient) {
                currentTexture = fillGradientId;
            } else {
                currentTexture = fillTextureId;
            }
        } else {
            currentTexture = backgroundBitmapId;
        }
        loadTextureGrid(pictureAdapter, currentTexture);
    }

    /**
     * Reloads textures only when the add-ons view shows pack content, choosing the current texture
     * by the same rule as onMiniaturePackSelected.
     */
    private void refreshMiniatureSelection() {
        isPackContentShown = false;
        if (addOnsView != null) {
            int spec = addOnsView.getContentType();
            if (spec == MiniatureAdapter.CONTENT_PACK) {
                int currentTexture;
                if (addOnPanel.getVisibility() == View.VISIBLE) {
                    if (categoryImage.getId() == R.id.menu_category_gradient) {
                        currentTexture = fillGradientId;
                    } else {
                        currentTexture = fillTextureId;
                    }
                } else {
                    currentTexture = backgroundBitmapId;
                }
                loadTextures(currentTexture);
            }
        }
    }

    /**
     * Returns false when the saved font id is unknown. In that case font id 10 is stored and used
     * instead. The stored index is the font's position in customFonts, which is -1 if the font is
     * not in that list.
     */
    private boolean restoreFontPreference() {
        boolean result = true;
        loadFonts();
        int savedFontId = PSApplication.getInstance().getSettings().getInt("TEXT_EDITOR_FONT_ID");
        CustomFont savedFont = CustomFontManager.getInstance().getFont(savedFontId);
        if (savedFont == null) {
            result = false;
            PSApplication.getInstance().getSettings().setLong("TEXT_EDITOR_FONT_ID", 10L);
            savedFont = CustomFontManager.getInstance().getFont(10); 
        }
        int savedFontIndex = customFonts.indexOf(savedFont);
        PSApplication.getInstance().getSettings().setInt("TEXT_EDITOR_FONT", savedFontIndex);
        return result;
    }
}
