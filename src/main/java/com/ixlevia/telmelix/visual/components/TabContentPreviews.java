/*
 * A horizontally scrolling strip of preview images for one pack, backed by a PackPreviewAdapter,
 * with a progress bar shown while the pack downloads. initViews creates the adapter once and sets
 * up the recycler view with spacing and no item animations. bindPack fills the adapter with the
 * banner's preview URLs or eight URLs built from the pack directory. It reattaches the adapter
 * while keeping the scroll position, then updates progress. Preview taps come back through
 * onItemClick, and the adapter is detached when the view leaves the window.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcelable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackData;
import com.ixlevia.telmelix.utils.LinkOpener;
import com.ixlevia.telmelix.utils.banner.BannerItemInfo;
import com.ixlevia.telmelix.utils.download.PackDownloadManager;
import com.ixlevia.telmelix.visual.adapters.PackPreviewAdapter;
import com.ixlevia.telmelix.visual.adapters.decoration.SpacingItemDecoration2;

import java.util.ArrayList;
import java.util.List;

public class TabContentPreviews extends RelativeLayout implements View.OnClickListener, BannerItemClickListener, PackBannerView {
    private int state = 2;
    private PackBannerListener callback;
    private PackData pack;
    /**
     * A single adapter per view, created in initViews and refilled on every bind.
     */
    private PackPreviewAdapter<String> adapter;
    private String url;
    private boolean downloading;
    private int progress;
    private RecyclerView recyclerView;
    private PackProgressView progressView;

    public TabContentPreviews(Context context) {
        super(context);
        initViews();
    }

    public TabContentPreviews(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TabContentPreviews(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        Resources res = getResources();
        // Edge spacing goes to the item decoration, and image width goes to the adapter.
        int leftRightSpaceWidth = res.getDimensionPixelSize(2131165582);
        int imageWidth = res.getDimensionPixelSize(2131165638);

        if (getContext() instanceof PackBannerListener) {
            callback = (PackBannerListener) getContext();
        }

        adapter = new PackPreviewAdapter<>(getContext(), imageWidth);
        // Preview taps inside the adapter are routed back to onItemClick.
        adapter.setOnItemClickListener(this);

        View.inflate(getContext(), 2131427496, this);
        recyclerView = (RecyclerView) findViewById(2131297143);
        // Starts with no cached item views; bindPack raises the cache to 3.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpacingItemDecoration2(leftRightSpaceWidth, 0, 0));

        // Zero durations and disabled change animations make item changes show at once, with no
        // animation.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        progressView = (PackProgressView) findViewById(2131297068);
    }

    public final void bindPack(BannerItemInfo info) {
        // Hidden while the items are replaced and shown again once the adapter holds them.
        recyclerView.setVisibility(GONE);
        recyclerView.setItemViewCacheSize(3);
        int packId = info.getPackId();
        pack = AppCore.getPackManager().getPack(packId);
        url = info.getUrl();
        // Seeded from the download manager; updateProgress re-queries it only while it is false.
        downloading = PackDownloadManager.getInstance().isDownloading(packId);

        List<String> items = new ArrayList<>();
        // Without explicit previews the list is built from the pack directory as eight URLs, base
        // + dir + "/1.jpg" through "/8.jpg". An unknown pack leaves the list empty.
        if (info.hasPreviews()) {
            items.addAll(info.getPreviews());
        } else if (pack != null) {
            String prefixPath = AppCore.getApiClient().getBaseUrl() + pack.getDirName() + "/";
            for (int i = 1; i <= 8; i++) {
                items.add(prefixPath + i + ".jpg");
            }
        }

        adapter.setItems(items);
        adapter.setPackId(packId);
        recyclerView.setVisibility(VISIBLE);
        // This local Parcelable shadows the state field and holds the layout manager's saved
        // scroll state.
        Parcelable state = null;
        // Scroll state is saved only when a PackPreviewAdapter is already attached, as on a
        // rebind, and is restored after setAdapter reattaches it.
        if (recyclerView.getAdapter() instanceof PackPreviewAdapter) {
            state = recyclerView.getLayoutManager().onSaveInstanceState();
        }

        recyclerView.setAdapter(adapter);

        if (state != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(state);
        }

        // An uninstalled pack defers to updateProgress. Installed and unknown packs hide the bar,
        // but only an installed pack zeroes the progress field.
        if (pack != null) {
            if (!pack.isInstalled()) {
                updateProgress(pack.getDownloadProgress());
                return;
            }
            progress = 0;
        }

        progressView.setProgress(0);
        progressView.setVisibility(GONE);
    }

    @Override
    public final void onSelectionChanged(boolean selected) {
    }

    @Override
    public void onClick(View v) {
        // The URL opens here only for an unknown pack, and clickEnabled is not consulted on this
        // path.
        if (pack == null && !TextUtils.isEmpty(url)) {
            LinkOpener.open(getContext(), url);
            return;
        }

        // Installed packs report 3, and taps from the two ids on an uninstalled pack report 1. Any
        // other view leaves the state as is, and it returns to 2 after onPackClick.
        if (callback != null && pack != null) {
            if (pack.isInstalled()) {
                state = 3;
            } else {
                if (v.getId() == 2131297060 || v.getId() == 2131296405) {
                    state = 1;
                }
            }
            callback.onPackClick(this);
            state = 2;
        }
    }

    /**
     * Stores the argument on every path and only toggles the progress bar, since this view has no
     * button. Requires a non-null pack.
     */
    private void updateProgress(int progress) {
        this.progress = progress;
        if (!downloading) {
            downloading = PackDownloadManager.getInstance().isDownloading(pack.getId());
        }

        if (downloading) {
            if (progressView.getVisibility() != VISIBLE) {
                progressView.setVisibility(VISIBLE);
            }
        } else {
            if (pack.isInstalled()) {
                setDownloading(false);
                if (progressView.getVisibility() != GONE) {
                    progressView.setVisibility(GONE);
                }
            } else {
                if (progressView.getVisibility() != GONE) {
                    progressView.setVisibility(GONE);
                }
            }
        }
        // The bar always receives the argument, matching the stored field.
        progressView.setProgress(progress);
    }

    @Override
    public final void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    @Override
    public final void setState(int state) {
        this.state = state;
    }

    @Override
    public final void setProgress(int progress) {
        updateProgress(progress);
    }

    @Override
    public final PackData getPack() {
        return pack;
    }

    @Override
    public final boolean isDownloading() {
        return downloading;
    }

    @Override
    public final int getProgress() {
        return progress;
    }

    @Override
    public final int getState() {
        return state;
    }

    /**
     * A preview click opens the URL if one is set, otherwise reports the preview's id with state 3
     * for an installed pack or 1 otherwise. Without a URL an unknown pack is ignored.
     */
    @Override
    public final boolean onItemClick(RecyclerView.Adapter adapter, View view, int position, long id) {
        int selectState;

        if (!TextUtils.isEmpty(url)) {
            LinkOpener.open(getContext(), url);
        } else if (callback != null && pack != null) {
            selectState = pack.isInstalled() ? 3 : 1;
            callback.onPackClick(new PackBannerItem((int) id, selectState));
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the adapter on detach; the next bindPack attaches it again.
        recyclerView.setAdapter(null);
    }
}
