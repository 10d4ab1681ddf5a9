/*
 * A compact banner that shows a pack's icon, title and badge, plus a menu button offering pack
 * actions. bindPack resets the download flag, resolves the pack, loads the icon from a URL or the
 * pack manager, and picks a title through a fallback chain. For a pack not yet installed, it then
 * lets updateProgress decide whether the progress bar shows. onClick opens the banner URL if one
 * is set; otherwise it shows a popup menu for the menu button or forwards icon taps to the
 * context's PackBannerListener with a temporary state. releaseIcon frees whichever icon source
 * bindPack used.
 */
package com.ixlevia.telmelix.visual.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.appcompat.widget.PopupMenu;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.ixlevia.telmelix.utils.Preset;
import com.ixlevia.telmelix.utils.PresetCache;
import com.ixlevia.telmelix.utils.banner.BannerInfo;
import com.ixlevia.telmelix.utils.download.PackDownloadManager;
import com.ixlevia.telmelix.visual.PresetsActivity;

import java.util.List;

public class TabContentSmallBanner extends ConstraintLayout implements View.OnClickListener, PackBannerView {
    /**
     * Package-private; the anonymous menu listener in onClick reads both of these fields.
     */
    PackBannerListener callback;
    PackData pack;
    private boolean downloading;
    private int progress;
    private String clickUrl;
    /**
     * Resting value is 2; it is set to 1 or 3 only around onPackClick, including from the menu.
     */
    private int state = 2;
    private int iconWidth;
    private int iconHeight;
    /**
     * Records whether bindPack used the pack manager's bitmap, so releaseIcon can recycle it
     * instead of clearing a Glide request.
     */
    private boolean noIconUrl;
    private boolean badgesEnabled;
    /**
     * Gates only icon taps; menu items still reach the listener when this is false.
     */
    private boolean clickEnabled = true;

    private TextView titleView;
    private PackProgressView progressView;
    private View badgeView;
    private ImageView iconView;
    private View overlayView;

    public TabContentSmallBanner(Context context) {
        super(context);
        initViews();
    }

    public TabContentSmallBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TabContentSmallBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        if (getContext() instanceof PackBannerListener) {
            callback = (PackBannerListener) getContext();
        }

        Resources res = getResources();

        // Target size for the local pack icon, which is used only when the banner has no icon URL.
        iconWidth = res.getDimensionPixelSize(2131165614);
        iconHeight = res.getDimensionPixelSize(2131165610);

        inflate(getContext(), 2131427592, this);

        iconView = (ImageView) findViewById(2131297069);
        titleView = (TextView) findViewById(2131297071);
        View menuView = findViewById(2131296469);

        progressView = (PackProgressView) findViewById(2131297068);
        badgeView = findViewById(2131296597);
        overlayView = findViewById(2131296841);
        badgeView.setBackgroundResource(2131099681);

        // The menu button and the icon share one listener, and onClick tells them apart by id.
        menuView.setOnClickListener(this);
        iconView.setOnClickListener(this);
    }

    public final void bindPack(BannerInfo info) {
        progressView.setVisibility(GONE);

        int packId = info.getPackId();
        // Starts each bind as not downloading, so updateProgress asks the download manager afresh.
        setDownloading(false);
        pack = AppCore.getPackManager().getPack(packId);
        clickUrl = info.getUrl();

        noIconUrl = TextUtils.isEmpty(info.getIconUrl());
        // Badge and overlay show together only when setBadgesEnabled(true) preceded this bind and
        // the pack has a badge.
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

        // Title comes from the explicit title, else a string resource found by name, else the pack
        // manager. For example, an empty title and a name resolving to 0 end at getPackTitle.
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

        // Installed or unknown packs allow the title to wrap. The uninstalled path leaves the
        // single-line setting as the previous bind left it.
        if (pack != null && !pack.isInstalled()) {
            updateProgress(pack.getDownloadProgress());
        } else {
            progress = 0;
            progressView.setProgress(0);
            titleView.setSingleLine(false);
        }
    }

    public final void setBadgesEnabled(boolean enabled) {
        badgesEnabled = enabled;
    }

    /**
     * Frees the icon bindPack loaded. A local bitmap is recycled and the image cleared; a URL load
     * is cleared through Glide unless the activity is destroyed. Expects an Activity context and a
     * BitmapDrawable for local icons.
     */
    public final void releaseIcon() {
        if (noIconUrl) {
            BitmapDrawable bd = (BitmapDrawable) iconView.getDrawable();
            if (bd == null) return;
            if (bd.getBitmap() != null) {
                bd.getBitmap().recycle();
            }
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
        // A non-empty click URL wins over everything, including the menu button.
        if (!TextUtils.isEmpty(clickUrl)) {
            LinkOpener.open(getContext(), clickUrl);
            return;
        }
        if (v.getId() == 2131296469 && pack != null) {
            // The menu depends on whether the pack is downloading, installed or still locked
            int menuResId = 2131492878;
            if (PackDownloadManager.getInstance().isDownloading(pack.getId())) {
                menuResId = 2131492876;
            } else if (pack.isInstalled()) {
                menuResId = 2131492877;
            }

            // Presets are looked up per pack; with none, the presets entry is removed from
            // whichever menu was inflated.
            List<Preset> presets = PresetCache.getInstance().getPresets(pack.getId());

            PopupMenu popup = new PopupMenu(getContext(), v, Gravity.BOTTOM);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(menuResId, popup.getMenu());

            if (presets.isEmpty()) {
                popup.getMenu().removeItem(2131297119);
            }

            // One item forwards the click with the current state, one opens PresetsActivity with
            // the pack id under PACK_ID, and one reports state 3 for the callback only. Returning
            // false leaves the menu event unconsumed.
            PopupMenu.OnMenuItemClickListener menuClickListener = new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == 2131296631) {
                        callback.onPackClick(TabContentSmallBanner.this);
                    } else if (item.getItemId() == 2131297119) {
                        Intent intent = new Intent(getContext(), PresetsActivity.class);
                        intent.putExtra("PACK_ID", pack.getId());
                        getContext().startActivity(intent);
                    } else if (item.getItemId() == 2131297051) {
                        setState(3);
                        callback.onPackClick(TabContentSmallBanner.this);
                        setState(2);
                    }
                    return false;
                }
            };
            popup.setOnMenuItemClickListener(menuClickListener);
            popup.show();
            // Returning here keeps menu-button taps out of the icon handling below.
            return;
        }

        if (callback != null && pack != null) {
            // Icon taps are dropped while clicks are disabled.
            if (v.getId() == 2131297069 && !clickEnabled) {
                return;
            }

            // Installed packs report 3 and icon taps on uninstalled packs report 1, then the state
            // returns to 2 after onPackClick.
            if (pack.isInstalled()) {
                state = 3;
            } else {
                if (v.getId() == 2131297069) {
                    state = 1;
                }
            }
            callback.onPackClick(this);
            state = 2;
        }
    }

    /**
     * Re-queries the download manager only while the flag is false, and requires a non-null pack.
     * Downloading stores the argument and shows the bar. Otherwise both branches zero the field
     * and hide the bar, because this view has no button or status view to switch.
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
        } else {
            if (!pack.isInstalled()) {
                this.progress = 0;
                if (progressView.getVisibility() != GONE) {
                    progressView.setVisibility(GONE);
                }
            } else {
                this.progress = 0;
                if (progressView.getVisibility() != GONE) {
                    progressView.setVisibility(GONE);
                }
            }
        }
        // The bar receives the argument, while getProgress returns the field, which is 0 when not
        // downloading.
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

    public final void setClickEnabled(boolean clickEnabled) {
        // Read on each icon tap, so it may change after binding.
        this.clickEnabled = clickEnabled;
    }
}
