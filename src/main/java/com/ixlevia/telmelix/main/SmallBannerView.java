/*
 * A small tile for one category item: image, name, download progress and an optional lock corner.
 * It serves as a PackView for the pack-action listener, which is the hosting Context when that
 * Context implements PackActionListener. bind resolves the pack and loads the image from the item
 * URL, or else from the bitmap cache or the pack preview through Glide. It then picks the label
 * text and sets the progress. The options field tells the listener what a click asks for: it is
 * set to 1 or 3 just before onPackAction and reset to 2 afterwards.
 */
package com.ixlevia.telmelix.main;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.ThemeUtils;
import com.ixlevia.telmelix.utils.AppLauncher;
import com.ixlevia.telmelix.utils.BitmapCache;
import com.ixlevia.telmelix.utils.config.CategoryItem;
import com.ixlevia.telmelix.visual.components.PackActionListener;
import com.ixlevia.telmelix.visual.components.PackProgressView;
import com.ixlevia.telmelix.visual.components.PackView;

import downloads.DownloadManager;

import target.GlideTarget;

public class SmallBannerView extends ConstraintLayout implements PackView, View.OnClickListener, RequestListener<Drawable> {
  private PackProgressView progressView;
  private ImageView imageView;
  private View cornerView;
  private View lockView;
  private PackActionListener actionListener;
  private TextView nameView;
  private String packUrl;

  private PackItem pack;

  /**
   * True while the image came from BitmapCache, so releaseBitmap detaches it rather than asking
   * Glide to clear it.
   */
  private boolean hasCustomBitmap;

  private int percent;

  private int bannerWidth;
  private int bannerHeight;

  private boolean downloading;
  /**
   * 2 is the resting value; clicks set it briefly to 1 (image tap on a pack that is not installed)
   * or 3 (installed pack, or "open" in the menu).
   */
  private int options = 2;
  private boolean showLock;
  private boolean bannerClickEnabled = true;

  public SmallBannerView(Context context) {
    super(context);
    initViews();
  }

  /**
   * Needs a non-null pack. Once downloading is true it stays true until bind or
   * setDownloadingState resets it. Example: progress 40 during a download gives percent 40 and a
   * visible bar; otherwise percent is 0 and the bar is hidden, though it still receives 40.
   */
  private void applyProgress(int progress) {
    if (!downloading) {
      downloading = DownloadManager.getInstance().isDownloading(pack.getPackId());
    }
    if (downloading) {
      percent = progress;
      progressView.setVisibility(View.VISIBLE);
    } else if (pack.isInstalled()) {
      percent = 0;
      progressView.setVisibility(View.GONE);
    } else {
      percent = 0;
      progressView.setVisibility(View.GONE);
    }
    progressView.setProgress(progress);
  }

  @TargetApi(11)
  private void showPopupMenu(View view) {
    if (pack == null) {
      return;
    }
    int menuResource;
    // The menu is chosen from the download manager's live state, not from the cached downloading
    // flag.
    if (DownloadManager.getInstance().isDownloading(pack.getPackId())) {
      menuResource = R.menu.small_banner_downloading;
    } else if (pack.isInstalled()) {
      menuResource = R.menu.small_banner_installed;
    } else {
      menuResource = R.menu.small_banner_not_installed;
    }
    androidx.appcompat.widget.PopupMenu popup = new androidx.appcompat.widget.PopupMenu(getContext(), view, Gravity.BOTTOM);
    popup.getMenuInflater().inflate(menuResource, popup.getMenu());
    popup.setOnMenuItemClickListener(new androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener() {
      public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.download) {
          actionListener.onPackAction(SmallBannerView.this);
        } else if (item.getItemId() == R.id.open) {
          // Options becomes 3 only for the length of the listener call, then returns to the
          // resting 2.
          setOptions(3);
          actionListener.onPackAction(SmallBannerView.this);
          setOptions(2);
        }
        return false;
      }
    });
    popup.show();
  }

  private void initViews() {
    // The listener is only ever taken from the Context; without it, clicks on the image do
    // nothing.
    if (getContext() instanceof PackActionListener) {
      actionListener = (PackActionListener) getContext();
    }
    // The banner size is used as the Glide override size for pack previews.
    bannerWidth = getResources().getDimensionPixelSize(R.dimen.small_banner_width);
    bannerHeight = getResources().getDimensionPixelSize(R.dimen.small_banner_height);
    View.inflate(getContext(), R.layout.small_banner, this);

    imageView = findViewById(R.id.package_image);
    nameView = findViewById(R.id.package_name);
    View optionsButton = findViewById(R.id.btn_options);
    progressView = findViewById(R.id.pack_progress);
    cornerView = findViewById(R.id.corner);
    lockView = findViewById(R.id.lock);
    cornerView.setBackgroundResource(R.color.addon_bottom);

    optionsButton.setOnClickListener(this);
    imageView.setOnClickListener(this);
  }

  public void bind(CategoryItem item) {
    // Progress and downloading state are reset first because a reused view may still show an
    // earlier pack's state.
    progressView.setVisibility(GONE);
    int packId = item.getPackId();
    downloading = false;
    // Pack may be null; in that case there is no lock, no preview and no progress.
    pack = AppCore.getPackManager().getPack(packId);
    packUrl = item.getUrl();
    // showLock must be set before bind to take effect.
    if (showLock && pack != null && pack.isLocked()) {
      cornerView.setVisibility(VISIBLE);
      lockView.setVisibility(VISIBLE);
    } else {
      cornerView.setVisibility(GONE);
      lockView.setVisibility(GONE);
    }

    // An explicit image URL takes priority and is loaded without the bitmap cache.
    if (!TextUtils.isEmpty(item.getImageUrl())) {
      Glide.with(getContext())
          .load(item.getImageUrl())
          .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.a))
          .into(imageView);
    } else if (pack != null) {
      // Clears the previous image first so a reused view never shows a stale preview.
      releaseBitmap();

      boolean useGlide = true;
      // An entry can exist with a null bitmap; useGlide then stays true and the preview is loaded
      // again.
      if (BitmapCache.getInstance().contains(packId)) {
        Bitmap bmp = BitmapCache.getInstance().get(packId);
        if (bmp != null) {
          useGlide = false;
          hasCustomBitmap = true;
          imageView.setImageBitmap(bmp);
        }
      }

      if (useGlide) {
        Glide.with(getContext())
            .q(AppCore.getPackManager().getPreview(packId))
            .apply(new RequestOptions().override(bannerWidth, bannerHeight).diskCacheStrategy(DiskCacheStrategy.a))
            .G0(this)
            .into(imageView);
      }
    }

    String text = null;
    if(!TextUtils.isEmpty(item.getText())) {//use the item's own text if it is not empty
      text = item.getText();
    } else if (!TextUtils.isEmpty(item.getTextResName())) { //look up the text in string resources
      int stringId = ThemeUtils.getIdentifier(item.getTextResName(), "string");
      if (stringId > 0) {
        text = getResources().getString(stringId);
      }
    }
    if (TextUtils.isEmpty(text)) { // if still no text show title of the pack
      text = AppCore.getPackManager().getPackTitle(packId);
    }

    nameView.setText(text);

    // Only packs that are not installed show progress; installed or unknown packs get 0 and a
    // multi-line name.
    if (pack != null && !pack.isInstalled()) {
      applyProgress(pack.getProgress());
    } else {
      percent = 0;
      progressView.setProgress(percent);
      nameView.setSingleLine(false);
    }
  }

  @Override
  public boolean onLoadFailed(GlideException e, Object model, GlideTarget<Drawable> target, boolean isFirstResource) {
    // Returning false lets Glide handle the failure as it normally would.
    return false;
  }

  @Override
  public boolean onResourceReady(Drawable resource, Object model, GlideTarget<Drawable> target, DataSource dataSource, boolean isFirstResource) {
    // Assumes a BitmapDrawable and a non-null pack. An immutable copy is cached, so the cache's
    // bitmap is separate from the one Glide manages; a null config falls back to ARGB_8888.
    // Returning false lets Glide still set the image on the target.
    Bitmap bmp = ((BitmapDrawable) resource).getBitmap();
    Bitmap.Config config = bmp.getConfig() != null ? bmp.getConfig() : Bitmap.Config.ARGB_8888;
    BitmapCache.getInstance().put(pack.getPackId(), bmp.copy(config, false));
    return false;
  }

  /**
   * A bitmap taken from the cache is only detached here, as the cache still holds it. Anything else is left to Glide to clear.
   */
  public void releaseBitmap() {
    if (hasCustomBitmap) {
      if (imageView.getDrawable() instanceof BitmapDrawable) {
        Bitmap bitmap = ((BitmapDrawable) ((imageView).getDrawable())).getBitmap();
        if (bitmap != null) {
          imageView.setImageResource(0);
        }
      }
    } else if (!AppCore.isActivityGone(getContext())) {
      Glide.with(getContext()).clear(imageView);
    }
    hasCustomBitmap = false;
  }

  @Override
  public void setDownloadingState(boolean state) {
    downloading = state;
  }

  @Override
  public void setUninstallingState(boolean state) {

  }

  @Override
  public boolean isDownloading() {
    return downloading;
  }

  @Override
  public void setProgress(int progress) {
    applyProgress(progress);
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

  @Override
  public void onClick(View view) {
    // An item URL overrides every other click, including the options button.
    if (!TextUtils.isEmpty(packUrl)) {
      AppLauncher.open(getContext(), packUrl);
    } else if (view.getId() == R.id.btn_options) {
      showPopupMenu(view);
    } else if (actionListener != null && pack != null) {
      // With banner clicks turned off, only taps on the image are ignored; the options button
      // still works.
      if (view.getId() == R.id.package_image && !bannerClickEnabled) return;
      // Installed packs ask for option 3 from either view. An image tap on a pack that is not
      // installed asks for 1. Any other case keeps 2.
      if (pack.isInstalled()) {
        setOptions(3);
      } else if (view.getId() == R.id.package_image) {
        setOptions(1);
      }
      actionListener.onPackAction(this);
      setOptions(2);
    }
  }

  /**
   * If set to false, clicks on the banner image are ignored
   */
  public void setBannerClickEnabled(boolean val) {
    bannerClickEnabled = val;
  }

  public void setOptions(int options) {
    this.options = options;
  }

  /**
   * Takes effect at the next bind.
   */
  public void setShowLock(boolean show) {
    showLock = show;
  }

  public SmallBannerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public SmallBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }
}
