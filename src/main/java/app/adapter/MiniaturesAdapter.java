/*
 * Feeds a RecyclerView with thumbnail tiles for one content type, chosen by listMode, over a
 * Vector of Miniature entries that the caller owns and that the adapter edits in place. fillItems
 * builds the mode's leading tiles (back, more, favourites and pack tiles) into miniatures and
 * inserts them at the front of items. refillLeadingItems removes that many entries before
 * rebuilding, so miniatures must always mirror the head of items. getItemViewType maps each tile
 * id to a view type, and both onCreateViewHolder and onBindViewHolder branch on it. Clicks carry
 * the position in the view tag and either toggle multi-selection in selectedIds or reach the base
 * adapter's selectionListener.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.badge.BadgeManager;
import app.decoration.StickyHeaderDecoration;
import app.effects.EffectStore;
import app.effects.FrameIdTable;
import app.effects.PipEffectStore;
import app.effects.SmartEffectStore;
import app.highlight.HighlightManager2;
import app.adapters.PlaceholderHolder;
import app.adapters.TouchableImageViewHolder;
import app.glide.bitmap.GlideImageLoader;
import app.glide.bitmap.ShimmerPlaceholder;
import app.glide.bitmap.ThumbnailCache;
import app.model.MiniatureModel;
import app.model.PreviewModel;
import app.pager.BaseRecyclerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.ActionSetV3;
import com.ixlevia.telmelix.data.EmptyMiniature;
import com.ixlevia.telmelix.data.Miniature;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.ActivityUtils2;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.utils.VignetteManager;
import com.ixlevia.telmelix.visual.components.CustomAddOnElementView;
import com.ixlevia.telmelix.visual.components.CustomElementView;
import com.ixlevia.telmelix.visual.scatterbrush.BitmapBrushManager;

import filters.FilterCategories;

import app.cache.ActionTracker2;
import app.cache.EffectTracker;
import app.cache.FilterTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class MiniaturesAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> implements View.OnLongClickListener {

    /**
     * Orders by ascending id. For ids 3 and 5 compareById gives -2, so 3 comes first.
     */
    private static final Comparator<Miniature> defaultComparator = (m1, m2) -> compareById(m1, m2);
    /**
     * Used only when listMode is 16. It puts the fixed brush tiles in a set order ahead of the
     * rest.
     */
    private static final Comparator<Miniature> orderComparator = new ComparatorByOrder();

    /**
     * The content type. It decides which leading tiles fillItems builds, how element tiles are
     * drawn, how the selected tile looks and where getPackIdForItem looks up packs.
     */
    private int listMode;
    /**
     * showBadges lets bindSelection draw the settings overlay on the selected tile. onLongClick
     * does nothing unless longPressEnabled is true.
     */
    private boolean showBadges, longPressEnabled;
    /**
     * The caller's Vector, changed in place: the leading tiles are inserted at its front and
     * addFooterItems appends to its end.
     */
    private Vector<Miniature> items;

    /**
     * itemExtent is the length of the placeholder bar, itemPadding is the inner padding of a tile,
     * and itemSize is the side of a square tile in pixels.
     */
    private int itemExtent, itemPadding, itemSize;

    /**
     * A bit set read by fillItems. onAttachedToRecyclerView tests it for exactly 0 or 4, not for
     * single bits.
     */
    private int listFlags;
    /**
     * The leading tiles from the last fillItems, in the same order as the first entries of items.
     * refillLeadingItems depends on that match to remove them by count.
     */
    private List<Miniature> miniatures;
    /**
     * Caps how many download tiles addPackItems places. The five-argument constructor passes 2.
     */
    private int maxItems;
    /**
     * hasCustomSize is true only when a size other than -1 was passed. itemLayoutParams is built
     * only in that case, so every use of it is guarded by hasCustomSize.
     */
    private boolean hasCustomSize;
    private FrameLayout.LayoutParams itemLayoutParams, wrapLayoutParams;
    /**
     * While true, a click on a regular element tile (view type 0) toggles its selection instead of
     * reaching the selection listener.
     */
    private boolean selectionMode;
    /**
     * Holds item ids, not positions, so a selection still points at the same item after the list
     * shifts. bindSelection shows the selection frame for each id in it.
     */
    private final Collection<Integer> selectedIds;

    /**
     * The decoration calls isAddButtonAt to find the tile it keeps in place. It is attached only
     * when listFlags is 0 or 4.
     */
    private final StickyHeaderDecoration scrollAttachHelper = new StickyHeaderDecoration(this::isAddButtonAt);
    /**
     * Evaluates to "Adapter". It is the key for the highlight badges on add-on and element tiles.
     */
    private String adapterTag = RecyclerView.Adapter.class.getSimpleName();
    /**
     * Off leaves out the pack download and upgrade tiles (view type 2, the add-on tiles).
     */
    private boolean showAddOnItems = true;
    /**
     * The items of this pack draw the lock overlay: a locked pack can be browsed but not applied.
     * 0 means no pack is locked.
     */
    private int lockedPackId;
    /**
     * Off leaves the load_image tile (drawn with the more icon) out of the leading tiles.
     */
    private boolean showMoreButton = true;
    /**
     * The list shows as the expanded grid, where every tile is in view: the sticky decoration then
     * keeps no tile on top.
     */
    private boolean expanded;

    public MiniaturesAdapter(Context context, Vector<Miniature> items, int listMode, int itemSize) {
        // Defaults flags to 0, which gives the full set of leading tiles.
        this(context, items, listMode, itemSize, 0);
    }

    public MiniaturesAdapter(Context context, Vector<Miniature> items, int listMode, int itemSize, int flags) {
        // Defaults maxItems to 2 download tiles.
        this(context, items, listMode, itemSize, 2, flags);
    }

    public MiniaturesAdapter(Context context, Vector<Miniature> items, int listMode, int desiredSize, int maxItems, int flags) {
        super(context);
        // Fields are set before initLayoutParams and before the extent math, because the extent
        // reads itemPadding and setFlags reads listMode and miniatures.
        this.items = items;
        this.listMode = listMode;
        listFlags = flags;
        selectedIds = new HashSet<>();
        miniatures = new ArrayList<>();
        this.maxItems = maxItems;
        initLayoutParams(desiredSize);

        int itemExtent;
        // On a tablet, outside modes 18 and 20, the placeholder is a vertical bar as long as the
        // screen height minus two small dimens. Elsewhere it is as long as the screen width minus
        // the padding.
        if (PSApplication.isTablet() && listMode != 18 && listMode != 20) {
            itemExtent = context.getResources().getDisplayMetrics().heightPixels - PSApplication.getSmallDimen() * 2;
        } else {
            final int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
            // Modes 18 and 20 subtract four times itemPadding, which stays 0 unless a custom size
            // was given. Other modes subtract two small dimens: a 1080-pixel width with a small
            // dimen of 16 gives 1048.
            final int verticalPadding = listMode == 18 || listMode == 20
                    ? itemPadding * 4
                    : PSApplication.getSmallDimen() * 2;
            itemExtent = displayWidth - verticalPadding;
        }

        this.itemExtent = itemExtent;
        // Builds the first leading tiles. miniatures is still empty here, so nothing is removed
        // from the front of items.
        setFlags(flags);
    }

    public void setFlags(int listFlags) {
        // Does not notify. Callers other than the constructor must refresh the view themselves.
        this.listFlags = listFlags;
        refillLeadingItems();
    }

    /**
     * Takes the caller's Vector as the new list, puts the leading tiles in front of it again and
     * redraws.
     */
    public void setItems(Vector<Miniature> items) {
        // fillItems is called directly rather than refillLeadingItems, as the new Vector holds
        // none of the old leading tiles. miniatures is cleared inside fillItems.
        this.items = items;
        fillItems(listFlags);
        notifyDataSetChanged();
    }

    /**
     * The settings overlay is drawn on the selected item (see bindSelection).
     */
    public void setShowSettingsItem(boolean show) {
        showBadges = show;
        notifyDataSetChanged();
    }

    public int getContentType() {
        return listMode;
    }

    public boolean isContentType(int contentType) {
        return listMode == contentType;
    }

    public void onFavoritesRemoved() {
        refillLeadingItems();
        notifyDataSetChanged();
    }

    public void onFavoriteAdded() {
        refillLeadingItems();
        notifyDataSetChanged();
    }

    /**
     * Called once the favourites are empty: the favourites tile is left out when the leading tiles
     * are built again. The caller notifies.
     */
    public void hideFavoritesItem() {
        refillLeadingItems();
    }

    /**
     * Called after a favourite was added: the leading tiles are built again with the favourites
     * tile. The caller notifies.
     */
    public void showFavoritesItem() {
        refillLeadingItems();
    }

    /** Whether the favourites tile leads the list. */
    public boolean isFavoritesItemShown() {
        // contains matches by equals against a new instance with pack id 0, so the answer depends
        // on how EmptyMiniature compares.
        return miniatures.contains(new EmptyMiniature(R.id.favs, 0));
    }

    /**
     * Builds the pack download and upgrade tiles again, as packs are bought or installed.
     */
    public void refreshAddOnItems() {
        refillLeadingItems();
        notifyDataSetChanged();
    }

    /**
     * Shows or hides the pack download and upgrade tiles, and builds the leading tiles again.
     */
    public void setShowAddOnItem(boolean show) {
        showAddOnItems = show;
        refreshAddOnItems();
    }

    /**
     * Builds the leading tiles again, as after a resume or a pack download. A tablet shows no
     * add-on tiles, as the caller's setShowAddOnItem gives them only outside a tablet.
     */
    public void refresh(boolean tablet) {
        // Only turns the add-on tiles off. Passing false keeps whatever setShowAddOnItem set
        // before.
        if (tablet) showAddOnItems = false;
        refreshAddOnItems();
    }

    /**
     * Marks the items of a locked pack with the lock overlay.
     */
    public void setLockedPackId(int packId) {
        lockedPackId = packId;
        notifyDataSetChanged();
    }

    /**
     * The pack whose items the list shows: while that pack is not bought its items draw the lock
     * overlay.
     */
    public void setPackId(int packId) {
        // A bought pack gives 0, which clears any lock overlay.
        setLockedPackId(AppCore.getPackManager().isPurchasedPack(packId) ? 0 : packId);
    }

    /**
     * Switches the list to another content type (listMode) and builds its leading tiles anew.
     */
    public void setCategory(int category) {
        listMode = category;
        refillLeadingItems();
        notifyDataSetChanged();
    }

    /**
     * Shows or hides the load_image tile (the more button), and builds the leading tiles again.
     */
    public void setMoreButtonVisible(boolean visible) {
        showMoreButton = visible;
        refillLeadingItems();
        notifyDataSetChanged();
    }

    /**
     * Puts the mode's leading tiles (action and pack tiles) in front of the items, also in a list
     * made with flag 1 or 2.
     */
    public void addHeaderItems() {
        // Clears bits 1 and 2 and keeps bit 4, so flags 5 become 4 and the extra-frames choice of
        // mode 11 survives.
        listFlags &= ~3;
        refillLeadingItems();
        notifyDataSetChanged();
    }

    /**
     * Ends the list with the placeholder tile (view type 3), a bar as long as the list.
     */
    public void addFooterItems() {
        // Added to items but not to miniatures, so refillLeadingItems never removes it and it
        // stays last. getItemViewType maps this id to the placeholder type.
        items.add(new EmptyMiniature(R.id.cameraPhoto, 0));
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Tells the adapter that its list shows as the expanded grid (true) or the one-row list.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        notifyDataSetChanged();
    }

    /**
     * Draws every tile again, so previews made from the current photo (blend modes, filters) are
     * loaded anew.
     */
    public void refreshPreviews() {
        // Sent without a payload, so every tile goes through the full bind and reloads its image.
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Removes the leading tiles that fillItems put in front of items, then builds them again.
     */
    private void refillLeadingItems() {
        // The leading tiles sit at indexes 0 to count-1. Math.min stops subList from failing when
        // items is shorter: with 3 leading tiles and 2 items, only 2 are removed.
        final int count = Math.min(miniatures.size(), items.size());
        items.subList(0, count).clear();
        fillItems(listFlags);
    }

    private void initLayoutParams(int desiredSize) {
        // -1 asks for the size from the thumbnail dimension resource. itemPadding then keeps its
        // default of 0 and no fixed tile layout params are made.
        if (desiredSize != -1) {
            hasCustomSize = true;
            itemSize = desiredSize;
            itemPadding = AppCore.getDimenLarge() * 2;
            itemLayoutParams = new FrameLayout.LayoutParams(itemSize, itemSize);
            itemLayoutParams.gravity = Gravity.CENTER;
        } else {
            itemSize = context.getResources().getDimensionPixelSize(R.dimen.effects_thumbnail_size);
        }
        // Used for the separator label: as tall as a tile and as wide as its text.
        wrapLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, itemSize);
        wrapLayoutParams.gravity = Gravity.CENTER;
    }

    // flag 1: only the back item, flag 2: search results without extra items, flag 4: extra frames
    private void fillItems(int flags) {
        // Starts empty, so the indexes passed to add below count only the tiles of this pass.
        miniatures.clear();
        // s is the search-results bit. It drops the action tiles but keeps the pack tiles.
        final boolean s = (flags & 2) == 2;
        // Each add at index 0 pushes earlier tiles back. sortItems later puts all of them in order
        // by id, or by rank in mode 16, so the insert index matters only for tiles that compare
        // equal.
        if ((flags & 1) != 1) {
            switch (listMode) {
                case 1:
                    if (!s) miniatures.add(0, new EmptyMiniature(-1, 0));
                    break;
                case 8:
                    if (PSApplication.getAppCore().getPreferences().getBoolean("SHOW_FILTERS_WITHOUT_CATEGORIES")) {
                        if (!FilterCategories.getInstance().getFavoriteFilters().isEmpty()) miniatures.add(0, new EmptyMiniature(R.id.favs, 0));
                    }
                    break;
                case 11:
                    final boolean extraFrames = (flags & 4) == 4;
                    // Flag 4 switches from pack type 3 to pack type 19, and from hasFavorites to
                    // hasFavoriteFrame below.
                    addPackItems(AppCore.getPackManager().getPackIds(extraFrames ? 19 : 3));
                    if (!s) {
                        miniatures.add(0, new EmptyMiniature(R.id.load_image, 0));
                        boolean b = extraFrames
                                ? FrameIdTable.getInstance().hasFavoriteFrame()
                                : FrameIdTable.getInstance().hasFavorites();
                        if (b) miniatures.add(0, new EmptyMiniature(R.id.favs, 0));
                    }
                    break;
                case 12:
                    addPackItems(AppCore.getPackManager().getPackIds(5));
                    if (!s) miniatures.add(0, new EmptyMiniature(R.id.load_image, 0));
                    break;
                case 9:
                    addPackItems(AppCore.getPackManager().getPackIds(1));
                    if (!s) {
                        if (EffectStore.getInstance().hasFavorites()) miniatures.add(0, new EmptyMiniature(R.id.favs, 0));
                        miniatures.add(0, new EmptyMiniature(R.id.load_image, 0));
                    }
                    break;
                case 10:
                    addPackItems(AppCore.getPackManager().getPackIds(2));
                    if (!s) {
                        if (PipEffectStore.getInstance().hasFavorites()) miniatures.add(0, new EmptyMiniature(R.id.favs, 0));
                        miniatures.add(0, new EmptyMiniature(R.id.load_image, 0));
                    }
                    break;
                case 15:
                    // Makes one tile per gradient type, with pack id 0.
                    for (Integer type : GradientManager.getInstance().getGradientTypes()) {
                        final EmptyMiniature emptyMiniature = new EmptyMiniature(type, 0);
                        miniatures.add(0, emptyMiniature);
                    }
                    break;
                case 16:
                    addPackItems(AppCore.getPackManager().getPackIds(10));
                    if (!s) {
                        miniatures.add(0, new EmptyMiniature(R.id.original, 0));
                        miniatures.add(1, new EmptyMiniature(R.id.figures_graph_item, 0));
                        if (BitmapBrushManager.getInstance().hasFavorite()) {
                            miniatures.add(2, new EmptyMiniature(R.id.favs, 0));
                            miniatures.add(3, new EmptyMiniature(R.id.load_image, 0));
                        } else miniatures.add(2, new EmptyMiniature(R.id.load_image, 0));
                    }
                    break;
                case 18:
                    addPackItems(AppCore.getPackManager().getPackIds(11));
                    break;
                case 6:
                    // Modes 6 and 22 use the one-argument EmptyMiniature constructor for their
                    // single action tile.
                    final EmptyMiniature action = new EmptyMiniature(R.id.text_mask_item);
                    miniatures.add(0, action);
                    break;
                case 2:
                    addPackItems(AppCore.getPackManager().getPackIds(7));
                    if (!s) {
                        final EmptyMiniature browseItem = new EmptyMiniature(R.id.more, 0);
                        miniatures.add(0, browseItem);
                        final EmptyMiniature moreItem = new EmptyMiniature(R.id.load_image, 0);
                        miniatures.add(0, moreItem);
                    }
                    break;
                case 22:
                    miniatures.add(0, new EmptyMiniature(R.id.add_custom_item));
                    break;
            }
        } else if (!s) {
            // With flag 1 and no flag 2, the only leading tile is the back tile, drawn with the
            // back icon in the image-tile bind.
            miniatures.add(0, new EmptyMiniature(R.id.camera, 0));
        }
        // Removes the tile by equals, whichever mode added it.
        if (!showMoreButton) miniatures.remove(new EmptyMiniature(R.id.load_image, 0));
        // Sorting happens before the insert, so miniatures and the head of items stay in the same
        // order.
        sortItems();
        items.addAll(0, miniatures);
    }

    @Override
    public boolean onLongClick(View view) {
        if (longPressEnabled) {
            // The tag holds the adapter position set during bind. Returning true consumes the long
            // press.
            final Integer position = (Integer) view.getTag();
            if (position != null && toggleSelection(position)) {
                notifyItemChanged(position, "SELECTION_PAYLOAD");
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Position comes from the tag set in onBindViewHolder for every tile type that listens.
        final Integer position = (Integer) view.getTag();
        if (selectionMode && getItemViewType(position) == 0) {
            if (toggleSelection(position)) {
                notifyItemChanged(position, "SELECTION_PAYLOAD");
            }
        } else {
            // Outside selection mode, and for every tile that is not view type 0, the click goes
            // to the listener with the position and the view id, which is the tile id set in bind.
            if (selectionListener != null) {
                selectionListener.onMiniatureClick(this, view, (Integer) view.getTag(), view.getId());
            }
        }

        // A visible badge is dismissed in HighlightManager2 under the activity's simple name, the
        // listMode and the badge view id, then hidden here at once without waiting for a rebind.
        final View badge = view.findViewById(R.id.badge_view);
        if (badge != null && badge.getVisibility() == View.VISIBLE) {
            final Activity activity = ActivityUtils2.findActivity(context);
            HighlightManager2.getInstance().dismissKeyed(activity.getClass().getSimpleName(), listMode, badge.getId());
            badge.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Download and upgrade tiles share one view id, so their pack id gives each a separate
        // item id: tiles for packs 7 and 9 yield ids 7 and 9. isAddButtonAt also compares these
        // ids.
        final Miniature miniature = items.get(position);
        final int id = miniature.getId();
        if (id == R.id.pack_download_image_view || id == R.id.pack_upgrade_image_view) return miniature.getPackId();
        return id;
    }

    private boolean isSelected(int id) {
        return selectedIds.contains(id);
    }

    /**
     * View.inflate is called with no parent, so each branch sets RecyclerView layout params
     * itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = View.inflate(context, R.layout.fragment_miniature_sticky_header, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, itemSize));
            return new TextHolder(view);
        }
        if (viewType == 2) {
            View view = View.inflate(context, R.layout.fragment_miniature_add_on, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
            return new AddOnHolder(view);
        }
        if (viewType == 3) {
            View view;
            // Matches the tablet test in the constructor: the vertical bar is a small dimen wide
            // and itemExtent tall, and the horizontal one is the reverse.
            if (PSApplication.isTablet() && listMode != 18 && listMode != 20) {
                view = View.inflate(context, R.layout.fragment_miniature_vertical_placeholder, null);
                view.setLayoutParams(new RecyclerView.LayoutParams(PSApplication.getSmallDimen(), itemExtent));
            } else {
                view = View.inflate(context, R.layout.fragment_miniature_placeholder, null);
                view.setLayoutParams(new RecyclerView.LayoutParams(itemExtent, PSApplication.getSmallDimen()));
            }
            return new PlaceholderHolder<>(view);
        }
        if (viewType == 5) {
            View view = View.inflate(context, R.layout.fragment_miniature_image_item, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
            return new TouchableImageViewHolder(view);
        }
        View view = View.inflate(context, R.layout.fragment_miniature, null);
        // On a tablet, element tiles fill the width of the list. Elsewhere they wrap their
        // content.
        if (PSApplication.isTablet()) {
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, itemSize));
        } else {
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, itemSize));
        }
        return new ElementHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 is the add-on tiles, 3 the placeholder, 5 the camera, more and load_image tiles,
        // 1 the separator, and 0 every other tile.
        int id = items.get(position).getId();
        if (id == R.id.pack_download_image_view || id == R.id.pack_upgrade_image_view) {
            return 2;
        } else if (id == R.id.cameraPhoto) {
            return 3;
        } else if (id == R.id.camera || id == R.id.load_image || id == R.id.more) {
            return 5;
        } else {
            if (id == R.id.miniature_separator) return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position, @NonNull List<Object> payloads) {
        // Without a payload, the full bind runs. With payloads, each one updates only its part of
        // the tile.
        if (payloads.isEmpty()) onBindViewHolder(viewHolder, position);
        else {
            for (Object payload : payloads) {
                if (getItemViewType(position) == 2 && payload instanceof Pair) {
                    final AddOnHolder holder = (AddOnHolder) viewHolder;
                    // A Pair carries the download progress and the downloading flag. An add-on
                    // view with no bound pack has nothing to update, so it is skipped.
                    if (holder.addOnView.getPack() == null) {
                        continue;
                    }
                    Pair<Integer, Boolean> pair = (Pair<Integer, Boolean>) payload;
                    holder.addOnView.setDownloadingState(pair.second);
                    holder.addOnView.onProgress(pair.first);
                } else if (getItemViewType(position) == 0 && "SELECTION_PAYLOAD".equals(payload)) {
                    bindSelection(viewHolder, position);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final int viewType = getItemViewType(position);

        if (viewType == 1) {
            final TextHolder textHolder = (TextHolder) holder;
            textHolder.label.setLayoutParams(wrapLayoutParams);
            textHolder.label.setBackgroundColor(context.getResources().getColor(R.color.miniature_items_divider_color));
            textHolder.label.setText(R.string.alphabet_separator_popular);
            textHolder.label.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        } else {
            final Miniature miniature = items.get(position);
            final int id = miniature.getId();

            if (viewType == 2) {
                final int packId = miniature.getPackId();
                final AddOnHolder addOnHolder = (AddOnHolder) holder;

                // The id and the position tag are read back by onClick.
                addOnHolder.addOnView.setId(id);
                addOnHolder.addOnView.setTag(position);
                addOnHolder.addOnView.setOnClickListener(this);

                addOnHolder.addOnView.bindPack(position, packId);
                addOnHolder.addOnView.setVisibility(View.VISIBLE);
                addOnHolder.addOnView.setPreviewSize(itemSize);
                addOnHolder.addOnView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);

                if (hasCustomSize) {
                    addOnHolder.addOnView.setLayoutParams(itemLayoutParams);
                }
                // The sticky highlight is keyed by pack id, as every add-on tile shares one view
                // id.
                HighlightManager2.getInstance().bindStickyHighlight(addOnHolder.badgeView, adapterTag, packId);
            } else if (viewType == 3) {
                PlaceholderHolder placeholderHolder = (PlaceholderHolder) holder;
                placeholderHolder.root.setOnClickListener(this);
                placeholderHolder.root.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
                placeholderHolder.root.setTag(position);
            } else if (viewType == 5) {
                TouchableImageViewHolder touchableImageViewHolder = (TouchableImageViewHolder) holder;
                touchableImageViewHolder.itemView.setId(id);
                touchableImageViewHolder.itemView.setTag(position);
                touchableImageViewHolder.itemView.setOnLongClickListener(this);
                touchableImageViewHolder.itemView.setOnClickListener(this);

                // Each of the three ids that reach view type 5 applies a tint again below.
                clearTint(touchableImageViewHolder.getImageView());

                if (id == R.id.load_image) {
                    touchableImageViewHolder.getImageView().setImageResource(BadgeManager.getMoreIconRes());
                    applyTint(touchableImageViewHolder.getImageView());
                    // The highlight on the more tile is keyed by the activity's simple name and
                    // the listMode. It is skipped when no activity is found from the context.
                    final Activity activity = ActivityUtils2.findActivity(context);

                    if (activity != null) {
                        HighlightManager2.getInstance().bindSingleHighlight(
                                touchableImageViewHolder.getOverlay(),
                                activity.getClass().getSimpleName(),
                                listMode);
                    }
                } else if (id == R.id.camera) {
                    touchableImageViewHolder.getImageView().setImageResource(R.drawable.ic_back_button);
                    touchableImageViewHolder.getOverlay().setVisibility(View.GONE);
                    applyTint(touchableImageViewHolder.getImageView());
                } else if (id == R.id.more) {
                    touchableImageViewHolder.getImageView().setImageResource(R.drawable.lib_ic_browse);
                    touchableImageViewHolder.getOverlay().setVisibility(View.GONE);
                    applyTint(touchableImageViewHolder.getImageView());
                }
            } else {
                // regular element items
                ElementHolder elementHolder = (ElementHolder) holder;

                // Hidden first. The fixed tiles below return early and never reach
                // bindSelection, so they never show the selected preview.
                elementHolder.previewImage.setVisibility(View.GONE);
                // The tag holds the position that onClick, onLongClick and toggleSelection read.
                elementHolder.root.setId(id);
                elementHolder.root.setTag(position);
                elementHolder.root.setOnLongClickListener(this);
                elementHolder.root.setOnClickListener(this);

                elementHolder.elementView.setId(id);
                elementHolder.elementView.setVisibility(View.VISIBLE);
                // The lock is shown by default. Several modes in the branch below turn it off.
                elementHolder.elementView.setShowLock(true);
                // Keyed by item id, unlike add-on tiles, which use the pack id.
                HighlightManager2.getInstance().bindHighlight(elementHolder.badgeView, adapterTag, id);

                if (hasCustomSize) {
                    elementHolder.elementView.setLayoutParams(itemLayoutParams);
                    elementHolder.previewImage.setLayoutParams(itemLayoutParams);
                    elementHolder.selectionFrame.setLayoutParams(itemLayoutParams);
                    elementHolder.selectionFrame.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);

                    // Modes 13 and 23 keep the element and preview without inner padding.
                    if (listMode != 13 && listMode != 23) {
                        elementHolder.elementView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
                        elementHolder.previewImage.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
                    }

                    if (id == R.id.more || id == R.id.load_image || id == R.id.camera)
                        elementHolder.elementView.setScaleType(ScaleType.CENTER);
                } else {
                    elementHolder.elementView.setScaleType(ScaleType.CENTER);
                }

                // A recycled holder may have been tinted by an add_custom_item bind. The tint is
                // cleared before the branches below, and only that tile sets it again.
                clearTint(elementHolder.elementView);

                if (id == R.id.text_mask_item) {
                    elementHolder.elementView.setScaleType(ScaleType.FIT_CENTER);
                    elementHolder.elementView.setImageResource(R.drawable.ic_text_mask);
                    elementHolder.elementView.setBackgroundColor(Color.TRANSPARENT);
                    return;
                } else if (id == R.id.add_custom_item) {
                    elementHolder.elementView.setScaleType(ScaleType.CENTER);
                    elementHolder.elementView.setImageResource(R.drawable.lib_ic_add);
                    elementHolder.elementView.setBackgroundColor(Color.TRANSPARENT);
                    applyTint(elementHolder.elementView);
                    return;
                } else if (id == R.id.original) {
                    elementHolder.elementView.setScaleType(ScaleType.FIT_CENTER);
                    elementHolder.elementView.setImageResource(R.drawable.menu_brushes);
                    elementHolder.elementView.setBackgroundColor(Color.TRANSPARENT);
                    return;
                } else if (id == R.id.figures_graph_item) {
                    elementHolder.elementView.setScaleType(ScaleType.FIT_CENTER);
                    elementHolder.elementView.setImageResource(R.drawable.ic_figures);
                    elementHolder.elementView.setBackgroundColor(Color.TRANSPARENT);
                    return;
                } else if (id == R.id.favs) {
                    // The favourites tile keeps its background, unlike the other fixed tiles.
                    elementHolder.elementView.setScaleType(ScaleType.FIT_CENTER);
                    elementHolder.elementView.setImageResource(R.drawable.gr0);
                    return;
                } else {
                    // Regular items are set up by listMode. Modes with no branch here get only the
                    // defaults set above.
                    if (listMode == 7) {
                        elementHolder.elementView.setShowLock(false);
                    } else if (listMode == 6) {
                        elementHolder.elementView.setShowLock(false);
                    } else if (listMode == 9 || listMode == 10) {
                        elementHolder.elementView.setSpecCondition(1);
                    } else if (listMode == 8) {
                        elementHolder.elementView.setSpecCondition(5);
                    } else if (listMode == 11) {
                        elementHolder.elementView.setSpecCondition(2);
                    } else if (listMode == 14) {
                        // In mode 14 every item is cast to ActionSetV3. Its last icon is set, and
                        // a model further down replaces it.
                        elementHolder.elementView.setImageBitmap(((ActionSetV3) miniature).getLastIcon());
                        elementHolder.elementView.setId(miniature.getId());
                    } else if (listMode == 1) {
                        // Gives the custom size, or 0 when the size comes from the dimension
                        // resource.
                        elementHolder.elementView.configureSpec(6, hasCustomSize ? itemSize : 0);
                    } else if (listMode == 13) {
                        elementHolder.elementView.setScaleType(ScaleType.CENTER);
                    } else if (listMode == 18) {
                        elementHolder.elementView.setSpecCondition(8);
                    } else if (listMode == 16) {
                        elementHolder.elementView.setSpecCondition(9);
                        // ids 100..124 are the built-in brushes
                        if (id >= 100 && id < 125) {
                            elementHolder.elementView.setImageResource(BitmapBrushManager.bitmapBrushDrawableId(id));
                        } else {
                            // The preview key joins pack and item id, so pack 12 with id 305 gives
                            // "12_305". No disk cache is used for these previews.
                            String key = miniature.getPackId() + "_" + miniature.getId();
                            Glide.with(elementHolder.elementView)
                                    .load(new PreviewModel(key, BitmapBrushManager.getInstance().getBrushPath(id)))
                                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                                            .centerCrop()
                                            .placeholder(ShimmerPlaceholder.createDrawable()))
                                    .into(elementHolder.elementView);
                        }
                    } else if (listMode == 19) {
                        elementHolder.elementView.setShowLock(false);
                    } else if (listMode == 21) {
                        elementHolder.elementView.setShowLock(false);
                    } else if (listMode == 22) {
                        elementHolder.elementView.setShowLock(false);
                    } else if (listMode == 12 || listMode == 2) {
                        elementHolder.elementView.setSpecCondition(3);
                    } else if (listMode == 15 && id < 100001100) {
                        elementHolder.elementView.setScaleType(ScaleType.FIT_XY);
                        elementHolder.elementView.setImageResource(GradientManager.getGradientTypeTitle(id));
                    }
                }

                // Set after the branches above, separately from setShowLock. The lock is shown
                // only for items whose pack equals lockedPackId, and 0 disables it.
                elementHolder.elementView.showLockIcon = lockedPackId != 0 && miniature.getPackId() == lockedPackId;

                MiniatureModel model = miniature.getModel();
                // A model replaces any image set above. Without one, the image is cleared, except
                // in modes 16 and 15, which keep the brush or gradient drawable just set.
                if (model != null) {
                    GlideImageLoader.loadWithView(model, elementHolder.elementView);
                } else {
                    if (listMode != 16 && listMode != 15)
                        elementHolder.elementView.setImageResource(0);
                }

                bindSelection(holder, position);
            }
        }
    }

    private void sortItems() {
        // Collections.sort is stable, so tiles with equal ids, such as several download tiles,
        // keep the order addPackItems gave them.
        Collections.sort(miniatures, listMode == 16 ? orderComparator : defaultComparator);
    }

    @Override
    public void bindSelection(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Casts to ElementHolder, so callers pass only view type 0 holders. Both paths in this
        // file check the type first.
        final int id = items.get(position).getId();
        final ElementHolder elementHolder = (ElementHolder) holder;
        // The single selected item (selectedPosition) is highlighted only outside multi-selection mode.
        // The multi-selection frame below is handled separately.
        if (id == selectedPosition && !selectionMode) {
            elementHolder.previewImage.setVisibility(View.VISIBLE);
            elementHolder.previewImage.setSelected(true);

            // The settings overlay shows on the selected filter only when showBadges is on and it
            // is not a sketch filter: mode 8, a plain filter and showBadges true draw
            // filter_settings_with_bg. custom_tag records that the overlay is drawn.
            if (id != R.id.text_mask_item && ((listMode == 8 && !FilterCategories.isSketchFilter(id)) || listMode == 6 || listMode == 22) && showBadges) {
                elementHolder.root.setTag(R.id.custom_tag, true);
                if (listMode == 6 || listMode == 22) elementHolder.previewImage.setImageResource(R.drawable.edit_mask_with_bg);
                else if (listMode == 8 && !FilterCategories.isSketchFilter(id)) elementHolder.previewImage.setImageResource(R.drawable.filter_settings_with_bg);
            } else if (listMode == 10 && showBadges) {
                elementHolder.previewImage.setImageResource(R.drawable.filter_settings_with_bg);
                elementHolder.root.setTag(R.id.custom_tag, true);
            } else if (listMode == 11) {
                // In mode 11, frames that pass these two table checks, and id 899, get the
                // settings look whether or not showBadges is on.
                if (FrameIdTable.isFrame900(id) || FrameIdTable.isRange903(id) || id == 899) elementHolder.previewImage.setImageResource(R.drawable.filter_settings_with_bg);
                else elementHolder.previewImage.setImageResource(R.drawable.bg_selector);
            } else if (listMode == 13 || listMode == 4 || listMode == 23) {
                elementHolder.previewImage.setImageResource(R.drawable.filter_settings_with_bg);
                elementHolder.root.setTag(R.id.custom_tag, true);
            } else if (listMode == 16) {
                elementHolder.previewImage.setImageResource(R.drawable.filter_settings_with_bg);
            } else if (listMode == 17 && VignetteManager.isCustomId(id)) {
                elementHolder.previewImage.setImageResource(R.drawable.filter_settings_with_bg);
                elementHolder.root.setTag(R.id.custom_tag, true);
            } else if (listMode == 2 && showBadges) {
                elementHolder.previewImage.setImageResource(R.drawable.filter_settings_with_bg);
            } else if (listMode == 21) {
                elementHolder.previewImage.setVisibility(View.GONE);
            } else {
                elementHolder.previewImage.setImageResource(R.drawable.bg_selector);
            }
        } else {
            // An unselected tile gets the plain selector and custom_tag false.
            elementHolder.previewImage.setSelected(false);
            elementHolder.previewImage.setImageResource(R.drawable.bg_selector);
            elementHolder.root.setTag(R.id.custom_tag, false);
        }
        // The multi-selection frame is independent of the single selected tile above.
        int visibility = isSelected(id) ? View.VISIBLE : View.GONE;
        elementHolder.selectionFrame.setVisibility(visibility);

        // Custom gradients use the lock icon as the mark of the selected tile, overwriting the
        // value from onBindViewHolder. It is a plain field, so invalidate is needed to redraw.
        if (listMode == 15 && GradientManager.isCustomGradientId(id)) {
            elementHolder.elementView.showLockIcon = id == selectedPosition;
            elementHolder.elementView.invalidate();
        }
    }

    public int getPackIdForItem(final int id) {
        // Each mode asks its own store. Modes with no store give 0, and mode 15 gives the gradient
        // type.
        switch (listMode) {
            case 9:
                return EffectStore.getInstance().getPackIdForItem(id);
            case 18:
                return SmartEffectStore.getInstance().findPackIdForItem(id);
            case 2:
            case 12:
                return TextureRepository.getInstance().getPackIdOf(id);
            case 15:
                return GradientManager.getInstance().getGradientType(id);
            case 16:
                return BitmapBrushManager.getInstance().findPackId(id);
            case 11:
                return FrameIdTable.getInstance().getPackIdForItem(id);
            case 10:
                return PipEffectStore.getInstance().findPackIdForItem(id);
            default:
                return 0;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only flags exactly 0 or 4 get the sticky decoration. Attach and detach test the same
        // condition so they stay paired.
        if (listFlags == 0 || listFlags == 4) {
            scrollAttachHelper.attachToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (listFlags == 0 || listFlags == 4) {
            scrollAttachHelper.detachFromRecyclerView(recyclerView);
        }
    }

    private static class TextHolder extends RecyclerView.ViewHolder {

        TextView label;

        TextHolder(@NonNull final View itemView) {
            super(itemView);
            // The separator label that onBindViewHolder fills with the popular-items text.
            label = itemView.findViewById(R.id.miniature_separator_label);
        }
    }

    private static class AddOnHolder extends RecyclerView.ViewHolder {

        View root;
        CustomAddOnElementView addOnView;
        View badgeView;

        AddOnHolder(@NonNull final View view) {
            super(view);
            root = view;
            addOnView = view.findViewById(R.id.addon_element_view);
            badgeView = view.findViewById(R.id.badge_view);
        }

        /**
         * Frees the add-on preview when RecyclerView recycles the tile.
         */
        public void releaseView() {
            addOnView.clearPreview();
        }
    }

    private static class ElementHolder extends RecyclerView.ViewHolder {

        View root;
        CustomElementView elementView;
        ImageView previewImage;
        View selectionFrame;
        View badgeView;

        ElementHolder(@NonNull final View view) {
            super(view);
            root = view;
            elementView = view.findViewById(R.id.element_view);
            previewImage = view.findViewById(R.id.preview_image_view);
            badgeView = view.findViewById(R.id.badge_view);
            selectionFrame = view.findViewById(R.id.selection_frame_view);
        }

        public void releaseImage() {
            // Glide.with refuses a destroyed activity, so the clear is skipped once the context is
            // gone.
            if (!AppCore.isContextDestroyed(elementView.getContext())) {
                Glide.with(elementView).clear(elementView);
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull final RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        // Only element tiles and add-on tiles hold images to release.
        if (holder.getItemViewType() == 0) {
            ((ElementHolder) holder).releaseImage();
        } else if (holder.getItemViewType() == 2) {
            ((AddOnHolder) holder).releaseView();
        }
    }

    private void addPackItems(@NonNull int[] packIds) {
        // With add-on tiles off, the mode gets no download or upgrade tiles at all.
        if (!showAddOnItems) return;
        final ArrayList<Miniature> exceedItems = new ArrayList<>();

        // Installed but unbought packs each get an upgrade tile.
        for (int packId : packIds) {
            PackItem packItem = AppCore.getPackManager().getPack(packId);
            if (packItem.isInstalled() && !packItem.isPurchased()) {
                exceedItems.add(new EmptyMiniature(R.id.pack_upgrade_image_view, packItem.getPackId()));
            }
        }

        final Vector<Integer> orderedIds = AppCore.getPackManager().getPackIdsWithFlag(packIds, false);
        // When the pack manager gives no ids, every pack that is not installed is offered instead.
        if (orderedIds.isEmpty()) {
            for (int packId : packIds) {
                PackItem packItem = AppCore.getPackManager().getPack(packId);
                if (!packItem.isInstalled() && !exceedItems.contains(new EmptyMiniature(R.id.pack_download_image_view, packItem.getPackId()))) {
                    orderedIds.add(packId);
                }
            }
        } else {
            // Otherwise, packs that already have an upgrade tile are taken out, so no pack gets
            // both tiles.
            if (!exceedItems.isEmpty()) {
                for (Miniature exceedItem : exceedItems) {
                    if (orderedIds.contains(exceedItem.getPackId())) {
                        orderedIds.remove(Integer.valueOf(exceedItem.getPackId()));
                    }
                }
            }
        }

        // Download tiles go in at the front in order, skipping duplicates. The cap is checked
        // after each insert: with maxItems 2 and ids 4, 7 and 9, only 4 and 7 are added. At least
        // one tile is added whenever any id is left.
        int k = 0;
        for (int i = 0; i < orderedIds.size(); i++) {
            final EmptyMiniature loadItem = new EmptyMiniature(R.id.pack_download_image_view, orderedIds.get(i));
            if (miniatures.contains(loadItem)) continue;
            miniatures.add(k++, loadItem);
            if (k >= maxItems) break;
        }

        // Upgrade tiles follow the download tiles. sortItems sets the final order afterwards.
        miniatures.addAll(k, exceedItems);
    }

    private Boolean isAddButtonAt(final RecyclerView.Adapter adapter, final Integer position) {
        // Tells the decoration whether the tile at this position is load_image. It is never true
        // in the expanded grid or for a position outside the list.
        return !expanded && position >= 0 && position < getItemCount() && getItemId(position) == R.id.load_image;
    }

    private static int compareById(@NonNull final Miniature m1, @NonNull final Miniature m2) {
        return m1.getId() - m2.getId();
    }

    @Override
    public int toAdapterPosition(final int stickerId) {
        // First looks for an entry in items with this exact id.
        int i = 0;
        for (final Miniature item : items) {
            if (item.getId() == stickerId) return i;
            i++;
        }

        // Otherwise it finds the item's pack and, if installed, that pack's first leading tile.
        // miniatures sits at the head of items, so its index is the adapter position. A separator
        // just before that tile is returned instead.
        final PackItem packItem = AppCore.getPackManager().getPack(getPackIdForItem(stickerId));
        if (packItem != null && packItem.isInstalled()) {
            final int packId = packItem.getPackId();
            int k = 0;
            for (final Miniature miniature : miniatures) {
                if (miniature.getPackId() == packId) {
                    return k > 0 && miniatures.get(k - 1).getId() == R.id.miniature_separator ? k - 1 : k;
                }
                k++;
            }
        }

        // 0 when nothing matches.
        return 0;
    }

    private boolean toggleSelection(final int position) {
        // Out-of-range positions change nothing and return false, so no rebind is sent.
        if (position >= 0 && position < items.size()) {
            final int id = items.get(position).getId();
            if (!isSelected(id)) selectedIds.add(id);
            else selectedIds.remove(id);
            return true;
        }
        return false;
    }

    public void onDetach() {
        // Drops the listener before the per-mode clean-up.
        clearSelectionListener();

        // lastElement fails on an empty Vector, hence the check. With a footer last, its model may
        // be null and clazz is then null.
        if (!items.isEmpty()) {
            final Class<? extends MiniatureModel> clazz = getLastModelClass();

            // Mode 22 clears the filter tracker for that class. Modes 12 and 2 clear the action
            // tracker with null. All other modes clear the effect tracker, and modes 8 and 17 also
            // empty the thumbnail cache.
            if (listMode == 22) {
                FilterTracker.obtain().clearForClass(clazz);
            } else if (listMode == 12 || listMode == 2) {
                ActionTracker2.obtain().clearForClass(null);
            } else {
                if (listMode == 8 || listMode == 17) {
                    ThumbnailCache.clearCache();
                }

                EffectTracker.obtain().clearForClass(clazz);
            }
        }
    }

    private Class<? extends MiniatureModel> getLastModelClass() {
        // Only the last item's model is used to pick the class passed to the trackers.
        final Miniature last = items.lastElement();

        if (last != null) {
            final MiniatureModel model = last.getModel();
            if (model != null) return model.getClass();
        }

        return null;
    }

    private static class ComparatorByOrder implements Comparator<Miniature> {
        @Override
        public int compare(@NonNull final Miniature m1, @NonNull final Miniature m2) {
            // Compares ranks rather than raw ids, so original, figures, favourites and load_image
            // lead in that order.
            return rankOf(m1.getId()) - rankOf(m2.getId());
        }

        private int rankOf(final int id) {
            switch (id) {
                case R.id.original:
                    return 0;
                case R.id.figures_graph_item:
                    return 1;
                case R.id.favs:
                    return 2;
                case R.id.load_image:
                    return 3;
                default:
                    // Every other tile ranks by its own id, after the four fixed tiles as long as
                    // their ids are above 3.
                    return id;
            }
        }
    }
}
