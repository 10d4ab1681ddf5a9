/*
 * RecyclerView adapter for a mixed list of pack entries, default cards, banners, titles, a
 * no-search-results row and a native ad item, whose current list sits in differ and is read
 * through differ.getCurrentList() by every lookup, count and bind. Every edit (setPacks, setItemList,
 * insertItem, removeItemById, showAd) builds a fresh list and passes through updateItems, which
 * picks two or three columns from the first item and keeps an existing ad item near its old slot
 * before handing the list to differ. The item type picks the holder. Clicks on cards, banners and
 * pack elements reach adClickListener, with the item stored as the view tag. Ad content lives in
 * adData rather than in the item and is rebound through a payload.
 */
package app.pager;

import android.content.res.Configuration;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;

import app.adapters.BindableViewHolder;
import app.highlight.HighlightManager2;
import app.listeners.PackEventListener;
import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.IdResources;
import app.resources.LayoutRes;
import app.resources.ResourceIds;

import com.bumptech.glide.Glide;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.ListItem;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.ActivityHelper;
import com.ixlevia.telmelix.utils.PackItemMapper;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader;
import com.ixlevia.telmelix.visual.components.AddOnsListElement;
import com.ixlevia.telmelix.visual.components.PackActionListener;

import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ItemListAdapter extends RecyclerView.Adapter<BindableViewHolder<Object>> implements View.OnClickListener {

    /**
     * Item comparison for differ: areItemsTheSame matches items by getId() alone, and
     * areContentsTheSame reports two items as unchanged unless both are PackItems whose installed
     * flags differ.
     */
    private static final DiffUtil.ItemCallback<ListItem> diffCallback = new DiffUtil.ItemCallback<ListItem>() {
        @Override
        public boolean areContentsTheSame(ListItem oldItem, ListItem newItem) {
            // for packs only the installed state is compared
            return !(oldItem instanceof ListItem.PackItem) || !(newItem instanceof ListItem.PackItem) ||
                    ((ListItem.PackItem) oldItem).getPack().isInstalled() == ((ListItem.PackItem) newItem).getPack().isInstalled();
        }

        // Two items with the same id count as the same entry even when they are different
        // subtypes.
        @Override
        public boolean areItemsTheSame(ListItem oldItem, ListItem newItem) {
            return oldItem.getId() == newItem.getId();
        }
    };

    /**
     * Used as the key passed to HighlightManager2 in AddOnHolder.bind; it holds the simple name of
     * RecyclerView.Adapter, not of this class.
     */
    private final String logTag = RecyclerView.Adapter.class.getSimpleName();
    private final PackActionListener directActionListener;
    /**
     * Stays null until setAdClickListener is called, and while it is null onClick drops every
     * click.
     */
    private PackEventListener adClickListener;
    private final AsyncListDiffer<ListItem> differ;
    /**
     * The list most recently handed to differ; edits copy it so that they build on each other
     * while an earlier diff is still running.
     */
    private List<ListItem> latestItems = new ArrayList<>();
    /**
     * Set in updateItems from the first item's id; it selects three columns instead of two for ad
     * placement and for the default ad index in showAd.
     */
    private boolean wideLayout;
    /**
     * Read only when an AddOnHolder is created, so a change affects only holders created
     * afterwards.
     */
    private boolean highlightEnabled;
    /**
     * One-way switch: once disableAds has run, showAd returns early and updateItems no longer
     * repositions the ad item.
     */
    private boolean adsDisabled;
    /**
     * Content bound to the native ad row instead of the NativeAdItem itself; it is also stored in
     * every NativeAdItem built here.
     */
    private Object adData;

    public ItemListAdapter(PackActionListener directActionListener) {
        this.directActionListener = directActionListener;
        differ = new AsyncListDiffer<>(this, diffCallback);
    }

    public static boolean isPackItem(ListItem item) {
        return isPackEntry(item);
    }

    public static PackItem<?> getPack(ListItem item) {
        return unwrapPack(item);
    }

    /**
     * Static accessor that AddOnHolder uses to read logTag.
     */
    static String getLogTag(ItemListAdapter adapter) {
        return adapter.logTag;
    }

    private static boolean isPackEntry(ListItem item) {
        return item instanceof ListItem.PackItem;
    }

    private static PackItem<?> unwrapPack(ListItem item) {
        return ((ListItem.PackItem) item).getPack();
    }

    /**
     * Mutates newItems before handing it to differ, so callers pass a fresh copy. The ad item is
     * found with indexOf, which relies on equals() of a NativeAdItem built from the nativeAdItem
     * id and the current adData matching the stored one. An ad is carried over only when oldItems
     * already holds one; showAd places it the first time.
     */
    private void updateItems(List<ListItem> oldItems, List<ListItem> newItems) {
        // An empty list leaves wideLayout unchanged.
        if (!newItems.isEmpty()) {
            wideLayout = newItems.get(0).getId() == IdResources.wideLayoutMarker;
        }

        // When this check fails, newItems is used as given: an ad item the caller put in stays
        // where it is, and one found only in the old list is dropped.
        if (!adsDisabled && ActivityHelper.isRewardedReady()) {
            var id = IdResources.nativeAdItem;
            var adItem = new ListItem.NativeAdItem(id, adData);
            var adIndex = oldItems.indexOf(adItem);
            if (adIndex == -1) {
                // no need to add ad item
            } else {
                // Column count used to move the ad off certain indexes: 3 for a wide layout,
                // otherwise 2.
                var columns = wideLayout ? 3 : 2;
                var newItemIndex = newItems.indexOf(adItem);
                if (newItemIndex == -1) {
                    // sticky position
                    if (adIndex >= newItems.size()) {
                        // An ad that sat beyond the end of the shorter new list is appended.
                        adIndex = newItems.size();
                    } else if (adIndex % columns != 0 || adIndex == 0) {
                        // An index of 0, or one that is not a multiple of columns, moves one step
                        // later. With 2 columns an ad at old index 3 goes in at 4, one at 4 stays
                        // at 4, and one at 0 goes to 1.
                        adIndex += 1;
                    }
                    newItems.add(adIndex, adItem);
                } else {
                    if (adIndex != newItemIndex) {
                        // The ad is in both lists but has moved, so it is taken out and placed
                        // again from its old index. Beyond the end it goes before the last item:
                        // with 5 items left and old index 7 it lands at 4. An empty list just
                        // receives the ad.
                        newItems.remove(adItem);
                        if (adIndex >= newItems.size()) {
                            if (newItems.isEmpty()) {
                                newItems.add(adItem);
                            } else {
                                newItems.add(newItems.size() - 1, adItem);
                            }
                        } else {
                            if (adIndex % columns != 0 || adIndex == 0) {
                                adIndex += 1;
                            }
                            newItems.add(adIndex, adItem);
                        }
                    }
                }
            }
        }
        // The only call that changes the shown list; every public editor reaches it through here.
        latestItems = newItems;
        differ.submitList(newItems);
    }

    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    public void disableAds() {
        adsDisabled = true;
    }

    /**
     * Linear scan of the current list that returns the first index with a matching id, or -1.
     */
    public int indexOfId(int itemId) {
        return indexOfId(differ.getCurrentList(), itemId);
    }

    private static int indexOfId(List<ListItem> items, int itemId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == itemId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps only PackItem entries, maps each through PackItemUnwrapper and casts the raw collected
     * list.
     */
    public List<PackItem<?>> getPacks() {
        return (List) differ.getCurrentList().stream()
                             .filter(new PackItemPredicate())
                             .map(new PackItemUnwrapper())
                             .collect(java.util.stream.Collectors.toList());
    }

    /**
     * Does nothing after disableAds. With no ad item yet, the ad is inserted at index 2, or 3 in a
     * wide layout, clamped to the list size: a wide list of 2 items gets it at 2, the end. An
     * existing ad keeps its slot and only its content is refreshed.
     */
    public void showAd(Object data) {
        if (adsDisabled) {
            return;
        }

        var id = IdResources.nativeAdItem;
        int adIndex = indexOfId(latestItems, id);
        if (adIndex == -1) {
            // default position
            int position = wideLayout ? 3 : 2;
            if (position > latestItems.size()) {
                position = latestItems.size();
            }
            // Stored before setItemList so later updateItems calls build a NativeAdItem with the
            // same data for their indexOf lookups.
            adData = data;
            List<ListItem> items = new ArrayList<>(latestItems);
            items.add(position, new ListItem.NativeAdItem(id, adData));
            setItemList(items);
        } else {
            adData = data;
            // Only adData changes; the payload makes the payload bind rebind the ad holder with
            // the new data.
            adIndex = indexOfId(id);
            if (adIndex != -1) {
                notifyItemChanged(adIndex, "PAYLOAD_REFRESH_AD");
            }
        }
    }

    /**
     * adapterPos must lie within 0 to size, or ArrayList.add throws IndexOutOfBoundsException. The
     * copy then passes through the ad placement in updateItems.
     */
    public void insertItem(int adapterPos, ListItem item) {
        List<ListItem> items = new ArrayList<>(latestItems);
        items.add(adapterPos, item);
        setItemList(items);
    }

    @Override
    public void onBindViewHolder(BindableViewHolder<Object> holder, int position) {
        ListItem item = differ.getCurrentList().get(position);
        int type = getItemViewType(position);
        // Ad rows bind adData, not the NativeAdItem at this position.
        if (type == 2) {
            holder.bind(adData);
        } else {
            holder.bind(item);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BindableViewHolder<Object> holder, int position, List<Object> payloads) {
        // With no payloads this is a full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            int viewType = getItemViewType(position);
            ListItem item = differ.getCurrentList().get(position);
            for (Object o : payloads) {
                if (viewType == 1) {
                    // Pack holders redraw on PAYLOAD_REFRESH_PACK or accept a Pair of item id and
                    // progress value.
                    if ("PAYLOAD_REFRESH_PACK".equals(o)) {
                        ((AddOnHolder) holder).element.invalidate();
                    } else if (o instanceof Pair) {
                        Pair<Integer, Integer> pair = (Pair<Integer, Integer>) o;
                        // pair.first is an Integer, unboxed for this comparison. Progress meant
                        // for another pack is ignored, so a Pair sent to the wrong position
                        // changes nothing.
                        if (item.getId() == pair.first) {
                            ((AddOnHolder) holder).element.setDownloadingState(PacksSystemDownloader.getInstance().isDownloading(item.getId()));
                            ((AddOnHolder) holder).element.onProgress(pair.second);
                        }
                    }
                } else if (viewType == 2) {
                    if ("PAYLOAD_REFRESH_AD".equals(o)) {
                        holder.bind(adData);
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public BindableViewHolder<Object> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type numbers come from getItemViewType: 0 default card, 2 native ad, 3 long banner,
        // 4 title, 5 no-search-results row, 1 pack.
        switch (viewType) {
            case 0:
                return new CardHolder(View.inflate(parent.getContext(), LayoutRes.defaultItemCard, null));
            case 2:
                return ActivityHelper.loadAdAsync(parent.getContext(), 0);
            case 3:
                var view = View.inflate(parent.getContext(), LayoutRes.gallaTecItem, null);
                return new BannerHolder(view);
            case 4:
                return new TextHolder(View.inflate(parent.getContext(), LayoutRes.titleItem, null));
            case 5:
                return new SpacerHolder(View.inflate(parent.getContext(), LayoutRes.noSearchResultsItem, null));
            case 1:
            default:
                // The direct-action listener and the pack-name flag are applied only here, at
                // creation.
                AddOnsListElement element = new AddOnsListElement(parent.getContext());
                element.setDirectAction(directActionListener);
                element.setShowPackName(highlightEnabled);
                return new AddOnHolder(element);
        }
    }

    @Override
    public void onViewRecycled(@NonNull BindableViewHolder<Object> holder) {
        super.onViewRecycled(holder);
        // Lets the holder release its own resources; AddOnHolder clears its icon here.
        holder.recycle();
    }

    /**
     * Removes only the first item with this id, and an unknown id leaves the list untouched.
     */
    public void removeItemById(int packId) {
        int index = indexOfId(latestItems, packId);
        if (index > -1) {
            List<ListItem> items = new ArrayList<>(latestItems);
            items.remove(index);
            setItemList(items);
        }
    }

    public void setAdClickListener(PackEventListener listener) {
        adClickListener = listener;
    }

    public void setPacks(List<PackItem<?>> packs) {
        // Each Pack is mapped to a ListItem by PackItemMapper. The new list holds no ad item, so
        // an existing ad is put back by updateItems when its check passes.
        updateItems(latestItems, (List) packs.stream().map(new PackItemMapper()).collect(java.util.stream.Collectors.toList()));
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    public List<ListItem> getItemList() {
        // Returns differ.getCurrentList() as it is; edits should go through setItemList, which copies.
        return differ.getCurrentList();
    }

    @Override
    public int getItemViewType(int position) {
        // Any item not matched below is treated as a pack (type 1), and AddOnHolder.bind then
        // casts it to PackItem, so every such item must be a PackItem.
        var item = differ.getCurrentList().get(position);
        if (item instanceof ListItem.DefaultItem) {
            return 0;
        } else if(item instanceof ListItem.NativeAdItem) {
            return 2;
        } else if(item instanceof ListItem.GallaTecItem) {
            return 3;
        } else if(item instanceof ListItem.TitleItem) {
            return 4;
        } else if(item instanceof ListItem.NoSearchResultsItem) {
            return 5;
        }
        return 1;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only a LinearLayoutManager, subclasses included, gets the call below.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            var manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            manager.setRecycleChildrenOnDetach(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (adClickListener == null) {
            return;
        }
        // The tag is the bound item set by CardHolder, BannerHolder or AddOnHolder; a view without
        // a ListItem tag is ignored.
        Object o = v.getTag();
        if (o instanceof ListItem) {
            ListItem item = (ListItem) o;
            adClickListener.onListItemClick(item);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        // Lite builds skip the ad holder cleanup.
        if (AppCore.isLiteBuild()) {
            return;
        }

        //recycle native ad holders, if any
        for (int i = 0; i < getItemCount(); i++) {
            // Children are indexed up to getItemCount. getChildAt returns null beyond the attached
            // children, and the null check skips those.
            var view = recyclerView.getChildAt(i);
            if (view != null) {
                var holder = recyclerView.findContainingViewHolder(view);
                if (holder != null && holder.getItemViewType() == 2) {
                    ActivityHelper.recycleAdViewHolder(holder);
                }
            }
        }
    }

    public void setItemList(List<ListItem> items) {
        // Copies the caller's list because updateItems inserts and removes the ad item in place.
        updateItems(latestItems, new ArrayList<>(items));
    }

    private class CardHolder extends BindableViewHolder<Object> {
        final private ImageView icon;
        final private TextView title;

        CardHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(IdResources.icon);
            title = itemView.findViewById(IdResources.title);

            // Clicks go to the adapter's onClick, which forwards the tagged item.
            itemView.setOnClickListener(ItemListAdapter.this);
            ((CardView) itemView).setCardBackgroundColor(ResourceUtils.resolveThemeAttr(itemView.getContext(), ColorRes.cardBackgroundColor));
        }

        @Override
        public void bind(Object data) {
            // The tag is set even when data is not a DefaultItem, so onClick still forwards it.
            itemView.setTag(data);
            if (data instanceof ListItem.DefaultItem) {
                ListItem.DefaultItem item = (ListItem.DefaultItem) data;
                icon.setImageResource(item.getIconRes());
                title.setText(item.getTitleRes());
            }
        }
    }

    /**
     * Holder for the no-search-results row, with no bind of its own.
     */
    private static class SpacerHolder extends BindableViewHolder<Object> {

        public SpacerHolder(View itemView) {
            super(itemView);
        }
    }

    private static class TextHolder extends BindableViewHolder<Object> {
        private final TextView label;

        public TextHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(IdResources.title);
        }

        @Override
        public void bind(Object data) {
            // Data must be a TitleItem; titles get no tag and no click listener.
            var item = (ListItem.TitleItem) data;

            var res = item.getResId();
            label.setText(res);
        }
    }

    private class BannerHolder extends BindableViewHolder<Object> {
        ImageView image;
        /**
         * Seeded from the clock once per holder, so each holder draws its own sequence of choices.
         */
        private final Random random;

        BannerHolder(View itemView) {
            super(itemView);
            random = new Random(System.currentTimeMillis());

            image = itemView.findViewById(IdResources.image);
            image.getLayoutParams().height = computeImageHeight();
            itemView.setOnClickListener(ItemListAdapter.this);
        }

        private int computeImageHeight() {
            // Three item margins are taken from the screen width, the result is halved in
            // landscape and then scaled. With a 1080-pixel width and a 16-pixel margin, 1080 - 48
            // = 1032, and 1032 × 0.3571428571428571 truncates to 368.
            int totalMargin = itemView.getResources().getDimensionPixelSize(DimenRes.itemMargin) * 3;
            int totalWidth = itemView.getResources().getDisplayMetrics().widthPixels - totalMargin;
            if (itemView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                totalWidth /= 2;
            }
            return (int) (totalWidth * 0.3571428571428571f);
        }

        @Override
        public void bind(Object data) {
            itemView.setTag(data);
            // Each bind picks one of two banner images at random, so a rebound row can switch
            // images.
            int res = random.nextBoolean() ? ResourceIds.bannerImageFirst : ResourceIds.bannerImageSecond;
            Glide.
                with(image).
                load(res).
                diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).
            into(image);
        }
    }

    private class AddOnHolder extends BindableViewHolder<Object> {
        public AddOnsListElement element;

        AddOnHolder(@NonNull View itemView) {
            super(itemView);
            // The view must be an AddOnsListElement, since it is cast directly.
            element = (AddOnsListElement) itemView;
            element.setOptions(2);
            element.setOnClickListener(ItemListAdapter.this);
        }

        @Override
        public void bind(Object data) {
            ListItem.PackItem item = (ListItem.PackItem) data;
            element.setTag(item);
            element.bind(item.getPack());
            // The sticky highlight is keyed by logTag and the item's id.
            HighlightManager2.getInstance().bindStickyHighlight(element.getHighLightView(), getLogTag(ItemListAdapter.this), item.getId());
        }

        @Override
        public void recycle() {
            // Called from the adapter's onViewRecycled.
            element.clearIcon();
        }
    }
}
