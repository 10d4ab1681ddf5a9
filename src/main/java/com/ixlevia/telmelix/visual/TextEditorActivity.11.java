package com.ixlevia.telmelix.visual;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.collage.components.CollageLayerPanel;
import com.ixlevia.telmelix.collage.views.ColorPickerLayout;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.TextCookie;
import com.ixlevia.telmelix.utils.CustomFontsManager;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.utils.history.OperationsManager;
import com.ixlevia.telmelix.utils.history.TextCookieHistory;
import com.ixlevia.telmelix.visual.adapters.ClipartAdapter;
import com.ixlevia.telmelix.visual.adapters.FontListAdapter;
import com.ixlevia.telmelix.visual.adapters.MiniatureAdapter;
import com.ixlevia.telmelix.visual.adapters.PackTextureAdapter;
import com.ixlevia.telmelix.visual.adapters.TextCookieAdapter;
import com.ixlevia.telmelix.visual.components.ColorPanelListener;
import com.ixlevia.telmelix.visual.components.ColorPickerView;
import com.ixlevia.telmelix.visual.components.FilePickerDialog;
import com.ixlevia.telmelix.visual.components.HelpView;
import com.ixlevia.telmelix.visual.components.HorizontalListView;
import com.ixlevia.telmelix.visual.components.LineSpacingConverter;
import com.ixlevia.telmelix.visual.components.PackSelectionListener;
import com.ixlevia.telmelix.visual.components.PaletteView;
import com.ixlevia.telmelix.visual.components.TextEditorListener;
import com.ixlevia.telmelix.visual.components.TextEditorView;
import com.ixlevia.telmelix.visual.components.TextPathDetails;
import com.ixlevia.belnebex.utils.ColorPickerCallback;
import com.ixlevia.belnebex.utils.TextureManager;
import java.util.Vector;

public class TextEditorActivity extends EditorBaseActivity implements
        View.OnKeyListener, ColorPickerView.ColorPickerListener, TextCookieAdapter.OnItemActionListener, FilePickerDialog.Listener,
        ScrollBarListener, HelpView.HelpListener, PackSelectionListener, ColorPickerCallback, ColorPanelListener, PaletteView.PaletteListener, TextEditorListener {
    private enum BottomMenuMode {NONE, KEYBOARD, PHRASES, FONTS, MORE}
    
    /**
     * Chooses which view property the palette and color picker edit and which stored color is
     * restored on cancel.
     */
    private enum ColorTarget {
        NONE, FILL, BACKGROUND, BACKGROUND_SVG_FILL, BACKGROUND_SVG_BORDER, BACKGROUND_SVG_GLOW, BORDER, GLOW, MULTI_COLOR
    }
    
    protected TextEditorView textEditorView;

    private DrawFigureBgHelper.DrawType drawType;
    private LinearLayout keyboardPanel, fontsPanel, fillPanel, glowPanel, lampPanel, alignPanel;
    private CollageLayerPanel colorPicker;
    private int fillColor, borderColor, substrateFillColor;
    private int bubbleColor, bubbleBorderColor, bubbleGlowColor;
    private LinearLayout addOnPanel;
    private Parcelable savedState;
    private int shapeIndex;
    private int bubbleId;
    private int addOnCategoryId;
    private ClipartAdapter menuAdapter;
    private AdapterView<ListAdapter> listView;
    private GridView fontGrid;
    private boolean isMiniatureShown;
    private View changeButtonView;
    private MiniatureAdapter pictureAdapter;
    private Drawable backgroundDrawable;
    private int backgroundBlurRadius, savedBackgroundBlurRadius;
    private int lastSelectedId;
    private boolean colorChangedFlag;
    private View colorPanelView;
    private boolean downloadingFlag;
    private int glowColor;
    private int lineSpacing;
    private View anchorView;
    private ColorPickerLayout colorPickerLayout;
    /**
     * -1 means no texture, gradient or bitmap is set.
     */
    private int fillTextureId = -1, fillGradientId = -1, borderTextureId = -1, borderGradientId = -1;
    private int backgroundBitmapId = -1;
    /**
     * Alphas run 0 to 255. The matching slider values below are percents, 100 being fully opaque.
     */
    private int fillAlpha = 255, borderAlpha = 255, substrateAlpha = 255;
    private int bubbleAlpha = 255, bubbleGlowAlpha = 255;
    private int fillAlphaDefault = 100, textureAlpha = 100, borderAlphaValue = 100;
    private int borderSizeValue = 50, substrateAlphaValue = 50;
    /**
     * -1 marks glow size, glow alpha and saved shape as not yet read from a cookie.
     */
    private int glowSize = -1, glowAlpha = -1, savedShapeIndex = -1;
    private int savedTextureAlpha = 100;
    private int savedBorderSizeValue = 50, savedSubstrateAlphaValue = 50;
    private int bubbleAlphaValue = 100, bubbleGlowAlphaValue = 100;
    private DrawFigureBgHelper.ShapeType shapeType = DrawFigureBgHelper.ShapeType.NONE;
    private int colorCacheId = -1;
    private boolean fromAnotherAppFlag = false;
    private boolean isLocked = false;
    private TextCookieHistory cookieHistory = new TextCookieHistory();
    /**
     * -1 means the text is not on a path.
     */
    private int pathId = -1, savedPathId = -1;
    /**
     * Path size, shift and spacing are percents of the cookie's values, e.g. 100 means 1.0.
     */
    private int pathSpacing = 50, pathShift = 0, pathTextSize = 100;
    private int backupPathSpacing = 50, backupPathShift = 0, backupPathTextSize = 100;
    private BottomMenuMode panelMode = BottomMenuMode.NONE;
    private ColorTarget colorTarget = ColorTarget.NONE;

    private void toggleFontFavorite(int fontId) {
        CustomFontsManager manager = CustomFontsManager.getInstance();
        // An unknown font id does nothing and shows no toast.
        if (manager.contains(fontId)) {
            boolean isFavorite = manager.getFont(fontId).isFavorite();
            if (!isFavorite) {
                manager.getFont(fontId).addToFavorites();
                updateFavoriteButton(true);
                Toast.makeText(PSApplication.getInstance().getApplicationContext(), R.string.item_added_favorites, Toast.LENGTH_SHORT).show();
            } else {
                manager.getFont(fontId).removeFromFavorites();
                updateFavoriteButton(false);
                Toast.makeText(PSApplication.getInstance().getApplicationContext(), R.string.item_removed_favorites, Toast.LENGTH_SHORT).show();
            }
            // The grid is refreshed only while it shows the font list.
            if (fontGrid.getAdapter() instanceof FontListAdapter) {
                ((FontListAdapter) fontGrid.getAdapter()).notifyDataSetChanged();
            }
        }
    }
    
    private void updateFavoriteButton(boolean isFavorite) {
        // The favorite icon is changed only while the fonts panel is open.
        if (panelMode == BottomMenuMode.FONTS) {
            if (isFavorite) {
                ((ImageView)findViewById(R.id.bottom_bar_favorite_button)).setImageResource(R.drawable.i_top_favorite_plus_pressed);
            } else {
                ((ImageView)findViewById(R.id.bottom_bar_favorite_button)).setImageResource(R.drawable.i_top_favorite_plus_normal);
            }
        }
    }
    
    private void toggleGridView() {
        if (gridView.getVisibility() == View.VISIBLE) {
            hideColorControls();
            if (PSApplication.isTablet()) {
                changeButtonIcon.setImageResource(R.drawable.change_to_list_selector);
            }
            else {
                changeButtonIcon.setImageResource(R.drawable.change_button_up_selector);
            }
            gridView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The list and the grid share one adapter instance, so the selection state carries
            // over when switching.
            listView.setAdapter(gridView.getAdapter());
            
            // получаем позицию на которой остановился пользователь при прокрутке grid'а установим именно ее
            int position = 0;
            // Only these two adapters report a selected position; with any other adapter the view
            // starts at position 0.
            if (gridView.getAdapter() instanceof MiniatureAdapter) {
                position = ((MiniatureAdapter) gridView.getAdapter()).getSelectedPosition();
            }
            else if (gridView.getAdapter() instanceof PackTextureAdapter) {
                position = ((PackTextureAdapter) gridView.getAdapter()).getSelectedPosition();
                
            }
            listView.setSelected(true);
            listView.setSelection(position);
            
            // On tablets listView is a ListView and on phones a HorizontalListView; both casts
            // depend on that.
            if (PSApplication.isTablet()) {
                ((ListView)listView).smoothScrollToPosition(position);
            }
            else {
                ((HorizontalListView)listView).scrollToPosition(position);
            }
        }
        else {
            int position = 0;
            // получаем позицию на которой остановился пользователь при прокрутке списка установим именно ее
            if (listView.getAdapter() instanceof MiniatureAdapter) {
                position = ((MiniatureAdapter) listView.getAdapter()).getSelectedPosition();
            }
            else if (listView.getAdapter() instanceof PackTextureAdapter) {
                position = ((PackTextureAdapter) listView.getAdapter()).getSelectedPosition();
                
            }
            hideOptionsPanels();

            if (PSApplication.isTablet()) {
                changeButtonIcon.setImageResource(R.drawable.change_to_grid_selector);
            }
            else {
                changeButtonIcon.setImageResource(R.drawable.change_button_down_selector);
            }
            gridView.setVisibility(View.VISIBLE);
            // Column count, width and selector alpha are set on every switch to the grid.
            gridView.setNumColumns(gridColumns);
            gridView.getSelector().setAlpha(255);
            gridView.setColumnWidth(gridColumnWidth);
            gridView.setAdapter(listView.getAdapter());
            gridView.setSelected(true);
            gridView.setSelection(position);
            gridView.setOnItemClickListener(this);
            listView.setVisibility(View.GONE);
        }
    }
    
    private void updateUndoRedoButtons() {
        ImageView undoButton = (ImageView) findViewById(R.id.bottom_bar_undo);
        // Either button may be absent from the current layout, so both are checked for null.
        if (undoButton != null) {
            if (cookieHistory.canUndo()) {
                undoButton.setImageResource(R.drawable.action_bar_item_undo_selector);
            } else {
                undoButton.setImageResource(R.drawable.undo_disabled);
            }
        }
        
        ImageView redoButton = (ImageView) findViewById(R.id.bottom_bar_redo);
        if (redoButton != null) {
            if (cookieHistory.canRedo()) {
                redoButton.setImageResource(R.drawable.action_bar_item_redo_selector);
            } else {
                redoButton.setImageResource(R.drawable.redo_disabled);
            }
        }
    }
    
    private void undo() {
        // Undo and redo do nothing when history has no step in that direction.
        if (cookieHistory.canUndo()) {
            TextCookie cookie = cookieHistory.undo();
            restoreCookie(cookie);
            updateUndoRedoButtons();
        }
    }
    
    private void redo() {
        if (cookieHistory.canRedo()) {
            TextCookie cookie = cookieHistory.redo();
            restoreCookie(cookie);
            updateUndoRedoButtons();
        }
    }
    
    /**
     * The snapshot is taken 100 ms later on the view's thread, so it records the view state at
     * that moment rather than at the call. Nothing is recorded while the text is empty.
     */
    private void scheduleHistorySave() {
        textEditorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (textEditorView.getText().length() > 0) {
                    cookieHistory.add((TextCookie) textEditorView.getCookie());
                    updateUndoRedoButtons();
                }
            }
        }, 100);
    }
    
    private void restoreCookie(TextCookie cookie) {
        restoreCookieState(cookie, true);
    }

    /**
     * With isFullRestore false the view is neither reset nor given the cookie. Only this
     * activity's fields, the stored settings and the menu state are updated.
     */
    private void restoreCookieState(TextCookie cookie, boolean isFullRestore) {
        if (cookie != null) {
            if (isFullRestore) {
                textEditorView.resetState();
            }
            
            glowColor = cookie.getGlowColor();
            glowSize = (int) cookie.getGlowSize();
            glowAlpha = cookie.getGlowAlpha();
            // Current and saved values are set together so they start out equal after a restore.
            savedBorderSizeValue = borderSizeValue = percentFromBorderSize(cookie.getBorderSize());
            textureAlpha = savedTextureAlpha = cookie.getTextureAlpha();

            fillAlpha = cookie.getColorAlpha();
            borderAlpha = cookie.getBorderColorAlpha();
            substrateAlpha = cookie.getBackgroundOpacity();

            fillColor = cookie.getFontColor();
            borderColor = cookie.getBorderColor();
            substrateFillColor = cookie.getBackgroundColor();

            fillAlphaDefault = alphaToPercent(fillAlpha);
            borderAlphaValue = alphaToPercent(borderAlpha);
            substrateAlphaValue = alphaToPercent(substrateAlpha);
            savedSubstrateAlphaValue = substrateAlphaValue;

            textEditorView.setLineSpacingMultiplier(cookie.getLineSpacingMultiplier());
            lineSpacing = LineSpacingConverter.toProgress(cookie.getLineSpacingMultiplier());


            savedBackgroundBlurRadius = backgroundBlurRadius = cookie.getBackgroundBlurRadius();

            bubbleGlowColor = cookie.getBubbleGlowColor();
            bubbleBorderColor = cookie.getBubbleBorderColor();
            bubbleColor = cookie.getBubbleColor();
            bubbleAlpha = cookie.getBubbleColorAlpha();
            bubbleAlphaValue = alphaToPercent(bubbleAlpha);
            bubbleGlowAlpha = cookie.getBubbleGlowAlpha();
            bubbleGlowAlphaValue = alphaToPercent(bubbleGlowAlpha);

            // Settings are written only for a nonzero alpha and color, so a transparent or zero
            // color leaves the previous stored value. The bubble border color is stored without an
            // alpha applied.
            if (fillAlpha != 0 && fillColor != 0) {
                PSApplication.getInstance().getSettings().setValue("TEXT_EDITOR_FILL_COLOR", applyAlphaToColor(fillAlpha, fillColor));
            }
            if (borderAlpha != 0 && borderColor != 0) {
                PSApplication.getInstance().getSettings().setValue("TEXT_EDITOR_BORDER_COLOR", applyAlphaToColor(borderAlpha, borderColor));
            }
            if (substrateAlpha != 0 && substrateFillColor != 0) {
                PSApplication.getInstance().getSettings().setValue("TEXT_EDITOR_SUBSTRATE_FILL_COLOR", applyAlphaToColor(substrateAlpha, substrateFillColor));
            }
            if (bubbleGlowAlpha != 0 && bubbleGlowColor != 0) {
                PSApplication.getInstance().getSettings().setValue("TEXT_EDITOR_BUBBLE_GLOW_COLOR", applyAlphaToColor(bubbleGlowAlpha, bubbleGlowColor));
            }
            if (bubbleBorderColor != 0) {
                PSApplication.getInstance().getSettings().setValue("TEXT_EDITOR_BUBBLE_BORDER_COLOR", bubbleBorderColor);
            }
            if (bubbleAlpha != 0 && bubbleColor != 0) {
                PSApplication.getInstance().getSettings().setValue("TEXT_EDITOR_BUBBLE_COLOR", applyAlphaToColor(bubbleAlpha, bubbleColor));
            }

            if (cookie.isVertical()) {
                // This rewrites the text of the cookie that was passed in, so a history entry or
                // operation cookie keeps the stripped text afterwards.
                String text = cookie.getText().replace("\n", "");
                cookie.setText(text);
            }

            if (isFullRestore) {
                textEditorView.applyCookie(cookie, isFullRestore);
            }

            
            // Цвет
            if (cookie.getCharColors() != null) {
                // The char color map must hold at least one entry, since toArray()[0] on an empty
                // map throws. The fill color shown is whichever value the map's iteration yields
                // first, which need not be the first character's.
                fillColor = (Integer) cookie.getCharColors().values().toArray()[0];
            }
            
            // These are read back from the view after applyCookie, so they reflect what the view
            // resolved. On a partial restore they are whatever the view already held.
            fillTextureId = textEditorView.getFillTextureId();
            fillGradientId = textEditorView.getFillGradientId();
            borderTextureId = textEditorView.getBorderTextureId();
            borderGradientId = textEditorView.getBorderGradientId();
            
            // Текстура фона
            backgroundBitmapId = cookie.getBackgroundTextureId();
            drawType = cookie.getDrawType();
            bubbleId = cookie.getBubbleId();
            shapeType = cookie.getShapeType();
            shapeIndex = savedShapeIndex = DrawFigureBgHelper.getShapeIndex(shapeType);
            textEditorView.setTypeMode(false);

            if (anchorView != null) {
                anchorView.setSelected(cookie.isVertical());
            }

            // On SDK 19 and 21 the path menu item is disabled while the text is curved.
            if (textEditorView.getCurvature() > 0 && (Build.VERSION.SDK_INT == 19 || Build.VERSION.SDK_INT == 21)) {
                menuAdapter.disableItem(R.id.text_editor_path);
            }

            TextPathDetails.TextPathCookie textPathCookie = cookie.getTextPathCookie();
            // Optional items are toggled and size, shift and spacing reloaded only when the path
            // changes. Values are stored as truncated percents, e.g. a text size of 1.25 becomes
            // 125 and 0.999 becomes 99.
            if (textPathCookie != null && pathId != textPathCookie.getPathId()) {
                savedPathId = pathId = textPathCookie.getPathId();
                if (pathId > -1) {
                    disableOptionalItems();
                } else {
                    enableOptionalItems();
                }
                backupPathTextSize = pathTextSize = (int) (textPathCookie.getTextSize() * 100);
                backupPathShift = pathShift = (int) (textPathCookie.getShift() * 100);
                backupPathSpacing = pathSpacing = (int) (textPathCookie.getSpacing() * 100);
                if (panelMode != BottomMenuMode.PHRASES) {
                    setupBottomBarWithCategories(false, 0, 0, 0, false, false, true);
                }
            } else if (textPathCookie != null) {
                savedPathId = pathId = textPathCookie.getPathId();
            } else {
                // No path cookie means no path; -1 is the "none" value for both current and saved
                // ids.
                pathId = -1;
                savedPathId = -1;
            }
        }
    }


    private boolean loadOperationAt(int pos) {
        Operation op = OperationsManager.getInstance().getOperation(pos);
        // Only operations of type 16 are loaded. For any other type, or a missing operation,
        // nothing changes and false is returned.
        if (op != null && op.getType() == 16) {
            // operationPosition is set before applying, so code that runs during the restore sees
            // the new position.
            operationPosition = pos;
            applyOperation(op);
            restoreTextOperation();
            return true;
        }
        
        return false;
    }
    
    private void applyOperation(Operation op) {
        TextCookie cookie = (TextCookie) op.getCookie();

        // особая обработка id шрифта
        if (CustomFontsManager.getInstance().getFont(cookie.getFontId()) == null) {
            // A font id that the manager no longer knows falls back to id 10. This and the texture
            // checks below change the operation's own cookie before it is restored.
            cookie.setFontId(10);
        }

        // особая обработка id текстуры
        if (!TextureManager.isTextureAvailable(cookie.getTextureId())) {
            cookie.setTextureId(-1);
        }

        if (!TextureManager.isTextureAvailable(cookie.getBackgroundTextureId())) {
            cookie.setBackgroundTextureId(-1);
        }
        
        // The cookie is restored before the history is replaced, so the restore runs against the
        // old history object.
        restoreCookie(cookie);
        
        Vector<TextCookie> history = cookie.getHistory();
        // getHistory must not return null here. An empty vector gives a fresh history.
        if (history.isEmpty()) {
            cookieHistory = new TextCookieHistory();
        } else {
            cookieHistory = new TextCookieHistory(history);
        }
    }
    
    private void updateLayoutRule(boolean addLefOfRule) {
        // Only tablets change the layout. The new params replace the old ones entirely, so with
        // false the layout keeps only the bottom alignment.
        if (PSApplication.isTablet()) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (addLefOfRule) {
                params.addRule(RelativeLayout.LEFT_OF, R.id.all_categories_layout);
                params.addRule(RelativeLayout.ABOVE, R.id.fonts_phrases_layout);
            }
            findViewById(R.id.linear_component_layout).setLayoutParams(params);
        }
    }

    public void onColorPickerHidden() {
        colorPicker.setActive(false);
        bottomPanelView.setVisibility(View.GONE);
        // The picker layout's listener is cleared when the picker closes and set back to this
        // activity here.
        colorPickerLayout.setListener(this);
        colorPickerLayout.reset();
        
        // Panels are set INVISIBLE rather than GONE so onColorPickerShown can tell which one to
        // bring back by checking for INVISIBLE. Only the first visible panel in this order is
        // hidden.
        if (isLocked) {
            if (fillPanel.getVisibility() == View.VISIBLE) {
                fillPanel.setVisibility(View.INVISIBLE);
            }
            else if (glowPanel.getVisibility() == View.VISIBLE) {
                glowPanel.setVisibility(View.INVISIBLE);
            }
            else if (alignPanel.getVisibility() == View.VISIBLE) {
                alignPanel.setVisibility(View.INVISIBLE);
            }
        }
        else {
            if (addOnPanel.getVisibility() == View.VISIBLE) {
                addOnPanel.setVisibility(View.INVISIBLE);
            } else if (keyboardPanel.getVisibility() == View.VISIBLE) {
                keyboardPanel.setVisibility(View.INVISIBLE);
            }
        }
        
        refreshMenuState();
        updateLayoutRule(false);
    }

    public void onColorPickerShown(boolean isColorApplied) {
        colorPicker.setActive(true);
        bottomPanelView.setVisibility(View.VISIBLE);
        colorPickerLayout.setColorApplied(isColorApplied);
        if (isLocked) {
            if (fillPanel.getVisibility() == View.INVISIBLE) {
                fillPanel.setVisibility(View.VISIBLE);
            }
            else if (glowPanel.getVisibility() == View.INVISIBLE) {
                glowPanel.setVisibility(View.VISIBLE);
            }
            else if (alignPanel.getVisibility() == View.INVISIBLE) {
                alignPanel.setVisibility(View.VISIBLE);
            }

            updateSliderValues();
        }
        else {
            if (addOnPanel.getVisibility() == View.INVISIBLE) {
                addOnPanel.setVisibility(View.VISIBLE);
                // The fill slider is enabled only when no texture and no gradient is set as fill.
                setupBottomBarWithColorButton(fillTextureId == -1 && fillGradientId == -1, 50, R.id.menu_fill_color,
                        fillAlphaDefault, false, false, false, true);
            } else if (keyboardPanel.getVisibility() == View.INVISIBLE) {
                keyboardPanel.setVisibility(View.VISIBLE);
                setupBottomBarWithColorButton(true, 50, R.id.menu_border_size, borderSizeValue, false, false, false, true);
            } else if (colorTarget == ColorTarget.GLOW) {
                setupBottomBarWithColorButton(true, 50, R.id.menu_glow_color, textEditorView.getGlowAlpha(), true, false, false, true);
            } else {
                setupBottomBarWithColorButton(true, 50, R.id.menu_fill_color, fillAlphaDefault, false, false, false, true);
            }
        }
        updateLayoutRule(true);
    }
    
    private void setPaletteColor(int color) {
        colorPicker.setSelectedColor(color);
        colorPicker.refresh();
    }

    private void updateSliderValues() {
        // FILL, BORDER, MULTI_COLOR and NONE fall through and leave the bottom bar as it is.
        switch (colorTarget) {
            case BACKGROUND:
                setupBottomBarWithColorButton(true, 50, R.id.menu_substrate_alpha, substrateAlphaValue, false, false, false, true);
                break;

            case BACKGROUND_SVG_FILL:
                setupBottomBarWithColorButton(true, 50, R.id.menu_bubble_color, alphaToPercent(textEditorView.getBubbleColorAlpha()), true, false, false, true);
                break;

            case BACKGROUND_SVG_BORDER:
                // The bubble border size is scaled by 5 for the slider, e.g. 10.0 becomes 50, and
                // the cast truncates any fraction.
                int borderSize = (int) (textEditorView.getBubbleBorderSize() * 5);
                setupBottomBarWithColorButton(true, 50, R.id.menu_border_size, borderSize, true, false, false, true);
                break;

            case BACKGROUND_SVG_GLOW:
                int alpha = alphaToPercent(textEditorView.getBubbleGlowAlpha());
                setupBottomBarWithColorButton(true, 50, R.id.menu_glow_color, alpha, true, false, false, true);
                break;

            case GLOW:
                setupBottomBarWithColorButton(true, 50, R.id.menu_glow_color, alphaToPercent(textEditorView.getGlowAlpha()), true, false, false, true);
                break;
        }
    }

    // Re-applies the stored color of the current target after the picker was closed without applying
    private void applyCurrentColor() {
        // A texture wins over a gradient, and either wins over the plain color. MULTI_COLOR and
        // NONE have no stored color and are not reverted.
        switch (colorTarget) {
            case FILL:
                if (fillTextureId != -1 || fillGradientId != -1) {
                    if (fillTextureId != -1) {
                        textEditorView.setTexture(fillTextureId);
                    } else {
                        textEditorView.setGradientId(fillGradientId);
                    }
                } else {
                    textEditorView.setTextColor(fillColor);
                }
                break;

            case BACKGROUND:
                // A background bitmap id of -1 means a plain color background.
                if (backgroundBitmapId == -1) {
                    textEditorView.setBackgroundColor(substrateFillColor);
                    textEditorView.invalidate();
                } else {
                    textEditorView.setBackgroundBitmapId(backgroundBitmapId);
                }
                break;

            case BACKGROUND_SVG_FILL:
                textEditorView.setBubbleColor(bubbleColor);
                break;

            case BACKGROUND_SVG_BORDER:
                textEditorView.setBubbleBorderColor(bubbleBorderColor);
                break;

            case BACKGROUND_SVG_GLOW:
                textEditorView.setBubbleGlowColor(bubbleGlowColor);
                break;

            case GLOW:
                textEditorView.setGlowColor(glowColor);
                break;

            case BORDER:
                textEditorView.setBorderColor(borderColor);
                break;
        }
    }


    public void openPalette() {
        colorPicker.setPaletteListener((PaletteView.PaletteListener) this);
        colorPicker.openPalette();
    }

    @Override
    public void onPaletteColorSelected(int color, int colorStrip) {
        colorPicker.setPaletteListener((PaletteView.PaletteListener) this);
        colorPicker.selectColor(color, colorStrip);
    }
    
    @Override
    public void onPaletteColorChanged(int color) {
        // Same target mapping as onColorPreview. NONE changes nothing. Background and border call
        // invalidate explicitly.
        switch (colorTarget) {
            case FILL:
                textEditorView.setTextColor(color);
                break;
            case MULTI_COLOR:
                textEditorView.setCharColor(color);
                break;
            case BACKGROUND:
                textEditorView.setBackgroundColor(color);
                textEditorView.invalidate();
                break;
            case BORDER:
                textEditorView.setBorderColor(color);
                textEditorView.invalidate();
                break;
            case GLOW:
                textEditorView.setGlowColor(color);
                break;
            case BACKGROUND_SVG_FILL:
                textEditorView.setBubbleColor(color);
                break;
            case BACKGROUND_SVG_BORDER:
                textEditorView.setBubbleBorderColor(color);
                break;
            case BACKGROUND_SVG_GLOW:
                textEditorView.setBubbleGlowColor(color);
                break;
        }
    }
    
    @Override
    public void onPaletteClosed(boolean isColorApplied) {
        // The palette listener is cleared before reverting, so the reverted color does not come
        // back through onPaletteColorChanged.
        colorPicker.setPaletteListener((PaletteView.PaletteListener) null);
        if (!isColorApplied) {
            applyCurrentColor();
        }
    }
    
    @Override
    public void onColorPreview(int color) {
        // Preview writes straight to the view. The stored fields are untouched, so
        // applyCurrentColor can revert the change.
        switch (colorTarget) {
            case FILL:
                textEditorView.setTextColor(color);
                break;
            case MULTI_COLOR:
                textEditorView.setCharColor(color);
                break;
            case BACKGROUND:
                textEditorView.setBackgroundColor(color);
                textEditorView.invalidate();
                break;
            case BORDER:
                textEditorView.setBorderColor(color);
                textEditorView.invalidate();
                break;
            case GLOW:
                textEditorView.setGlowColor(color);
                break;
            case BACKGROUND_SVG_FILL:
                textEditorView.setBubbleColor(color);
                break;
            case BACKGROUND_SVG_BORDER:
                textEditorView.setBubbleBorderColor(color);
                break;
            case BACKGROUND_SVG_GLOW:
                textEditorView.setBubbleGlowColor(color);
                break;
        }
    }

    @Override
    public void onColorPickerClosed(boolean isColorApplied) {
        colorPickerLayout.setListener(null);
        // A closed picker that did not apply its color puts the stored color of the current target
        // back on the view.
        if (!isColorApplied) {
            applyCurrentColor();
        }
    }

    @Override
    public void onPackSelected(int packId) {
        // Any pack that is not an available texture pack opens the font store instead.
        if (PackagesStore.isTexturePack(packId) && PackagesStore.isPackAvailable(packId)) {
            onMiniaturePackSelected(packId);
        } else {
            openFontStore();
        }
    }
    
    // restore/save list scroll position
    private void restoreListState() {
        // A saved scroll state is consumed once and then dropped. The horizontal list also needs
        // the item count to restore it.
        if (savedState != null) {
            if (listView instanceof ListView) {
                ((ListView) listView).onRestoreInstanceState(savedState);
            } else if (listView instanceof HorizontalListView) {
                ((HorizontalListView) listView).restoreState(savedState, menuAdapter.getCount());
            }
            savedState = null;
        }
    }

    private void saveListState() {
        // For any other list type savedState keeps its previous value.
        if (listView instanceof ListView) {
            savedState = ((ListView) listView).onSaveInstanceState();
        } else if (listView instanceof HorizontalListView) {
            savedState = ((HorizontalListView) listView).saveState();
        }
    }

}
