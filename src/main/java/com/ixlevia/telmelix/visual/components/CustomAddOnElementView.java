/*
 * A list cell that shows one pack's preview image, its title and its download progress, and
 * switches between a downloading look and an installed look. bindPack fetches the pack from the
 * pack manager, starts a Glide load of its preview, and restores the downloading flag and percent
 * from a static cache keyed by pack id. That cache lets a recycled or newly built cell show the
 * progress another instance last recorded. Progress callbacks and every invalidate pass through
 * updateState, but only after construction and once a pack is bound; installing a pack removes its
 * cache entry.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.LoadingImageBackground;

import app.resources.ColorRes2;
import app.resources.DimenRes;
import app.resources.IdResources;
import app.resources.LayoutRes;
import app.resources.ResStyleable;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;

import app.model.PreviewModel;

import java.util.Hashtable;

import app.badge.BadgeManager;

public class CustomAddOnElementView extends FrameLayout implements PackListItem {
    /**
     * Stays false until the constructor has found all child views, so the overridden invalidate
     * and onProgress skip state updates before the views exist.
     */
    private boolean initialized;
    /**
     * Picks the installed background from LoadingImageBackground.ALL by modulo: index 7 with 5
     * entries selects entry 2.
     */
    private int backgroundIndex;
    private View backgroundView;
    private int backgroundColor;
    private TextView titleView;

    /**
     * -1 means no pack is bound; bindPack ignores -1 and returns without changing anything.
     */
    private int packId = -1;

    private ImageView previewImage;
    private PackProgressView progressView;

    private int percent = 0;
    private PackItem pack;
    private RequestManager requestManager;

    // pack id -> { downloading flag (1/0), percent }
    private static Hashtable<Integer, Integer[]> progressCache;
    private boolean downloading;
    /**
     * Mirrors pack.isInstalled() and is resynced through setInstalled whenever updateState or
     * updateProgress sees that the two differ.
     */
    private boolean installed;

    public void setOptions(int options) {
        // do nothing
    }

    @Override
    public int getOptions() {
        return 0;
    }

    public CustomAddOnElementView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Static, so it clears progress for every cell. The next bindPack for this id then starts at 0
     * and not downloading. It does nothing before the first instance creates the cache.
     */
    public static void removeFromCache(int id) {
        if (progressCache != null) {
            progressCache.remove(id);
        }
    }

    public CustomAddOnElementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // One cache is shared by all instances and is created by the first view constructed.
        if (progressCache == null) {
            progressCache = new Hashtable<>();
        }

        int layoutId = LayoutRes.customAddOnElement;

        // A style attribute may swap in another layout; without attrs the default layout is used.
        if (attrs != null) {
            TypedArray a = null;
            try {
                a = context.obtainStyledAttributes(attrs, ResStyleable.customAddOnElementView, defStyle, 0);
                layoutId = a.getResourceId(ResStyleable.customAddOnElementViewLayout, layoutId);
            } finally {
                if (a != null) {
                    a.recycle();
                }
            }
        }

        View.inflate(getContext(), layoutId, this);

        previewImage = ((ImageView) findViewById(IdResources.previewImage));
        previewImage.setScaleType(ImageView.ScaleType.CENTER);
        progressView = (PackProgressView) findViewById(IdResources.packProgress);
        titleView = (TextView) findViewById(IdResources.packTitle);
        titleView.setText(ResourceIds2.packTitleDefault);
        backgroundView = findViewById(IdResources.packBackground);

        backgroundColor = getResources().getColor(ColorRes2.packBackground);
        backgroundView.setBackgroundColor(backgroundColor);
        // Must come after the preview and background views are found, because setPreviewSize
        // changes both of their layout params.
        setPreviewSize(AppCore.getDimenSmall());

        requestManager = Glide.with(getContext());
        initialized = true;
    }

    public void clearPreview() {
        requestManager.clear(previewImage);
    }

    public void setDownloadingState(boolean downloading) {
        this.downloading = downloading;
        invalidate();
    }

    @Override
    public PackItem getPack() {
        return pack;
    }

    @Override
    public void setUninstallingState(boolean uninstalling) {
        // do nothing
    }

    @Override
    public boolean isDownloading() {
        return downloading;
    }

    public void bindPack(int bgId, int packId) {
        if (packId == -1)
            return;

        this.packId = packId;
        this.backgroundIndex = bgId;

        // The pack is fetched again only when the id changes; rebinding the same id keeps the
        // existing PackItem.
        if (pack == null || pack.getPackId() != this.packId) {
            pack = AppCore.getPackManager().getPack(this.packId);
        }

        // Clearing first cancels any pending load into this ImageView, so a reused cell does not
        // end up showing the previous pack's preview.
        clearPreview();
        // DiskCacheStrategy.NONE keeps previews out of Glide's disk cache. The placeholder shows
        // until the load finishes.
        requestManager.load(new PreviewModel(String.valueOf(this.packId), AppCore.getPackManager().getPackPreviewUri(packId).toString()))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().placeholder(ResourceIds.previewPlaceholder))
                .into(previewImage);

        if (progressView.getVisibility() == View.VISIBLE) {
            progressView.setVisibility(View.INVISIBLE);
        }

        // A cached {1, 42} restores downloading at 42%, and {0, -5} restores not downloading at
        // 0%. A missing entry resets both.
        final Integer data[] = progressCache.get(this.packId);
        if (data != null) {
            downloading = data[0] == 1;
            percent = data[1] >= 0 ? data[1] : 0;
        } else {
            percent = 0;
            downloading = false;
        }
        updateState();
        // setDownloadingState calls invalidate, which runs updateState again with the restored
        // flag.
        setDownloadingState(downloading);
    }

    @Override
    public void onProgress(int percent) {
        // Progress arriving before a pack is bound is dropped, but the view is still redrawn.
        if (initialized && pack != null) {
            updateProgress(percent);
        }
        super.invalidate();
    }

    public int getPercent() {
        return percent;
    }

    private void updateProgress(int percent) {
        // Negative values are clamped, so -1 becomes 0.
        this.percent = Math.max(percent, 0);

        if (installed != pack.isInstalled()) {
            setInstalled(pack.isInstalled());
        }

        // The cache is written only while downloading and not installed, so the stored flag is
        // always 1 here.
        if (!installed && downloading) {
            progressView.setProgress(this.percent);
            final Integer data[] = new Integer[] { downloading ? 1 : 0, Math.max(this.percent, 0)};
            progressCache.put(packId, data);
        }
    }

    /**
     * Chooses between three looks: downloading (progress bar plus a downloading or premium label),
     * not installed and idle (badge label, bar hidden), and installed (pack title and a patterned
     * background).
     */
    public void updateState() {
        if (installed != pack.isInstalled()) {
            setInstalled(pack.isInstalled());
        }

        if (!installed) {
            if (downloading) {
                progressView.setVisibility(View.VISIBLE);
                if (BadgeManager.isPremium()) {
                    titleView.setText(BadgeManager.getLabelRes());
                } else {
                    titleView.setText(ResourceIds2.packDownloading);
                }
                progressView.setProgress(percent);
            } else {
                progressView.setVisibility(View.INVISIBLE);
                titleView.setText(BadgeManager.getLabelRes());
            }

            backgroundView.setBackgroundColor(backgroundColor);
        } else {
            progressView.setVisibility(View.INVISIBLE);
            titleView.setText(AppCore.getPackManager().getPackTitle(packId));
            // For example, with backgroundIndex 12 and 5 backgrounds, entry 2 is used.
            backgroundView.setBackgroundResource(LoadingImageBackground.ALL[backgroundIndex % LoadingImageBackground.ALL.length].getDrawableId());
        }
    }

    private void setInstalled(boolean installed) {
        this.installed = installed;
        if (installed) {
            // Once installed, the saved progress is dropped so later binds start clean.
            progressCache.remove(packId);
        }
    }

    @Override
    public void invalidate() {
        // Every redraw request first refreshes the labels, visibility and background from the
        // pack's current state.
        if (initialized && pack != null) {
            updateState();
        }
        super.invalidate();
    }

    public void setPreviewSize(int previewSize) {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
        // The height is reduced by an inset and the width is not: a 200 px size with a 16 px inset
        // gives 200 by 184. The image's parent must use RelativeLayout params or this cast fails.
        p.height = previewSize - getResources().getDimensionPixelSize(DimenRes.previewHeightInset);
        p.width = previewSize;
        previewImage.setLayoutParams(p);
        backgroundView.getLayoutParams().width = previewSize;
    }
}
