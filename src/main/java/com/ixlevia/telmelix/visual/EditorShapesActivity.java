/*
 * Lets the user lay a shape mask over the editor session image, transform it, fill it with a solid
 * color, a texture, a gradient or a blurred copy of the image, and then save the result as an
 * editing operation. onCreate sizes the miniature grid and restores state from a saved bundle,
 * from an operation being re-edited or from stored defaults. It then posts the view setup and
 * opens the first panel. ShapesView holds the mask, fill and transform state, and ShapesController
 * re-renders it whenever update is called. onClick and onItemClick route taps to helpers that swap
 * the RecyclerView adapter and rebuild the bottom bar. Those helpers share textureId,
 * selectedColor, alphaProgress and blurProgress, and applyChanges turns the view state into a
 * cookie recorded on a worker thread before the activity finishes.
 */
package com.ixlevia.telmelix.visual;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.BlurTask;
import com.ixlevia.telmelix.billing.base.BillingManager;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.ShapeCookie;
import com.ixlevia.telmelix.data.Texture;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.ThemeUtils;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.telmelix.utils.RecyclerViewUtils;
import com.ixlevia.telmelix.utils.DeviceUtils;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.ShapeManager;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.utils.FileUtils;
import com.ixlevia.telmelix.visual.adapter.BrushAdapter;
import com.ixlevia.telmelix.visual.adapters.GradientAdapter;
import com.ixlevia.telmelix.visual.adapters.SelectableAdapter;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.ColorPanel;
import com.ixlevia.telmelix.visual.components.ColorPickerLayout;
import com.ixlevia.telmelix.visual.components.CustomAddOnElementView;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.components.ShapesController;
import com.ixlevia.telmelix.visual.components.ShapesView;
import com.ixlevia.telmelix.visual.components.TextureSettingsView;
import com.ixlevia.telmelix.visual.components.BorderSettingsView;
import com.ixlevia.telmelix.visual.components.EditorBarHelper;
import com.ixlevia.telmelix.visual.components.ActionCallback;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import billing.BillingHelper;
import ui.geometry.DownloadEvent;
import com.ixlevia.telmelix.data.Miniature;
import listeners.ColorChangeListener;
import listeners.ColorPickListener;
import listeners.ColorSelectionListener;

public class EditorShapesActivity extends EditorBaseActivity implements ColorPickListener, ColorSelectionListener,
    BorderSettingsView.Callback, TextureSettingsView.Callback, EditorBarHelper.Callback {
    /**
     * Canvas holding the image, mask, fill and transform state; shapesController renders into it,
     * and most edits call controller.update followed by invalidate.
     */
    private ShapesView shapesView;
    /**
     * Scroll bar progress for fill alpha, stored 50 below the value fed to progressToAlpha: 50
     * becomes progressToAlpha(100) = 255, 0 becomes progressToAlpha(50) = 127.
     */
    private int alphaProgress;
    /**
     * Raw blur scroll bar progress; applyBlur turns it into a radius with
     * CustomScrollBar.progressToValue(progress, 103), and a cookie blur value of -1 restores as 0.
     */
    private int blurProgress;

    /**
     * Currently highlighted category icon; setSelectedCategory clears the previous one before
     * selecting the new one, and it stays null until the first call.
     */
    private ImageView selectedCategoryView;

    private ViewGroup categoryChooserLayout;
    private ViewGroup categoriesContainer;
    private FrameLayout categoriesFrame;

    /**
     * Pixel width of the miniature grid, set in onCreate from screen orientation and device kind;
     * in portrait loadShapesAdapter recomputes it as columnCount * miniatureSize.
     */
    private int miniatureLayoutWidth;
    private ShapesController shapesController;

    /**
     * Read from the intent only on a fresh start; when true, the posted view setup in onCreate
     * leaves the fill unset because showBlurMode takes over.
     */
    private boolean openBlurOnStart;

    /**
     * Chosen fill color; Color.TRANSPARENT is the "nothing selected" value written by
     * resetColorIndex.
     */
    private int selectedColor;

    /**
     * True while a single pack's contents fill the list; onBackPressed then returns to the
     * category list instead of leaving the screen.
     */
    private boolean returningFromDownload;

    /**
     * 0 for simple shapes, 1 for complex shapes; saved across recreation and kept in step with the
     * tab highlight by selectShapesType.
     */
    private int shapesType;

    /**
     * Either the fill tab or the shapes tab; decides which panel onCreate reopens after
     * recreation.
     */
    private int mainCategoryId;

    /**
     * Rebuilt rather than resized whenever its layout must change, because createColorPanelParams
     * depends on whether the shape is complex; every rebuild removes the old panel and reattaches
     * this activity as listener.
     */
    private ColorPanel colorPanel;

    /**
     * -1 means a solid color fill; any other value is a texture or gradient id whose range picks
     * the gradient, browse or texture category.
     */
    private int textureId;

    /**
     * Cookie of the operation being re-edited; it can only be applied once the view has a size, so
     * the posted runnable in onCreate applies it and then clears it.
     */
    private ShapeCookie pendingCookie;

    {
        // Defaults: no texture (solid color), simple shapes, and the fill tab selected.
        textureId = -1;
        shapesType = 0;
        mainCategoryId = R.id.menu_category_fill;
    }

    /**
     * Re-renders through the controller and then redraws, used after a gradient is edited in
     * place.
     */
    private void refreshShapesView() {
        shapesController.refresh();
        shapesView.invalidate();
    }

    /**
     * Leaves blur mode first and restores the alpha bar in the bottom bar; passing -1 only leaves
     * blur mode and keeps the highlighted category.
     */
    private void setCategoryAndReset(int categoryId) {
        if (shapesView.isBlurMode()) {
            shapesView.setBlurMode(false);
            updateBottomBar(1, false);
        }
        if (categoryId != -1) {
            setSelectedCategory(categoryId);
        }
    }

    /**
     * Called after the add-on catalog returns; if the repository remaps the current texture id,
     * the new id is applied, and an id of 0 opens the texture category while any other opens the
     * browse list; an unchanged id does nothing.
     */
    private void updateTextureSelection() {
        if (textureId != -1) {
            int newTextureId = TextureRepository.resolveTextureId(textureId);
            if (newTextureId != textureId) {
                textureId = newTextureId;
                applyTexture(false);

                if (textureId == 0) {
                    showTextureCategory();
                } else {
                    loadBrowseTextures(true);
                }
            }
        }
    }

    private void rotateLeft() {
        // Geometry edits call update(true), while color and texture changes call update(false).
        shapesView.rotateLeft();
        shapesController.update(true);
        shapesView.invalidate();
    }

    private void rotateRight() {
        shapesView.rotateRight();
        shapesController.update(true);
        shapesView.invalidate();
    }

    /**
     * Switches to the shapes tab: hides the color panel, syncs shapesType with the current
     * template so the right list opens, and shows shape transform controls.
     */
    private void showShapesCategories() {
        returningFromDownload = false;
        colorPanel.setVisible(false);
        selectMainCategory(R.id.menu_category_shapes);
        restoreShapesType();
        loadShapesAdapter(shapesType);
        updateBottomBar(2, false);
        findViewById(R.id.shapes_categories).setVisibility(View.VISIBLE);
    }

    private void showCategoriesPanel() {
        // Both container and frame must be toggled together; hideCategoriesPanel undoes exactly
        // this pair.
        categoriesContainer.setVisibility(View.VISIBLE);
        categoriesFrame.setVisibility(View.VISIBLE);
    }

    private void openColorPicker() {
        // Hides every panel and clears the fill so the shape view takes the whole screen, then
        // hands color picking to the view with this activity as listener; onPickerColorChanged and
        // onColorPickerClosed receive the results.
        hideCategoriesPanel();
        categoryChooserLayout.setVisibility(View.GONE);
        panelLayout.setVisibility(View.GONE);
        resetShapeView();
        shapesView.setColorPickerListener(EditorShapesActivity.this);
        shapesView.startColorPicker();

        colorPanel.setVisible(false);

        showColorPickerControls();
    }

    private void showComplexShapes() {
        // shapesType is set before the list loads so loadShapesAdapter fetches complex shapes.
        shapesType = 1;
        selectShapesType(R.id.menu_complex_shapes);
        loadShapesAdapter(shapesType);
        updateBottomBar(2, false);
    }

    private void showSimpleShapes() {
        shapesType = 0;
        selectShapesType(R.id.menu_simple_shapes);
        loadShapesAdapter(shapesType);
        updateBottomBar(2, false);
    }

    private void refreshAdapterSelection() {
        // Runs on every resume; nothing to refresh until some adapter has been built.
        if (miniaturesAdapter == null) {
            return;
        }

        miniaturesAdapter.updatePacks(packsUpdateState);
    }

    private void openImagePicker(int requestCode) {
        FileUtils.openPicker(this, requestCode, false);
    }

    private void applyBlur(int progress) {
        // The radius is stored on the view, and the blur itself runs as a BlurTask over the
        // session preview pixels; its result arrives in onProcessingFinished, which dismisses the
        // progress dialog shown here.
        shapesView.setBlurRadius(progress);

        Bitmap previewBitmap = PSApplication.getEditorSession().getBitmap();
        int[] libPreviewPixels = PSApplication.getEditorSession().getPixels();
        int libWidth = previewBitmap.getWidth();
        int libHeight = previewBitmap.getHeight();
        // Progress is mapped to a radius through the scroll bar's own scale, the same 103 used
        // when a cookie value is turned back into progress.
        final int radius = (int) CustomScrollBar.progressToValue(progress, 103);

        new BlurTask(libPreviewPixels, this, libWidth, libHeight, radius).start();
        progressDialog.show();
    }

    private void applyTexture(boolean applyFilters) {
        // Shared step for every texture or gradient choice: push the id to the view, re-render
        // without the geometry flag, then redraw.
        shapesView.setTextureID(textureId);
        shapesController.update(applyFilters);
        shapesView.invalidate();
    }

    private void selectMainCategory(int categoryId) {
        // Highlights exactly one of the two main tabs; any other id only updates mainCategoryId.
        // The local shapesView here is the tab icon and shadows the field.
        mainCategoryId = categoryId;
        ImageView shapesView = (ImageView) findViewById(R.id.menu_category_shapes);
        ImageView fillView = (ImageView) findViewById(R.id.menu_category_fill);
        if (categoryId == R.id.menu_category_shapes) {
            shapesView.setSelected(true);
            shapesView.setBackgroundColor(ThemeUtils.getAttributeColor(this, R.attr.colorPrimaryLite));
            fillView.setSelected(false);
            fillView.setBackgroundColor(Color.TRANSPARENT);
        }
        else if (categoryId == R.id.menu_category_fill) {
            shapesView.setSelected(false);
            shapesView.setBackgroundColor(Color.TRANSPARENT);
            fillView.setSelected(true);
            fillView.setBackgroundColor(ThemeUtils.getAttributeColor(this, R.attr.colorPrimaryLite));
        }

    }

    private void selectShapesType(int shapeTypeId) {
        // Keeps the two shape type icons mutually exclusive; an unknown id changes neither.
        ImageView monochromeView = (ImageView) findViewById(R.id.menu_simple_shapes);
        ImageView multicolorView = (ImageView) findViewById(R.id.menu_complex_shapes);
        if (shapeTypeId == R.id.menu_simple_shapes) {
            multicolorView.setSelected(false);
            monochromeView.setSelected(true);
        }
        else if (shapeTypeId == R.id.menu_complex_shapes) {
            monochromeView.setSelected(false);
            multicolorView.setSelected(true);
        }
    }

    private void restoreShapesType() {
        // Derives the type from the selected template, so reopening the shapes tab shows the list
        // that contains it.
        if (shapesController.isComplexShape()) {
            shapesType = 1;
            selectShapesType(R.id.menu_complex_shapes);
        } else {
            shapesType = 0;
            selectShapesType(R.id.menu_simple_shapes);
        }
    }

    private void resetColorIndex() {
        // Transparent stands for "no color chosen"; colorListener never persists it, and the
        // picker loses its highlighted entry.
        selectedColor = Color.TRANSPARENT;
        colorPanel.getColorPicker().resetSelection();
    }

    private void restoreCategory() {
        // Used when backing out of a pack's contents: only the texture and browse categories own
        // such lists, so other categories are left as they are.
        if (selectedCategoryId == R.id.menu_category_texture) {
            loadTextureAdapter();
        } else if (selectedCategoryId == R.id.menu_category_browse) {
            loadBrowseAdapter(miniaturesAdapter != null);
        }
    }


    private void updateBottomBar(int menuType, boolean refreshBrowseAdd) {
        // Shorthand that never adds the color picker and add buttons.
        updateBottomBarFull(menuType, refreshBrowseAdd, false);
    }

    // menuType: 1 - fill alpha, 2 - shape controls, 3 - blur
    private void updateBottomBarFull(int menuType, boolean refreshBrowseAdd, boolean refreshFirstMenu) {
        // The bar is rebuilt from scratch on every call, with the editor helper's category
        // controls first and the apply button always last.
        bottomBar.removeAllViews();
        editorBarHelper.fillBottomBar(categoriesContainer, bottomBar);

        if (menuType == 1) {
            // The browse menu button appears only when the settings record at least one custom
            // texture.
            if (refreshBrowseAdd) {
                if (PSApplication.getInstance().getSettings().getInt("HAS_CUSTOM_TEXTURES") > 0) {
                    bottomBar.addMenuButton();
                }
            }

            if (refreshFirstMenu) {
                bottomBar.addColorPickerButton();
                bottomBar.addAddButton();
            }

            bottomBar.addScrollBar(0, R.id.shapes_alpha_scroll_bar, alphaProgress);
            shapesView.invalidate();
        }
        else if (menuType == 2) {
            // Complex masks get no background button, since the fill tab is their only source of
            // color.
            if (!shapesView.isComplexMask()) {
                bottomBar.addBackgroundButton();
            }

            bottomBar.addFlipButtons();
            bottomBar.addRotateButtons();
            bottomBar.addShapesButton();
        } else if (menuType == 3) {
            bottomBar.addScrollBar(0, R.id.shapes_blur_scroll_bar, blurProgress);
            shapesView.invalidate();
        }

        bottomBar.addApplyButton();
    }

    private void loadGradientAdapter(int categoryId) {
        // Opens one gradient category; gradientCategoryOpened makes back return to the category
        // list, and category 1000 is the one reopened after adding, editing or removing a
        // gradient.
        gradientCategoryOpened = true;
        gradientCategoryAdapter = new GradientAdapter(this, GradientManager.getInstance().getCategoryGradients(categoryId), miniatureSize, true);
        gradientCategoryAdapter.setSelection(textureId);
        recyclerView.setAdapter(gradientCategoryAdapter);
        onAdapterChanged();
    }

    private void loadShapesAdapter(int type) {
        // Shape lists use the full grid without the category panel, which onItemClick also uses to
        // tell a shape tap from a fill tap.
        hideCategoriesPanel();

        miniaturesAdapter = new BrushAdapter(this, ShapeManager.getInstance().getShapes(type), 1, miniatureSize, 3);

        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        // Landscape keeps the width from onCreate; portrait snaps it to whole columns, for example
        // 4 columns of 150 px give a 600 px list.
        if (PSApplication.isLandscape()) {
            rl.width = miniatureLayoutWidth;
        } else {
            miniatureLayoutWidth = columnCount * miniatureSize;
            rl.width = miniatureLayoutWidth;
        }
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutParams(rl);
        recyclerView.setAdapter(miniaturesAdapter);
        // The list highlights whichever template the controller currently holds.
        miniaturesAdapter.setSelection(shapesController.getTemplateId());
        onAdapterChanged();
    }

    private void flipHorizontal() {
        shapesView.flipHorizontal();
        shapesController.update(true);
        shapesView.invalidate();
    }

    private void flipVertical() {
        shapesView.flipVertical();
        shapesController.update(true);
        shapesView.invalidate();
    }

    private void resetShapeView() {
        // Removes both color fill and texture from the view, leaving the plain image under the
        // mask.
        shapesView.resetFill();
        shapesView.setTextureID(-1);
    }

    private RelativeLayout.LayoutParams createColorPanelParams() {
        // Builds the color panel size for the current orientation; only its bounds depend on
        // whether the shape is complex.
        RelativeLayout.LayoutParams params;

        if (PSApplication.isLandscape()) {
            int zoomPaddingLand = 0;
            int dimen = getResources().getDimensionPixelSize(R.dimen.configuration_component_size);
            if (shapesController.isComplexShape()) {
                zoomPaddingLand = dimen;
            }
            // Landscape: the grid width plus one control size for complex shapes, and the full
            // height minus one control size.
            params = new RelativeLayout.LayoutParams(miniatureLayoutWidth + zoomPaddingLand, displaySize[1] - dimen);
        } else {
            int zoomPadding = 0;
            int add = 0;
            if (!shapesController.isComplexShape()) {
                add = getResources().getDimensionPixelSize(R.dimen.configuration_component_size);
            }

            if (PSApplication.isTablet()) {
                zoomPadding = getResources().getDimensionPixelSize(R.dimen.editor_shapes_controls_layout_size_tablet);
            } else {
                zoomPadding = getResources().getDimensionPixelSize(R.dimen.editor_shapes_controls_layout_size);
            }
            // Portrait height is the controls area minus one control plus spacing, and minus one
            // more control for simple shapes; with control 48, spacing 8 and area 300 this gives
            // 196 px for simple and 244 px for complex shapes.
            int component_size = getResources().getDimensionPixelSize(R.dimen.configuration_component_size) + add +
                    getResources().getDimensionPixelSize(R.dimen.configuration_component_spacing);
            params = new RelativeLayout.LayoutParams(displaySize[0] - (getResources().getDimensionPixelSize(R.dimen.configuration_component_size) +
                    getResources().getDimensionPixelSize(R.dimen.configuration_component_spacing)), zoomPadding - component_size);

        }

        // In right-to-left layouts the end rule is added on top of the right rule.
        if (DeviceUtils.isRtl()) {
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
        }

        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // Landscape docks the panel below the category chooser; portrait stacks it above the
        // bottom bar separator.
        if (PSApplication.isLandscape()) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.BELOW, R.id.category_chooser_layout);
        } else {
            params.addRule(RelativeLayout.ABOVE, R.id.bottom_bar_separator_layout);
        }

        return params;
    }

    private void hideCategoriesPanel() {
        categoriesContainer.setVisibility(View.GONE);
        categoriesFrame.setVisibility(View.GONE);
    }

    private void showColorPanel(boolean isShapesColorPicker) {
        // Leaves image color picking and restores the panels; the argument is true when apply
        // accepted the sampled color and false when it was cancelled.
        showCategoriesPanel();

        categoryChooserLayout.setVisibility(View.VISIBLE);
        panelLayout.setVisibility(View.VISIBLE);

        shapesView.finishColorPicker(isShapesColorPicker);

        colorPanel.setVisible(true);

        // The color category always shows the picker and add buttons next to the alpha bar.
        updateBottomBarFull(1, false, true);
    }

    private void loadBrowseAdapter(boolean newCategory) {
        returningFromDownload = false;
        // An existing adapter is reused only if it already shows browse content (type 2) and no
        // fresh category was requested; otherwise a new one is built.
        if (newCategory || miniaturesAdapter == null || miniaturesAdapter.getContentType() != 2) {
            miniaturesAdapter = new BrushAdapter(this, TextureRepository.getInstance().getSortedTextures(false, true), 2, miniatureSize);
        } else {
            miniaturesAdapter.setItems(TextureRepository.getInstance().getSortedTextures(false, true));
        }
        miniaturesAdapter.setSelection(textureId);
        recyclerView.setAdapter(miniaturesAdapter);
        onAdapterChanged();
    }

    private void loadGradientDefaultAdapter() {
        // Top level gradient list with categories; clearing the flag makes back leave the gradient
        // view normally.
        gradientCategoryOpened = false;
        gradientAdapter = new GradientAdapter(this, GradientManager.getInstance().getCategories(), GradientManager.getInstance().getGradients(), miniatureSize);
        gradientAdapter.setSelection(textureId);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(gradientAdapter);
        onAdapterChanged();
    }

    private void loadTextureAdapter() {
        returningFromDownload = false;
        // Always builds a fresh adapter of standard textures (content type 12), so the highlight
        // follows textureId.
        miniaturesAdapter = new BrushAdapter(this, TextureRepository.getInstance().getSortedTextures(true, false), 12, miniatureSize);
        miniaturesAdapter.setSelection(textureId);
        recyclerView.setAdapter(miniaturesAdapter);
        onAdapterChanged();
    }

    private void applyShape(ShapeCookie shapeCookie) {
        // Runs on the worker thread started by applyChanges: it records the combined bitmap as a
        // new operation when operationPosition is -1, or replaces the edited one, then writes the
        // bitmap into the session.
        EditableImage libMask = PSApplication.getEditorSession();
        Bitmap combinedBmp = shapesView.getCombinedLayersBmp();
        Operation operation = new Operation(27, shapeCookie);
        if (operationPosition == -1) {
            AppCore.getOperationsManager().addOperation(operation, combinedBmp);
        } else {
            AppCore.getOperationsManager().replaceOperation(operationPosition, operation, combinedBmp);
        }
        libMask.updateBitmap(combinedBmp, null);
        logOperationApplied(operation.getDescription());

        // Stores the template and texture under the same keys loadOperationState reads when a new
        // shape is opened, so the next session starts from this choice.
        AppCore.getPreferences().putInt("SHAPES_TEMPLATE_ID", shapesController.getTemplateId());
        AppCore.getPreferences().putInt("SHAPES_TEXTURE_ID", textureId);

        // Dismisses the dialog shown in applyChanges and closes with RESULT_OK.
        progressDialog.dismiss();

        setResult(RESULT_OK);
        finish();
    }

    private ColorChangeListener colorListener = new ColorChangeListener() {
        // Picking a color makes it the fill: it leaves blur mode, selects the color category,
        // drops any texture (textureId -1) and clears list highlights.
        @Override
        public void onColorChanged(int which) {
            setCategoryAndReset(R.id.menu_category_color);

            selectedColor = which;

            textureId = -1;
            shapesView.setTextureID(textureId);

            shapesView.setColor(selectedColor);
            shapesController.update(false);
            shapesView.invalidate();

            if (miniaturesAdapter != null) {
                miniaturesAdapter.setSelection(-1);
            }

            // Only real colors are remembered as the default, so a reset to transparent keeps the
            // previous one.
            if (selectedColor != Color.TRANSPARENT) {
                PSApplication.getInstance().getSettings().setString("SHAPES_COLOR", String.valueOf(selectedColor));
            }
        }
    };

    private void loadGradient() {
        // Category id 0 for the current texture opens the top level list; any other id opens that
        // gradient category directly.
        setSelectedCategory(R.id.menu_category_gradient);
        colorPanel.setVisible(false);
        if (GradientManager.getInstance().getCategoryId(textureId) == 0) {
            loadGradientDefaultAdapter();
        } else {
            loadGradientAdapter(GradientManager.getInstance().getCategoryId(textureId));
        }
    }

    private void showBlurMode(final boolean open) {
        // Leaving the color category resets the fill to white, rebuilds the color panel and clears
        // its selection; leaving any other category clears the texture id in the view and in all
        // three adapters.
        if (selectedCategoryView != null) {
            if (selectedCategoryView.getId() == R.id.menu_category_color) {
                shapesView.setColor(Color.WHITE);
                colorPanel.remove();
                colorPanel = new ColorPanel(EditorShapesActivity.this, createColorPanelParams());
                colorPanel.setListener(EditorShapesActivity.this);

                resetColorIndex();
                showColorPickerPanel(false, true);
            } else {
                shapesView.setTextureID(-1);
                shapesView.setLastTextureId(-1);
                textureId = -1;
                if (gradientAdapter != null) {
                    gradientAdapter.setSelection(-1);
                }
                if (miniaturesAdapter != null) {
                    miniaturesAdapter.setSelection(-1);
                }
                if (packTexturesAdapter != null) {
                    packTexturesAdapter.setSelection(-1);
                }

            }
        }

        shapesView.setBlurMode(true);
        setSelectedCategory(R.id.menu_category_blur);
        updateBottomBar(3, false);

        // With open false only the UI switches to blur; onClick passes false when blur is already
        // active, so tapping it again does not re-run the blur.
        if (open) {
            applyBlur(blurProgress);
        }
    }

    private void showComplexCategories() {
        showShapesCategories();
        showComplexShapes();
    }

    private void restoreTextureCategory() {
        // Complex shapes hide the category panel because they only take a color fill.
        if (shapesController.isComplexShape()) {
            hideCategoriesPanel();
        } else {
            showCategoriesPanel();
        }

        // Category is chosen from textureId: gradient ids go to gradients; ids from 100001000 to
        // 100001099, user ids and browse ids go to browse, for example 100001050; -1 goes to
        // color; everything else goes to standard textures.
        if (GradientManager.isGradientId(textureId)) {
            resetColorIndex();
            setSelectedCategory(R.id.menu_category_gradient);
            loadGradient();
            updateBottomBar(1, false);
        } else if ((textureId >= 100001000 && textureId < 100001100) ||
                TextureRepository.isUserRange(textureId) || TextureRepository.isBrowseTexture(textureId) || TextureRepository.isBrowseAddonTexture(textureId)) {
            resetColorIndex();
            setSelectedCategory(R.id.menu_category_browse);
            loadBrowseTextures(true);
            updateBottomBar(1, true);
        } else if (textureId == -1) {
            setSelectedCategory(R.id.menu_category_color);
            showColorPicker(true);
            updateBottomBarFull(1, false, true);
        } else {
            resetColorIndex();
            setSelectedCategory(R.id.menu_category_texture);
            showTextureCategory();
            updateBottomBar(1, false);
        }
    }

    private void showSimpleCategories() {
        showShapesCategories();
        showSimpleShapes();
    }

    private void loadOperationState(int position) {
        // A new shape starts from the stored template and texture; complex shapes start at
        // alphaProgress 50, which renders as full alpha 255.
        if (position == -1) {
            shapesController.setTemplateId(PSApplication.getInstance().getSettings().getInt("SHAPES_TEMPLATE_ID"));
            if (shapesController.isComplexShape()) {
                alphaProgress = 50;
            }
            textureId = PSApplication.getInstance().getSettings().getInt("SHAPES_TEXTURE_ID");
        } else {
            Operation operation = AppCore.getOperationsManager().getOperation(position);
            // Only an operation of the type applyShape records (27) is loaded; anything else
            // leaves the defaults in place.
            if (operation != null && operation.getType() == 27) {
                operationPosition = position;
                pendingCookie = (ShapeCookie) operation.getCookie();
                selectedColor = pendingCookie.getColor();
                shapesController.setTemplateId(pendingCookie.getTemplateId());

                textureId = pendingCookie.getTextureId();
                // A texture that is no longer available falls back to a color fill.
                if (!TextureRepository.isAvailable(textureId)) {
                    textureId = -1;
                }

                // The stored alpha is turned back into offset progress: alpha 128 gives (int)(128
                // / 2.55) = 50, minus 50 gives 0, which renders as progressToAlpha(50) = 127, so
                // the round trip can lose a unit.
                alphaProgress = alphaToProgress(pendingCookie.getAlpha()) - 50;
                blurProgress = pendingCookie.getBlurValue() == -1f ? 0 : CustomScrollBar.valueToProgress(pendingCookie.getBlurValue(), 103);

                // The view is marked modified so leaving asks before discarding the re-edited
                // operation.
                shapesView.setModified(true);
            }
        }
    }

    // converts 0..100 progress to 0..255 alpha
    private int progressToAlpha(int progress) {
        return (int) (progress * (255 / 100f));
    }

    private int alphaToProgress(int alpha) {
        // Inverse of progressToAlpha with truncation: alpha 255 gives 100 and alpha 0 gives 0.
        return (int) (alpha / (255 / 100f));
    }

    @Override
    public void onClick(View view) {
        // Central click dispatch for the category icons, bottom bar buttons and shape transform
        // buttons.
        switch (view.getId()) {
            case R.id.menu_simple_shapes:
                showSimpleShapes();
                break;
            case R.id.menu_complex_shapes:
                showComplexShapes();
                break;
            case R.id.menu_category_fill:
                // The fill tab hides the shape type chooser before picking which fill panel to
                // show.
                findViewById(R.id.shapes_categories).setVisibility(View.GONE);
                selectMainCategory(R.id.menu_category_fill);

                // Complex shapes skip the category list and open only the color panel; the break
                // leaves before the blur check below.
                if (shapesController.isComplexShape()) {
                    recyclerView.setVisibility(View.INVISIBLE);
                    hideCategoriesPanel();
                    colorPanel.remove();
                    colorPanel = new ColorPanel(EditorShapesActivity.this, createColorPanelParams());
                    colorPanel.setListener(EditorShapesActivity.this);
                    selectedColor = PSApplication.getInstance().getSettings().getInt("SHAPES_COLOR");

                    showColorPicker(true);
                    updateBottomBarFull(1, false, true);
                    break;
                } else {
                    // An open color wheel is closed and the view's picking is cancelled before
                    // switching panels.
                    if (colorPanel.isColorPickerShown()) {
                        colorPanel.hideColorPicker();
                        shapesView.cancelColorPicker();
                    }

                    showCategoriesPanel();
                    // Same category choice as restoreTextureCategory, but each branch also hides
                    // or rebuilds the color panel.
                    if (GradientManager.isGradientId(textureId)) {
                        setSelectedCategory(R.id.menu_category_gradient);
                        colorPanel.setVisible(false);
                        loadGradient();
                        updateBottomBar(1, false);
                    } else if ((textureId >= 100001000 && textureId < 100001100) ||
                            TextureRepository.isUserRange(textureId) || TextureRepository.isBrowseTexture(textureId) || TextureRepository.isBrowseAddonTexture(textureId)) {
                        setSelectedCategory(R.id.menu_category_browse);
                        colorPanel.setVisible(false);
                        loadBrowseTextures(true);
                        updateBottomBar(1, true);
                    } else if (textureId == -1) {
                        recyclerView.setVisibility(View.INVISIBLE);
                        colorPanel.remove();
                        colorPanel = new ColorPanel(EditorShapesActivity.this, createColorPanelParams());
                        colorPanel.setListener(EditorShapesActivity.this);
                        selectedColor = PSApplication.getInstance().getSettings().getInt("SHAPES_COLOR");
                        setSelectedCategory(R.id.menu_category_color);
                        // In blur mode the color panel opens with its selection cleared instead of
                        // highlighting the stored color.
                        if (shapesView.isBlurMode()) {
                            resetColorIndex();
                            showColorPickerPanel(false, true);
                        } else {
                            showColorPicker(true);
                        }
                        updateBottomBarFull(1, false, true);
                    } else {
                        colorPanel.remove();
                        colorPanel = new ColorPanel(EditorShapesActivity.this, createColorPanelParams());
                        colorPanel.setListener(EditorShapesActivity.this);
                        colorPanel.setVisible(false);

                        resetColorIndex();
                        setSelectedCategory(R.id.menu_category_texture);
                        showTextureCategory();
                        updateBottomBar(1, false);
                    }
                }
                // Blur overrides the category just shown: its icon and blur bar replace the alpha
                // bar.
                if (shapesView.isBlurMode()) {
                    setSelectedCategory(R.id.menu_category_blur);
                    updateBottomBar(3, false);
                }
                break;
            case R.id.menu_category_shapes:
                showShapesCategories();
                break;
            case R.id.menu_category_texture:
                showTextureCategory();
                break;
            case R.id.menu_category_gradient:
                loadGradient();
                updateBottomBar(1, false);
                break;
            case R.id.menu_category_color:
                // With a texture active there is no current color to highlight.
                if (textureId != -1) {
                    resetColorIndex();
                }

                recyclerView.setVisibility(View.INVISIBLE);
                showCategoriesPanel();
                showColorPicker(true);
                updateBottomBarFull(1, false, true);
                break;
            case R.id.menu_category_blur:
                showBlurMode(!shapesView.isBlurMode());
                break;
            case R.id.menu_category_browse:
                loadBrowseTextures(true);
                updateBottomBar(1, true);
                break;
            case R.id.menu_shapes_background:
                showCategoriesPanel();
                // The background button chooses a category like the fill tab, but only the
                // 100001000 to 100001099 range goes to browse here; user and browse ids fall
                // through to the texture category.
                if (GradientManager.isGradientId(textureId)) {
                    resetColorIndex();
                    loadGradient();
                    setCategoryAndReset(R.id.menu_category_gradient);
                    updateBottomBar(1, false);
                } else if (textureId >= 100001000 && textureId < 100001100) {
                    resetColorIndex();
                    loadBrowseTextures(true);
                    setCategoryAndReset(R.id.menu_category_browse);
                    updateBottomBar(1, true);
                } else if (textureId == -1) {
                    showColorPicker(true);
                    setCategoryAndReset(R.id.menu_category_color);
                    updateBottomBar(1, false);
                } else {
                    setCategoryAndReset(R.id.menu_category_texture);
                    resetColorIndex();
                    showTextureCategory();
                    updateBottomBar(1, false);
                }
                break;
            case R.id.bottom_bar_cross_button:
                // Cross cancels image color picking if active; otherwise the screen closes without
                // saving or prompting.
                if (shapesView.isColorPickerMode()) {
                    showColorPanel(false);
                } else {
                    finish();
                }
                break;
            case R.id.bottom_bar_apply_button:
                // Apply has three meanings: keep and store a color sampled from the image, commit
                // the color wheel, or save the whole edit.
                if (shapesView.isColorPickerMode()) {
                    colorPanel.addColor(shapesView.getPickerColor());
                    colorPanel.saveColors();
                    showColorPanel(true);
                } else if (colorPanel.isColorPickerShown()) {
                    colorPanel.applyColorWheel();
                    colorPanel.saveColors();
                    updateBottomBarFull(1, false, true);
                } else {
                    applyChanges();
                }
                break;
            case R.id.bottom_bar_add_button:
                // In add-color mode the add button reopens the color wheel; otherwise it adds a
                // gradient when the editor helper allows it.
                if (colorPanel.isAddColorMode()) {
                    resetColorPanel();
                } else {
                    if (editorBarHelper.canAddGradient(categoriesContainer)) {
                        editorBarHelper.addGradient();
                    }
                }
                break;
            case R.id.bottom_bar_color_picker:
                openColorPicker();
                break;
            case R.id.bottom_bar_menu:
                TextureRepository.showTextureMenu(this, view, textureId, new TextureRepository.Callback() {
                    @Override
                    public void onTexturesChanged() {
                        // After the texture menu changes the set, the first remaining id becomes
                        // the fill and the browse list is rebuilt.
                        textureId = TextureRepository.getTextureIds()[0];
                        shapesView.setTextureID(textureId);
                        shapesController.update(false);
                        shapesView.invalidate();
                        loadBrowseTextures(true);
                        updateBottomBar(1, true);
                    }
                });
                break;
            case R.id.menu_flip_horizontal:
                flipHorizontal();
                break;
            case R.id.menu_flip_vertical:
                flipVertical();
                break;
            case R.id.menu_rotate_left:
                rotateLeft();
                break;
            case R.id.menu_rotate_right:
                rotateRight();
                break;
            case R.id.menu_shapes:
                loadShapesAdapter(shapesType);
                updateBottomBar(2, false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shapes_activity);
        setupActionBar(R.string.shapes);

        editorBarHelper = new EditorBarHelper(EditorShapesActivity.this, this);

        categoryChooserLayout = findViewById(R.id.category_chooser_layout);
        // Landscape tablets widen the category chooser to the miniature area and keep one control
        // width out of the grid; portrait uses the full width minus one control.
        if (PSApplication.isLandscape()) {
            if (PSApplication.isTablet()) {
                miniatureLayoutWidth = getResources().getDimensionPixelSize(R.dimen.editor_shapes_miniatures_layout_size_land_tablet);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) categoryChooserLayout.getLayoutParams();
                params.width = miniatureLayoutWidth;
                categoryChooserLayout.setLayoutParams(params);
                miniatureLayoutWidth -= getResources().getDimensionPixelSize(R.dimen.configuration_component_size);
            } else {
                miniatureLayoutWidth = getResources().getDimensionPixelSize(R.dimen.editor_shapes_miniatures_layout_size_land);
            }
        } else {
            miniatureLayoutWidth = displaySize[0] - getResources().getDimensionPixelSize(R.dimen.configuration_component_size);

            if (PSApplication.isTablet()) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) categoryChooserLayout.getLayoutParams();
                params.height = getResources().getDimensionPixelSize(R.dimen.editor_shapes_controls_layout_size_tablet);
                categoryChooserLayout.setLayoutParams(params);
            }
        }

        // Rounds up the column count when the fraction is at least one half: 1100 / 240 = 4.58
        // gives 5 columns, while 1000 / 240 = 4.17 gives 4 on tablets and leaves the current
        // columnCount on phones.
        float columns = (float) miniatureLayoutWidth / getResources().getDimensionPixelSize(R.dimen.miniature_size);

        if (columns - Math.floor(columns) >= 0.5) {
            columnCount = (int) Math.ceil(columns);
        } else {
            if (PSApplication.isTablet()) {
                columnCount = (int) columns;
            }
        }

        // Each miniature takes an equal share of the width minus the padding, for example 1100 / 5
        // - padding.
        miniatureSize = miniatureLayoutWidth / columnCount - PSApplication.getMiniaturePadding();

        setupRecyclerView();

        categoriesFrame = findViewById(R.id.background_categories_frame);

        bottomBar = findViewById(R.id.configuration_component_layout);
        categoriesContainer = findViewById(R.id.background_categories);
        panelLayout = findViewById(R.id.page_relative);

        shapesView = findViewById(R.id.shape_view);
        shapesController = new ShapesController(shapesView);

        // Runs on the UI thread after onCreate returns, when the view can be sized against the
        // session image.
        shapesView.post(new Runnable() {
            @Override
            public void run() {
                shapesView.setImageSize(PSApplication.getEditorSession().getWidth(), PSApplication.getEditorSession().getHeight());
                shapesView.setBitmap(BitmapLoader.copyBitmap(PSApplication.getEditorSession().getBitmap()));

                // The id is checked again here because it may have been replaced since onCreate.
                textureId = EditorBarHelper.checkTextureId(textureId);

                // The initial fill is set only outside blur mode: a color when textureId is -1,
                // otherwise the texture.
                if (!openBlurOnStart && !shapesView.isBlurMode()) {
                    if (textureId == -1) {
                        shapesView.setColor(selectedColor);
                    } else {
                        shapesView.setTextureID(textureId);
                    }
                }

                // an operation being edited keeps its stored state
                boolean applyFilters = savedInstanceState == null && operationPosition != -1;
                shapesController.init(!applyFilters, false, !applyFilters);
                shapesView.fitToView();

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shapesView.getLayoutParams();

                // Landscape centers the view in the space beside the chooser: (2000 - 600 - 1000)
                // >> 1 = 200 px left margin.
                if (PSApplication.isLandscape()) {
                    layoutParams.leftMargin = (displaySize[0] - categoryChooserLayout.getWidth() -
                            shapesView.getViewSize()[0]) >> 1;
                } else {
                    int[] shapeViewSize = shapesView.getViewSize();

                    layoutParams.width = shapeViewSize[0];
                    layoutParams.height = shapeViewSize[1];
                    // Portrait lifts the view by a quarter of the space below the chooser's top:
                    // (1920 - 1400) >> 2 = 130 px.
                    layoutParams.bottomMargin = (displaySize[1] - categoryChooserLayout.getTop()) >> 2;
                }

                shapesView.setLayoutParams(layoutParams);

                // The edited operation's cookie is applied only after sizing and fitting, then
                // dropped so it is never applied twice.
                if (pendingCookie != null) {
                    shapesView.setValuesFromCookies(pendingCookie);
                    pendingCookie = null;
                }
            }
        });

        if (savedInstanceState != null) {
            // Recreation restores every value written in onSaveInstanceState; the alpha bar offset
            // of 50 is added back before converting to alpha.
            alphaProgress = savedInstanceState.getInt("ALPHA_PROGRESS");
            shapesView.setTextureAlpha(progressToAlpha(alphaProgress + 50));
            blurProgress = savedInstanceState.getInt("BLUR_PROGRESS");
            textureId = savedInstanceState.getInt("TEXTURE_ID", -1);
            shapesType = savedInstanceState.getInt("SHAPES_TYPE");
            mainCategoryId = savedInstanceState.getInt("MAIN_CATEGORY_ID", R.id.menu_category_fill);

            shapesController.setTemplateId(savedInstanceState.getInt("TEMPLATE_ID"));

            shapesView.setMaskRotateAngle(savedInstanceState.getInt("MASK_ROTATE_ANGLE"));
            shapesView.setFlipHorizontal(savedInstanceState.getBoolean("IS_FLIP_H"));
            shapesView.setFlipVertical(savedInstanceState.getBoolean("IS_FLIP_V"));
            shapesView.setBlurMode(savedInstanceState.getBoolean("IS_BLUR_MODE"));

            // When no color was saved, the view's current color is kept.
            selectedColor = savedInstanceState.getInt("SELECTED_COLOR", shapesView.getColor());
      } else {
            logOperationOpened(Operation.name(27));
            // Fresh start: state comes from the operation at the intent's position, or from stored
            // defaults when the position is -1.
            loadOperationState(getIntent().getIntExtra("OPERATION_POSITION", -1));
        }

        textureId = EditorBarHelper.checkTextureId(textureId);

        // A brand new shape starts from the last color chosen in colorListener.
        if (savedInstanceState == null && operationPosition == -1) {
            selectedColor = PSApplication.getInstance().getSettings().getInt("SHAPES_COLOR");
        }

        // Fallbacks to a color fill: a texture from a locked pack, or a user or standard texture
        // that no longer exists; the last two also store a fixed default color.
        if (textureId != -1 && TextureRepository.getInstance().getTexture(textureId) != null && AppCore.getPackManager().isLocked(TextureRepository.getInstance().getTexture(textureId).getPackId())) {
            textureId = -1;
            PSApplication.getInstance().getSettings().setString("SHAPES_TEXTURE_ID", String.valueOf(textureId));
        } else if (TextureRepository.isUserRange(textureId) && TextureRepository.getInstance().getTexture(textureId) == null) {
            textureId = -1;
            PSApplication.getInstance().getSettings().setString("SHAPES_COLOR", String.valueOf(-135969));
        } else if (textureId != -1 && TextureRepository.isStandardTexture(textureId) && TextureRepository.getInstance().getTexture(textureId) == null) {
            textureId = -1;
            PSApplication.getInstance().getSettings().setString("SHAPES_COLOR", String.valueOf(-135969));
        }

        final Bundle extras = getIntent().getExtras();
        boolean isFromAlert = false;
        boolean openShapeCommonInstrument = false;
        if (extras != null) {
            // Both alert flags open the complex shape list, and like the other start flags they
            // apply only to a fresh start.
            isFromAlert = savedInstanceState == null && (extras.getBoolean("IS_FROM_SHAPES_ALERT", false) || extras.getBoolean("OPEN_SHAPE_COMPLEX_INSTRUMENT"));

            if (savedInstanceState == null) {
                openShapeCommonInstrument = extras.getBoolean("OPEN_SHAPE_INSTRUMENT");
                openBlurOnStart = extras.getBoolean("OPEN_BLUR_INSTRUMENT");
            }
        }

        // Opening from the alert starts with the default complex shape and a color fill.
        if (isFromAlert) {
            ShapesView shapesView = this.shapesView;
            textureId = -1;
            shapesView.setTextureID(textureId);
            shapesController.setTemplateId(ShapeManager.DEFAULT_COMPLEX_SHAPE_ID);
        } else {
            shapesView.setTextureID(textureId);
        }

        // Created only now because its bounds depend on the template chosen above.
        colorPanel = new ColorPanel(EditorShapesActivity.this, createColorPanelParams());
        colorPanel.setListener(EditorShapesActivity.this);

        // Highlights the category matching the restored fill; blur is checked only after every
        // texture kind.
        if (TextureRepository.isBrowseTexture(textureId) || TextureRepository.isBrowseAddonTexture(textureId) || TextureRepository.isUserRange(textureId)) {
            setSelectedCategory(R.id.menu_category_browse);
        } else if (GradientManager.isGradientId(textureId)) {
            setSelectedCategory(R.id.menu_category_gradient);
        } else if (textureId != -1 && TextureRepository.isStandardTexture(textureId)) {
            setSelectedCategory(R.id.menu_category_texture);
        } else if (shapesView.isBlurMode()) {
            setSelectedCategory(R.id.menu_category_blur);
        } else {
            setSelectedCategory(R.id.menu_category_color);
        }

        // First screen on a fresh start: the complex list from the alert, the simple list, blur,
        // or the fill panel matching textureId.
        if (savedInstanceState == null) {
            if (isFromAlert) {
                showComplexCategories();
            } else if (openShapeCommonInstrument) {
                showSimpleCategories();
            } else if (openBlurOnStart) {
                shapesView.setBlurMode(true);

                restoreTextureCategory();
                showBlurMode(true);
            } else if (shapesView.isBlurMode()) {
                restoreTextureCategory();
                showBlurMode(true);
            } else {
                restoreTextureCategory();
                selectMainCategory(R.id.menu_category_fill);
                // A texture from a pack (pack id above 0) opens that pack's contents, and
                // returningFromDownload lets back return to the category list.
                if (textureId != -1) {
                    int pack = TextureRepository.getInstance().getPackIdOf(textureId);
                    selectedPackId = pack;
                    if (pack > 0) {
                        returningFromDownload = true;
                        showPackContent(pack);
                        updateBottomBar(1, false);
                    }
                }
            }
        } else {
            // After recreation the saved main tab and shape type decide what is shown again.
            if (mainCategoryId == R.id.menu_category_fill) {
                restoreTextureCategory();
                if (shapesView.isBlurMode()) {
                    showBlurMode(true);
                }
            } else if (shapesType == 0) {
                showSimpleCategories();
            } else {
                showComplexCategories();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Dialog 1 is the unsaved changes prompt from onBackPressed: yes saves through
        // applyChanges, no discards and closes.
        switch (id) {
            case 1:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.warning)).
                        setMessage(getResources().getString(R.string.alert_save_changes)).
                        setCancelable(true).
                        setPositiveButton(getResources().getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        applyChanges();
                                    }
                                }).
                        setNegativeButton(getResources().getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.cancel();
                                        finish();
                                    }
                                });
                return builder.create();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // Releases the gradient adapter, if one was built, and the shape view's resources.
        super.onDestroy();

        if (gradientAdapter != null) {
            gradientAdapter.release();
        }

        shapesView.recycle();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key presses go through onBackPressed so its step-by-step unwinding applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back unwinds one layer at a time: image color picking, color wheel, open gradient
        // category, pack contents, then the save prompt when the view has changes, and only then
        // closes.
        if (shapesView.isColorPickerMode()) {
            showColorPanel(false);
        } else if (colorPanel.isColorPickerShown()) {
            colorPanel.hideColorPicker();
            updateBottomBarFull(1, false, true);
        } else if (gradientCategoryOpened) {
            loadGradientDefaultAdapter();
        }  else if (returningFromDownload) {
            returningFromDownload = false;
            restoreCategory();
            // The browse menu button returns only when the current texture is a user texture.
            updateBottomBar(1, TextureRepository.isUserRange(textureId));
        } else if (shapesView.hasChanges()) {
            showDialog(1);
        }  else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAdapterSelection();
    }

    @Override
    public void onShowColorPalette() {
        showColorPicker(false);
    }

    public void loadBrowseTextures(boolean newCategory) {
        // A texture from a browse pack opens that pack's contents; otherwise the general browse
        // list is shown.
        setSelectedCategory(R.id.menu_category_browse);
        colorPanel.setVisible(false);

        recyclerView.setVisibility(View.VISIBLE);

        if (textureId != -1 && TextureRepository.getInstance().getPackIdOf(textureId) != 0 && TextureRepository.isBrowsePackTexture(textureId)) {
            showPackContent(TextureRepository.getInstance().getPackIdOf(textureId));
        } else {
            loadBrowseAdapter(newCategory);
        }
    }

    public void showColorPicker(boolean needShow) {
        // Expands the panel without clearing the highlighted color.
        showColorPickerPanel(needShow, false);
    }

    public void showColorPickerPanel(boolean needShow, boolean isShapesColorPicker) {
        // Always selects the color category, seeds the picker with selectedColor and routes its
        // changes to colorListener; isShapesColorPicker clears the highlight after seeding.
        setSelectedCategory(R.id.menu_category_color);

        ColorPickerLayout helper = colorPanel.getColorPicker();

        helper.setSelectedColor(selectedColor);
        helper.setColorListener(colorListener);
        colorPanel.setVisible(true);

        if (needShow) {
            colorPanel.expand();
        }

        if (isShapesColorPicker) {
            helper.clearSelection();
        }
    }

    public void setSelectedCategory(int categoryId) {
        // categoryId must be a view in this layout, because the found view is selected without a
        // null check; gradient mode in the editor helper follows the gradient category.
        selectedCategoryId = categoryId;
        if (selectedCategoryView != null) {
            selectedCategoryView.setSelected(false);
        }
        selectedCategoryView = (ImageView) findViewById(categoryId);
        selectedCategoryView.setSelected(true);
        editorBarHelper.setGradientMode(categoryId == R.id.menu_category_gradient);
    }

    @Override
    public void onColorPickerOpen(int height, int pointerId) {
        // While the picker overlay is shown, the panel reports to this activity and the fill is
        // cleared from the view.
        colorPanel.setColorPickListener(EditorShapesActivity.this);
        colorPanel.showColorPickerAt(height, pointerId);
        resetShapeView();
    }

    @Override
    public void onScrollStopped(CustomScrollBar scrollBar) {
        // Blur is recomputed only when dragging stops, since each change runs a full BlurTask;
        // alpha instead updates on every step in onProgressChanged.
        if (scrollBar.getId() == R.id.shapes_blur_scroll_bar) {
            blurProgress = scrollBar.getProgress();
            applyBlur(blurProgress);
        }
    }

    @Override
    public void onProcessingFinished(int[] pixels, int width, int height) {
        // Delivered by the BlurTask from applyBlur; UI work is posted to the main thread executor
        // and skipped if the screen is closing, and null pixels only dismiss the dialog.
        if (!isFinishing()) {
            runningTask = null;

            mainThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    if (pixels != null) {
                        Bitmap previewBitmap = PSApplication.getEditorSession().getBitmap();
                        shapesView.setBlurredPixels(pixels, previewBitmap.getWidth(), previewBitmap.getHeight());
                        shapesController.update(true);
                        shapesView.setModified(true);
                        shapesView.invalidate();
                    }
                }
            });
        }
    }

    @Override
    public void onGradientAdded(int position) {
        // If the top level gradient list lacks the custom category 1000, it is rebuilt; then
        // category 1000 opens and its last item, the new gradient, becomes the fill.
        if (gradientAdapter != null && !gradientAdapter.containsId(1000)) {
            gradientAdapter = null;
            loadGradient();
        }
        textureId = -1;
        loadGradientAdapter(1000);
        textureId = (int) gradientCategoryAdapter.getItemId(gradientCategoryAdapter.getItemCount() - 1);
        gradientCategoryAdapter.setSelection(textureId);
        applyTexture(false);
    }

    @Override
    public void onProgressChanged(CustomScrollBar scrollBar) {
        // Alpha is applied live on every step, using the same +50 offset as state restore.
        if (scrollBar.getId() == R.id.shapes_alpha_scroll_bar) {
            alphaProgress = scrollBar.getProgress();
            shapesView.setTextureAlpha(progressToAlpha(alphaProgress + 50));
            shapesView.setModified(true);
            shapesView.invalidate();
        }
    }

    @Override
    public void onGradientEditorCanceled() {
        // Returns to the custom gradient category after the editor is closed without saving.
        loadGradientAdapter(1000);
    }

    @Override
    public void onColorSelected(int type) {
        // The value passed in is used directly as the fill color.
        shapesView.setColor(type);
        shapesController.update(false);
        shapesView.invalidate();
    }

    @Override
    public void onPickerColorChanged(int color) {
        // Live preview while sampling a color from the image; nothing is stored until apply.
        shapesView.setColor(color);
        shapesController.update(false);
        shapesView.invalidate();
    }

    @Override
    public void onGradientRemoved(int position) {
        // While custom gradients remain, the selection moves to the previous position, but
        // position 1 stays at 1: removing the item at 3 selects 2; with none left, the first
        // gradient of the default list is chosen.
        if (GradientManager.getInstance().getCustomGradientsCount() > 0) {
            textureId = -1;
            int pos = gradientCategoryAdapter.getSelectedPosition();
            loadGradientAdapter(1000);
            textureId = (int) gradientCategoryAdapter.getItemId(pos == 1 ? 1 : pos - 1);
            gradientCategoryAdapter.setSelection(textureId);
        } else {
            gradientAdapter = null;
            loadGradientDefaultAdapter();
            textureId = (int) gradientAdapter.getItemId(gradientAdapter.getFirstGradientPosition());
            gradientAdapter.setSelection(textureId);
        }

        applyTexture(false);
    }

    @Override
    public void onColorPaletteClosed(boolean result) {
        // Accepting keeps the sampled color; cancelling restores the previous render, re-running
        // the blur when blur is active.
        colorPanel.setColorPickListener(null);

        if (result) {
            shapesView.applyPickedColor();
        } else {
            shapesView.cancelColorPicker();
            if (shapesView.isBlurMode()) {
                applyBlur(blurProgress);
            } else {
                shapesController.update(false);
            }
            shapesView.invalidate();
        }
    }

    @Override
    public void onColorPickerClosed(boolean result) {
        // Same handling as onColorPaletteClosed, for picking started from the shape view.
        shapesView.setColorPickerListener(null);

        if (result) {
            shapesView.applyPickedColor();
        } else {
            shapesView.cancelColorPicker();
            if (shapesView.isBlurMode()) {
                applyBlur(blurProgress);
            } else {
                shapesController.update(false);
            }
            shapesView.invalidate();
        }
    }

    @Override
    protected void initBilling() {
        billingManager = BillingHelper.create(this);

        billingManager.startSetup(new BillingManager.SetupCallback() {
            @Override
            public void onSetupSuccess() {
                billingManager.queryPurchases(new BillingManager.BillingListener() {
                    @Override
                    public void onPurchasesUpdated(List<String> productIds, boolean skuProductsUpdated) {
                        if (skuProductsUpdated && packTexturesAdapter != null) {
                            packTexturesAdapter.notifyItemRangeChanged(0, packTexturesAdapter.getItemCount());
                        }
                    }

                    @Override
                    public void onBillingError() {

                    }
                });
            }

            @Override
            public void onSetupFailure() { }
        });
    }

    @Override
    @SuppressLint("ResourceType")
    public boolean onItemClick(RecyclerView.Adapter adapter, final View view, int position, long id) {
        final SelectableAdapter selectable = (SelectableAdapter) adapter;
        // A hidden category panel means the shape list is showing, so the tap selects a template;
        // complex templates force full alpha, a color fill and no blur.
        if (categoriesContainer.getVisibility() == View.GONE) {
            selectable.setSelection(view.getId());
            shapesController.selectTemplate(view.getId());
            if (shapesController.isComplexShape()) {
                shapesView.setBlurMode(false);

                alphaProgress = 50;
                textureId = -1;
                shapesView.setTextureID(textureId);
            }
            shapesController.update(false);
        } else if (selectable instanceof GradientAdapter) {
            if (view.getId() == R.id.back_button) {
                onBackPressed();
            } else {
                // Gradient ids below 100001100 are category entries and open that category; any
                // other id is a gradient, and tapping the current custom gradient opens its
                // editor.
                if (view.getId() < 100001100) {
                    loadGradientAdapter(view.getId());
                } else {
                    if (textureId != view.getId()) {
                        setSelectedCategory(R.id.menu_category_gradient);
                        setCategoryAndReset(-1);
                        textureId = view.getId();
                        resetColorIndex();
                        if (gradientCategoryOpened && gradientCategoryAdapter != null) {
                            gradientCategoryAdapter.setSelection(view.getId());
                        } else if (gradientAdapter != null) {
                            gradientAdapter.setSelection(view.getId());
                        }
                        applyTexture(false);
                    } else if (GradientManager.isCustomGradientId(textureId)) {
                        editorBarHelper.editGradient(textureId);
                    }
                }
            }
        } else if (view.getId() == R.id.addon_install) {
            installPack((CustomAddOnElementView) view);
        } else if (view.getId() == R.id.add_on_get_more) {
            // The add-on catalog request code depends on the category: 300 for textures, 1200
            // otherwise; onActivityResult handles both.
            if (selectedCategoryView.getId() == R.id.menu_category_texture) {
                openAddonsCatalog(300);
            } else {
                openAddonsCatalog(1200);
            }
        } else if (view.getId() == R.id.addon_installed) {
            final CustomAddOnElementView customAddOnElementView = (CustomAddOnElementView) view;
            AppCore.getPackManager().markPackViewed(customAddOnElementView.getPack().getId());
            returningFromDownload = true;
            openInstalledPack(customAddOnElementView);
            updateBottomBar(1, false);
        } else if (view.getId() == R.id.back_button) {
            onBackPressed();
        } else if (view.getId() == R.id.add_texture) {
            openAddTexture();
        } else if (view.getId() < 100001000) {
            ActionCallback.Listener callback = new ActionCallback.Listener() {
                @Override
                public void onAccessGranted() {
                    setCategoryAndReset(-1);
                    textureId = view.getId();

                    if (TextureRepository.isBrowseTexture(textureId) || TextureRepository.isBrowseAddonTexture(textureId)) {
                        setSelectedCategory(R.id.menu_category_browse);
                    } else {
                        setSelectedCategory(R.id.menu_category_texture);
                    }

                    resetColorIndex();

                    if (selectable != null) {
                        selectable.setSelection(textureId);
                    }

                    applyTexture(false);
                }
            };

            final Texture texture = TextureRepository.getInstance().getTexture(view.getId());
            AppCore.getPurchaseHelper().checkPackAccess(this, texture.getPackId(), texture.getId(), callback);
        } else if (TextureRepository.isAvailable(view.getId())) {
            setSelectedCategory(R.id.menu_category_browse);
            setCategoryAndReset(-1);
            textureId = view.getId();
            shapesView.setTextureID(textureId);
            selectable.setSelection(textureId);
            resetColorIndex();
            shapesController.update(false);
            shapesView.invalidate();
        } else {
            String notExistTextureText = getResources().getString(R.string.file_not_found);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(notExistTextureText).show();
        }

        // Every tap is reported as handled.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Code 103 is an image picked as a custom texture: it is registered and set on the
            // view, and the browse list is refreshed only when the view fills with a texture.
            if (requestCode == 103) {
                if (data != null) {
                    PhotoPath path = TextureRepository.resolvePath(this, data.getData());
                    if (!EditableImage.canOpen(path, getContentResolver())) {
                        Toast.makeText(this, R.string.cant_open_file, Toast.LENGTH_LONG).show();
                    } else {
                        if (!TextUtils.isEmpty(path.getUri())) {
                            FileIOTools.grantUriReadPermission(this, data.getData());
                        }

                        textureId = TextureRepository.getInstance().findOrAdd(path);
                        TextureRepository.getInstance().getTexture(textureId).markUsed();

                        TextureRepository.registerCustomTexture(textureId);

                        shapesView.setTextureID(textureId);

                        if (shapesView.isTextureFill()) {
                            loadBrowseTextures(true);
                            shapesController.update(false);
                            shapesView.invalidate();
                        }

                        updateBottomBar(1, true);
                    }
                }
            } else if (requestCode == 300 || requestCode == 1200) {
                if (data != null && data.getExtras() != null && !data.getExtras().isEmpty()) {
                    int packId = data.getExtras().getInt("LAST_DOWNLOADED_PACK_ID", 0);
                    if (PackagesStore.isTexturePack(packId) && AppCore.getPackManager().isPurchasedPack(packId)) {
                        if (PackagesStore.isTexturePack(packId)) {
                            loadBrowseTextures(true);
                        }
                        showPackContent(packId);
                    }
                    updateTextureSelection();
                } else if (requestCode == 300) {
                    showTextureCategory();
                } else {
                    loadBrowseTextures(false);
                }
            }
        }
    }

    @Override
    public boolean isPackSupported(int packId) {
        return PackagesStore.isTexturePack(packId);
    }

    @Override
    public void applyChanges() {
        final ShapeCookie cookie = (ShapeCookie) shapesView.createCookie();

        if (ShapeManager.getInstance().getShape(cookie.getShapeId()).getPackId() != 0) {
            String name = "(" + getResources().getString(R.string.locked_shape) + ") " +
                    getResources().getString(R.string.feature_only_in_pro_version);
            AppCore.getPurchaseHelper().showProDialog(this, name, 0, cookie.getShapeId(), false, null);
            return;
        }

        progressDialog.show();

        EditorShapesActivity activity = this;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> activity.applyShape(cookie));
        executor.shutdown();
    }

    @Override
    public void showPackContent(int packId) {
        returningFromDownload = true;
        Vector<Miniature> items = TextureRepository.getInstance().getItemsOfPack(packId);
        if (packTexturesAdapter == null) {
            packTexturesAdapter = new BrushAdapter(this, items, 12, miniatureSize, 1);
        } else {
            packTexturesAdapter.setItems(items);
        }
        packTexturesAdapter.setSelection(textureId);
        recyclerView.setAdapter(packTexturesAdapter);
        onAdapterChanged();
    }

    @Override
    public void onPackInstalled(int position) {
        // The value received is treated as a pack id: purchased texture packs open their contents,
        // anything else just refreshes selection.
        int packId = position;
        if (PackagesStore.isTexturePack(packId) && AppCore.getPackManager().isPurchasedPack(packId)) {
            showPackContent(packId);
        } else {
            refreshAdapterSelection();
        }
    }

    public void showTextureCategory() {
        // A texture from a non-browse pack opens that pack's contents; otherwise the standard
        // texture list is shown.
        setSelectedCategory(R.id.menu_category_texture);
        colorPanel.setVisible(false);

        recyclerView.setVisibility(View.VISIBLE);

        if (textureId != -1 && TextureRepository.getInstance().getPackIdOf(textureId) != 0 && !TextureRepository.isBrowsePackTexture(textureId)) {
            showPackContent(TextureRepository.getInstance().getPackIdOf(textureId));
        } else {
            loadTextureAdapter();
        }

        updateBottomBar(1, false);
    }

    @Override
    public void onGradientEdited() {
        loadGradientAdapter(1000);
        refreshShapesView();
    }

    @Override
    protected void onPackDownloadProgress(DownloadEvent event) {
        handlePackDownloadProgress(event, miniaturesAdapter);
    }

    @Override
    protected void onPackDownloadFinished(DownloadEvent event) {
        handlePackDownloadFinished(event, miniaturesAdapter, true);
    }

    @Override
    protected void onPackDownloadStarted(DownloadEvent event) {
        handlePackDownloadStarted(event, miniaturesAdapter, true);
    }

    @Override
    protected void setupRecyclerView() {
        recyclerView = RecyclerViewUtils.createRecyclerView(this, R.id.recycler_view, columnCount);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ALPHA_PROGRESS", alphaProgress);
        outState.putInt("BLUR_PROGRESS", blurProgress);
        outState.putInt("TEXTURE_ID", textureId);
        outState.putInt("SHAPES_TYPE", shapesType);
        outState.putInt("MAIN_CATEGORY_ID", mainCategoryId);
        outState.putInt("TEMPLATE_ID", shapesController.getTemplateId());
        outState.putBoolean("IS_FLIP_H", shapesView.isFlipHorizontal());
        outState.putBoolean("IS_FLIP_V", shapesView.isFlipVertical());
        outState.putInt("MASK_ROTATE_ANGLE", shapesView.getMaskRotateAngle());
        outState.putBoolean("IS_BLUR_MODE", shapesView.isBlurMode());
        outState.putInt("SELECTED_COLOR", selectedColor);
    }

    public void resetColorPanel() {
        // Reopens the color wheel for adding a color and clears the fill from the view.
        colorPanel.setColorPickListener(EditorShapesActivity.this);
        colorPanel.showColorWheel();
        resetShapeView();
    }

    /**
     * The picked image comes back in onActivityResult with request code 103.
     */
    public void openAddTexture() {
        openImagePicker(103);
    }
}
