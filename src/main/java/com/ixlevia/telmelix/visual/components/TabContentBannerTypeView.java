/*
 * Shows one store banner: the image comes from the banner's URL through Glide, or is decoded from
 * the pack's local image file when the URL is empty. The title comes from the banner title, then a
 * string resource named by the banner, then the pack name. bind() sets the pack, URL and lock
 * state that the click and progress methods read later. A click opens the banner's action URL if
 * it has one. Otherwise it is passed to the context's PackActionListener, with options set only
 * for the length of that call. Download progress is shown by switching between the progress bar
 * and the download button.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import androidx.annotation.ColorRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.collage.utils.WatermarkFactory;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.PackInfo;
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.utils.content.BannerItem;

public class TabContentBannerTypeView extends RelativeLayout implements View.OnClickListener, AddOnItem {
	private ImageView bannerImage;
	private View downloadButton;
	private TextView nameText;
	private PackProgressView progressView;
	private View cornerView;
	private View lockView;
	private View bottomPanel;
	private int viewWidth;
	private int packItemHeight;
	private int bottomBarHeight;

	private PackActionListener listener;

	private String actionUrl;

	/**
	 * Once true, this stays true through applyProgress, which stops asking the downloader. Only
	 * bind() and setDownloadingState can clear it.
	 */
	private boolean downloading;
	private PackInfo pack;
	private int progress;
	/**
	 * Records which way the image was loaded, so onDetachedFromWindow releases it the same way.
	 */
	private boolean localPreview;

	private boolean bannerClickEnabled = true;
	/**
	 * Resting value of options; onClick changes it only around the listener call.
	 */
	private int options = 2;

	public TabContentBannerTypeView(Context context) {
		super(context);
		init();
	}

	public TabContentBannerTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TabContentBannerTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Clicks without an action URL do nothing unless the hosting context implements
	 * PackActionListener.
	 */
	private void init() {
		if (getContext() instanceof PackActionListener) {
			listener = (PackActionListener) getContext();
		}

		Resources resources = getResources();
		viewWidth = resources.getDimensionPixelSize(R.dimen.store_view_width);
		packItemHeight = resources.getDimensionPixelSize(R.dimen.main_screen_pack_item_height);
		bottomBarHeight = getResources().getDimensionPixelSize(R.dimen.add_on_bottom_bar_height);

		inflate(getContext(), R.layout.store_package_item, this);
		bannerImage = (ImageView) findViewById(R.id.package_image);
		nameText = (TextView) findViewById(R.id.package_name);
		downloadButton = findViewById(R.id.btn_download);
		bottomPanel = findViewById(R.id.bottom_panel);
		progressView = (PackProgressView) findViewById(R.id.pack_progress);
		cornerView = findViewById(R.id.corner);
		lockView = findViewById(R.id.lock);
	}

	public void bind(BannerItem banner) {
		// The view may be rebound to another banner, so progress and button start hidden and
		// downloading is reset.
		progressView.setVisibility(GONE);
		downloadButton.setVisibility(GONE);

		int packId = banner.getPackId();
		downloading = false;
		pack = PackagesStore.getInstance().getPack(packId);
		actionUrl = banner.getActionUrl();
		// An empty image URL means the image is decoded locally, scaled to the store item size.
		localPreview = TextUtils.isEmpty(banner.getImageUrl());

		if (pack != null && pack.isLocked()) {
			cornerView.setVisibility(VISIBLE);
			lockView.setVisibility(VISIBLE);
		} else {
			cornerView.setVisibility(GONE);
			lockView.setVisibility(GONE);
		}

		if (!localPreview) {
			Glide.with(getContext())
					.load(banner.getImageUrl())
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.into(bannerImage);
		} else {
			Bitmap bmp = WatermarkFactory.decodeBitmap(PackagesStore.getPackImagePath(packId), viewWidth, packItemHeight);
			bannerImage.setImageBitmap(bmp);
		}

		// Title fallback: with an empty title and a resource name that resolves to 0 or to an
		// empty string, the pack name from PackagesStore is used.
		String text = null;
		if (!TextUtils.isEmpty(banner.getTitle())) {
			text = banner.getTitle();
		} else if (!TextUtils.isEmpty(banner.getTitleResName())) {
			int packnNameId = PSApplication.getResourceId(banner.getTitleResName(), "string");
			if (packnNameId > 0) {
				text = getResources().getString(packnNameId);
			}
		}
		if (TextUtils.isEmpty(text)) {
			text = PackagesStore.getPackName(packId);
		}

		nameText.setText(text);

		downloadButton.setOnClickListener(this);
		bannerImage.setOnClickListener(this);
		bottomPanel.setOnClickListener(this);

		// Only uninstalled known packs show download state; installed or unknown packs get zero
		// progress and keep the button hidden.
		if (pack != null && !pack.isInstalled()) {
			applyProgress(pack.getProgress());
		} else {
			progress = 0;
			progressView.setProgress(0);
			updateMaxWidth();
		}
	}

	public void clearClickListeners() {
		downloadButton.setOnClickListener(null);
		bannerImage.setOnClickListener(null);
		bottomPanel.setOnClickListener(null);
	}

	/**
	 * While the download button shows, the name loses bottomBarHeight of width, e.g. 300 − 48 =
	 * 252 px.
	 */
	private void updateMaxWidth() {
		if (downloadButton.getVisibility() == VISIBLE) {
			nameText.setMaxWidth((viewWidth - bottomBarHeight));
		} else {
			nameText.setMaxWidth(viewWidth);
		}
	}

	/**
	 * Requires pack to be non-null. progress keeps the value only while downloading, but the bar
	 * is always given the raw value.
	 */
	private void applyProgress(int value) {
		if (!downloading) {
			downloading = PacksSystemDownloader.getInstance().isDownloading(pack.getId());
		}

		if (downloading) {
			progress = value;

			progressView.setVisibility(VISIBLE);
			downloadButton.setVisibility(GONE);
		}
		else if (pack.isInstalled()) {
			progress = 0;
			progressView.setVisibility(GONE);
		}
		else {
			progress = 0;

			progressView.setVisibility(GONE);
			downloadButton.setVisibility(VISIBLE);
		}

		progressView.setProgress(value);
		updateMaxWidth();
	}

	@Override
	public void onClick(final View v) {
		// An action URL takes priority over any pack action.
		if (!TextUtils.isEmpty(actionUrl)) {
			PSApplication.openLink(getContext(), actionUrl);
		} else if (listener != null && pack != null) {
			// && binds before ||, so download-button clicks always pass, and image or panel clicks
			// pass only while bannerClickEnabled is true.
			if (v.getId() != R.id.package_image && v.getId() != R.id.bottom_panel || bannerClickEnabled) {
				if (pack.isInstalled()) {
					// 3 for an installed pack, 1 for an image or panel click on an uninstalled
					// one, otherwise the resting 2.
					setOptions(3);
				} else if (v.getId() == R.id.package_image || v.getId() == R.id.bottom_panel) {
					setOptions(1);
				}

				listener.onAddOnClick(this);
				// Restores the resting value, so the listener can read the chosen options only
				// during onAddOnClick.
				setOptions(2);
			}
		}
	}

	@Override
	public void setUninstallingState(boolean value) {
	}

	@Override
	public void setDownloadingState(boolean value) {
		downloading = value;
	}

	@Override
	public void setOptions(int value) {
		options = value;
	}

	@Override
	public void setProgress(int value) {
		applyProgress(value);
	}

	@Override
	public PackInfo getPack() {
		return pack;
	}

	@Override
	public boolean isDownloading() {
		return downloading;
	}

	@Override
	public int getProgress() {
		return progress;
	}

	@Override
	public int getOptions() {
		return options;
	}

	public void setBottomPanelColor(@ColorRes int colorId) {
		bottomPanel.setBackgroundResource(colorId);
		cornerView.setBackgroundResource(colorId);
	}

	public void setBannerClickEnabled(boolean bannerClickEnabled) {
		this.bannerClickEnabled = bannerClickEnabled;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// A locally decoded bitmap belongs to this view and is recycled here, so the view must be
		// bound again before it is shown again. A Glide-loaded image is released through Glide.
		if (localPreview) {
			BitmapDrawable b = (BitmapDrawable) bannerImage.getDrawable();
			if (b != null) {
				Bitmap bmp = b.getBitmap();
				if (bmp != null) {
					bmp.recycle();
				}
				bannerImage.setImageBitmap(null);
			}
		} else {
			Glide.clear(bannerImage);
		}
	}
}
