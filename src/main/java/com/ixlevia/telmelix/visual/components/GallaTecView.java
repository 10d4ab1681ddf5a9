/*
 * Shows a swipeable strip of banners that advances on its own: setBannerContent wraps a list in
 * the inner BannerAdapter, which filters it, asks Glide for one bitmap per remaining banner and
 * turns each bitmap that arrives into a pager page. Control runs from setBannerContent to
 * setBannerContentProvider to load() to loadImages(). Then, once per decoded bitmap,
 * onResourceReady calls updateViews(), which resizes the pager, refreshes its adapter, rebuilds
 * the page dots and restarts the timer. The outer view and the inner adapter share the pager, the
 * dot container, the progress view, delayedHandler and the userScrolling flag. Attaching to a
 * window repeats the image load and the view refresh, and detaching cancels the timer and drops
 * the bitmaps, so setBannerContent must run before the view is attached.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.LoadingImageBackground;
import com.ixlevia.telmelix.utils.ThemeUtils;
import com.ixlevia.telmelix.utils.ViewHelper;
import com.ixlevia.telmelix.utils.config.Banner;
import com.ixlevia.telmelix.visual.adapter.BannerPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.bumptech.glide.request.target.Target;

import listener.BannerClickListener;
import handler.DelayedHandler;

public class GallaTecView extends ConstraintLayout implements ViewPager.OnPageChangeListener {
    private BannerContentProvider contentProvider;
    private DelayedHandler delayedHandler;
    private BannerPagerAdapter adapter;
    /**
     * Held weakly, so getContentView() can yield null; each caller checks for null before touching
     * the pager.
     */
    private WeakReference<ViewPager> contentViewRef;
    private ViewGroup pointsView;
    /**
     * Set when the user starts dragging and cleared only when the pager goes idle, so the settling
     * phase after a drag still counts; the auto-advance step is skipped while this is true.
     */
    private boolean userScrolling;
    private BannerAdapter bannerAdapter;
    private BannerClickListener clickListener;
    private View progressView;
    /**
     * collapsed and expandedHeight let load() hide the view at zero height when no banner survives
     * filtering, and later restore the height it had before the first collapse.
     */
    private boolean collapsed;
    private int expandedHeight;

    public GallaTecView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GallaTecView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Advances by one absolute pager position and only ever increments; the large starting
     * position set in setBannerContentProvider and the modulo in onPageSelected map each position
     * back to a banner.
     */
    private void showNextPage() {
        final ViewPager contentView = getContentView();
        if (contentView == null) {
            return;
        }
        final int currentItem = contentView.getCurrentItem();
        contentView.setCurrentItem(currentItem + 1);
    }

    /**
     * True once at least one bitmap has arrived, because the inner adapter counts loaded items,
     * not configured banners.
     */
    private boolean hasBanners() {
        return bannerAdapter != null && bannerAdapter.getCount() > 0;
    }

    /**
     * Both constructors call this, so the pager, dot container, progress view and handler are set
     * before any other method runs.
     */
    private void initViews() {
        inflate(getContext(), R.layout.long_banner_layout, this);
        contentViewRef = new WeakReference<>((ViewPager) findViewById(R.id.content_view));
        pointsView = (ViewGroup) findViewById(R.id.points_view);
        progressView = findViewById(R.id.progress_view);
        delayedHandler = new DelayedHandler();

        setBackgroundColor(ThemeUtils.getAttributeColor(getContext(), R.attr.colorCategory));
    }

    private ViewPager getContentView() {
        return contentViewRef != null ? contentViewRef.get() : null;
    }

    /**
     * Installs a fresh pager adapter around the provider, jumps to a middle position without
     * animation, registers this view as the page listener and starts loading; if the pager is
     * gone, the provider is stored but nothing loads.
     */
    private void setBannerContentProvider(BannerContentProvider contentProvider) {
        this.contentProvider = contentProvider;

        final ViewPager contentView = getContentView();
        if (contentView == null) {
            return;
        }

        adapter = new BannerPagerAdapter(contentProvider);
        contentView.setAdapter(adapter);
        // Integer.MAX_VALUE / 2
        contentView.setCurrentItem(1073741823, false);
        // Removing first keeps repeated calls from registering this view twice.
        contentView.removeOnPageChangeListener(this);
        contentView.addOnPageChangeListener(this);

        // load() runs last, so its image callbacks find the pager adapter already in place when
        // they call updateViews().
        contentProvider.load();
    }

    @Override
    protected void onAttachedToWindow() {
        // Restarts the image requests and rebuilds the pages and dots on every attach, undoing
        // what onDetachedFromWindow released; bannerAdapter is dereferenced here, so content must
        // already be set.
        super.onAttachedToWindow();
        bannerAdapter.loadImages();
        bannerAdapter.updateViews();

        // The listener comes from the hosting context only when that context implements
        // BannerClickListener; otherwise openBanner has nowhere to forward clicks.
        if (getContext() instanceof BannerClickListener) {
            clickListener = (BannerClickListener) getContext();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the pending auto-advance step, drops the dots and bitmaps, and forgets the
        // listener so none of them is held after detach.
        delayedHandler.removeCallbacksAndMessages(null);
        pointsView.removeAllViews();
        bannerAdapter.clearBitmapCache();
        clickListener = null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                userScrolling = true;
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                userScrolling = false;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Guards the modulo against a zero count. The absolute position is folded into the
        // loaded-banner range: with 3 banners, position 1073741823 gives 0 and position 1073741825
        // gives 2. The dot at that index is lit and every other dot is cleared.
        if (contentProvider.getCount() > 0) {
            final int index = position % contentProvider.getCount();
            for (int i = 0; i < pointsView.getChildCount(); i++) {
                ImageView imageView = (ImageView) pointsView.getChildAt(i);
                final int imageResId = (i == index) ? R.drawable.banner_point_checked : R.drawable.banner_point_unchecked;
                imageView.setImageResource(imageResId);
            }
        }
    }

    /**
     * Replaces the banners only when the new list differs, by equals, from the current one, so
     * passing equal content again keeps the current pages, bitmaps and timer. The first call
     * always counts as a change because there is no current adapter yet.
     */
    public void setBannerContent(List<Banner> contentItems) {
        final BannerAdapter newBannerAdapter = new BannerAdapter(contentItems);
        final boolean bannerChanged = !newBannerAdapter.equals(bannerAdapter);

        if (bannerChanged) {
            // The progress view stays visible until the first arriving bitmap triggers
            // updateViews(); the previous adapter's bitmaps are dropped before it is replaced.
            progressView.setVisibility(View.VISIBLE);

            if (bannerAdapter != null) {
                bannerAdapter.clearBitmapCache();
            }

            bannerAdapter = newBannerAdapter;
            // Cancel pending switching page task
            delayedHandler.removeCallbacksAndMessages(null);

            setBannerContentProvider(newBannerAdapter);
        }
    }

    /**
     * Holds one banner list and acts both as the pager's page source and as the Glide listener for
     * its images. itemsByKey holds the banners that passed filtering, under random keys.
     * loadedItems holds, in arrival order, the banners whose bitmap has come in, and only these
     * become pages. bitmapCache maps each image path to its bitmap.
     */
    private class BannerAdapter implements BannerContentProvider, RequestListener<Bitmap> {
        private final Map<String, Bitmap> bitmapCache;
        private final SparseArray<BannerItem> itemsByKey;
        private final List<BannerItem> loadedItems;
        private final List<Banner> banners;

        BannerAdapter(List<Banner> banners) {
            this.banners = banners;
            itemsByKey = new SparseArray<>();
            loadedItems = new ArrayList<>();
            bitmapCache = new HashMap<>();
        }

        /**
         * Page width is the screen width less twice the list spacing, halved in tablet layout;
         * height is 0.36203703 of that width, truncated. For example, a 1080 px screen with 16 px
         * spacing gives 1048 × 379.
         */
        private Pair<Integer, Integer> computeSize() {
            final int paddingX = getResources().getDimensionPixelSize(R.dimen.recycler_view_decorator_space) * 2;
            int width = getResources().getDisplayMetrics().widthPixels - paddingX;
            if (AppCore.isTabletLayout()) {
                width /= 2;
            }
            final int height = (int) (0.36203703f * width);
            return Pair.create(width, height);
        }

        private void handleClick(BannerItem item, View v) {
            item.openBanner();
        }

        /**
         * Paints a colored band behind the title whose right edge stops at 70% of the height while
         * the left edge reaches the bottom, which gives a slanted lower edge; for a 100 px tall
         * view the right side ends at y = 70. A zero title color falls back to a palette color
         * picked by page position, wrapping with a modulo.
         */
        private void applyBackground(TextView textView, BannerItem item, int position) {
            Path path = new Path();
            path.moveTo(0, 0);
            path.lineTo(textView.getWidth(), 0);
            path.lineTo(textView.getWidth(), textView.getHeight() - (int) (textView.getHeight() * 0.3));
            path.lineTo(0, textView.getHeight());
            path.close();

            @ColorInt int backgroundColor = item.banner.getTitleBackgroundColor();
            if (backgroundColor == 0) {
                LoadingImageBackground color = LoadingImageBackground.ALL[position % LoadingImageBackground.ALL.length];
                backgroundColor = getResources().getColor(color.getDrawableId());
            }

            ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, textView.getWidth(), textView.getHeight()));
            drawable.getPaint().setColor(backgroundColor);
            textView.setBackground(drawable);
        }

        /**
         * Submits one Glide bitmap request per filtered banner, in key order, sized to
         * computeSize(). Results come back through onResourceReady and failures through
         * onLoadFailed.
         */
        private void loadImages() {
            final Pair<Integer, Integer> size = computeSize();
            for (int i = 0; i < itemsByKey.size(); i++) {
                final BannerItem item = itemsByKey.valueAt(i);

                // Local images are read from the app's assets under banners/; this same string is
                // the Glide model and therefore the cache key in onResourceReady and getView.
                final String path = item.remote ? item.banner.getImageUrl() : "file:///android_asset/banners/" + item.banner.getImageUrl();
                Glide
                        .with(GallaTecView.this)
                        .asBitmap()
                        .load(path)
                        .apply(new RequestOptions().fitCenter().priority(Priority.LOW).diskCacheStrategy(DiskCacheStrategy.ALL))
                        .listener(this)
                        .submit(size.first, size.second);
            }
        }

        /**
         * Runs on the main thread after each bitmap arrives and on attach. It sizes the pager to
         * the banner height, makes the pager adapter reload its pages, rebuilds the dots and
         * restarts the auto-advance timer.
         */
        private void updateViews() {
            final Pair<Integer, Integer> size = computeSize();
            final ViewGroup contentView = getContentView();
            if (contentView != null) {
                contentView.getLayoutParams().height = size.second;
            }
            adapter.reset();
            adapter.notifyDataSetChanged();

            // Dots are shown only when more than one banner passed filtering, and there is one per
            // cached bitmap, so their number grows as images arrive.
            pointsView.removeAllViews();
            if (itemsByKey.size() > 1) {
                for (int i = 0; i < bitmapCache.size(); i++) {
                    ImageView imageView = new ImageView(getContext());
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    imageView.setImageResource(R.drawable.banner_point_unchecked);
                    imageView.setPadding(2, 0, 2, 20);
                    pointsView.addView(imageView);
                }
            }

            // Cancelling first keeps a single timer chain alive however often this runs: the first
            // step comes after 1 s and each later step 10 s after the previous one.
            delayedHandler.removeCallbacksAndMessages(null);
            delayedHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The chain ends without rescheduling if no bitmap is loaded.
                    if (!hasBanners()) {
                        return;
                    }

                    // The page does not change while the user is dragging or when only one page
                    // exists, but the timer keeps running.
                    if (!userScrolling && bannerAdapter.getCount() > 1) {
                        showNextPage();
                    }

                    delayedHandler.postDelayed(this, 10000);
                }
            }, 1000);
            progressView.setVisibility(View.GONE);
        }

        /**
         * Shows the title only when some text source exists. The pack title wins when it is
         * enabled with a nonzero pack id, then the string resource, then the banner text, then the
         * description.
         */
        private void bindText(View container, BannerItem item, int position) {
            if (item.textResId > 0 || !TextUtils.isEmpty(item.banner.getText())
                    || (item.banner.usePackTitle() && item.banner.getPackId() != 0) || !TextUtils.isEmpty(item.banner.getDescription())) {
                final TextView textView = container.findViewById(R.id.banner_text);
                textView.setVisibility(View.VISIBLE);

                if (item.banner.usePackTitle() && item.banner.getPackId() != 0) {
                    textView.setText(AppCore.getPackManager().getPackTitle(item.banner.getPackId()));
                } else {
                    if (item.textResId > 0) {
                        textView.setText(item.textResId);
                    } else if (!TextUtils.isEmpty(item.banner.getText())) {
                        textView.setText(item.banner.getText());
                    } else {
                        textView.setText(item.banner.getDescription());
                    }
                }
                // The background shape needs the view's measured width and height, so it is built
                // after layout has run.
                ViewHelper.runOnLayout(textView, () -> applyBackground(textView, item, position));
            }
        }

        /**
         * Builds a page for the banner at that index in loadedItems. The pro layout is chosen only
         * for the pro package while the SHOW_PRO_DEAL2 preference is positive. Any failure, such
         * as a position past the loaded list, yields null.
         */
        @Override
        public View getView(int position) {
            try {
                final BannerItem item = loadedItems.get(position);

                int banner = R.layout.long_banner_simple;
                final String packageName = item.banner.getPackageName();
                if (!TextUtils.isEmpty(packageName) && packageName.equals("com.ixlevia.telmelix_pro")) {
                    final int discount = AppCore.getPreferences().getInt("SHOW_PRO_DEAL2");
                    if (discount > 0) {
                        banner = R.layout.long_banner_pro;
                    }
                }

                final View container = inflate(getContext(), banner, null);

                final ImageReveal imageView = container.findViewById(R.id.banner);
                imageView.setVisibility(View.VISIBLE);

                final Pair<Integer, Integer> size = computeSize();
                imageView.getLayoutParams().height = size.second;

                final String path = item.remote ? item.banner.getImageUrl() : "file:///android_asset/banners/" + item.banner.getImageUrl();
                // Looks up the bitmap under the same path string used as the Glide model, so the
                // key matches what onResourceReady stored.
                imageView.setImageBitmap(bitmapCache.get(path));
                imageView.setOnClickListener(v -> handleClick(item, v));

                bindText(container, item, position);
                return container;
            } catch (Throwable ignored) {
            }
            return null;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final BannerAdapter that = (BannerAdapter) o;
            return banners != null ? banners.equals(that.banners) : that.banners == null;
        }

        public void clearBitmapCache() {
            bitmapCache.clear();
        }

        @Override
        public int getCount() {
            return loadedItems.size();
        }

        @Override
        public int hashCode() {
            int result = loadedItems.hashCode();
            result = 31 * result + itemsByKey.hashCode();
            return result;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            // A call from a Glide worker thread is re-run on the main thread, where the shared
            // lists and views are touched.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                // Not through delayedHandler: updateViews() drops its pending work, and this bitmap with it.
                GallaTecView.this.post(() -> onResourceReady(resource, model, target, dataSource, isFirstResource));
                return false;
            }
            bitmapCache.put(model.toString(), resource);

            for (int i = 0; i < itemsByKey.size(); i++) {
                final BannerItem item = itemsByKey.valueAt(i);
                // The substring match lets a relative asset name match its full asset path; the
                // break keeps one bitmap from adding more than one banner.
                if (!loadedItems.contains(item) && model.toString().contains(item.banner.getImageUrl())) {
                    loadedItems.add(item);
                    break;
                }
            }

            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                updateViews();
            } else {
                delayedHandler.post(this::updateViews);
            }

            return false;
        }

        @Override
        public void load() {
            itemsByKey.clear();
            loadedItems.clear();
            final Random random = new Random();

            if (banners != null && !banners.isEmpty()) {
                for (Banner b : banners) {
                    final boolean hideBasedOnInstalledPackage = !TextUtils.isEmpty(b.getPackageName()) && PSApplication.isPackageInstalled(getContext(), b.getPackageName());
                    final boolean hideBasedOnUserSubscription = TextUtils.equals(b.getPackageName(), "com.ixlevia.telmelix.subscription") && !AppCore.isSubscriptionSupported();
                    if (hideBasedOnInstalledPackage || hideBasedOnUserSubscription) {
                        continue;
                    }
                    // Keys start in the range 0–999 and step upward past taken ones: if 412 is
                    // taken, the banner tries 413 and so on, so a key can exceed 999.
                    int key = random.nextInt(1000);
                    while (itemsByKey.indexOfKey(key) >= 0) {
                        key++;
                    }
                    itemsByKey.put(key, new BannerItem(b));
                }
            }

            // With nothing left, the whole view collapses to zero height; the height saved on the
            // first collapse is restored when banners return. This dereferences getLayoutParams(),
            // so the view must already have layout params.
            if (itemsByKey.size() == 0) {
                if (!collapsed) {
                    expandedHeight = getLayoutParams().height;
                    collapsed = true;
                }
                setVisibility(View.GONE);
                getLayoutParams().height = 0;
            } else {
                if (collapsed) {
                    collapsed = false;
                    setVisibility(View.VISIBLE);
                    getLayoutParams().height = expandedHeight;
                }
                loadImages();
            }
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            return false;
        }

        /**
         * Wraps one Banner with values worked out once: whether its image is an http or https URL,
         * and the id of the string resource the banner names, where a value above zero means one
         * was found.
         */
        class BannerItem {
            final Banner banner;
            final boolean remote;
            final int textResId;

            BannerItem(Banner banner) {
                this.banner = banner;
                this.remote = isRemoteUrl();
                this.textResId = ThemeUtils.getResourceId(banner.getTextResName(), "string");
            }

            private boolean isRemoteUrl() {
                final String url = banner.getImageUrl();
                return URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url);
            }

            /**
             * Logs a click event only for banners with no action URL, a package name, a zero pack
             * id and an image URL, then forwards the banner to the attached listener if there is
             * one.
             */
            public void openBanner() {
                final int systemBannerId = banner.getPackId();
                final String packageName = banner.getPackageName();
                if (TextUtils.isEmpty(banner.getActionUrl()) && !TextUtils.isEmpty(packageName)) {
                    String bannerUrl = banner.getImageUrl();
                    if (systemBannerId == 0 && !TextUtils.isEmpty(bannerUrl)) {
                        AppCore.logEventPairs("Click_Long_banner", new String[]{"url", bannerUrl});
                    }
                }
                if (clickListener != null) {
                    clickListener.onBannerClick(banner);
                }
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }

                if (o == null || BannerItem.class != o.getClass()) {
                    return false;
                }

                return ((BannerItem) o).banner.equals(banner);
            }

            @Override
            public int hashCode() {
                return banner.hashCode();
            }
        }
    }

    /**
     * Page source for the pager adapter: load() fills the content, and getCount() and getView()
     * then describe it.
     */
    public interface BannerContentProvider {
        View getView(int position);

        int getCount();

        void load();
    }
}
