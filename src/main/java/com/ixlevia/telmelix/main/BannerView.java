/*
 * Card view that shows one pack banner from a CategoryItem. bind looks up the pack, picks the
 * image and title, and sets the progress bar or download button; later setProgress and
 * setDownloadingState calls from callers keep that state current. The image comes from the item's
 * image URL, or from BitmapCache, or from the repository image URL through Glide; in that last
 * case this view is the Glide listener and stores a bitmap copy in the cache. A click either opens
 * the item's URL or passes this view to the context's PackActionListener, with getOptions briefly
 * set to 1 or 3. updateProgress reads pack.getId(), so bind must have set a non-null pack before
 * setProgress is called.
 */
package com.ixlevia.telmelix.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.AppLauncher;
import com.ixlevia.telmelix.utils.BitmapCache;
import com.ixlevia.telmelix.utils.ThemeUtils;
import com.ixlevia.telmelix.utils.config.CategoryItem;
import com.ixlevia.telmelix.visual.components.PackActionListener;
import com.ixlevia.telmelix.visual.components.PackProgressView;
import com.ixlevia.telmelix.visual.components.PackView;

import jb.DownloadManager;

import w3.i_2;

public class BannerView extends CardView implements PackView, View.OnClickListener, RequestListener<Drawable> {
    private ImageView packageImage;
    private TextView titleView;
    private View bottomPanel;
    private View downloadButton;
    private PackProgressView progressView;
    private View corner;
    private View lock;

    private String url;
    private PackItem pack;
    private boolean downloading;
    private int percent;
    private int bannerWidth;
    private int bannerHeight;
    private PackActionListener listener;
    /**
     * When false, clicks on the image and bottom panel are ignored unless a URL is set; the
     * download button still triggers the pack action.
     */
    private boolean bannerClickEnabled = true;
    /**
     * Read only inside bind, so it must be set before bind to affect the lock badge.
     */
    private boolean showLock;
    /**
     * 2 is the resting value; onClick switches it to 1 or 3 only while onPackAction runs.
     */
    private int options = 2;
    /**
     * True only while the shown image was taken straight from BitmapCache; recycleImage uses it to
     * pick how to clear the image.
     */
    private boolean hasBitmap;

    public BannerView(Context context) {
        super(context);
        init();
    }

    public BannerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The listener comes only from a hosting context that implements PackActionListener;
        // without one, clicks on a banner that has no URL do nothing.
        if (getContext() instanceof PackActionListener) {
            listener = (PackActionListener) getContext();
        }

        // These sizes become the Glide override size for repository images.
        bannerWidth = getResources().getDimensionPixelSize(R.dimen.store_view_width);
        bannerHeight = getResources().getDimensionPixelSize(R.dimen.main_screen_pack_item_height);

        inflate(getContext(), R.layout.store_package_item, this);

        packageImage = findViewById(R.id.package_image);
        titleView = findViewById(R.id.package_name);
        downloadButton = findViewById(R.id.btn_download);
        bottomPanel = findViewById(R.id.bottom_panel);
        progressView = findViewById(R.id.pack_progress);
        corner = findViewById(R.id.corner);
        lock = findViewById(R.id.lock);

        downloadButton.setOnClickListener(this);
        packageImage.setOnClickListener(this);
        bottomPanel.setOnClickListener(this);

        setCardElevation(getResources().getDimension(R.dimen.margin));
        setUseCompatPadding(true);
        setRadius(0);
        // Must follow the view lookups above, because the overridden setBackgroundColor also
        // paints bottomPanel and corner.
        setBackgroundColor(ThemeUtils.getAttrColor(getContext(), R.attr.colorCategory));
    }

    private void updateProgress(int progress) {
        // Once downloading is true it stays true; only bind or setDownloadingState(false) clear
        // it, so DownloadManager is asked only while it is false.
        if (!downloading) {
            downloading = DownloadManager.getInstance().isPackDownloading(pack.getId());
        }

        if (downloading) {
            percent = progress;

            progressView.setVisibility(VISIBLE);
            downloadButton.setVisibility(GONE);
        } else if (pack.isInstalled()) {
            percent = 0;

            progressView.setVisibility(GONE);
        } else {
            percent = 0;

            progressView.setVisibility(GONE);
            downloadButton.setVisibility(VISIBLE);
        }
        // The bar always receives the raw progress, even when hidden; percent is zeroed in both
        // non-downloading branches.
        progressView.setProgress(progress);
    }

    @Override
    public boolean isDownloading() {
        return downloading;
    }

    @Override
    public void setDownloadingState(boolean downloading) {
        this.downloading = downloading;
    }

    @Override
    public void setUninstallingState(boolean isUninstalling) {
    }

    @Override
    public void setProgress(int progress) {
        updateProgress(progress);
    }

    @Override
    public int getOptions() {
        return options;
    }

    @Override
    public PackItem getPack() {
        return pack;
    }

    public int getPercent() {
        return percent;
    }

    public void bind(CategoryItem item) {
        // Views are reused, so both controls are hidden before the new item decides what to show.
        progressView.setVisibility(GONE);
        downloadButton.setVisibility(GONE);

        int packId = item.getPackId();
        // Cleared so that updateProgress asks DownloadManager again for the newly bound pack.
        downloading = false;
        // May be null; then the lock stays hidden, progress is zeroed and only a URL click does
        // anything.
        pack = AppCore.getPackRepository().getPack(packId);

        url = item.getUrl();

        if (showLock && pack != null && pack.isLocked()) {
            corner.setVisibility(View.VISIBLE);
            lock.setVisibility(View.VISIBLE);
        } else {
            corner.setVisibility(View.GONE);
            lock.setVisibility(View.GONE);
        }

        boolean isImageLoadingRequired = true;
        // An item image URL is loaded without a listener, so it is never written to BitmapCache;
        // only the repository image path below caches.
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            Glide.with(getContext()).load(item.getImageUrl()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.a)).into(packageImage);
            isImageLoadingRequired = false;
        } else {
            recycleImage();

            // contains is checked and the bitmap is still tested for null; a null entry falls
            // through to the Glide load.
            if (BitmapCache.getInstance().contains(packId)) {
                Bitmap bmp = BitmapCache.getInstance().get(packId);
                if (bmp != null) {
                    hasBitmap = true;
                    packageImage.setImageBitmap(bmp);
                    isImageLoadingRequired = false;
                }
            }
        }

        if (isImageLoadingRequired) {
            Glide.with(getContext()).q(AppCore.getPackRepository().getPackImageUrl(packId)).apply(new RequestOptions().override(bannerWidth, bannerHeight).diskCacheStrategy(DiskCacheStrategy.a)).G0(this).into(packageImage);
        }

        // Title order: the item's text, then the string resource named by getTitleIdName when it
        // resolves to an id above 0, then the repository pack name. For example, an empty title
        // with an unknown resource name gives id 0, so the pack name is used.
        String title = null;
        if (!TextUtils.isEmpty(item.getTitle())) {
            title = item.getTitle();
        } else if (!TextUtils.isEmpty(item.getTitleIdName())) {
            int id = ThemeUtils.getResourceId(item.getTitleIdName(), "string");
            if (id > 0) {
                title = getResources().getString(id);
            }
        }
        if (TextUtils.isEmpty(title)) {
            title = AppCore.getPackRepository().getPackName(packId);
        }
        titleView.setText(title);

        // For an installed or missing pack, progress is zeroed and both controls stay hidden from
        // the start of bind.
        if (pack != null && !pack.isInstalled()) {
            updateProgress(pack.getDownloadProgress());
        } else {
            percent = 0;
            progressView.setProgress(0);
        }
    }

    @Override
    public void onClick(View v) {
        // A URL takes priority over pack actions for all three clickable views.
        if (!TextUtils.isEmpty(url)) {
            AppLauncher.openUrl(getContext(), url);
        } else if (listener != null && pack != null) {
            if ((v.getId() == R.id.package_image || v.getId() == R.id.bottom_panel) && !bannerClickEnabled) {
                return;
            }

            // Installed packs always get 3. An uninstalled pack gets 1 from the image or panel;
            // from the download button it keeps 2.
            if (pack.isInstalled()) {
                setOptions(3);
            } else if (v.getId() == R.id.package_image || v.getId() == R.id.bottom_panel) {
                setOptions(1);
            }

            listener.onPackAction(this);
            // The listener reads getOptions during the call, so the value is restored to 2
            // afterwards.
            setOptions(2);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        bottomPanel.setBackgroundColor(color);
        corner.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        bottomPanel.setBackgroundResource(resid);
        corner.setBackgroundResource(resid);
    }

    public void setBannerClickEnabled(boolean bannerClickEnabled) {
        this.bannerClickEnabled = bannerClickEnabled;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public void setShowLock(boolean showLock) {
        this.showLock = showLock;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, i_2<Drawable> target, boolean isFirstResource) {
        // Returning false lets Glide handle the failure itself.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, i_2<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        if (pack != null) {
            // The cast expects Glide to deliver a BitmapDrawable. A null config falls back to
            // ARGB_8888, and the cache keeps a separate immutable copy keyed by pack id.
            Bitmap bmp = ((BitmapDrawable)resource).getBitmap();
            Bitmap.Config config = bmp.getConfig() != null ? bmp.getConfig() : Bitmap.Config.ARGB_8888;
            BitmapCache.getInstance().put(pack.getId(), bmp.copy(config, false));
        }
        // false lets Glide still put the image into packageImage.
        return false;
    }

    /**
     * A bitmap that was set directly stays owned by BitmapCache, so only the image is cleared. A Glide-loaded image is
     * cleared through Glide instead, except on low-end devices. hasBitmap is always reset.
     */
    public void recycleImage() {
        if (hasBitmap) {
            if (packageImage.getDrawable() instanceof BitmapDrawable) {
                Bitmap bmp = ((BitmapDrawable)packageImage.getDrawable()).getBitmap();
                if (bmp != null) {
                    packageImage.setImageResource(0);
                }
            }
        } else if (!AppCore.isLowEndDevice(getContext())) {
            Glide.with(getContext()).clear(packageImage);
        }
        hasBitmap = false;
    }
}
