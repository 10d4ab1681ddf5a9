/*
 * Shows one large banner from a BigBannerItem, with a title, image, download button and progress
 * bar. bind looks up the pack and download state, then loads the image only on devices that are
 * not low-end. With a pack, the image comes from BitmapCache or through the image resolver and
 * Glide, and this view, as Glide listener, caches a copy. Without a pack, the item's own image URL
 * and title are used. Both view clicks and RecyclerView item clicks either open the item's URL or
 * send a pack action to the context's PackActionListener.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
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
import com.ixlevia.telmelix.utils.config.BigBannerItem;
import com.ixlevia.telmelix.visual.components.OnItemClickListener;
import com.ixlevia.telmelix.visual.components.PackActionListener;
import com.ixlevia.telmelix.visual.components.PackDownloadAction;
import com.ixlevia.telmelix.visual.components.PackProgressView;
import com.ixlevia.telmelix.visual.components.PackView;

import jb.DownloadManager;

import w3.i_2;

public class CategoryBigBannerView extends RelativeLayout implements PackView, View.OnClickListener, OnItemClickListener, RequestListener<Drawable> {
    private ImageView bannerImage;
    private TextView titleView;
    private ImageView button;
    private PackProgressView progressView;

    private String url;
    private PackItem pack;
    private boolean downloading;
    private int percent;
    private PackActionListener listener;
    /**
     * 2 is the resting value; onClick sets 1 or 3 only for the duration of onPackAction.
     */
    private int options = 2;
    /**
     * When false, banner and bottom-bar clicks and onItemClick pack actions are ignored.
     */
    private boolean clickEnabled = true;
    
    private boolean hasBitmap;

    public CategoryBigBannerView(Context context) {
        super(context);
        init();
    }

    public CategoryBigBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public CategoryBigBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.item_big_banner, this);

        if (getContext() instanceof PackActionListener) {
            // Only a context that implements PackActionListener receives pack actions.
            listener = (PackActionListener) getContext();
        }

        titleView = findViewById(R.id.title);
        button = findViewById(R.id.button);
        bannerImage = findViewById(R.id.pack_banner);
        progressView = findViewById(R.id.pack_progress);
    }
    
    private void updateProgress(int progress) {
        // percent always holds the latest progress, even when nothing is downloading.
        percent = progress;
        // Once true, downloading is not re-queried; bind or setDownloadingState reset it.
        if (!downloading) {
            downloading = DownloadManager.getInstance().isPackDownloading(pack.getId());
        }

        if (downloading) {
            // Each control's visibility is changed only when it differs from the target state.
            if (progressView.getVisibility() != VISIBLE) {
                progressView.setVisibility(VISIBLE);
            }
            if (button.getVisibility() != GONE) {
                button.setVisibility(GONE);
            }
        } else {
            if (pack.isInstalled()) {
                downloading = false;
                if (progressView.getVisibility() != GONE) {
                    progressView.setVisibility(GONE);
                }
                if (button.getVisibility() != GONE) {
                    button.setVisibility(GONE);
                }
            } else {
                if (progressView.getVisibility() != GONE) {
                    progressView.setVisibility(GONE);
                }
                if (button.getVisibility() != VISIBLE) {
                    button.setVisibility(VISIBLE);
                }
            }
        }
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
    public PackItem getPack() {
        return pack;
    }

    @Override
    public void setProgress(int progress) {
        updateProgress(progress);
    }

    public int getPercent() {
        return percent;
    }
    
    @Override
    public int getOptions() {
        return options;
    }
    
    public void bind(BigBannerItem item) {
        titleView.setVisibility(View.VISIBLE);
        // The view may be reused, so everything is made visible again before the item decides what
        // to hide.
        button.setVisibility(View.VISIBLE);
        bannerImage.setVisibility(View.VISIBLE);

        bannerImage.setOnClickListener(this);
        button.setOnClickListener(this);

        // This resolved title is shown only in the no-pack image-URL branch; with a pack, the
        // repository name is shown instead.
        String title = null;
        if (!TextUtils.isEmpty(item.getTitle())) {
            title = item.getTitle();
        } else if (!TextUtils.isEmpty(item.getTitleIdName())) {
            int id = ThemeUtils.getResourceId(item.getTitleIdName(), "string");
            if (id > 0) {
                title = getResources().getString(id);
            }
        }

        int packId = item.getPackId();
        pack = AppCore.getPackRepository().getPack(packId);
        url = item.getUrl();
        // Unlike updateProgress, bind always takes the download state fresh from DownloadManager.
        downloading = DownloadManager.getInstance().isPackDownloading(packId);

        // On low-end devices no title text or image is set at all.
        if (!AppCore.isLowEndDevice(getContext())) {
            RequestOptions requestOptions = new RequestOptions().i().j().diskCacheStrategy(DiskCacheStrategy.a);
            RequestManager request = Glide.with(getContext());
            if (pack != null) {
                titleView.setText(AppCore.getPackRepository().getPackName(packId));
                // Clears the previous image before either the cached bitmap or a new load replaces
                // it.
                recycleBanner();
                boolean isImageLoadingRequired = true;
                if (BitmapCache.getInstance().contains(pack.getId())) {
                    Bitmap bmp = BitmapCache.getInstance().get(pack.getId());
                    if (bmp != null) {
                        hasBitmap = true;
                        bannerImage.setImageBitmap(bmp);
                        isImageLoadingRequired = false;
                    }
                }
                if (isImageLoadingRequired) {
                    // Only this load has a listener, so onResourceReady runs only when a pack is
                    // bound.
                    request.load(AppCore.getImageResolver().resolve(pack)).apply(requestOptions).G0(this).into(bannerImage);
                }
            } else if (!TextUtils.isEmpty(item.getImageUrl())) {
                titleView.setText(title);
                request.load(item.getImageUrl()).apply(requestOptions).into(bannerImage);
            }
        }

        // updateProgress needs a non-null pack; installed or missing packs have both controls
        // hidden instead.
        if (pack != null) {
            if (!pack.isInstalled()) {
                updateProgress(pack.getDownloadProgress());
            } else {
                percent = 0;
                progressView.setProgress(0);

                progressView.setVisibility(GONE);
                button.setVisibility(GONE);
            }
        } else {
            progressView.setProgress(0);

            progressView.setVisibility(GONE);
            button.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Here a URL opens only when no pack is bound, while onItemClick opens a URL whenever one
        // is set.
        if (pack == null && !TextUtils.isEmpty(url)) {
            AppLauncher.openUrl(getContext(), url);
        } else if (listener != null && pack != null) {
            if ((v.getId() == R.id.pack_banner || v.getId() == R.id.bottom_bar)
                    && !clickEnabled) {
                return;
            }
            
            // Installed gets 3. Uninstalled gets 1 from the banner or bottom bar; from the button
            // it keeps 2.
            if (pack.isInstalled()) {
                setOptions(3);
            } else if (v.getId() == R.id.pack_banner || v.getId() == R.id.bottom_bar) {
                setOptions(1);
            }

            listener.onPackAction(this);
            setOptions(2);
        }
    }
    
    public void setOptions(int options) {
        this.options = options;
    }

    @Override
    public boolean onItemClick(RecyclerView.Adapter adapter, View v, int position, long id) {
        if (!TextUtils.isEmpty(url)) {
            AppLauncher.openUrl(getContext(), url);
        } else if (listener != null && clickEnabled && pack != null) {
            // The action carries the adapter item id cast to int, with 3 for an installed pack and
            // 1 otherwise.
            listener.onPackAction(new PackDownloadAction((int) id, pack.isInstalled() ? 3 : 1));
        }

        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, i_2<Drawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, i_2<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // pack was non-null when this listener was attached; the bitmap is copied as immutable,
        // with ARGB_8888 used when the config is null.
        Bitmap bmp = ((BitmapDrawable)resource).getBitmap();
        Bitmap.Config config = bmp.getConfig() != null ? bmp.getConfig() : Bitmap.Config.ARGB_8888;
        BitmapCache.getInstance().put(pack.getId(), bmp.copy(config, false));
        return false;
    }

    /**
     * Releases a directly set bitmap, or clears the Glide request when the device is not low-end.
     * hasBitmap always ends false.
     */
    public void recycleBanner() {
        if (hasBitmap) {
            if (bannerImage.getDrawable() instanceof BitmapDrawable) {
                Bitmap bmp = ((BitmapDrawable) bannerImage.getDrawable()).getBitmap();
                if (bmp != null) {
                    bannerImage.setImageResource(0);
                }
            }
        } else if (!AppCore.isLowEndDevice(getContext())) {
            Glide.with(getContext()).clear(bannerImage);
        }
        hasBitmap = false;
    }
}
