/*
 * Shows a strip of promotional banners in a swiping pager, with one dot per banner, and rotates
 * through them on a timer. setBanners builds a BannerAdapter from the banner list and puts it on
 * the pager; its refresh filters the list and starts loading each banner bitmap. A page becomes
 * visible only when its bitmap arrives in onResourceReady, which then rebuilds the pages and dots
 * and restarts rotation. Download events and updateBanners drop banners whose pack is now
 * installed, and the whole view is hidden when nothing is left. The EventBus registration made in
 * initViews is undone in onDetachedFromWindow.
 */
package com.ixlevia.telmelix.visual.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Handler;
import android.os.Looper;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.billing.BillingManager;
import com.ixlevia.telmelix.billing.callbacks.PurchaseCallback;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.PackData;
import com.ixlevia.telmelix.data.PackItem;
import ui.geometry.DownloadEvent;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.LoadingImageBackground;
import com.ixlevia.telmelix.utils.LinkOpener;
import com.ixlevia.telmelix.utils.ActivityThemeHelper;
import com.ixlevia.telmelix.utils.banners.BannerInfo;
import com.ixlevia.telmelix.utils.banners.BannerItemInfo;
import com.ixlevia.telmelix.visual.MainActivity;
import com.ixlevia.telmelix.visual.activities.AddOnsSwipeyTabsActivity;
import com.ixlevia.telmelix.visual.adapter.BannerPagerAdapter;
import com.util.os.handler.UiHandler;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the pager's page-change listener so that the dots follow the selected page and automatic
 * rotation pauses while the user drags.
 */
public class BannerView extends FrameLayout implements ViewPager.OnPageChangeListener {
    private static final String TAG = "BannerView";

    /**
     * Pager adapter built in setBanners from bannerProvider; it is null until setBanners has found
     * a live pager.
     */
    private BannerPagerAdapter pagerAdapter;
    /**
     * Holds the dot ImageViews, in the same order as the visible banners.
     */
    private ViewGroup pointsContainer;
    /**
     * Set while the user drags the pager and read by the rotation runnable so that it does not
     * move the page under the user's finger.
     */
    private boolean isDragging;
    /**
     * Weakly held, so every use goes through getPager and must handle null.
     */
    private WeakReference<ViewPager> pagerRef;
    /**
     * The adapter most recently passed to the pager; setBanners compares against it and recycles
     * it when it is replaced.
     */
    private BannerAdapter currentAdapter;
    BannerProvider bannerProvider;
    private BillingManager billingManager;
    /**
     * Carries both the first delayed refresh and the repeating rotation; removeAll drops whatever
     * is pending before new work is scheduled or the view is detached.
     */
    private UiHandler rotationHandler;

    public BannerView(final Context context) {
        super(context);
        initViews();
    }

    public BannerView(final Context context, final AttributeSet set) {
        super(context, set);
        initViews();
    }

    public BannerView(final Context context, final AttributeSet set, final int defStyle) {
        super(context, set, defStyle);
        initViews();
    }

    /**
     * Runs on the main thread and only re-checks the banners for event type 3 on pack ids 63, 64
     * or 88; every other event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(final DownloadEvent event) {
        final int type = event.getEventType();
        final int id = event.getPackId();
        if (type == 3 && (id == 63 || id == 64 || id == 88)) {
            updateBanners();
        }
    }

    /**
     * A new adapter is built on every call, but the pager is reset only when it does not equal the
     * current one, so repeating the same banner info leaves the running strip alone.
     */
    public final void setBanners(final BannerItemInfo bannerItemInfo) {
        final BannerAdapter newAdapter = new BannerAdapter(bannerItemInfo);
        if (!newAdapter.equals(currentAdapter)) {
            if (currentAdapter != null) {
                // Frees the old adapter's asset bitmaps before the pager can ask for their pages
                // again.
                currentAdapter.recycleBitmaps();
            }

            currentAdapter = newAdapter;
            rotationHandler.removeAll();

            bannerProvider = newAdapter;

            final ViewPager pager = getPager();
            if (pager != null) {
                pagerAdapter = new BannerPagerAdapter(bannerProvider);
                pager.setAdapter(pagerAdapter);
                // Pages are counted from a very large start position; onPageSelected turns any
                // position back into a banner index with position % count.
                pager.setCurrentItem(1073741823, false);
                pager.setOnPageChangeListener(this);
                // refresh is deferred for one second, which gives the pager time to take its
                // adapter; it loads bitmaps, and pages appear only as onResourceReady fills
                // visibleItems.
                rotationHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bannerProvider.refresh();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Removes the banners for packs that are now installed, or for the subscription when pack 7777
     * can no longer be bought. Each removal also drops the last dot, so the dot count keeps
     * matching the page count, and it notifies the pager. It does nothing before setBanners, and
     * it hides the whole view once no page is left.
     */
    public final void updateBanners() {
        if (currentAdapter == null) {
            return;
        }

        if (AppCore.getPackManager().getPack(63).isInstalled()) {
            if (currentAdapter.removeBanner("pip4_promo_banner")) {
                // Only the last dot is removed, because the dots carry no link to a particular
                // banner; the match is by count, not by position.
                if (pointsContainer.getChildCount() != 0) {
                    pointsContainer.removeViewAt(pointsContainer.getChildCount() - 1);
                }
                pagerAdapter.notifyDataSetChanged();
            }
        }

        if (AppCore.getPackManager().getPack(88).isInstalled()) {
            if (currentAdapter.removeBanner("banner_vintage")) {
                if (pointsContainer.getChildCount() != 0) {
                    pointsContainer.removeViewAt(pointsContainer.getChildCount() - 1);
                }
                // The adapter is reset before notifying; this is done on the later two removals
                // but not on the first.
                pagerAdapter.reset();
                pagerAdapter.notifyDataSetChanged();
            }
        }

        if (!AppCore.getPackManager().getPack(7777).isPurchasable()) {
            if (currentAdapter.removeBanner("com.ixlevia.telmelix.subscription")) {
                if (pointsContainer.getChildCount() != 0) {
                    pointsContainer.removeViewAt(pointsContainer.getChildCount() - 1);
                }
                pagerAdapter.reset();
                pagerAdapter.notifyDataSetChanged();
            }
        }

        // This reads pagerAdapter, so it assumes setBanners has found a pager and created one.
        if (pagerAdapter.getCount() == 0) {
            setVisibility(GONE);
        }
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    /**
     * Highlights the dot at position % count and clears every other dot. For example, with 3
     * banners and position 1073741823, the result is 1073741823 % 3 = 0, so the first dot is lit.
     * Nothing changes when there are no banners.
     */
    @Override
    public void onPageSelected(final int position) {
        int count = bannerProvider.getCount();
        if (count > 0) {
            int actualPosition = position % count;
            for (int i = 0; i < pointsContainer.getChildCount(); i++) {
                final ImageView point = (ImageView) pointsContainer.getChildAt(i);

                if (i == actualPosition) {
                    point.setImageDrawable(getResources().getDrawable(R.drawable.banner_point_checked));
                } else {
                    point.setImageDrawable(getResources().getDrawable(R.drawable.banner_point_unchecked));
                }
            }
        }
    }

    /**
     * Only the dragging and idle states change the flag; the settling state keeps its value, so
     * rotation stays paused until the pager comes to rest.
     */
    @Override
    public void onPageScrollStateChanged(final int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                isDragging = true;
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                isDragging = false;
        }
    }

    /**
     * Inflates the layout, looks up the pager and the dots container, and registers with EventBus.
     * The context is cast to Activity for BillingManager, so this view must be created with an
     * Activity context.
     */
    private void initViews() {
        inflate(getContext(), R.layout.banner_view, this);
        billingManager = BillingManager.getInstance((Activity) getContext());
        pagerRef = new WeakReference<>((ViewPager) findViewById(R.id.pager));
        pointsContainer = (ViewGroup) findViewById(R.id.points_container);
        rotationHandler = new UiHandler();
        EventBus.getDefault().a(this);
    }

    /**
     * Returns null once the pager has been collected, and every caller checks for that.
     */
    private ViewPager getPager() {
        return pagerRef != null ? pagerRef.get() : null;
    }

    /**
     * Stops rotation, collapses the pager height and clears the dots, then unregisters from
     * EventBus so that no more download events reach this view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        rotationHandler.removeAll();
        ViewPager pager = getPager();
        if (pager != null) {
            pager.getLayoutParams().height = 0;
        }
        pointsContainer.removeAllViews();

        EventBus.getDefault().b(this);
    }

    /**
     * Supplies the banner pages and also receives their bitmaps, both Glide loads and asset
     * decodes. It filters the configured banners in refresh, caches the loaded bitmaps, and shows
     * a banner only after its bitmap has arrived.
     */
    final class BannerAdapter implements RequestListener<Bitmap>, BannerProvider {
        /**
         * Keyed by random numbers below 1000, so iteration order is shuffled on each refresh; when
         * two draws collide, put replaces the earlier item under that key.
         */
        private SparseArray<BannerItem> bannerItems;

        /**
         * Holds the banners whose bitmap has arrived, in arrival order; getCount and getView index
         * into this list.
         */
        private List<BannerItem> visibleItems;
        /**
         * Keyed by the load model's text: the plain URL for web images, or "banners/" plus the
         * name for asset images, matching the lookups in refresh and getView.
         */
        private Map<String, Bitmap> bitmapCache;
        private BannerItemInfo bannerSet;

        BannerAdapter(final BannerItemInfo bannerSet) {
            this.bannerSet = bannerSet;
            this.bannerItems = new SparseArray<>();
            this.visibleItems = new ArrayList<>();
            this.bitmapCache = new HashMap<>();
        }

        @Override
        public boolean onLoadFailed(final GlideException e, final Object o) {
            return false;
        }

        @Override
        public boolean onResourceReady(final Bitmap bitmap, final Object o) {
            // Asset decodes call back on an executor thread, so the call is reposted to the main
            // thread, where the lists and views may be changed.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onResourceReady(bitmap, o);
                    }
                });
                return false;
            }
            bitmapCache.put(o.toString(), bitmap);
            for (int i = 0; i < bannerItems.size(); i++) {
                BannerItem item = bannerItems.valueAt(i);
                // Matches the cache key against the item's image path by substring, and adds at
                // most one not-yet-visible item per bitmap.
                if (!visibleItems.contains(item) && o.toString().contains(item.imageUrl)) {
                    visibleItems.add(item);
                    break;
                }
            }

            // Calls from a pool thread are reposted to the UI thread at the top of this method.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                refreshPages();
            } else {
                rotationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshPages();
                    }
                });
            }

            return false;
        }

        /**
         * Sets the pager height from getPageSize, rebuilds the pages, recreates the dots, and
         * restarts the rotation timer.
         */
        private void refreshPages() {
            Pair<Integer, Integer> pair = getPageSize();
            ViewPager pager = getPager();
            if (pager != null) {
                pager.getLayoutParams().height = pair.second;
            }

            pagerAdapter.reset();
            pagerAdapter.notifyDataSetChanged();

            // Dots are rebuilt only when more than one banner survived filtering, and then one dot
            // is added per cached bitmap.
            if (bannerItems.size() > 1) {
                pointsContainer.removeAllViews();
                for (int i = 0; i < bitmapCache.size(); i++) {
                    final ImageView point = new ImageView(getContext());
                    point.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    point.setImageDrawable(getResources().getDrawable(R.drawable.banner_point_unchecked));
                    point.setPadding(2, 0, 2, 20);
                    pointsContainer.addView(point);
                }
            }

            // Pending rotation is dropped first, so repeated bitmap arrivals leave one timer
            // running, not one timer per bitmap.
            rotationHandler.removeAll();
            // The first step comes after one second and then repeats every ten seconds. Each step
            // moves one page forward unless the user is dragging or fewer than two pages are
            // visible. The loop stops once the adapter has no pages.
            rotationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentAdapter == null || !(currentAdapter.getCount() > 0)) {
                        return;
                    }

                    if (!isDragging && currentAdapter.getCount() > 1) {
                        ViewPager pager = getPager();
                        if (pager != null) {
                            pager.setCurrentItem(pager.getCurrentItem() + 1);
                        }
                    }
                    rotationHandler.postDelayed(this, 10000);
                }
            }, 1000);

        }

        @Override
        public void refresh() {
            bannerItems.clear();
            visibleItems.clear();

            Random random = new Random();
            if (bannerSet.getBanners() != null && !bannerSet.getBanners().isEmpty()) {
                for (final BannerInfo info : bannerSet.getBanners()) {
                    // && binds tighter than ||, so a banner is skipped when its package is
                    // installed, or when it is the subscription banner and pack 7777 cannot be
                    // bought.
                    if (!TextUtils.isEmpty(info.getPackageName())
                            && PSApplication.isPackageInstalled(getContext(), info.getPackageName())
                            || TextUtils.equals(info.getPackageName(), "com.ixlevia.telmelix.subscription")
                            && !AppCore.getPackManager().getPack(7777).isPurchasable()) {
                        continue;
                    }

                    // A banner tied to a pack id is kept only while that pack exists and is not
                    // installed; an id of 0 or less skips this check.
                    if (info.getPackId() > 0) {
                        PackData pack = AppCore.getPackManager().getPack(info.getPackId());
                        if (pack == null || pack.isInstalled()) {
                            continue;
                        }
                    }

                    bannerItems.put(random.nextInt(1000), new BannerItem(info.getImageUrl(), info.getPackageName(),
                            info.getPackId(), info.getTextResName(), info.getText(), info.getPackType()));
                }
            }

            // With nothing left to show, the whole view is hidden and no loading starts.
            if (bannerItems.size() == 0) {
                setVisibility(GONE);
                return;
            }

            final Pair<Integer, Integer> pageSize = getPageSize();

            // Because the queue is unbounded, ThreadPoolExecutor never grows past its single core
            // thread, so asset decodes run one at a time.
            final ThreadPoolExecutor service = new ThreadPoolExecutor(1, 4, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
            RequestBuilder<Bitmap> bitmapRequestBuilder =
                    Glide.with(getContext())
                            .asBitmap()
                            .apply(new RequestOptions().k().priority(Priority.LOW)
                                    .diskCacheStrategy(DiskCacheStrategy.b)).a(this);
            for (int i = 0; i < bannerItems.size(); i++) {
                final BannerItem item = bannerItems.valueAt(i);

                // Web images go through Glide, sized to the page; any other image path is decoded
                // from the "banners/" asset folder. A bitmap already cached and not recycled is
                // reused, so it is not fetched again.
                if (item.urlBased) {
                    Bitmap bitmap = bitmapCache.get(item.imageUrl);
                    if (bitmap == null || bitmap.isRecycled()) {
                        bitmapRequestBuilder.load(item.imageUrl).a().a(pageSize.first, pageSize.second);
                    }
                } else {
                    Bitmap bitmap = bitmapCache.get("banners/" + item.imageUrl);
                    if (bitmap == null || bitmap.isRecycled()) {
                        service.execute(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = BitmapUtils.decodeAsset("banners/" + item.imageUrl,
                                        pageSize.first, pageSize.second);
                                // Delivers the result under the same "banners/" key that getView
                                // later reads.
                                onResourceReady(bitmap, "banners/" + item.imageUrl);
                            }
                        });
                    }
                }
            }
            // Lets the queued decodes finish and frees the thread afterwards; no further tasks are
            // accepted.
            service.shutdown();
        }

        /**
         * Recycles only the asset-decoded bitmaps, then empties the cache; bitmaps loaded from
         * URLs are dropped from the map but not recycled.
         */
        public void recycleBitmaps() {
            for (String key : bitmapCache.keySet()) {
                if (key.startsWith("banners/")) {
                    Bitmap bitmap = bitmapCache.get(key);
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }

            bitmapCache.clear();
        }

        @Override
        public View getView(final int position) {
            try {
                final BannerItem item = visibleItems.get(position);

                int resId = R.layout.banner_item;

                // The numbered layout is used only for the pro package, and only while the
                // SHOW_PRO_DEAL2 preference is above 0.
                if (!TextUtils.isEmpty(item.packageName) && item.packageName.equals("com.ixlevia.telmelix_pro") &&
                        PSApplication.getInstance().getPreferences().getIntWithDefault("SHOW_PRO_DEAL2", 0) > 0) {
                    resId = R.layout.banner_item_number;
                }
                final View root = View.inflate(getContext(), resId, null);

                ImageReveal reveal = root.findViewById(R.id.image);
                reveal.setVisibility(VISIBLE);

                Pair<Integer, Integer> pageSize = getPageSize();
                reveal.getLayoutParams().height = pageSize.second;

                if (item.urlBased) {
                    reveal.setImageBitmap(bitmapCache.get(item.imageUrl));
                } else {
                    reveal.setImageBitmap(bitmapCache.get("banners/" + item.imageUrl));
                }

                reveal.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        item.onClick();
                    }
                });

                if (item.textResId > 0 || !TextUtils.isEmpty(item.text)) {
                    final TextView textView = root.findViewById(R.id.text);
                    textView.setVisibility(VISIBLE);

                    if (TextUtils.isEmpty(item.text)) {
                        textView.setText(item.textResId);
                    } else {
                        textView.setText(item.text);
                    }

                    // The slanted caption background needs the text view's measured size, so it is
                    // drawn on the first layout and the listener is then removed.
                    textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            int tmp = getResources().getDimensionPixelOffset(R.dimen.banner_text_slant);
                            // Padding is set in multiples of the banner_text_slant size, with 15
                            // units on the sides and bottom and 5 units on top.
                            textView.setPadding(tmp * 15, tmp * 5, tmp * 15, tmp * 15);
                            Path path = new Path();
                            path.moveTo(0, 0);
                            // Traces a four-sided shape: a full-width top edge, a right edge that
                            // stops at 70% of the height, and a left edge that runs the full
                            // height, which makes the bottom edge slope.
                            path.lineTo(textView.getWidth() + textView.getPaddingLeft() + textView.getPaddingRight() , 0);
                            path.lineTo(textView.getWidth() + textView.getPaddingLeft() + textView.getPaddingRight(), textView.getHeight() - (int) (textView.getHeight() * 0.3));
                            path.lineTo(0, textView.getHeight());
                            path.close();
                            ShapeDrawable mDrawable = new ShapeDrawable(new PathShape(path, textView.getWidth(), textView.getHeight()));
                            // Cycles the caption colour through LoadingImageBackground.ALL by page
                            // position, so neighbouring pages get different colours.
                            mDrawable.getPaint().setColor(getResources().getColor(LoadingImageBackground.ALL[position % LoadingImageBackground.ALL.length].getColorResId()));
                            textView.setBackgroundDrawable(mDrawable);
                        }
                    });
                }

                return root;
            } catch (Throwable e) {
            }
            return null;
        }

        /**
         * The page width is the screen width minus twice the banner margin, and the height is
         * width × 0.36203703. For example, a 1080 px screen with a 20 px margin gives width 1040
         * and height (int) 376.5 = 376.
         */
        private Pair<Integer, Integer> getPageSize() {
            int pagerPadding = getResources().getDimensionPixelSize(R.dimen.banner_margin) * 2;
            int screenWidth = getResources().getDisplayMetrics().widthPixels;

            int width = screenWidth - pagerPadding;

            return Pair.create(width, (int) (width * 0.36203703f));
        }

        @Override
        public int getCount() {
            return visibleItems.size();
        }

        /**
         * Compares the visible list, the item map and the source banner info; setBanners uses this
         * to decide whether the pager must be rebuilt.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final BannerAdapter that = (BannerAdapter) o;

            if (visibleItems != null ? !visibleItems.equals(that.visibleItems) : that.visibleItems != null) {
                return false;
            }
            if (bannerItems != null ? !bannerItems.equals(that.bannerItems) : that.bannerItems != null) {
                return false;
            }
            return bannerSet.equals(that.bannerSet);
        }

        @Override
        public int hashCode() {
            int result = visibleItems != null ? visibleItems.hashCode() : 0;
            result = 31 * result + (bannerItems != null ? bannerItems.hashCode() : 0);
            result = 31 * result + bannerSet.hashCode();
            return result;
        }

        // Removes the first visible banner whose image path contains the given name
        final boolean removeBanner(final String name) {
            for (BannerItem item : visibleItems) {
                if (item.imageUrl.contains(name)) {
                    visibleItems.remove(item);
                    return true;
                }
            }
            return false;
        }

        /**
         * Holds one banner: its image path, its click target and its optional caption. The caption
         * can come from a string resource or from literal text.
         */
        final class BannerItem {
            final String imageUrl;
            final String packageName;
            final String text;
            final int textResId, productId, packType;
            final boolean urlBased;

            BannerItem(final String imageUrl, final String packageName, final int productId, final String textName,
                       final String text, final int packType) {
                this.imageUrl = imageUrl;
                this.packageName = packageName;
                this.productId = productId;
                this.text = text;
                // The caption resource is looked up by name as a "string" resource.
                textResId = ActivityThemeHelper.getResourceId(textName, "string");
                this.packType = packType;

                // Decides once whether the image is loaded through Glide or decoded from assets.
                urlBased = isUrl();
            }

            @Override
            public boolean equals(final Object o) {
                if (this == o) {
                    return true;
                }
                if (o == null || getClass() != o.getClass()) {
                    return false;
                }

                BannerItem that = (BannerItem) o;

                if (textResId != that.textResId) {
                    return false;
                }
                if (productId != that.productId) {
                    return false;
                }
                if (packType != that.packType) {
                    return false;
                }
                if (isUrl() != that.isUrl()) {
                    return false;
                }
                if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null) {
                    return false;
                }
                if (packageName != null ? !packageName.equals(that.packageName) : that.packageName != null) {
                    return false;
                }
                return text != null ? text.equals(that.text) : that.text == null;
            }

            @Override
            public int hashCode() {
                int result = imageUrl != null ? imageUrl.hashCode() : 0;
                result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
                result = 31 * result + (text != null ? text.hashCode() : 0);
                result = 31 * result + textResId;
                result = 31 * result + productId;
                result = 31 * result + packType;
                result = 31 * result + (isUrl() ? 1 : 0);
                return result;
            }

            /**
             * Targets are checked in order: package name, then product id, then pack type, and the
             * first one set wins. The subscription package starts a subscription flow; any other
             * package is opened with LinkOpener. A product id starts a purchase, and a pack type
             * opens the add-ons screen for that type.
             */
            public final void onClick() {
                if (!TextUtils.isEmpty(packageName)) {
                    if ("com.ixlevia.telmelix.subscription".equals(packageName)) {
                        Activity activity = (Activity) getContext();
                        // The subscription flow runs only when the hosting activity implements
                        // both callbacks; otherwise the click does nothing.
                        if (activity instanceof PurchaseCallback && activity instanceof BillingDialog.Listener) {
                            PackData packData = AppCore.getPackManager().getPack(7777);
                            AppCore.getSubscriptionHelper().subscribe(activity, (PurchaseCallback) activity, packData,
                                    (BillingDialog.Listener) activity);
                        }
                    } else {
                        LinkOpener.open(getContext(), packageName);
                    }
                    return;
                }

                if (productId != 0) {
                    billingManager.purchase(new PackItem(AppCore.getPackManager().getPack(productId)), true);
                } else if (packType != 0) {
                    Intent intent = new Intent(getContext(), AddOnsSwipeyTabsActivity.class);
                    intent.putExtra("packtype", packType);
                    intent.putExtra("show_actions", getContext() instanceof MainActivity);
                    getContext().startActivity(intent);
                }
            }

            /**
             * True only when java.net.URL accepts the path, which needs a known protocol such as
             * http; a plain asset name throws and gives false.
             */
            private boolean isUrl() {
                try {
                    new URL(imageUrl);
                    return true;
                } catch (MalformedURLException ex) {
                    return false;
                }
            }
        }
    }

    public interface BannerProvider {
        int getCount();
        View getView(int position);
        void refresh();
    }
}
