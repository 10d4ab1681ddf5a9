/*
 * Renders one store pack as a card: a preview image, a formatted name, an optional lock badge, a
 * download button and a progress bar. bind copies a PackItem and its two callbacks into fields,
 * hides every optional child, then shows only the parts that the pack's state calls for. The
 * preview comes from PackPreviewCache when an entry exists, otherwise from Glide, and
 * onResourceReady stores a copy of each bitmap Glide loads in that cache for later binds. unbind
 * and releaseImage detach the image and the listeners but keep the fields, so rebind can repeat
 * the last bind.
 */
package com.ixlevia.telmelix.main.store;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.Core;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.Pack;
import com.ixlevia.telmelix.listeners.OnPackClickListener;
import com.ixlevia.telmelix.utils.NameFormatter;
import com.ixlevia.telmelix.utils.PackPreviewCache;
import com.ixlevia.telmelix.utils.ThemeUtils;
import com.ixlevia.telmelix.utils.config.AppConfig;
import com.ixlevia.telmelix.visual.components.DownloadHandler;
import com.ixlevia.telmelix.visual.components.PackItem;
import com.ixlevia.telmelix.visual.components.PackProgressView;

public class StorePackageView extends CardView implements View.OnClickListener, RequestListener<Drawable> {
    private ImageView packageImage;
    private TextView packageName;
    private PackProgressView progressView;
    private View downloadButton;
    private View cornerView;
    private View lockView;

    private DownloadHandler downloadHandler;
    private PackItem packItem;
    private OnPackClickListener itemClickListener;

    /**
     * Read once from the app config in initViews; when false, locked packs get neither the corner
     * nor the lock icon.
     */
    private boolean cornerBadgeEnabled = true;

    /**
     * Stays null when the hosting Activity was already destroyed at construction, and bind and
     * releaseImage then skip all image work.
     */
    private RequestManager glideRequests;

    /**
     * True while packageImage shows a bitmap taken from PackPreviewCache rather than one set by
     * Glide; releaseImage uses it to choose between detaching the drawable and clearing the Glide
     * request.
     */
    private boolean showingCachedBitmap;

    public StorePackageView(Context context) {
        super(context);
        initViews();
    }

    public StorePackageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StorePackageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Shared by all three constructors. The context is cast to Activity, so the view must be
     * created with an Activity context or the cast throws ClassCastException.
     */
    private void initViews() {
        inflate(getContext(), R.layout.store_package_item, this);

        packageImage = findViewById(R.id.package_image);
        packageName = findViewById(R.id.package_name);
        progressView = findViewById(R.id.pack_progress);
        View bottomPanel = findViewById(R.id.bottom_panel);
        downloadButton = findViewById(R.id.btn_download);
        cornerView = findViewById(R.id.corner);
        lockView = findViewById(R.id.lock);

        @ColorInt int packageColor = ThemeUtils.getAttrColor(getContext(), R.attr.colorPrimaryLite);
        bottomPanel.setBackgroundColor(packageColor);
        cornerView.setBackgroundColor(packageColor);
        @ColorInt int packageNameColor = ThemeUtils.getAttrColor(getContext(), R.attr.colorAccentDark);
        packageName.setTextColor(packageNameColor);

        setCardElevation(getResources().getDimension(R.dimen.margin));
        setUseCompatPadding(true);
        setRadius(0);

        cornerBadgeEnabled = ((AppConfig) Core.getConfigLoader().getConfig(false)).isCornerBadgeEnabled();

        if (!PSApplication.isDestroyed((Activity) getContext())) {
            glideRequests = Glide.with(getContext());
        }
    }

    /**
     * A cached bitmap did not come from Glide, so it is only detached from the view with resource
     * id 0 and is not recycled. An image that Glide set is cleared through the request manager
     * instead. Either way the flag is reset so the next bind starts without a cached image.
     */
    public void releaseImage() {
        if (showingCachedBitmap) {
            if (packageImage.getDrawable() instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) packageImage.getDrawable()).getBitmap();
                if (bitmap != null) {
                    packageImage.setImageResource(0);
                }
            }
        } else if (glideRequests != null && !Core.isActivityDestroyed((Activity)getContext())) {
            glideRequests.clear(packageImage);
        }
        showingCachedBitmap = false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        packageImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (packItem != null) {
            PackPreviewCache cache = PackPreviewCache.getInstance();
            Bitmap bmp = ((BitmapDrawable) resource).getBitmap();
            Bitmap.Config config = bmp.getConfig() != null ? bmp.getConfig() : Bitmap.Config.ARGB_8888;
            cache.put(packItem.getPack().getId(), bmp.copy(config, false));
        }
        return false;
    }

    /**
     * Drops the image and the click listeners but keeps packItem and both callbacks, which rebind
     * relies on.
     */
    public void unbind() {
        releaseImage();
        downloadButton.setOnClickListener(null);
        packageImage.setOnClickListener(null);
        packageName.setOnClickListener(null);

    }

    /**
     * Does nothing until bind has stored all three values at least once.
     */
    public void rebind() {
        if (packItem != null && downloadHandler != null && itemClickListener != null) {
            bind(packItem, downloadHandler, itemClickListener);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == downloadButton.getId()) {
            downloadHandler.download(packItem);
        } else {
            itemClickListener.onPackClick(packItem);
        }
    }

    /**
     * Views are recycled, so every optional child is hidden first and shown again below only where
     * the pack's state requires it.
     */
    public void bind(PackItem packItem, DownloadHandler downloadHandler, OnPackClickListener itemClickListener) {
        this.packItem = packItem;
        this.downloadHandler = downloadHandler;
        this.itemClickListener = itemClickListener;

        downloadButton.setVisibility(GONE);
        progressView.setVisibility(GONE);
        cornerView.setVisibility(GONE);
        lockView.setVisibility(GONE);

        packItem.setOptions(2);

        Pack pack = packItem.getPack();
        // With no pack the card keeps all optional parts hidden, loads no image and sets no click
        // listeners.
        if (pack == null) return;

        if (glideRequests != null && !Core.isActivityDestroyed((Activity)getContext())) {
            // Clears whatever image a previous bind left in the view before a new source is
            // chosen.
            releaseImage();
            packageImage.setScaleType(ImageView.ScaleType.CENTER);
            boolean fetchFromGlide = true;
            // A cache entry counts only if get returns a non-null bitmap; otherwise the Glide path
            // below is taken.
            if (PackPreviewCache.getInstance().contains(pack.getId())) {
                Bitmap cachedBitmap = PackPreviewCache.getInstance().get(pack.getId());
                if (cachedBitmap != null) {
                    fetchFromGlide = false;
                    showingCachedBitmap = true;
                    packageImage.setImageBitmap(cachedBitmap);
                }
            }

            // Loads the pack preview at low priority. Once onResourceReady receives the result, a
            // copy goes into PackPreviewCache, so the next bind of the same pack id takes the
            // cached branch.
            if (fetchFromGlide) {
                glideRequests.load(Core.getPackStore().getPackPreview(pack.getId()))
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.a)
                                .priority(Priority.LOW)
                                .a0(R.drawable.pic_empty))
                        .E0(this)
                        .into(packageImage);
            }
        }

        downloadButton.setOnClickListener(this);
        packageImage.setOnClickListener(this);
        packageName.setOnClickListener(this);

        packageName.setText(NameFormatter.format(pack.getName()));

        if (pack.isLocked() && cornerBadgeEnabled) {
            cornerView.setVisibility(VISIBLE);
            lockView.setVisibility(VISIBLE);
        }

        // Example: a pack that is neither installed nor downloading shows the button and hides the
        // progress bar. Once it is downloading, the button is hidden and the bar shows getPercent.
        // An installed pack that is not downloading shows neither.
        if (!pack.isInstalled() && !packItem.isDownloading()) {
            if (downloadButton.getVisibility() != VISIBLE) downloadButton.setVisibility(VISIBLE);
        } else {
            if (downloadButton.getVisibility() != GONE) downloadButton.setVisibility(GONE);
        }

        if (packItem.isDownloading()) {
            if (progressView.getVisibility() != VISIBLE) progressView.setVisibility(VISIBLE);
            progressView.setProgress(this.packItem.getPercent());
        } else {
            if (progressView.getVisibility() != GONE) progressView.setVisibility(GONE);
        }
    }
}
