/*
 * A large banner that shows the image and title of either a pack or an external item, plus an
 * action button and progress bar for packs that are not installed. bindPack resolves the pack and,
 * unless the activity is destroyed, loads the image through Glide. It then either passes the
 * pack's download progress to updateProgress or hides the button and bar. Taps on the image or
 * button arrive through onClick, and list-item taps through onItemClick. Both end at the context's
 * PackBannerListener or open the item's URL. onDetachedFromWindow clears the Glide request for the
 * image.
 */
package com.ixlevia.telmelix.visual.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.R;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.PackData;
import com.ixlevia.telmelix.utils.ActivityThemeHelper;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.LinkOpener;
import com.ixlevia.telmelix.utils.banner.BannerItemInfo;
import com.ixlevia.telmelix.utils.download.PackDownloadManager;

public class TabContentBigBanner extends RelativeLayout implements View.OnClickListener, BannerItemClickListener, PackBannerView {
    /**
     * Resting value is 2; onClick sets 3 or 1 only for the duration of onPackClick.
     */
    private int state = 2;
    private TextView titleView;
    private ImageView iconView;
    private ImageView buttonView;
    private PackProgressView progressView;

    /**
     * Set only when the context implements PackBannerListener; otherwise it stays null and pack
     * taps are ignored.
     */
    private PackBannerListener callback;
    private PackData pack;
    /**
     * Seeded from the download manager on each bind; updateProgress re-queries it only while it is
     * false.
     */
    private boolean downloading;
    private String url;
    private int progress;
    private boolean clickEnabled = true;

    public TabContentBigBanner(Context context) {
        super(context);
        initViews();
    }

    public TabContentBigBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TabContentBigBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), 2131427490, this);
        if (getContext() instanceof PackBannerListener) {
            callback = (PackBannerListener) getContext();
        }

        titleView = (TextView) findViewById(R.id.title);
        buttonView = (ImageView) findViewById(com.adcolony.adcolonysdk.R.id.button);
        iconView = (ImageView) findViewById(2131297060);
        progressView = (PackProgressView) findViewById(2131297068);
    }

    public final void bindPack(BannerItemInfo info) {
        // Visibility is reset on every bind because the installed and unknown-pack paths below
        // hide the button.
        titleView.setVisibility(VISIBLE);
        buttonView.setVisibility(VISIBLE);
        iconView.setVisibility(VISIBLE);
        iconView.setOnClickListener(this);
        buttonView.setOnClickListener(this);

        // This resolved title is shown only for an unknown pack that has an image URL; a known
        // pack always shows the pack manager's title instead.
        String title = null;
        if (!TextUtils.isEmpty(info.getTitle())) {
            title = info.getTitle();
        } else if (!TextUtils.isEmpty(info.getTitleResName())) {
            int resId = ActivityThemeHelper.getIdentifier(info.getTitleResName(), "string");
            if (resId > 0) {
                title = getResources().getString(resId);
            }
        }

        int packId = info.getPackId();
        pack = AppCore.getPackManager().getPack(packId);
        url = info.getUrl();
        downloading = PackDownloadManager.getInstance().isDownloading(packId);
        // When the activity is destroyed, neither the image nor the title is updated. The cast
        // assumes the context is an Activity.
        if (!PSApplication.isActivityDestroyed((Activity) getContext())) {
            RequestOptions options = new RequestOptions()
                    .k()
                    .j()
                    .diskCacheStrategy(DiskCacheStrategy.b);
            RequestBuilder<Drawable> builder = Glide.with(getContext()).asDrawable();

            // For a known pack, the image URL comes from the API client. The pack's locally stored
            // icon, wrapped as a drawable, is passed into the request options.
            if (pack != null) {
                titleView.setText(AppCore.getPackManager().getPackTitle(packId));
                builder.load(AppCore.getApiClient().getImageUrl(pack))
                        .apply(options.a(BitmapLoader.createDrawable(getContext(),
                                AppCore.getPackManager().getPackIcon(pack.getId()))))
                        .into(iconView);
            } else {
                // For an unknown pack with no image URL, the title and image keep whatever the
                // view showed before.
                if (!TextUtils.isEmpty(info.getImageUrl())) {
                    titleView.setText(title);
                    builder.load(info.getImageUrl())
                            .apply(options)
                            .into(iconView);
                }
            }
        }

        // An uninstalled pack defers to updateProgress. Installed and unknown packs end with the
        // bar and button hidden, but only an installed pack resets the progress field.
        if (pack != null) {
            if (!pack.isInstalled()) {
                updateProgress(pack.getDownloadProgress());
                return;
            }
            progress = 0;
        }

        progressView.setProgress(0);
        progressView.setVisibility(GONE);

        buttonView.setVisibility(GONE);
    }

    @Override
    public final void onSelectionChanged(boolean selected) {
    }

    @Override
    public void onClick(View v) {
        // Here the URL opens only when the pack is unknown. onItemClick, by contrast, opens any
        // non-empty URL first.
        if (pack == null && !TextUtils.isEmpty(url)) {
            LinkOpener.open(getContext(), url);
            return;
        }

        if (callback != null && (pack != null)) {
            // Taps from either of these two ids are dropped while clicks are disabled.
            if ((v.getId() == 2131297060 || v.getId() == 2131296405) && !clickEnabled) {
                return;
            }

            // Installed packs report 3 and taps from the two ids on an uninstalled pack report 1;
            // the state returns to 2 once onPackClick returns.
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
     * Stores the argument in the progress field on every path. Requires a non-null pack.
     * Downloading shows the bar and hides the button; otherwise an installed pack hides both, and
     * an uninstalled one shows only the button.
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

            if (buttonView.getVisibility() != GONE) {
                buttonView.setVisibility(GONE);
            }
        } else {
            if (pack.isInstalled()) {
                setDownloading(false);
                if (progressView.getVisibility() != GONE) {
                    progressView.setVisibility(GONE);
                }

                if (buttonView.getVisibility() != GONE) {
                    buttonView.setVisibility(GONE);
                }
            } else {
                if (progressView.getVisibility() != GONE) {
                    progressView.setVisibility(GONE);
                }

                if (buttonView.getVisibility() != VISIBLE) {
                    buttonView.setVisibility(VISIBLE);
                }
            }
        }

        // Passes the value that was just stored, so the bar and getProgress agree.
        progressView.setProgress(getProgress());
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

    @Override
    public final boolean onItemClick(RecyclerView.Adapter adapter, View view, int position, long id) {
        // A non-empty URL wins even when a pack is known. Otherwise the listener receives a new
        // PackBannerItem built from the item id and 3 (installed) or 1, not this view, so the
        // state field is untouched. Returns false on every path.
        int selectState;

        if (!TextUtils.isEmpty(url)) {
            LinkOpener.open(getContext(), url);
        } else if (callback != null && clickEnabled && pack != null) {
            selectState = pack.isInstalled() ? 3 : 1;
            // The cast keeps only the low 32 bits of the long item id.
            callback.onPackClick(new PackBannerItem((int) id, selectState));
        }
        return false;
    }

    public final void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clears any pending or finished load into iconView after detach, skipped when the
        // activity is already destroyed.
        if (!PSApplication.isActivityDestroyed((Activity) getContext())) {
            Glide.with(getContext()).clear(iconView);
        }
    }
}
