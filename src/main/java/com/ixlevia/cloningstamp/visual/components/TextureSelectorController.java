package com.ixlevia.cloningstamp.visual.components;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.Miniature;
import com.ixlevia.telmelix.data.Texture;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.telmelix.utils.LayoutUtils;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.visual.adapter.FrameAdapter;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.CustomAddOnElementView;
import com.ixlevia.telmelix.visual.components.gradient.GradientDialogEdit;

import java.util.Vector;

import app.adapter.MiniaturesAdapter;

/**
 * The fill chooser of a border (frames screen): one list in the screen's recycler view that shows,
 * by category, a colour palette, the user's own textures, the gradients or the built-in and pack
 * textures, with packs and gradient groups opened in place. The category buttons go into the
 * screen's bottom bar (addButtons). A tap on an item previews it through the callback; a second tap
 * on the selected one applies it. The chosen id is stored under the preference key the screen sets.
 */
public class TextureSelectorController implements View.OnClickListener {

    public interface Callback {
        /** An item was chosen: a texture or gradient id. */
        void onTextureSelected(int textureId);

        /** The selected item was tapped again (or the controller applies on selection). */
        void onTextureApplied();

        /** The stored id no longer exists and was replaced by the given one. */
        void onTextureReset(int textureId);

        /** The gradient editor was left without applying. */
        void onTextureSelectionCancelled();

        /** A list was rebuilt or a pack closed: the bar is to be built again. */
        void onTexturesUpdated();

        /** The list was taken off the screen. */
        void onListHidden();

        /** A colour was chosen in the palette. */
        void onBorderColorChanged(int color, boolean fromTouch);

        /** The user asked to pick a photo from the device as a texture. */
        void onBrowseGallery();

        /** The user's own textures are on screen. */
        void onUserTexturesShown();

        /** The colour category was chosen. */
        void onColorCategorySelected();

        /** The colour palette is on screen. */
        void onPaletteShown();

        /** The colour palette left the screen. */
        void onColorsClosed();

        /** The tile of an installed pack was tapped. */
        void onAddOnInstalled(CustomAddOnElementView view);
    }

    private static final int NO_PACK = -1;

    private final AppCompatActivity activity;
    private final Callback callback;
    private final RecyclerView recyclerView;
    private final View panel;
    private final int landscapeSpanCount;
    private final boolean withColors;
    private final boolean applyOnSelect;
    private final int itemSize;

    private int rowCount;
    private String preferenceKey;
    private int textureId = -1;
    private int color;
    private int categoryId;
    private int openedPackId = NO_PACK;
    private boolean paletteShown;
    private boolean colorPickerMode;
    private boolean gradientEditing;
    private int editedGradientId = -1;

    private MiniaturesAdapter textureAdapter;
    private MiniaturesAdapter userAdapter;
    private MiniaturesAdapter gradientAdapter;
    private MiniaturesAdapter packAdapter;
    private FrameAdapter colorAdapter;

    /**
     * @param activity           the screen; it is also the callback
     * @param landscapeSpanCount columns of the list in landscape (in portrait they follow the width)
     * @param rowCount           rows of the list in portrait (columns wide in landscape)
     * @param withColors         whether the colour category is offered
     * @param applyOnSelect      whether a tap applies at once instead of previewing
     */
    public TextureSelectorController(AppCompatActivity activity, int landscapeSpanCount, int rowCount, boolean withColors, boolean applyOnSelect) {
        this.activity = activity;
        this.callback = (Callback) activity;
        this.landscapeSpanCount = landscapeSpanCount;
        this.rowCount = rowCount;
        this.withColors = withColors;
        this.applyOnSelect = applyOnSelect;
        this.categoryId = withColors ? R.id.menu_category_color : R.id.menu_category_texture;
        itemSize = PSApplication.getItemSize();
        recyclerView = activity.findViewById(R.id.recycler_view);
        panel = activity.findViewById(R.id.page_relative);
        // The gradient editor reports the gradient it created or changed; it is previewed at once
        // and kept as the selection when the screen applies.
        activity.getSupportFragmentManager().setFragmentResultListener("REQUEST_KEY_GRADIENT_DIALOG", activity, this::onGradientResult);
    }

    private void onGradientResult(String requestKey, Bundle bundle) {
        int action = bundle.getInt("RESULT_KEY_GRADIENT_ACTION", -1);
        int id = bundle.getInt("RESULT_KEY_GRADIENT_ID", -1);
        // 0 adds and 1 edits a gradient; other actions change no selection.
        if ((action == 0 || action == 1) && GradientManager.isGradientId(id)) {
            editedGradientId = id;
            showGradientGroup(1000);
            packAdapter.setSelectedPosition(id);
            callback.onTextureSelected(id);
        }
    }

    public void setPreferenceKey(String preferenceKey) {
        this.preferenceKey = preferenceKey;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public int getTextureId() {
        return textureId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    /**
     * The colour the palette shows as current (its first swatch).
     */
    public void setColor(int color) {
        this.color = color;
        if (colorAdapter != null) {
            colorAdapter.setCurrentColor(color);
            colorAdapter.setSelectedPosition(0);
            colorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A colour picked on the photo becomes the palette's current colour.
     */
    public void addRecentColor(int color) {
        setColor(color);
    }

    /**
     * Checks that the id still exists: a texture that was deleted falls back to the first source
     * texture and a deleted custom gradient to the manager's default; -1 (plain colour) stays.
     * The list on screen is then drawn again with the selection.
     */
    public void refresh() {
        if (textureId != -1) {
            int validId = textureId;
            if (GradientManager.isGradientId(textureId)) {
                validId = GradientManager.getInstance().getValidGradientId(textureId);
            } else if (!TextureRepository.isAvailable(textureId)) {
                validId = TextureRepository.getSourceIds()[0];
            }
            if (validId != textureId) {
                textureId = validId;
                storeTextureId();
                callback.onTextureReset(textureId);
            }
        }
        MiniaturesAdapter adapter = getMiniaturesAdapter();
        if (adapter != null) {
            adapter.setSelectedPosition(textureId);
            adapter.notifyDataSetChanged();
        }
    }

    public void selectColorCategory() {
        categoryId = R.id.menu_category_color;
        openedPackId = NO_PACK;
        if (!paletteShown) {
            showColorPalette();
        }
        callback.onColorCategorySelected();
    }

    public void selectUserCategory() {
        hideColorPalette();
        categoryId = R.id.menu_category_browse;
        openedPackId = NO_PACK;
        Vector<Miniature> items = TextureRepository.getInstance().getSortedTextures(false, true);
        if (userAdapter == null) {
            userAdapter = new MiniaturesAdapter(activity, items, 2, itemSize);
        } else {
            userAdapter.setItems(items);
        }
        showList(userAdapter);
        callback.onUserTexturesShown();
    }

    /**
     * A texture of a pack reopens its pack; any other shows the texture list.
     */
    public void selectTextureCategory() {
        hideColorPalette();
        categoryId = R.id.menu_category_texture;
        int packId = textureId != -1 && !GradientManager.isGradientId(textureId) ? TextureRepository.getInstance().getPackIdOf(textureId) : 0;
        if (packId != 0) {
            openPack(packId);
        } else {
            openedPackId = NO_PACK;
            showTextureList();
        }
        callback.onTexturesUpdated();
    }

    /**
     * A gradient of a group reopens that group; otherwise the groups and the library gradients
     * are shown.
     */
    public void selectGradientCategory() {
        hideColorPalette();
        categoryId = R.id.menu_category_gradient;
        if (GradientManager.isGradientId(textureId) && GradientManager.getInstance().getGradientType(textureId) != 0) {
            showGradientGroup(GradientManager.getInstance().getGradientType(textureId));
        } else {
            openedPackId = NO_PACK;
            showGradientList();
        }
        callback.onTexturesUpdated();
    }

    private void showTextureList() {
        Vector<Miniature> items = TextureRepository.getInstance().getSortedTextures(true, false);
        if (textureAdapter == null) {
            textureAdapter = new MiniaturesAdapter(activity, items, 12, itemSize);
        } else {
            textureAdapter.setItems(items);
        }
        showList(textureAdapter);
    }

    private void showGradientList() {
        gradientAdapter = new MiniaturesAdapter(activity, GradientManager.getInstance().getAllGradients(), 15, itemSize);
        showList(gradientAdapter);
    }

    private void showGradientGroup(int type) {
        categoryId = R.id.menu_category_gradient;
        openedPackId = type;
        // Flag 1 puts the back tile first.
        packAdapter = new MiniaturesAdapter(activity, GradientManager.getInstance().getGradientsByType(type), 15, itemSize, 1);
        showList(packAdapter);
    }

    /**
     * Opens the textures of an installed pack in place of the category list.
     */
    public void openPack(int packId) {
        hideColorPalette();
        if (categoryId != R.id.menu_category_browse) {
            categoryId = R.id.menu_category_texture;
        }
        openedPackId = packId;
        packAdapter = new MiniaturesAdapter(activity, TextureRepository.getInstance().getItemsOfPack(packId), 12, itemSize, 1);
        showList(packAdapter);
    }

    public boolean isPackOpened() {
        return openedPackId != NO_PACK;
    }

    /**
     * Back from an opened pack or gradient group to its category.
     */
    public void closePack() {
        openedPackId = NO_PACK;
        if (categoryId == R.id.menu_category_gradient) {
            showGradientList();
        } else if (categoryId == R.id.menu_category_browse) {
            showList(userAdapter);
        } else {
            showTextureList();
        }
        callback.onTexturesUpdated();
    }

    /**
     * Packs were bought, installed or removed: the lists are built again, and an opened pack that
     * is gone closes.
     */
    public void reloadPacks() {
        if (textureAdapter != null) {
            textureAdapter.setItems(TextureRepository.getInstance().getSortedTextures(true, false));
        }
        if (userAdapter != null) {
            userAdapter.setItems(TextureRepository.getInstance().getSortedTextures(false, true));
        }
        if (isPackOpened() && categoryId != R.id.menu_category_gradient && !AppCore.getPackManager().isPurchasedPack(openedPackId)) {
            closePack();
        } else {
            callback.onTexturesUpdated();
        }
    }

    /**
     * The adapter of the list on screen, for the download progress of its pack tiles.
     */
    public RecyclerView.Adapter getAdapter() {
        if (paletteShown) {
            return colorAdapter;
        }
        return getMiniaturesAdapter();
    }

    private MiniaturesAdapter getMiniaturesAdapter() {
        if (isPackOpened()) {
            return packAdapter;
        }
        if (categoryId == R.id.menu_category_browse) {
            return userAdapter;
        }
        if (categoryId == R.id.menu_category_gradient) {
            return gradientAdapter;
        }
        if (categoryId == R.id.menu_category_texture) {
            return textureAdapter;
        }
        return null;
    }

    public void showColorPalette() {
        if (colorAdapter == null) {
            colorAdapter = new FrameAdapter(activity);
        }
        colorAdapter.setCurrentColor(color);
        colorAdapter.setSelectedPosition(0);
        paletteShown = true;
        showList(colorAdapter);
        callback.onPaletteShown();
    }

    public void hideColorPalette() {
        if (paletteShown) {
            paletteShown = false;
            callback.onColorsClosed();
        }
    }

    /**
     * Takes the list off the screen; the screen puts its own list back.
     */
    public void hidePanel() {
        openedPackId = NO_PACK;
        recyclerView.setVisibility(View.GONE);
        callback.onListHidden();
    }

    /**
     * While a colour is picked on the photo the list is out of the way.
     */
    public void setColorPickerMode(boolean colorPickerMode) {
        this.colorPickerMode = colorPickerMode;
        if (colorPickerMode) {
            recyclerView.setVisibility(View.GONE);
            callback.onListHidden();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The picked colour was applied: the palette comes back with it as the current colour.
     */
    public void closeColorPicker() {
        if (colorPickerMode) {
            setColorPickerMode(false);
        }
        if (categoryId == R.id.menu_category_color) {
            showColorPalette();
        }
    }

    public void onColorSelected(int color) {
        this.color = color;
        callback.onBorderColorChanged(color, true);
    }

    public boolean isGradientEditorShown() {
        return gradientEditing;
    }

    /**
     * The gradient made in the editor stays as the selection.
     */
    public void applyGradient() {
        gradientEditing = false;
        if (editedGradientId != -1) {
            textureId = editedGradientId;
            editedGradientId = -1;
            storeTextureId();
        }
    }

    /**
     * The editor's gradient is dropped: the list goes back to the previous selection.
     */
    public void cancelGradient() {
        gradientEditing = false;
        editedGradientId = -1;
        MiniaturesAdapter adapter = getMiniaturesAdapter();
        if (adapter != null) {
            adapter.setSelectedPosition(textureId);
        }
        callback.onTextureSelectionCancelled();
    }

    private void openGradientEditor(int gradientId) {
        gradientEditing = true;
        editedGradientId = -1;
        GradientDialogEdit.Companion.show(activity.getSupportFragmentManager(), gradientId);
    }

    /**
     * The add button of the bar: a new gradient in the gradient category, a photo from the device
     * in the user category.
     */
    public void onAddClicked() {
        if (categoryId == R.id.menu_category_gradient) {
            openGradientEditor(-1);
        } else if (categoryId == R.id.menu_category_browse) {
            callback.onBrowseGallery();
        }
    }

    /**
     * The category buttons, the selected one marked, and an add button where the category can
     * add items.
     */
    public void addButtons(BottomBar bottomBar) {
        if (withColors) {
            bottomBar.addIconButton(R.id.menu_category_color, R.drawable.ic_color, R.string.color, this).setSelected(categoryId == R.id.menu_category_color);
        }
        bottomBar.addIconButton(R.id.menu_category_browse, R.drawable.ic_browse, R.string.browse, this).setSelected(categoryId == R.id.menu_category_browse);
        bottomBar.addIconButton(R.id.menu_category_gradient, R.drawable.ic_gradient, R.string.gradient, this).setSelected(categoryId == R.id.menu_category_gradient);
        bottomBar.addIconButton(R.id.menu_category_texture, R.drawable.ic_texture, R.string.texture, this).setSelected(categoryId == R.id.menu_category_texture);
        if (categoryId == R.id.menu_category_gradient || categoryId == R.id.menu_category_browse) {
            bottomBar.addAddButton();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.menu_category_color) {
            selectColorCategory();
        } else if (id == R.id.menu_category_browse) {
            selectUserCategory();
        } else if (id == R.id.menu_category_gradient) {
            selectGradientCategory();
        } else if (id == R.id.menu_category_texture) {
            selectTextureCategory();
        }
    }

    /**
     * Clicks of this controller's lists; false for any other list, and for the download and
     * store tiles, which the screen handles.
     */
    public boolean onItemClick(RecyclerView.Adapter adapter, View v, int position, long id) {
        if (adapter == colorAdapter && colorAdapter != null) {
            colorAdapter.setSelectedPosition(position);
            onColorSelected(colorAdapter.getColorAt(position));
            return true;
        }
        if (adapter == null || (adapter != textureAdapter && adapter != userAdapter && adapter != gradientAdapter && adapter != packAdapter)) {
            return false;
        }
        MiniaturesAdapter miniatures = (MiniaturesAdapter) adapter;
        int viewId = v.getId();
        if (viewId == R.id.addon_install || viewId == R.id.add_on_get_more) {
            return false;
        }
        if (viewId == R.id.back_button || viewId == R.id.camera) {
            closePack();
        } else if (viewId == R.id.addon_installed) {
            callback.onAddOnInstalled((CustomAddOnElementView) v);
        } else if (viewId == R.id.load_image || viewId == R.id.more) {
            callback.onBrowseGallery();
        } else if (adapter == gradientAdapter && !GradientManager.isGradientId(viewId)) {
            // The leading tiles of the gradient list are its groups.
            showGradientGroup(viewId);
            callback.onTexturesUpdated();
        } else if (GradientManager.isGradientId(viewId)) {
            if (viewId == textureId && GradientManager.isCustomGradientId(viewId)) {
                openGradientEditor(viewId);
            } else {
                select(miniatures, viewId);
            }
        } else if (TextureRepository.isAvailable(viewId)) {
            final Texture texture = TextureRepository.getInstance().getTexture(viewId);
            if (texture != null && texture.getPackId() != 0 && viewId != textureId) {
                // A pack texture is checked against the pack's access first.
                AppCore.getOrCreateVisualView().check(activity, texture.getPackId(), viewId, () -> select(miniatures, viewId));
            } else {
                select(miniatures, viewId);
            }
        } else {
            Toast.makeText(activity, R.string.file_not_found, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    private void select(MiniaturesAdapter adapter, int itemId) {
        if (itemId == textureId && !applyOnSelect) {
            callback.onTextureApplied();
            return;
        }
        textureId = itemId;
        storeTextureId();
        if (!GradientManager.isGradientId(itemId)) {
            TextureRepository.touchLastUsed(itemId);
        }
        adapter.setSelectedPosition(itemId);
        callback.onTextureSelected(itemId);
        if (applyOnSelect) {
            callback.onTextureApplied();
        }
    }

    private void storeTextureId() {
        if (preferenceKey != null) {
            AppCore.getPreferences().putInt(preferenceKey, textureId);
        }
    }

    /**
     * Shows the adapter as a grid: in portrait as many columns as items fit across and rowCount
     * rows high, in landscape landscapeSpanCount columns wide.
     */
    private void showList(RecyclerView.Adapter adapter) {
        ViewGroup.LayoutParams lp = panel.getLayoutParams();
        int spanCount;
        if (PSApplication.isLandscape()) {
            spanCount = landscapeSpanCount;
            lp.width = itemSize * spanCount;
        } else {
            spanCount = Math.max(1, PSApplication.getScreenWidth() / itemSize);
            lp.height = itemSize * rowCount;
        }
        panel.setLayoutParams(lp);
        if (!(recyclerView.getLayoutManager() instanceof GridLayoutManager)
                || ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount() != spanCount) {
            LayoutUtils.setGridLayout(recyclerView, spanCount);
        }
        if (adapter instanceof MiniaturesAdapter) {
            ((MiniaturesAdapter) adapter).setSelectedPosition(textureId);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Back on screen: pack tiles are built again, as packs may have been bought meanwhile.
     */
    public void resume() {
        MiniaturesAdapter adapter = getMiniaturesAdapter();
        if (adapter != null) {
            adapter.refreshAddOnItems();
        }
    }

    public void release() {
        activity.getSupportFragmentManager().clearFragmentResultListener("REQUEST_KEY_GRADIENT_DIALOG");
        MiniaturesAdapter[] adapters = {textureAdapter, userAdapter, gradientAdapter, packAdapter};
        for (MiniaturesAdapter adapter : adapters) {
            if (adapter != null) {
                adapter.onDetach();
            }
        }
        if (colorAdapter != null) {
            colorAdapter.clearSelectionListener();
        }
    }
}
