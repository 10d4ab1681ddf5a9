/*
 * Drives the picker list that chooses a collage background (a texture, a frame, or a colour or
 * gradient) and applies it to the draggable canvas. A single RecyclerView is shared. A top-level
 * adapter (texture groups, all textures, frames or colours) and a second-level adapter (one pack's
 * items, favourites or a gradient page) are swapped into it, and contentType records which second
 * level is showing. Back presses, highlighting and scrolling use contentType to reach the right
 * adapter. textureId and frameId are restored from preferences under a caller-supplied key, and
 * setTextureId and setFrameId each clear the other. GradientSelector callbacks step through
 * gradient pages and report each choice to the Listener.
 */
package com.ixlevia.telmelix.collage.components;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.collage.views.DraggableLayout;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.Miniature;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.data.Texture;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.utils.RecyclerViewUtils;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.visual.activities.BaseActivity;
import com.ixlevia.telmelix.visual.colors.ColorGradientAdapter;
import com.ixlevia.telmelix.visual.components.CustomAddOnElementView;
import com.ixlevia.telmelix.visual.components.GradientSelector;
import com.ixlevia.telmelix.visual.components.NewBuyPackDialog;
import com.ixlevia.telmelix.visual.components.PackListItem;

import app.adapter.MiniaturesAdapter;
import app.effects.FrameIdTable;
import app.packs.BasePackManager;

import java.util.Vector;

public final class CollageTextureController implements com.ixlevia.telmelix.visual.components.PackActionListener, GradientSelector.Listener {
    /**
     * Choice staged by setSelectedId and committed to the canvas by applySelection. -1 means
     * nothing is staged.
     */
    private int selectedId;
    /**
     * True while a gradient page is open. showColors sets it back to false.
     */
    public boolean gradientActive;
    /**
     * Current texture or gradient id. It is -1 after a frame is chosen, or after validateSelection
     * finds that the saved id no longer resolves.
     */
    private int textureId;
    private int frameId;
    private Listener listener;
    private BaseActivity activity;
    /**
     * Pixel edge of one grid cell, fixed in the constructor and passed to every adapter built
     * here.
     */
    private int itemSize;
    private RecyclerView recyclerView;
    /**
     * Adapter the list held at construction, put back by updateLayoutParams.
     */
    private RecyclerView.Adapter lastAdapter;
    private MiniaturesAdapter textureAdapter;
    private ColorGradientAdapter colorAdapter;
    private DraggableLayout draggableLayout;
    private RelativeLayout container;
    private int spanCount;
    /**
     * Cleared by applySelection and clearPending.
     */
    private boolean pending;

    /**
     * Receives ids chosen through gradient swipes and the store action. fromEnd is true only when
     * the last item of a gradient page was picked. It is also told when canProceed lets a texture
     * through.
     */
    public static interface Listener {
        public abstract void onTextureSelected(int textureId, boolean fromEnd);

        public abstract void onTextureApplied();
    }

    /**
     * Second-level list currently in the RecyclerView. NONE means a top-level adapter
     * (textureAdapter or colorAdapter) is showing.
     */
    private enum ContentType {
        NONE, 
        TEXTURE, 
        FRAME, 
        FAVORITE, 
        GRADIENT;

        private ContentType() { }
    }

    /**
     * Preference key for textureId. The same key with frameKey appended stores frameId.
     */
    private String prefKey;

    /**
     * frameKey is assigned first because the frame preference key is built from it. The literal
     * prefKey set here is replaced right away by useFor.
     */
    public CollageTextureController(BaseActivity activity, DraggableLayout draggableLayout, String useFor, int spanCount, Listener listener) {
        frameKey = "FRAME";
        textureMode = false;
        this.selectedId = -1;
        this.gradientActive = false;
        this.contentType = ContentType.NONE;
        this.prefKey = "COLLAGE_BELNEBEX_TEXTURE_ID2";
        this.activity = activity;
        this.listener = listener;
        prefKey = useFor;
        int[] size = PSApplication.getScreenSize(activity);
        textureId = PSApplication.getInstance().getPreferences().getIntWithDefault(prefKey, 0);
        frameId = PSApplication.getInstance().getPreferences().getIntWithDefault(prefKey + frameKey, 0);
        this.draggableLayout = draggableLayout;
        container = activity.findViewById(R.id.textures_container);
        // Landscape takes the caller's span and the app-wide item size. Portrait derives both from
        // the screen width.
        if (PSApplication.isLandscape()) {
            this.spanCount = spanCount;
            itemSize = PSApplication.getItemSize();
        } else {
            // Items per row come from screen width over the nominal item size. For example, 1080 /
            // 200 = 5.4 gives span 5, and floor(1080 / 5) = 216 px per item.
            float itemsPerRow = (float) size[0] / activity.getResources().getDimensionPixelSize(R.dimen.collage_texture_miniature_size);
            this.spanCount = (int) itemsPerRow;
            this.itemSize = (int) Math.floor((float) size[0] / this.spanCount);
            int newItemSize = this.itemSize;
            int newSpanCount = this.spanCount;
            // Only portrait reaches this branch, so newItemSize and newSpanCount keep the values
            // computed just above.
            if (PSApplication.isLandscape()) {
                int halfWidth = size[0] / 2;
                double tmp = (float) halfWidth / this.itemSize;
                double floor = Math.floor(tmp);
                if (tmp - floor > 0.5D) newSpanCount = (int) Math.ceil(tmp);
                newItemSize = halfWidth / newSpanCount;
            }
            this.itemSize = newItemSize;
            this.spanCount = newSpanCount;
        }
        // The grid layout is applied with the computed span before any picker adapter is set, and
        // whatever adapter the list already had is kept for updateLayoutParams.
        recyclerView = activity.findViewById(R.id.list);
        RecyclerViewUtils.setGridLayout(recyclerView, this.spanCount);
        lastAdapter = recyclerView.getAdapter();
        selector = new GradientSelector(activity, this);
    }

    public final void resetContentType() {
        contentType = ContentType.NONE;
    }

    /**
     * Returns to the top level and shrinks the container to a single strip through
     * updateLayoutParams.
     */
    public final void hideTextureMenu() {
        contentType = ContentType.NONE;
        recyclerView.getVisibility();
        updateLayoutParams();
    }

    /**
     * The check reads as (gradient id AND gradient found) OR texture found. If textureId resolves
     * neither way, both ids become -1, the current highlight is cleared, and the -1 values are
     * written back under both preference keys.
     */
    public final void validateSelection() {
        int tid = textureId;
        boolean flag = false;
        if (GradientManager.isGradientId(tid) && GradientManager.getInstance().getGradientTexture(tid) != null
                || TextureRepository.getInstance().getTexture(tid) != null) {
            flag = true;
        }
        if (!flag) {
            frameId = -1;
            textureId = -1;
            updateAdapterItem(-1);
            PSApplication.getInstance().getPreferences().putString(prefKey, String.valueOf(textureId));
            PSApplication.getInstance().getPreferences().putString(prefKey + frameKey, String.valueOf(frameId));
        }
    }

    /**
     * Sends the staged id to the canvas and the texture highlight, then makes it the current
     * textureId.
     */
    public final void applySelection() {
        draggableLayout.setTextureById(selectedId);
        if (textureAdapter != null) {
            textureAdapter.setSelectedPosition(selectedId);
        }
        textureId = selectedId;
        pending = false;
    }

    /**
     * Returns true at once when no texture is chosen, without calling the listener.
     */
    public final boolean canProceed() {
        if (textureId < 0) {
            return true;
        }
        draggableLayout.clearBackgroundViewRef();
        // Ids below 100001000 whose texture has a non-zero pack id are checked against the pack
        // manager. A locked pack opens the purchase dialog and returns false, so the caller must
        // not continue. Every other path notifies the listener and returns true.
        if (textureId < 100001000 && TextureRepository.getInstance().getTexture(textureId).getPackId() != 0) {
            int packId = TextureRepository.getInstance().getTexture(textureId).getPackId();
            PackItem<?> pack = AppCore.getPackManager().getPack(packId);
            if (pack != null && pack.isLocked()) {
                NewBuyPackDialog.createBuilder(packId, -1).build().show(activity);
                return false;
            }
            listener.onTextureApplied();
            return true;
        } else {
            listener.onTextureApplied();
            return true;
        }
    }

    public final void selectTexture(int textureId) {
        draggableLayout.setTextureById(textureId);
    }

    public final boolean isPending() {
        return pending;
    }

    public final void clearPending() {
        pending = false;
    }

    public final int getSelectedId() {
        return selectedId;
    }

    public final void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * Maps textureId to a position through GradientSelector's static lookup.
     */
    public final int getTexturePosition() {
        return GradientSelector.getPosition(textureId);
    }

    public final int getFrameId() {
        return frameId;
    }

    public final void setTextureId(int texture) {
        textureId = texture;
        frameId = -1;
    }

    public final void setFrameId(int frame) {
        this.frameId = frame;
        this.textureId = -1;
        selectedId = -1;
    }

    public final void updateTextureAdapter() {
        textureAdapter.setSelectedPosition(selectedId);
    }

    public final boolean isListHidden() {
        return recyclerView.getVisibility() == View.GONE;
    }

    /**
     * While a pack, favourites or frame list is open, the highlight goes to secondaryAdapter.
     * Otherwise, including GRADIENT, it goes to textureAdapter if one exists.
     */
    public final void updateAdapterItem(int itemId) {
        if (contentType == ContentType.TEXTURE || contentType == ContentType.FAVORITE || contentType == ContentType.FRAME)
            secondaryAdapter.setSelectedPosition(itemId);
        else if (textureAdapter != null) {
            textureAdapter.setSelectedPosition(itemId);
        }
    }

    /**
     * Fills the grid with every texture, reusing textureAdapter only if it already holds content
     * type 12. With revert, a saved texture that is neither custom nor in the pack range reopens
     * its pack's list when its pack id is positive. Because that call sets contentType to TEXTURE,
     * the final scroll then targets the pack list rather than the flat grid.
     */
    public final void showTextures(boolean revert) {
        Vector<Miniature> textures = TextureRepository.getInstance().getSortedTextures(true, false);
        if ((textureAdapter != null) && (textureAdapter.isContentType(12))) {
            textureAdapter.setItems(textures);
        } else {
            textureAdapter = new MiniaturesAdapter(activity, textures, 12, itemSize);
        }
        resizeContainer();
        RecyclerViewUtils.setGridLayout(recyclerView, spanCount);
        recyclerView.setVisibility(View.VISIBLE);
        textureAdapter.setSelectedPosition(textureId);
        recyclerView.setAdapter(textureAdapter);
        textureMode = false;
        if ((revert) && (TextureRepository.getInstance().getTexture(textureId) != null)) {
            if ((!TextureRepository.isCustomId(textureId)) && (!TextureRepository.isInPackRange(textureId))) {
                boolean showAddOn = TextureRepository.getInstance().getPackIdOf(textureId) > 0;
                if (showAddOn) {
                    showTextureAdapter(TextureRepository.getInstance().getPackIdOf(textureId), false);
                }
            }
        }
        scrollToItem(textureId);
    }

    /**
     * Fills the grid with texture groups, putting texture 100002000 first when the repository has
     * it. useAll forces a new adapter even if a type 2 adapter exists.
     */
    public final void showTextureGroups(boolean useAll, boolean revert) {
        Vector<Miniature> groups = TextureRepository.getInstance().getSortedTextures(false, true);
        Texture emptyTexture = TextureRepository.getInstance().getTexture(100002000);
        if (emptyTexture != null) {
            groups.add(0, emptyTexture);
        }
        MiniaturesAdapter adapter;
        if ((!useAll) && (textureAdapter != null) && (textureAdapter.getContentType() == 2)) {
            adapter = textureAdapter;
            adapter.setItems(groups);
        } else {
            textureAdapter = new MiniaturesAdapter(activity, groups, 2, itemSize);
        }
        textureAdapter.setSelectedPosition(textureId);
        resizeContainer();
        textureAdapter.setSelectedPosition(textureId);
        RecyclerViewUtils.setGridLayout(recyclerView, spanCount);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(textureAdapter);
        // The favourites entry is added only when favourites exist.
        if (!TextureRepository.getInstance().getFavorites().isEmpty())
            textureAdapter.showFavoritesItem();
        textureMode = true;
        // This is the reverse of showTextures: here only custom or pack-range ids reopen their
        // pack list.
        if ((revert) && (TextureRepository.getInstance().getTexture(textureId) != null) && (TextureRepository.isCustomId(textureId) || TextureRepository.isInPackRange(textureId))) {
            boolean showAddOn = TextureRepository.getInstance().getPackIdOf(textureId) > 0;
            if (showAddOn) {
                showTextureAdapter(TextureRepository.getInstance().getPackIdOf(textureId), false);
            }
        }
        scrollToItem(textureId);
    }

    /**
     * Shows the special frames (content type 11) highlighted by frameId. contentType is reset
     * first so later calls address textureAdapter.
     */
    public final void showFrames(boolean revert) {
        contentType = ContentType.NONE;
        Vector<Miniature> groups = new Vector<Miniature>(FrameIdTable.getInstance().getSpecialFrames());
        if ((textureAdapter != null) && (textureAdapter.getContentType() == 11)) {
            MiniaturesAdapter adapter = textureAdapter;
            adapter.setItems(groups);
        } else {
            textureAdapter = new MiniaturesAdapter(activity, groups, 11, itemSize, 4);
        }
        textureAdapter.setSelectedPosition(frameId);
        resizeContainer();
        textureAdapter.setSelectedPosition(frameId);
        RecyclerViewUtils.setGridLayout(recyclerView, spanCount);
        recyclerView.setVisibility(0);
        recyclerView.setAdapter(textureAdapter);
        textureMode = false;
        if ((revert) && (FrameIdTable.getInstance().getItem(frameId) != null)) {
            // showAddOn is true when the frame has no positive pack id. The frame's category is
            // opened only in the opposite case.
            boolean showAddOn = FrameIdTable.getInstance().getPackIdForItem(frameId) <= 0;
            if (!showAddOn) {
                showFrameCategory(FrameIdTable.getInstance().getPackIdForItem(frameId));
            }
        }
        scrollToItem(frameId);
    }

    /**
     * Rebuilds the colour adapter from all gradients when releaseColorAdapter dropped it. With
     * revert and a gradient textureId whose type is positive, showGradients switches to that
     * gradient page. That sets contentType to GRADIENT and gradientActive to true, so the scroll
     * at the end goes to the gradient list.
     */
    public final void showColors(boolean revert) {
        contentType = ContentType.NONE;
        releaseColorAdapter();
        gradientActive = false;
        if (colorAdapter == null) {
            colorAdapter = new ColorGradientAdapter(activity, GradientManager.getInstance().getAllGradients(), itemSize, 0);
        }
        colorAdapter.setSelectedPosition(textureId);
        recyclerView.setAdapter(colorAdapter);
        if ((revert) && (GradientManager.isGradientId(textureId))) {
            int gradientsPackId = GradientManager.getInstance().getGradientType(textureId);
            if (gradientsPackId > 0) {
                showGradients(gradientsPackId);
            }
        }
        resizeContainer();
        RecyclerViewUtils.setGridLayout(recyclerView, spanCount);
        recyclerView.setVisibility(View.VISIBLE);
        textureMode = false;
        scrollToItem(textureId);
    }

    /**
     * Drops the cached colour adapter when GradientSelector rejects it, so the next showColors
     * builds a new one.
     */
    public final void releaseColorAdapter() {
        if (!GradientSelector.isValid(colorAdapter))
            colorAdapter = null;
    }

    /**
     * Highlights textureId in the gradient page when one is open, otherwise in the colour list.
     */
    public final void notifyGradient() {
        if (contentType == ContentType.GRADIENT) {
            gradientAdapter.setSelectedPosition(textureId);
        } else
            colorAdapter.setSelectedPosition(textureId);
    }

    /**
     * Builds a new gradient adapter (mode 1) on every call, with no reuse. It leaves the list's
     * visibility and layout manager as they are.
     */
    public final void showGradients(int gradientsPackId) {
        contentType = ContentType.GRADIENT;
        gradientActive = true;
        gradientAdapter = new ColorGradientAdapter(activity, GradientManager.getInstance().getGradientsByType(gradientsPackId), itemSize, 1);
        gradientAdapter.setSelectedPosition(textureId);
        resizeContainer();
        recyclerView.setAdapter(gradientAdapter);
        textureMode = false;
    }

    public final void hideList() {
        if (recyclerView.getVisibility() == View.VISIBLE) recyclerView.setVisibility(View.GONE);
    }

    /**
     * Shrinks the container to one item deep, using width in landscape and height in portrait. It
     * then switches the list to a linear layout and puts back the adapter saved at construction.
     */
    public final void updateLayoutParams() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        if (PSApplication.isLandscape()) {
            lp.width = activity.getResources().getDimensionPixelSize(R.dimen.collage_texture_item_width);
            recyclerView.getLayoutParams().width = lp.width;
        } else {
            lp.height = activity.getResources().getDimensionPixelSize(R.dimen.collage_texture_item_height);
            recyclerView.getLayoutParams().height = lp.height;
        }
        container.setLayoutParams(lp);
        RecyclerViewUtils.setLinearLayout(recyclerView);
        if (lastAdapter != null)
            recyclerView.setAdapter(lastAdapter);
    }

    /**
     * Returns null while a colour or gradient list is showing. Otherwise it returns the
     * second-level adapter when one is open and exists, else textureAdapter.
     */
    public final MiniaturesAdapter getCurrentAdapter() {
        if ((recyclerView.getAdapter() instanceof MiniaturesAdapter) && !(recyclerView.getAdapter() instanceof ColorGradientAdapter))
            return (contentType != ContentType.NONE && secondaryAdapter != null) ? secondaryAdapter : textureAdapter;
        return null;
    }

    /**
     * Grows the container to 3 items deep, or 4 on tablets. For example, itemSize 216 on a
     * portrait phone gives a 648 px tall list.
     */
    public final void resizeContainer() {
        int cols;
        if (PSApplication.isTablet()) {
            cols = 4;
        } else {
            cols = 3;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        if (PSApplication.isLandscape()) {
            lp.width = (itemSize * cols);
            recyclerView.getLayoutParams().width = lp.width;
        } else {
            lp.height = (itemSize * cols);
            recyclerView.getLayoutParams().height = lp.height;
        }
        container.setLayoutParams(lp);
    }

    /**
     * contentType NONE selects the top-level adapter of the shown kind, and any other value
     * selects the second-level one. The id is turned into an adapter position before scrolling. If
     * the selected adapter is null, nothing happens.
     */
    public final void scrollToItem(int itemId) {
        // The colour lists are miniature lists too, so they are told apart first.
        if ((recyclerView.getAdapter() instanceof ColorGradientAdapter)) {
            if ((colorAdapter != null) && (contentType == ContentType.NONE)) {
                colorAdapter.setSelectedPosition(itemId);
                recyclerView.scrollToPosition(colorAdapter.toAdapterPosition(itemId));
            } else if ((gradientAdapter != null) && (contentType != ContentType.NONE)) {
                gradientAdapter.setSelectedPosition(itemId);
                recyclerView.scrollToPosition(gradientAdapter.toAdapterPosition(itemId));
            }
        } else if ((recyclerView.getAdapter() instanceof MiniaturesAdapter)) {
            if ((textureAdapter != null) && (contentType == ContentType.NONE)) {
                textureAdapter.setSelectedPosition(itemId);
                recyclerView.scrollToPosition(textureAdapter.toAdapterPosition(itemId));
            } else if ((secondaryAdapter != null) && (contentType != ContentType.NONE)) {
                secondaryAdapter.setSelectedPosition(itemId);
                recyclerView.scrollToPosition(secondaryAdapter.toAdapterPosition(itemId));
            }
        }
    }

    /**
     * Returns 0 when neither the top-level nor the second-level adapter applies.
     */
    public final int getCurrentPosition() {
        if ((textureAdapter != null) && (contentType == ContentType.NONE))
            return textureAdapter.getSelectedPosition();
        if ((secondaryAdapter != null) && (contentType != ContentType.NONE))
            return secondaryAdapter.getSelectedPosition();
        return 0;
    }

    /**
     * Hands the item to the pack manager attached to the activity.
     */
    @Override
    public final void onItemChanged(PackListItem item) {
        BasePackManager.attach(activity).onItemChanged(item);
    }

    @Override
    public final void onItemSelected(PackListItem item) {
    }

    /**
     * An installed pack opens its texture list. Otherwise the element is marked as downloading and
     * passed on through onItemChanged.
     */
    public final void onElementClicked(CustomAddOnElementView view) {
        int packId = view.getPack().getPackId();
        PackItem<?> pack = AppCore.getPackManager().getPack(packId);
        if (pack != null && pack.isInstalled()) {
            showTextureAdapter(packId, false);
        } else {
            view.setDownloadingState(true);
            onItemChanged(view);
        }
    }

    /**
     * The argument goes to showTextureAdapter as a group id, so it opens that pack's texture list.
     */
    public final void selectTextureById(int textureId) {
        showTextureAdapter(textureId, false);
    }

    /**
     * With isUserPack the favourites are listed and groupId is ignored. A second-level adapter is
     * reused only if it already holds content type 12. contentType always ends as TEXTURE.
     */
    private void showTextureAdapter(int groupId, boolean isUserPack) {
        Vector<Miniature> textures = isUserPack ? TextureRepository.getInstance().getFavorites() : TextureRepository.getInstance().getItemsOfPack(groupId);
        if ((secondaryAdapter != null) && (secondaryAdapter.isContentType(12))) {
            secondaryAdapter.setItems(textures);
        } else {
            secondaryAdapter = new MiniaturesAdapter(activity, textures, 12, itemSize, 1);
        }
        secondaryAdapter.setSelectedPosition(textureId);
        RecyclerViewUtils.setGridLayout(recyclerView, spanCount);
        recyclerView.setAdapter(secondaryAdapter);
        contentType = ContentType.TEXTURE;
        textureMode = false;
    }

    public final void showFrameCategory(int groupId) {
        showFrameList(new Vector<Miniature>(FrameIdTable.getInstance().getItemsForPack(groupId)));
    }

    public final void showRecentFrames() {
        showFrameList(new Vector<Miniature>(FrameIdTable.getInstance().getFavoriteFrames()));
    }

    /**
     * Reuses the second-level adapter only if it already holds frames (type 11), and highlights by
     * frameId.
     */
    private void showFrameList(Vector<Miniature> frames) {
        if ((secondaryAdapter != null) && (secondaryAdapter.isContentType(11))) {
            MiniaturesAdapter adapter = secondaryAdapter;
            adapter.setItems(frames);
        } else {
            secondaryAdapter = new MiniaturesAdapter(activity, frames, 11, itemSize, 1);
        }
        secondaryAdapter.setSelectedPosition(frameId);
        RecyclerViewUtils.setGridLayout(recyclerView, spanCount);
        recyclerView.setAdapter(secondaryAdapter);
        contentType = ContentType.FRAME;
        textureMode = false;
    }

    /**
     * Rebuilds whichever texture list textureAdapter last held: groups (2) or the flat grid (12).
     * For any other type only contentType is reset.
     */
    public final void restoreContent(boolean revert) {
        contentType = ContentType.NONE;
        if (textureAdapter != null) {
            int type = textureAdapter.getContentType();
            switch (type) {
                case 2: 
                    showTextureGroups(false, revert);
                    break;
                case 12: 
                    showTextures(revert);
            }
        }
    }

    /**
     * Returns true when it stepped up one level. It returns false at the top level, so the caller
     * handles the back press itself.
     */
    public final boolean handleBackPress() {
        if ((contentType == ContentType.TEXTURE) || (contentType == ContentType.FAVORITE)) {
            restoreContent(false);
            return true;
        }
        if (contentType == ContentType.FRAME) {
            showFrames(false);
            return true;
        }
        if (contentType == ContentType.GRADIENT) {
            showColors(false);
            return true;
        }
        return false;
    }

    public final void clearTextureSelection() {
        textureAdapter.showFavoritesItem();
    }

    /**
     * True only when textureAdapter exists and is showing its favourites entry.
     */
    public final boolean hasSelection() {
        return (textureAdapter != null) && (textureAdapter.isFavoritesItemShown());
    }

    /**
     * contentType must be set after the call, because showTextureAdapter leaves it as TEXTURE.
     */
    public final void showFavoritesList() {
        showTextureAdapter(-1, true);
        contentType = ContentType.FAVORITE;
    }

    public final boolean isFavoriteMode() {
        return contentType == ContentType.FAVORITE;
    }

    /**
     * Rebuilt by each showGradients call.
     */
    private ColorGradientAdapter gradientAdapter;
    /**
     * Holds a pack's textures, favourites or a frame category. Which one is recorded in
     * contentType.
     */
    private MiniaturesAdapter secondaryAdapter;
    private ContentType contentType;
    private final String frameKey;
    private GradientSelector selector;
    /**
     * True only after showTextureGroups, until another list replaces it.
     */
    private boolean textureMode;

    public final boolean isTextureMode() {
        return textureMode;
    }

    /**
     * Ids unknown to the pack manager are ignored. Frame packs open their frame category, texture
     * packs open their texture list, and any other pack does nothing.
     */
    public final void selectItem(int itemId) {
        if (AppCore.getPackManager().getPack(itemId) == null)
            return;
        if (PackagesStore.isFramePack(itemId)) {
            showFrameCategory(itemId);
        } else if (PackagesStore.isTexturePack(itemId)) {
            showTextureAdapter(itemId, false);
        }
    }

    public final GradientSelector getSelector() {
        return selector;
    }

    public final boolean isSelectedInSelector(int itemId) {
        return selector.onItemClick(itemId, gradientAdapter);
    }

    /**
     * Opens gradient page 1000 and reports the current textureId with fromEnd false.
     */
    @Override
    public final void onOpenStore() {
        showGradients(1000);
        listener.onTextureSelected(textureId, false);
    }

    /**
     * If the colour adapter has no custom gradients, the colour list is rebuilt first. The
     * gradient page is then opened with its last item selected, and that item is reported with
     * fromEnd true.
     */
    @Override
    public final void onSwipeNext(int oldSelected) {
        if (colorAdapter != null && !colorAdapter.hasCustomGradients()) {
            colorAdapter = null;
            showColors(false);
        }

        // Cleared before showGradients so the new adapter is built with nothing highlighted.
        textureId = -1;
        showGradients(1000);
        int selectedPosition = gradientAdapter.getItemCount() - 1;
        textureId = (int) gradientAdapter.getItemId(selectedPosition);
        listener.onTextureSelected(textureId, true);
        notifyGradient();
    }

    @Override
    public final void onSwipePrevious(int oldSelected) {
        // With no custom gradients, the colour list is rebuilt and its default item is chosen.
        // Because colorAdapter was nulled just before, showColors recreates it, so it is set again
        // by the time it is read.
        int size = GradientManager.getInstance().getCustomGradientCount();
        if (size <= 0) {
            colorAdapter = null;
            showColors(false);
            int selectedPosition = colorAdapter.getDefaultPosition();
            textureId = (int) colorAdapter.getItemId(selectedPosition);
            listener.onTextureSelected(textureId, false);
            colorAdapter.setSelectedPosition(textureId);
        } else {
            textureId = -1;
            // The position is read before showGradients replaces the adapter. It then steps back
            // one place but never below 1: 4 becomes 3, while 1 stays 1.
            int selectedPosition = gradientAdapter.getSelectedPosition();
            showGradients(1000);
            if (selectedPosition != 1) {
                selectedPosition--;
            }
            textureId = (int) gradientAdapter.getItemId(selectedPosition);
            notifyGradient();
            listener.onTextureSelected(textureId, false);
        }
    }

    @Override
    public final void onReload() {
        showGradients(1000);
    }

    public final void notifyAdapterChanged() {
        if (textureAdapter != null)
            textureAdapter.refreshPreviews();
    }
}
