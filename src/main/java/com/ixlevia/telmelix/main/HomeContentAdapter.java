/*
 * Feeds a home-screen RecyclerView from a list of ConfigTabContent entries, turning each entry's
 * type string into one of thirteen row view types with a matching view holder. setContents keeps
 * the full list in contents, drops "ad" entries from the list it hands to an AsyncListDiffer, and
 * that differ's current list then drives the item count, the view types and binding.
 * saveScrollStates resubmits the full list so ad rows appear, stores one extra object per ad
 * position in pendingPayloads for binding, and once the diff commits it restores the saved scroll
 * state on a later message. The nested holders each bind one content class and send clicks to the
 * hosting context as stats events plus navigation, pack download requests or instrument selection.
 * The recyclerView field is set only while the adapter is attached, and the helpers that use it do
 * nothing while it is null.
 */
package com.ixlevia.telmelix.main;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.OD.TleliUhig;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.ParcelablePair;
import com.ixlevia.telmelix.data.Tag;
import com.ixlevia.telmelix.main.view.BigBannerView;
import com.ixlevia.telmelix.main.view.InstrumentListWithBannersView;
import com.ixlevia.telmelix.main.view.InstrumentWithBannerView;
import com.ixlevia.telmelix.main.view.InstrumentsGridView;
import com.ixlevia.telmelix.main.view.PresetCategoryView;
import com.ixlevia.telmelix.utils.config.AppRemoteConfig;
import com.ixlevia.telmelix.utils.config.Banner;
import com.ixlevia.telmelix.utils.config.content.ConfigTabContent;
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentBanners;
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentBig;
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentFollowUs;
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentInstrumentListWithBanners;
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentInstrumentWithBanner;
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentInstrumentsGrid;
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentLong;
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentPresetCategory;
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentTags;
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentTitle;
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentVideoTutorial;
import com.ixlevia.telmelix.utils.ActivityHelper;
import com.ixlevia.telmelix.utils.ActivityNavigationHelper;
import com.ixlevia.telmelix.utils.ContentRepository;
import com.ixlevia.telmelix.utils.RecyclerUtils;
import com.ixlevia.telmelix.utils.ThemeUtils;
import com.ixlevia.telmelix.utils.stats.StatsReporter;
import com.ixlevia.telmelix.visual.activities.AddOnsSwipeyTabsActivity;
import com.ixlevia.telmelix.visual.activities.KeywordsSearchActivity;
import com.ixlevia.telmelix.visual.components.PackActionListener;
import com.ixlevia.telmelix.visual.components.PackDownloadRequest;
import com.ixlevia.telmelix.visual.components.EdgeSnapHelper;

import app.decor.EdgeSpacingDecoration;
import app.items.BannerItem;
import app.items.BannerItem2;
import app.items.GallaTecHolder;
import app.pager.TagsAdapter;
import app.adapters.BindableViewHolder;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import app.binding.ImageBinding;
import app.binding.TitledListBinding;

import logging.Logger2;

import com.mikepenz.fastadapter.adapters.ItemAdapter;

import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

@SuppressWarnings("WeakerAccess")
public class HomeContentAdapter extends RecyclerView.Adapter<BindableViewHolder<Object>> {
    /**
     * Rows count as the same item when their type strings match, so two rows of one type in the
     * list are treated as the same row by the diff.
     */
    private static final androidx.recyclerview.widget.DiffUtil.ItemCallback<ConfigTabContent> DIFF_CALLBACK = new androidx.recyclerview.widget.DiffUtil.ItemCallback<ConfigTabContent>() {
        @Override
        public boolean areItemsTheSame(@NonNull ConfigTabContent oldItem,
                         @NonNull ConfigTabContent newItem) {
            return oldItem.getType().equals(newItem.getType());
        }

        @Override
        public boolean areContentsTheSame(@NonNull ConfigTabContent oldItem,
                         @NonNull ConfigTabContent newItem) {
            // For two "long" entries with equal banner lists where either side contains a
            // subscription, the result follows premium state rather than equality. A premium user
            // gets true and the row is left alone. A non-premium user gets false and the row is
            // rebound. In every other case, equals decides.
            if (oldItem instanceof ConfigTabContentLong && newItem instanceof ConfigTabContentLong) {
                ConfigTabContentLong oldValue = (ConfigTabContentLong) oldItem;
                ConfigTabContentLong newValue = (ConfigTabContentLong) newItem;
                if (oldValue.getBanners().equals(newValue.getBanners())) {
                    if (oldValue.containsSubscription() || newValue.containsSubscription()) {
                        return AppCore.isPremium();
                    }
                }
            }
            return oldItem.equals(newItem);
        }
    };

    /**
     * Full list from the last setContents call, including "ad" entries. The displayed list lives
     * in differ and leaves those entries out.
     */
    private final List<ConfigTabContent> contents = new ArrayList<>();
    /**
     * Set in onAttachedToRecyclerView and cleared in onDetachedFromRecyclerView, so it is null
     * whenever the adapter is not attached.
     */
    private RecyclerView recyclerView;
    private final List<RecyclerView.Adapter<?>> adapters = new ArrayList<>();
    /**
     * Extra objects keyed by adapter position, written by saveScrollAndUpdate and read when an
     * ad-type holder is bound at that position. Cleared on detach.
     */
    private final SparseArray<Object> pendingPayloads = new SparseArray<>();

    /**
     * Emptied on detach together with the other per-attachment state.
     */
    private final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

    /**
     * Calculates list diffs off the main thread and dispatches the resulting change events to this
     * adapter. Its current list is the source of truth for every position-based method below.
     */
    private final androidx.recyclerview.widget.AsyncListDiffer<ConfigTabContent> differ = new androidx.recyclerview.widget.AsyncListDiffer<>(this, DIFF_CALLBACK);

    public HomeContentAdapter() {
        // The limit of 30 applies only to view type 0.
        recycledViewPool.setMaxRecycledViews(0, 30);
    }

    /**
     * Holder for ad rows (view type 5), obtained from ActivityHelper.loadAdAsync. Its view starts
     * hidden, gets the list's horizontal margin as left and right padding, and takes the theme's
     * primary color as its background.
     */
    private static BindableViewHolder<Object> createAdPlaceholderHolder(Context context) {
        BindableViewHolder holder = ActivityHelper.loadAdAsync(context, 2);
        View adView = holder.itemView;
        adView.setVisibility(View.GONE);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.main_list_item_margin);
        adView.setPadding(padding, 0, padding, 0);
        adView.setBackgroundColor(ThemeUtils.getThemeColor(context, com.zalnenor.android.R.attr.colorPrimary));
        return holder;
    }

    private BindableViewHolder<Object> createBannersHolder(Context context) {
        View view = View.inflate(context, R.layout.tile_banners, null);
        view.setLayoutParams(createFullWidthLayoutParams());
        return new BannersViewHolder(view);
    }

    private BindableViewHolder<Object> createBigBannerHolder(ViewGroup parent) {
        View view = new BigBannerView(parent.getContext());
        view.setLayoutParams(createFullWidthLayoutParams());
        return new HomeContentAdapter.BigBannerViewHolder(view);
    }

    private BindableViewHolder<Object> createFollowUsHolder(ViewGroup parent) {
        return new FollowUsViewHolder(TitledListBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    private BindableViewHolder<Object> createInstrumentsGridHolder(ViewGroup parent) {
        InstrumentsGridView instrumentsGridView = new InstrumentsGridView(parent.getContext());
        instrumentsGridView.setLayoutParams(createFullWidthLayoutParams());
        // The listener captures the parent, so the selection is reported to the context of the
        // RecyclerView that created this row.
        instrumentsGridView.setOnInstrumentSelectedListener(info -> onInstrumentGridSelected(parent, info));
        return new InstrumentsGridViewHolder(instrumentsGridView);
    }

    private BindableViewHolder<Object> createInstrumentListHolder(ViewGroup parent) {
        InstrumentListWithBannersView instrumentListWithBannersView = new InstrumentListWithBannersView(parent.getContext());
        instrumentListWithBannersView.setLayoutParams(createFullWidthLayoutParams());
        instrumentListWithBannersView.setOnInstrumentWithBannerClickListener((info, id) -> onInstrumentListBannerClicked(parent, info, id));
        return new InstrumentListWithBannersViewHolder(instrumentListWithBannersView);
    }

    private BindableViewHolder<Object> createInstrumentWithBannerHolder(ViewGroup parent) {
        InstrumentWithBannerView instrumentWithBannerView = new InstrumentWithBannerView(parent.getContext());
        instrumentWithBannerView.setLayoutParams(createFullWidthLayoutParams());
        instrumentWithBannerView.setOnInstrumentWithBannerClickListener((info, id) -> onInstrumentBannerClicked(parent, info, id));
        return new InstrumentWithBannerViewHolder(instrumentWithBannerView);
    }

    /**
     * Every row fills the list's width and takes its own content height.
     */
    private RecyclerView.LayoutParams createFullWidthLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    private BindableViewHolder<Object> createGallaTecHolder(ViewGroup parent) {
        View view = View.inflate(parent.getContext(), R.layout.long_banner_in_row, null);
        view.setLayoutParams(createFullWidthLayoutParams());
        return new GallaTecHolder(view);
    }

    private BindableViewHolder<Object> createPresetCategoryHolder(ViewGroup parent) {
        PresetCategoryView presetCategoryView = new PresetCategoryView(parent.getContext());
        presetCategoryView.setLayoutParams(createFullWidthLayoutParams());
        return new PresetCategoryViewHolder(presetCategoryView);
    }

    private BindableViewHolder<Object> createSearchHolder(ViewGroup parent) {
        View view = View.inflate(parent.getContext(), R.layout.tile_search, null);
        view.setLayoutParams(createFullWidthLayoutParams());
        return new SearchViewHolder(view);
    }

    private BindableViewHolder<Object> createTagsHolder(ViewGroup parent) {
        View view = View.inflate(parent.getContext(), R.layout.tile_tags, null);
        view.setLayoutParams(createFullWidthLayoutParams());
        return new TagsViewHolder(view);
    }

    private BindableViewHolder<Object> createTitleHolder(Context context) {
        View titleView = new CategoryTitleView(context);
        titleView.setLayoutParams(createFullWidthLayoutParams());
        return new TitleViewHolder(titleView);
    }

    private BindableViewHolder<Object> createVideoTutorialHolder(Context context) {
        View view = View.inflate(context, R.layout.list_video_tutorials, null);
        view.setLayoutParams(createFullWidthLayoutParams());
        return new VideoTutorialViewHolder(view);
    }

    /**
     * Logs the click, then passes the instrument to the hosting context only if it implements
     * InstrumentSelectionListener. Otherwise the click is just logged.
     */
    private static void onInstrumentGridSelected(ViewGroup parent, InstrumentInfo item) {
        StatsReporter.logStartScreenNamedClick("instruments grid", item.getName());
        if (parent.getContext() instanceof InstrumentSelectionListener) {
            ((InstrumentSelectionListener) parent.getContext()).onInstrumentClicked(item);
        }
    }

    /**
     * Same forwarding as the grid handler, but it logs a banner click that carries the banner id.
     */
    private static void onInstrumentListBannerClicked(ViewGroup parent, InstrumentInfo item, String id) {
        StatsReporter.logStartScreenBannerClick("instrument list with banners", item.getName(), id);
        if (parent.getContext() instanceof InstrumentSelectionListener) {
            ((InstrumentSelectionListener) parent.getContext()).onInstrumentClicked(item);
        }
    }

    /**
     * Same as the list handler, logged under a different source label.
     */
    private static void onInstrumentBannerClicked(ViewGroup parent, InstrumentInfo item, String id) {
        StatsReporter.logStartScreenBannerClick("instrument with banner", item.getName(), id);
        if (parent.getContext() instanceof InstrumentSelectionListener) {
            ((InstrumentSelectionListener) parent.getContext()).onInstrumentClicked(item);
        }
    }

    /**
     * Runs after a diff commit. If nothing is laid out at the position, an ad-type holder is
     * created and bound for it. The layout manager state captured before the update is then
     * applied again.
     */
    private void restoreScrollState(int position, Parcelable scrollState) {
        if (recyclerView == null) {
            return;
        }
        // The created holder is bound but never attached to the RecyclerView.
        if (recyclerView.findViewHolderForLayoutPosition(position) == null) {
            bindViewHolder((BindableViewHolder) createViewHolder(recyclerView, 5), position);
        }
        recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
    }

    /**
     * Item decorations are invalidated after the action so spacing is worked out again for the
     * changed rows.
     */
    private void runAndInvalidateDecorations(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
        if (recyclerView != null) {
            recyclerView.invalidateItemDecorations();
        }
    }

    /**
     * Deferring the action to the RecyclerView's message queue lets it run after the pending
     * layout pass. When detached, the action is dropped.
     */
    private void postRunnableToRecycler(Runnable runnable) {
        if (recyclerView != null) {
            recyclerView.post(() -> runAndInvalidateDecorations(runnable));
        }
    }

    /**
     * Stores the payload for the position first so it is ready when the ad holder is bound. It
     * then submits the full contents list, ad entries included, and schedules the action once the
     * diff commits.
     */
    private void saveScrollAndUpdate(Object extraInfo, int i, Runnable action) {
        try {
            // save payload for bind in onBindViewHolder
            pendingPayloads.put(i, extraInfo);

            differ.submitList(contents, () -> postRunnableToRecycler(action));

        } catch (IndexOutOfBoundsException e) {
            // A position mismatch during the update is logged instead of crashing the screen.
            Logger2.logException(e);
        }
    }

    /**
     * The list as shown: after setContents it excludes "ad" entries.
     */
    public List<ConfigTabContent> getDisplayedContents() {
        return differ.getCurrentList();
    }

    /**
     * Returns the internal list itself, ad entries included, so changes to it by callers affect
     * what saveScrollStates submits.
     */
    public List<ConfigTabContent> getContents() {
        return contents;
    }

    /**
     * Requires the adapter to be attached, because recyclerView is dereferenced without a null
     * check. For each ad-type entry it captures the current scroll state and resubmits the full
     * list. With ads at indices 2 and 5, extraInfo is stored under both positions and two restores
     * are scheduled, each with a state captured before any commit.
     */
    public void saveScrollStates(Object extraInfo) {
        //noinspection ConstantConditions
        for (int i = 0; i < contents.size(); i++) {
            if (AppRemoteConfig.isAdType(contents.get(i).getType())) {
                Parcelable scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
                // Copied into an effectively final local so the lambda captures this iteration's
                // index.
                int position = i;
                saveScrollAndUpdate(extraInfo, i, () -> restoreScrollState(position, scrollState));
            }
        }
    }


    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    /**
     * The id is just the position, so a row's id changes whenever rows before it are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps the row's type string to a view-type number, which must match the cases in
     * onCreateViewHolder. Any unknown type throws, so every type string in the list must appear
     * here.
     */
    @Override
    public int getItemViewType(int position) {
        ConfigTabContent content = differ.getCurrentList().get(position);
        String type = content.getType();
        // not a compile-time constant, so it can't be a case label
        if (type.equals(TleliUhig.evmvRPvcwPdaN)) {
            // This type is built by createVideoTutorialHolder.
            return 6;
        }
        switch (type) {
            case "title":
                return 1;
            case "long":
                return 2;
            case "big":
                return 3;
            case "banners":
                return 4;
            case "ad":
                return 5;
            case "tags":
                return 7;
            case "instruments_grid":
                return 8;
            case "instrument_list_with_banners":
                return 9;
            case "instrument_with_banner":
                return 10;
            case "search":
                return 11;
            case "preset_category":
                return 12;
            case "social_networks":
                return 13;
            default:
                throw new IllegalArgumentException("Unknown type: " + content.getType());
        }
    }

    /**
     * Ad rows bind the payload stored for their position, which is null if none was saved. Every
     * other row binds its content entry.
     */
    @Override
    public void onBindViewHolder(@NonNull BindableViewHolder<Object> holder, int position) {
        if (holder.getItemViewType() == 5) {
            holder.bind(pendingPayloads.get(position));
        } else {
            holder.bind(differ.getCurrentList().get(position));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BindableViewHolder<Object> holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind. Otherwise each payload goes to the holder's
        // bindPayload together with the current entry.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            ConfigTabContent item = differ.getCurrentList().get(position);
            for (Object payload : payloads) {
                holder.bindPayload(item, payload);
            }
        }
    }

    @NonNull
    @Override
    public BindableViewHolder<Object> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        switch (viewType) {
            case 1:
                return createTitleHolder(context);
            case 2:
                return createGallaTecHolder(parent);
            case 3:
                return createBigBannerHolder(parent);
            case 4:
                return createBannersHolder(context);
            case 5:
                return createAdPlaceholderHolder(context);
            case 6:
                return createVideoTutorialHolder(context);
            case 7:
                return createTagsHolder(parent);
            case 8:
                return createInstrumentsGridHolder(parent);
            case 9:
                return createInstrumentListHolder(parent);
            case 10:
                return createInstrumentWithBannerHolder(parent);
            case 11:
                return createSearchHolder(parent);
            case 12:
                return createPresetCategoryHolder(parent);
            case 13:
                return createFollowUsHolder(parent);
            default:
                throw new IllegalArgumentException("Unknown viewType: " + viewType);
        }
    }

    /**
     * For a non-premium user, ad-type entries are removed from a copy of the displayed list. A
     * long-type entry marks the list as modified but stays in it. setContents is called only when
     * something was marked.
     */
    public void removeHiddenContents() {
        boolean isSubscribed = AppCore.isPremium();
        boolean modified = false;
        List<ConfigTabContent> newContents = new ArrayList<>(differ.getCurrentList());
        ListIterator<ConfigTabContent> iterator = newContents.listIterator();
        while (iterator.hasNext()) {
            ConfigTabContent content = iterator.next();
            if (AppRemoteConfig.isAdType(content.getType()) && !isSubscribed) {
                iterator.remove();
                modified = true;
            } else if (AppRemoteConfig.isLongType(content.getType()) && !isSubscribed) {
                modified = true;
            }
        }
        if (modified) {
            setContents(newContents, null);
        }
    }

    /**
     * Lets the holder release whatever it set up in bind before the view is reused.
     */
    @Override
    public void onViewRecycled(@NonNull BindableViewHolder<Object> holder) {
        super.onViewRecycled(holder);
        holder.unbind();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        this.recyclerView = recyclerView;
    }

    /**
     * The parameter still refers to the detached RecyclerView, so it is used for cleanup even
     * though the field has just been set to null.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        this.recyclerView = null;

        // Walks child indices up to the item count. Any ad holder found among the current children
        // is handed back to ActivityHelper for recycling.
        for (int i = 0; i < getItemCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child != null) {
                RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(child);
                if (holder != null && holder.getItemViewType() == 5) {
                    ActivityHelper.recycleAdViewHolder(holder);
                }
            }
        }
        pendingPayloads.clear();
        adapters.clear();
        recycledViewPool.clear();
    }

    /**
     * Copies the argument into contents and then removes "ad" entries from the argument list
     * itself, which becomes the displayed list. An unchanged list skips the diff: all rows are
     * notified as changed and the callback runs at once. Otherwise the callback runs when the
     * async diff commits.
     */
    public void setContents(@NonNull List<ConfigTabContent> contents, @Nullable Runnable commitCallback) {
        this.contents.clear();
        this.contents.addAll(contents);
        // ad entries stay in this.contents but are left out of the displayed list
        Iterator<ConfigTabContent> iterator = contents.iterator();
        // This second iterator only advances in step with the first and never removes anything, so
        // contents keeps every entry.
        Iterator<ConfigTabContent> it = this.contents.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getType().equals("ad")) {
                iterator.remove();
            }
            it.next();
        }
        if (contents.equals(differ.getCurrentList())) {
            notifyItemRangeChanged(0, contents.size());
            if (commitCallback != null) {
                commitCallback.run();
            }
        } else {
            differ.submitList(contents, commitCallback);
        }
    }

    /**
     * Row with a title, an optional "more" link and a horizontally snapping list of small banners.
     */
    public static class BannersViewHolder extends BindableViewHolder<Object> implements View.OnClickListener {
        private final TextView titleView;
        private final View moreView;
        private final ItemAdapter<BannerItem> bannerList = new ItemAdapter<>();

        BannersViewHolder(View v) {
            super(v);
            // Both the title and the "more" view open the collection stored in their tag when
            // clicked.
            titleView = v.findViewById(com.ironsource.sdk.mediation.R.id.title_view);
            moreView = v.findViewById(R.id.more_text_view);
            titleView.setOnClickListener(this);
            moreView.setOnClickListener(this);
            int decorationSize = v.getContext().getResources().getDimensionPixelSize(R.dimen.minimal_margin);
            int recyclerPadding = v.getContext().getResources().getDimensionPixelSize(R.dimen.main_list_item_margin);
            RecyclerView recyclerView = v.findViewById(com.ironsource.sdk.mediation.R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.addItemDecoration(new EdgeSpacingDecoration(decorationSize, recyclerPadding, 0));
            // Turning off item animations keeps banners from animating when the list is replaced
            // in bind.
            recyclerView.setItemAnimator(null);
            FastAdapter<BannerItem> adapter = FastAdapter.with(bannerList);
            adapter.setOnClickListener((v1, adapter1, item, position) -> onBannerClicked(v1, adapter1, item, position));
            recyclerView.setAdapter(adapter);
            new EdgeSnapHelper().attachToRecyclerView(recyclerView);
        }

        /**
         * Acts only when the context implements PackActionListener. A banner with pack id 0 and a
         * package name opens that package's market page. A nonzero pack id asks the context to
         * download that pack. A banner with id 0 and no package name does nothing. The return
         * value is always false, so the click is not reported as consumed.
         */
        private static Boolean onBannerClicked(View view, IAdapter<BannerItem> adapter, BannerItem item, Integer position) {
            Context context = view.getContext();
            if (context instanceof PackActionListener) {
                Banner banner = item.getBanner();

                if (banner.getPackId() == 0 && !TextUtils.isEmpty(banner.getPackageName())) {
                    StatsReporter.logStartScreenPackageClick("small banner", banner.getPackageName());
                    ActivityNavigationHelper.openMarketPage(context, banner.getPackageName());
                } else if (banner.getPackId() != 0) {
                    StatsReporter.logStartScreenPackClick("small banner", banner.getPackId());
                    ((PackActionListener) context).onItemChanged(new PackDownloadRequest(item.getBanner().getPackId()));
                }
            }
            return false;
        }

        @Override
        public void bind(Object data) {
            // Expects a ConfigTabContentBanners. A different type fails the cast.
            ConfigTabContentBanners content = (ConfigTabContentBanners) data;
            String title = content.getTitle(titleView.getContext());
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            List<Banner> list = content.getBanners();
            bannerList.set(list.stream().map(BannerItem::new).collect(Collectors.toList()));
            String more = content.getMore();
            // With no "more" value, the link is hidden and the title's tag is cleared so clicking
            // the title does nothing.
            if (TextUtils.isEmpty(more)) {
                moreView.setVisibility(View.GONE);
                titleView.setTag(R.id.pair_id, null);
            } else if (Character.isDigit(more.charAt(0))) {
                int collection = Integer.parseInt(more);
                moreView.setVisibility(View.VISIBLE);
                ParcelablePair pair = new ParcelablePair<>(collection, title);
                moreView.setTag(R.id.pair_id, pair);
                titleView.setTag(R.id.pair_id, pair);
            }
        }

        @Override
        public void onClick(View v) {
            // Only views tagged in bind react. The id is opened as the selected tab, and the same
            // pair is passed as a one-item list of collection id to name.
            Object tag = v.getTag(R.id.pair_id);
            if (tag instanceof ParcelablePair) {
                @SuppressWarnings("unchecked") ParcelablePair<Integer, String> pair = (ParcelablePair<Integer, String>) tag;
                int collection = pair.getFirst();
                // The stats label depends on whether the title or the "more" view was clicked.
                String logEvent = v.getId() == com.ironsource.sdk.mediation.R.id.title_view ? "banners title" : "banners more";
                StatsReporter.logStartScreenEvent(logEvent);

                ArrayList<ParcelablePair<Integer, String>> pairs = new ArrayList<>();
                pairs.add(pair);

                Intent intent = new Intent(v.getContext(), AddOnsSwipeyTabsActivity.class)
                        .putExtra("tab", collection)
                        .putExtra("COLLECTION_ID_TO_NAME_PAIR_LIST", pairs)
                        .putExtra("show_actions", true);

                v.getContext().startActivity(intent);
            }
        }
    }

    /**
     * Row with a title, an optional "more" link and a horizontally snapping list of video banners.
     */
    static class VideoTutorialViewHolder extends BindableViewHolder<Object> implements View.OnClickListener {
        RecyclerView recyclerView;
        TextView titleView;
        View moreView;
        ItemAdapter<BannerItem2> videoList = new ItemAdapter<>();

        VideoTutorialViewHolder(final View itemView) {
            super(itemView);
            int itemMargin = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.main_list_item_height_margin);
            int listMargin = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.main_list_item_margin);

            FastAdapter<BannerItem2> adapter = FastAdapter.with(videoList);
            adapter.setOnClickListener((view, adapter1, item, position) -> onVideoClicked(itemView, view, adapter1, item, position));

            titleView = itemView.findViewById(com.ironsource.sdk.mediation.R.id.title_view);
            titleView.setOnClickListener(this);
            moreView = itemView.findViewById(R.id.more_text_view);
            moreView.setOnClickListener(this);
            recyclerView = itemView.findViewById(com.ironsource.sdk.mediation.R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.addItemDecoration(new EdgeSpacingDecoration(itemMargin, listMargin, 0));
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(adapter);
            new EdgeSnapHelper().attachToRecyclerView(recyclerView);
        }

        /**
         * Logs the banner's watch URL and opens it using the row's context.
         */
        private static Boolean onVideoClicked(View itemView, View view, IAdapter<BannerItem2> adapter, BannerItem2 item, Integer position) {
            String url = item.getWatchUrl();
            StatsReporter.logYoutubeLessonClick(url);
            ActivityNavigationHelper.openYoutubeVideo(itemView.getContext(), url);
            return false;
        }

        @Override
        public void bind(Object data) {
            ConfigTabContentVideoTutorial content = (ConfigTabContentVideoTutorial) data;
            String title = content.getTitle(titleView.getContext());
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            moreView.setVisibility(content.hasMore() ? View.VISIBLE : View.GONE);
            // A null or empty banner list clears videoList.
            if (content.getBanners() != null && !content.getBanners().isEmpty()) {
                videoList.set(content.getBanners().stream().map(BannerItem2::new).collect(Collectors.toList()));
            } else {
                videoList.set(new ArrayList<>());
            }
        }

        @Override
        public void onClick(View v) {
            String logEvent = v.getId() == com.ironsource.sdk.mediation.R.id.title_view ? "youtube title" : "youtube more";
            StatsReporter.logStartScreenEvent(logEvent);
            // Both the title and the "more" view open the same fixed playlist, whatever the bound
            // content holds.
            ActivityNavigationHelper.openYoutubePlaylist(v.getContext(), "PLl1Gqai11Ew2sN8g8wxjQjT5XR8OjksRu");
        }
    }

    /**
     * Shows a ConfigTabContentBig through BigBannerView. Data of any other type is ignored, and
     * the view keeps its previous content.
     */
    private static class BigBannerViewHolder extends BindableViewHolder<Object> {
        BigBannerView bigBannerView;

        BigBannerViewHolder(View itemView) {
            super(itemView);
            bigBannerView = (BigBannerView) itemView;
        }

        @Override
        public void bind(Object data) {
            if (data instanceof ConfigTabContentBig) {
                bigBannerView.bind((ConfigTabContentBig) data);
            }
        }
    }

    static class TitleViewHolder extends BindableViewHolder<Object> {
        CategoryTitleView categoryTitleView;

        TitleViewHolder(View itemView) {
            super(itemView);
            categoryTitleView = (CategoryTitleView) itemView;
        }

        @Override
        public void bind(Object data) {
            ConfigTabContentTitle content = (ConfigTabContentTitle) data;
            categoryTitleView.bind(content);
        }
    }

    /**
     * Row with a title and a horizontal list of social network icons taken from the keys of the
     * content's JSON object.
     */
    static class FollowUsViewHolder extends BindableViewHolder<Object> {
        private final TitledListBinding binding;

        public FollowUsViewHolder(TitledListBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            Resources resources = itemView.getResources();
            int decorationSize = resources.getDimensionPixelSize(R.dimen.minimal_margin);
            int recyclerPadding = resources.getDimensionPixelSize(R.dimen.main_list_item_margin);

            binding.recyclerView.addItemDecoration(new EdgeSpacingDecoration(decorationSize, recyclerPadding, 0));
        }

        @Override
        public void bind(Object data) {
            ConfigTabContentFollowUs content = (ConfigTabContentFollowUs) data;
            binding.titleText.setText(content.getTitle());

            com.google.gson.JsonObject networks = content.getContent();
            // A new icon adapter is set on every bind, built from the JSON keys in their map
            // order.
            binding.recyclerView.setAdapter(new SocialIconsAdapter(new ArrayList<>(networks.asMap().keySet())));
        }

        private static class SocialIconsAdapter extends RecyclerView.Adapter<SocialIconViewHolder> {
            private final List<String> networks;

            SocialIconsAdapter(List<String> networks) {
                this.networks = networks;
            }

            /**
             * Known network keys map to a fixed app package name. Any other key gives an empty
             * string.
             */
            private String getSocialPackage(String networkKey) {
                switch (networkKey) {
                    case "facebook":
                        return "com.facebook.katana";
                    case "twitter":
                        return "com.twitter.android";
                    case "instagram":
                        return "com.instagram.android";
                    case "youtube":
                        return "com.google.android.youtube";
                }
                return "";
            }

            /**
             * Unknown keys give -1 instead of a drawable id.
             */
            private int getSocialIcon(String networkKey) {
                switch (networkKey) {
                    case "facebook":
                        return R.drawable.ic_social_facebook;
                    case "twitter":
                        return R.drawable.ic_social_twitter;
                    case "instagram":
                        return R.drawable.ic_social_instagram;
                    case "youtube":
                        return R.drawable.ic_social_youtube;
                }
                return -1;
            }

            /**
             * Logs the package name and opens the network's profile through
             * ActivityNavigationHelper.
             */
            private void openSocialNetwork(int position, View v) {
                String packageName = getSocialPackage(networks.get(position));
                StatsReporter.logStartScreenNamedClick("followUs", packageName);
                ActivityNavigationHelper.openSocialProfile(v.getContext(), packageName);
            }

            @NonNull
            @Override
            public SocialIconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageBinding binding = ImageBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                return new SocialIconViewHolder(binding);
            }

            @Override
            public void onBindViewHolder(@NonNull SocialIconViewHolder holder, int position) {
                ImageBinding binding = SocialIconViewHolder.getBinding(holder);
                binding.image.setImageResource(getSocialIcon(networks.get(position)));
                // The click listener captures the position given at bind time.
                binding.getRoot().setOnClickListener(v -> openSocialNetwork(position, v));
            }

            @Override
            public int getItemCount() {
                return networks.size();
            }
        }

        private static class SocialIconViewHolder extends RecyclerView.ViewHolder {
            private final ImageBinding binding;

            public SocialIconViewHolder(ImageBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

            static ImageBinding getBinding(SocialIconViewHolder holder) {
                return holder.binding;
            }
        }
    }

    /**
     * Hands the grid content to InstrumentsGridView. Clicks are already wired when the holder is
     * created.
     */
    static class InstrumentsGridViewHolder extends BindableViewHolder<Object> {
        public InstrumentsGridViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(Object data) {
            super.bind(data);
            InstrumentsGridView view = (InstrumentsGridView) itemView;
            view.setup((ConfigTabContentInstrumentsGrid) data);
        }
    }

    static class InstrumentListWithBannersViewHolder extends BindableViewHolder<Object> {
        public InstrumentListWithBannersViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(Object data) {
            super.bind(data);
            InstrumentListWithBannersView view = (InstrumentListWithBannersView) itemView;
            view.setup((ConfigTabContentInstrumentListWithBanners) data);
        }

        /**
         * Payloads are ignored and the whole row is set up again.
         */
        @Override
        public void bindPayload(Object data, Object payload) {
            bind(data);
        }
    }

    static class InstrumentWithBannerViewHolder extends BindableViewHolder<Object> {
        public InstrumentWithBannerViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(Object data) {
            super.bind(data);
            InstrumentWithBannerView view = (InstrumentWithBannerView) itemView;
            view.setup((ConfigTabContentInstrumentWithBanner) data);
        }

        @Override
        public void bindPayload(Object data, Object payload) {
            bind(data);
        }
    }

    /**
     * Row with a title and a horizontal list of tag chips, led by an "all" chip.
     */
    static class TagsViewHolder extends BindableViewHolder<Object> {
        TextView titleView;
        private final int edgeSpacing;
        private final int itemSpacing;
        private final TagsAdapter tagsAdapter;

        public TagsViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.ironsource.sdk.mediation.R.id.title_view);
            tagsAdapter = new TagsAdapter(itemView.getContext());
            tagsAdapter.setShowAddItem(true);
            itemSpacing = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.minimal_margin);
            edgeSpacing = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.main_list_item_margin);
            RecyclerView recyclerView = itemView.findViewById(com.ironsource.sdk.mediation.R.id.recycler_view);
            recyclerView.setLayoutManager(RecyclerUtils.createHorizontalLayoutManager(itemView.getContext()));
            recyclerView.addItemDecoration(new EdgeSpacingDecoration(itemSpacing, edgeSpacing, 0));
            recyclerView.setAdapter(tagsAdapter);
        }

        /**
         * Inflates a throwaway chip and measures it without limits to get its natural width for
         * the text.
         */
        private int measureTagWidth(String text) {
            TextView view = (TextView) View.inflate(itemView.getContext(), R.layout.item_tag_view, null);
            view.setText(text);
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            return view.getMeasuredWidth();
        }

        /**
         * The tags come from ContentRepository, not from the bound config, which supplies only the
         * title. With no tags, the chip list is emptied.
         */
        @Override
        public void bind(Object data) {
            ConfigTabContentTags config = (ConfigTabContentTags) data;
            titleView.setText(config.getTitle(titleView.getContext()));
            List<Tag> tags = ContentRepository.getInstance().getPacks();
            if (tags == null || tags.isEmpty()) {
                tagsAdapter.setTags(new ArrayList<>());
            } else {
                Resources resources = itemView.getResources();
                int width = resources.getDisplayMetrics().widthPixels;
                // Tags are added until their total width passes the screen width. For example, a
                // 1080 px screen, a 100 px "all" chip, 16 px edge spacing, 8 px item spacing and
                // 200 px tags give 124, then 332, 540, 748, 956 and 1164. The fifth tag is still
                // added before the break, so six chips are shown.
                int tagsWidth = measureTagWidth(resources.getString(R.string.all)) + edgeSpacing + itemSpacing;
                List<Tag> tagList = new ArrayList<>();
                // The "all" entry uses ContentRepository.ALL_FILTER with no child items.
                tagList.add(new Tag(ContentRepository.ALL_FILTER, resources.getString(R.string.all), new ArrayList<>(), null));
                for (Tag tag : tags) {
                    tagList.add(tag);
                    tagsWidth += measureTagWidth(tag.getDisplayName()) + itemSpacing;
                    if (width < tagsWidth) {
                        break;
                    }
                }
                tagsAdapter.setTags(tagList);
            }
        }
    }

    /**
     * Hands the preset category content to PresetCategoryView to set itself up.
     */
    static class PresetCategoryViewHolder extends BindableViewHolder<Object> {
        PresetCategoryViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Object data) {
            super.bind(data);
            PresetCategoryView view = (PresetCategoryView) itemView;
            view.setup((ConfigTabContentPresetCategory) data);
        }

    }

    static class SearchViewHolder extends BindableViewHolder<Object> implements View.OnClickListener {
        public SearchViewHolder(@NonNull View itemView) {
            super(itemView);
            TextView searchTextView = itemView.findViewById(R.id.search_text_view);
            searchTextView.setOnClickListener(this);
        }

        /**
         * Requires an Activity context because of the cast. Opens keyword search with pack
         * continue actions and a shared-element transition from the clicked view named
         * "search_textview".
         */
        @Override
        public void onClick(View v) {
            StatsReporter.logStartScreenEvent("searchField");
            Activity ctx = (Activity) v.getContext();
            Intent intent = new Intent(ctx, KeywordsSearchActivity.class).putExtra("SHOW_PACK_CONTINUE_ACTIONS", true);
            ctx.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(ctx, v, "search_textview").toBundle());
        }
    }
}
