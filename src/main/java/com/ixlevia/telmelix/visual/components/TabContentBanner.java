/*
 * A card banner that shows one pack's icon, title, badge and download state, and turns taps into
 * either opening a link or a pack-click callback to the hosting context. bindPack fills the view
 * from a BannerInfo and the pack manager. For a pack that is not installed, it then hands off to
 * updateProgress, which chooses between the progress bar, the download button and the status view.
 * The host pushes live download updates through the PackBannerView setters and reads back state,
 * progress and pack during onPackClick. releaseIcon undoes whichever icon load bindPack chose,
 * using the noIconUrl flag that bindPack left behind.
 */
package com.ixlevia.telmelix.visual.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import androidx.cardview.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.PackData;
import com.ixlevia.telmelix.utils.ActivityThemeHelper;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.LinkOpener;
import com.ixlevia.telmelix.utils.banner.BannerInfo;
import com.ixlevia.telmelix.utils.download.PackDownloadManager;

public class TabContentBanner extends CardView implements View.OnClickListener, PackBannerView {
    /**
     * Set only when the context itself implements PackBannerListener; otherwise it stays null and
     * pack taps do nothing.
     */
    private PackBannerListener callback;
    private PackData pack;
    private String clickUrl;
    private boolean downloading;
    private int progress;
    /**
     * Resting value is 2; onClick sets 3 or 1 only around the onPackClick call and restores 2
     * straight after, so listeners must read getState during the callback.
     */
    private int state = 2;
    private int iconWidth;
    private int iconHeight;
    /**
     * Records which icon source bindPack used, so releaseIcon knows whether to recycle a local
     * bitmap or clear a Glide request.
     */
    private boolean noIconUrl;
    private boolean badgesEnabled;
    /**
     * Gates only taps on the icon and the card's click area; the download button still reaches the
     * callback when this is false.
     */
    private boolean clickEnabled = true;

    private TextView titleView;
    private View downloadView;
    private PackProgressView progressView;
    private View badgeView;
    private View statusView;
    private ImageView iconView;
    private View overlayView;

    public TabContentBanner(Context context) {
        super(context);
        initViews();
    }

    public TabContentBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TabContentBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        if (getContext() instanceof PackBannerListener) {
            callback = (PackBannerListener) getContext();
        }

        Resources res = getResources();

        // Target size for the locally stored pack icon, which is scaled only when the banner has
        // no icon URL.
        iconWidth = res.getDimensionPixelSize(2131165636);
        iconHeight = res.getDimensionPixelSize(2131165494);

        inflate(getContext(), 2131427596, this);

        iconView = (ImageView) findViewById(2131297069);
        titleView = (TextView) findViewById(2131297071);
        downloadView = findViewById(2131296467);

        View clickView = findViewById(2131296449);

        progressView = (PackProgressView) findViewById(2131297068);
        badgeView = findViewById(2131296597);
        overlayView = findViewById(2131296841);
        statusView = findViewById(2131297057);
        clickView.setBackgroundResource(2131099681);
        badgeView.setBackgroundResource(2131099681);

        // All three children share this listener, and onClick tells them apart by view id.
        downloadView.setOnClickListener(this);
        iconView.setOnClickListener(this);
        clickView.setOnClickListener(this);

        setCardElevation(getResources().getDimension(2131165497));
        // Compat padding keeps room for the elevation shadow inside the card bounds.
        setUseCompatPadding(true);
        setRadius(0);
    }

    public final void bindPack(BannerInfo info) {
        // Resets to a hidden, not-downloading baseline, so a reused view drops the previous pack's
        // progress. With downloading false, updateProgress re-queries the download manager.
        progressView.setVisibility(GONE);
        downloadView.setVisibility(GONE);
        int packId = info.getPackId();
        setDownloading(false);
        // May be null for an unknown id; bindPack and onClick check for that before using it.
        pack = AppCore.getPackManager().getPack(packId);
        clickUrl = info.getUrl();

        noIconUrl = TextUtils.isEmpty(info.getIconUrl());
        // Badge and overlay appear together only if setBadgesEnabled(true) was called before this
        // bind and the pack reports a badge.
        if (badgesEnabled && pack != null && pack.hasBadge()) {
            badgeView.setVisibility(VISIBLE);
            overlayView.setVisibility(VISIBLE);
        } else {
            badgeView.setVisibility(GONE);
            overlayView.setVisibility(GONE);
        }

        if (!noIconUrl) {
            Glide.with(getContext())
                    .load(info.getIconUrl())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.b))
                    .into(iconView);
        } else {
            Bitmap bm = AppCore.getPackManager().getPackIcon(packId);
            bm = BitmapUtils.scale(bm, iconWidth, iconHeight);
            iconView.setImageBitmap(bm);
        }

        // Title fallback runs in this order: explicit title, then a string resource looked up by
        // name, then the pack manager's title. For example, an empty title plus a resource name
        // that resolves to 0 falls through to getPackTitle.
        String title = null;
        if (!TextUtils.isEmpty(info.getTitle())) {
            title = info.getTitle();
        } else if (!TextUtils.isEmpty(info.getTitleResName())) {
            int resId = ActivityThemeHelper.getIdentifier(info.getTitleResName(), "string");
            if (resId > 0) {
                title = getResources().getString(resId);
            }
        }

        if (TextUtils.isEmpty(title)) {
            title = AppCore.getPackManager().getPackTitle(packId);
        }
        titleView.setText(title);

        // A known, uninstalled pack lets updateProgress pick the progress bar or the download
        // button, and the status view stays hidden. Installed and unknown packs show the status
        // view with progress 0.
        if (pack != null && !pack.isInstalled()) {
            updateProgress(pack.getDownloadProgress());
            statusView.setVisibility(GONE);
            return;
        }
        progress = 0;
        progressView.setProgress(0);
        statusView.setVisibility(VISIBLE);
    }

    /**
     * Read only by bindPack, so a change takes effect at the next bind.
     */
    public final void setBadgesEnabled(boolean enabled) {
        badgesEnabled = enabled;
    }

    /**
     * Frees the icon loaded by bindPack. A local bitmap is recycled and the image cleared; a URL
     * load is cleared through Glide unless the activity is already destroyed. Expects the context
     * to be an Activity and a local icon to be a BitmapDrawable.
     */
    public final void releaseIcon() {
        if (noIconUrl) {
            BitmapDrawable bd = (BitmapDrawable) iconView.getDrawable();
            if (bd == null) return;
            if (bd.getBitmap() != null) {
                bd.getBitmap().recycle();
            }
            // Clears the image right after recycling so the view no longer draws the recycled
            // bitmap.
            iconView.setImageResource(0);
        } else {
            if (!PSApplication.isActivityDestroyed((Activity) getContext())) {
                Glide.with(getContext()).clear(iconView);
            }
        }
    }

    @Override
    public final void onSelectionChanged(boolean selected) {
    }

    @Override
    public void onClick(View v) {
        // A non-empty click URL takes priority over every pack action, whichever child was tapped.
        if (!TextUtils.isEmpty(clickUrl)) {
            LinkOpener.open(getContext(), clickUrl);
            return;
        }
        if (callback != null && pack != null) {
            if ((v.getId() == 2131297069 || v.getId() == 2131296449) && !clickEnabled) {
                return;
            }

            // Installed packs report 3; icon or area taps on an uninstalled pack report 1; a
            // download-button tap on an uninstalled pack keeps the current state, normally 2.
            if (pack.isInstalled()) {
                state = 3;
            } else {
                if (v.getId() == 2131297069 || v.getId() == 2131296449) {
                    state = 1;
                }
            }
            callback.onPackClick(this);
            state = 2;
        }
    }

    /**
     * Re-queries the download manager only while the flag is false, so a true set by the host
     * holds until setDownloading(false) or the next bind. Requires a non-null pack.
     */
    private void updateProgress(int progress) {
        if (!isDownloading()) {
            downloading = PackDownloadManager.getInstance().isDownloading(pack.getId());
        }

        if (isDownloading()) {
            this.progress = progress;

            if (progressView.getVisibility() != VISIBLE) {
                progressView.setVisibility(VISIBLE);
            }

            downloadView.setVisibility(GONE);
        } else {
            if (pack.isInstalled()) {
                this.progress = 0;
                if (progressView.getVisibility() != GONE) {
                    progressView.setVisibility(GONE);
                }

                statusView.setVisibility(VISIBLE);
            } else {
                this.progress = 0;
                if (progressView.getVisibility() != GONE) {
                    progressView.setVisibility(GONE);
                }

                downloadView.setVisibility(VISIBLE);
                statusView.setVisibility(GONE);
            }
        }
        // The bar gets the argument, while getProgress returns the field, which the
        // non-downloading branches set to 0.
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
        // Host entry point for download updates; it runs the same visibility logic that bindPack
        // uses.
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

    public final void setClickEnabled(boolean clickEnabled) {
        // Checked on each tap, so it may change after binding.
        this.clickEnabled = clickEnabled;
    }
}
