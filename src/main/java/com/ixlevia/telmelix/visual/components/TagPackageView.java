/*
 * Shows one pack row on a content tab, in one of three forms chosen by the item type. These are a
 * single banner image with the local pack image as placeholder, a horizontal strip of eight
 * preview images, or a horizontal list of banners driven by a ContentAdapter. All forms share a
 * header name and a top button that reads download, downloading or installed, plus a progress bar
 * fed by setProgress. Clicks and long-clicks on previews go to the context's PackActionListener.
 * updateItemProgress pushes download progress into the banner-list items by adapter position.
 * bind() must run first, since the click and progress code reads the pack it loads.
 */
package com.ixlevia.telmelix.visual.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.c_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.PackInfo;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.utils.content.BannerItem;
import com.ixlevia.telmelix.utils.content.ContentItem;
import com.ixlevia.telmelix.utils.content.PackHelper;
import com.ixlevia.telmelix.visual.adapters.ContentAdapter;
import com.ixlevia.telmelix.visual.adapters.PreviewAdapter;

import java.util.ArrayList;
import java.util.List;

public class TagPackageView extends RelativeLayout implements View.OnClickListener, AddOnItem, ItemLongClickListener {
	private ImageView banner;
	private TextView topButton;
	private View topLayout;
	private View bottomBar;
	private TextView bottomName;
	private RecyclerView recyclerView;
	private PreviewAdapter previewAdapter;
	private View bottomButton;
	private TextView topName;
	private PackProgressView progressView;
	private View cornerView;
	private View lockView;

	private ContentAdapter bannerAdapter;

	private Drawable placeholder;

	private PackActionListener listener;

	private PackInfo pack;
	private int packId;
	private boolean downloading;
	private int progress;
	/**
	 * Resting value of options; onClick changes it only around the listener call.
	 */
	private int options = 2;
	/**
	 * Built once in init and left null if the activity was already destroyed; bind then loads no
	 * banner image.
	 */
	private c_2<String> requestBuilder;

	public TagPackageView(Context context) {
		super(context);
		init();
	}

	public TagPackageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TagPackageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		int itemDecorationWidth = getResources().getDimensionPixelSize(R.dimen.recycler_view_decorator_space);
		int previewSize = getResources().getDimensionPixelSize(R.dimen.tag_pack_preview_size);

		if (getContext() instanceof PackActionListener) {
			listener = (PackActionListener) getContext();
		}

		previewAdapter = new PreviewAdapter(getContext(), previewSize);
		previewAdapter.setOnItemLongClickListener(this);

		bannerAdapter = new ContentAdapter(new ArrayList<>());

		inflate(getContext(), R.layout.tab_content_view, this);
		topName = (TextView) findViewById(R.id.top_name);
		bottomName = (TextView) findViewById(R.id.bottom_name);

		banner = (ImageView) findViewById(R.id.pack_banner);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		topButton = (TextView) findViewById(R.id.top_button);
		bottomButton = findViewById(R.id.bottom_button);
		bottomBar = findViewById(R.id.bottom_bar);
		topLayout = findViewById(R.id.top_layout);
		cornerView = findViewById(R.id.corner);
		lockView = findViewById(R.id.lock);
		cornerView.setBackgroundResource(R.color.pack_name_background);

		// No cached item views and zero-length animations, so rebinding the strip shows new
		// content at once without animating.
		recyclerView.setItemViewCacheSize(0);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		recyclerView.addItemDecoration(new LinearSpacingDecoration(itemDecorationWidth, 0, 0));
		recyclerView.getItemAnimator().setAddDuration(0);
		recyclerView.getItemAnimator().setRemoveDuration(0);
		recyclerView.getItemAnimator().setMoveDuration(0);
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

		progressView = (PackProgressView) findViewById(R.id.pack_progress);

		// One-shot listener: it removes itself at the first layout and then fixes the header
		// height to title_height.
		topLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				topLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				topLayout.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.title_height);
			}
		});

		// This listener stays registered, so the name width is recomputed on every layout, once
		// measured widths exist.
		topButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				updateMaxWidth();
			}
		});
		// Activity.isDestroyed exists only from API 17. The context is cast to Activity here.
		boolean skip = false;
		if (PSApplication.hasJellyBeanMr1()) {
			Activity activity = (Activity) getContext();
			skip = activity.isDestroyed();
		}

		if (!skip) {
			requestBuilder = Glide.with(getContext())
					.g()
					.d()
					.e()
					.diskCacheStrategy(DiskCacheStrategy.NONE);
		}
	}

	/**
	 * Every part starts hidden except the recycler, and the item type then decides what to show.
	 */
	public void bind(ContentItem item) {
		topLayout.setVisibility(GONE);
		bottomBar.setVisibility(GONE);
		recyclerView.setVisibility(VISIBLE);
		banner.setVisibility(GONE);
		cornerView.setVisibility(GONE);
		lockView.setVisibility(GONE);

		// true when this view now shows a different pack than before
		boolean isNewItem = packId != item.getPackId();

		packId = item.getPackId();
		downloading = PacksSystemDownloader.getInstance().isDownloading(packId);
		pack = PackagesStore.getInstance().getPack(packId);
		String extra = item.getType();

		String packName = PackagesStore.getPackName(packId);
		topName.setText(packName);
		bottomName.setText(packName);

		// The bottom bar and name show for banner items even when the pack is unknown, but the
		// image needs a known pack.
		if (PackHelper.isBannerType(extra)) {
			bottomBar.setVisibility(VISIBLE);
			bottomName.setText(packName);
			recyclerView.setVisibility(GONE);
		}

		if (PackHelper.isBannerType(extra) && pack != null) {
			// The placeholder is decoded from the local pack file only when the pack changed or
			// detaching cleared it, and is otherwise reused.
			if (isNewItem || placeholder == null) {
				placeholder = BitmapUtils.createDrawable(getContext(), PackagesStore.getPackImagePath(pack.getId()));
			}

			if (requestBuilder != null) {
				requestBuilder
						.load("http://cdn.example/ps_banners/" + pack.getName() + ".jpg")
						.placeholder(placeholder)
						.into(banner);
			}

			banner.setVisibility(VISIBLE);
			recyclerView.setVisibility(GONE);

			if (pack.isLocked()) {
				cornerView.setVisibility(VISIBLE);
				lockView.setVisibility(VISIBLE);
			}
		} else if (PackHelper.isPreviewType(extra)) {
			ArrayList<String> links = new ArrayList<>();
			// Previews are eight links, numbered 1 to 8, under the pack's remote name. An unknown
			// pack leaves the list empty.
			if (pack != null) {
				String prefix = "http://cdn.example/previews/" + pack.getName() + "/";
				for (int i = 1; i <= 8; i++) {
					links.add(prefix + i + ".jpg");
				}
			}

			// The adapter is given the pack id along with the URLs.
			previewAdapter.setUrls(links);
			previewAdapter.setPackId(packId);

			topLayout.setVisibility(VISIBLE);

			// Scroll position is carried over only when a preview strip was already attached. A
			// row that switches from a banner list to previews starts at the first item.
			Parcelable state = null;
			if (recyclerView.getAdapter() instanceof PreviewAdapter) {
				state = recyclerView.getLayoutManager().onSaveInstanceState();
			}

			recyclerView.setAdapter(previewAdapter);
			if (state != null) {
				recyclerView.getLayoutManager().onRestoreInstanceState(state);
			}
		} else if (PackHelper.isBannerListType(extra)) {
			List<BannerItem> banners = item.getBanners();
			// With null or empty banners the recycler keeps whatever adapter it already had, and
			// stays visible.
			if (banners != null && !banners.isEmpty()) {
				bannerAdapter.setBanners(banners);

				Parcelable state = null;
				if (recyclerView.getAdapter() instanceof ContentAdapter) {
					state = recyclerView.getLayoutManager().onSaveInstanceState();
				}

				recyclerView.setAdapter(bannerAdapter);
				if (state != null) {
					recyclerView.getLayoutManager().onRestoreInstanceState(state);
				}
			}
		}

		banner.setOnClickListener(this);
		topButton.setOnClickListener(this);
		bottomButton.setOnClickListener(this);

		// An installed pack shows the installed label with no progress. An unknown pack only hides
		// the bar and leaves both buttons as the last bind left them.
		if (pack != null) {
			if (!pack.isInstalled()) {
				applyProgress(pack.getProgress());
			} else {
				progress = 0;
				topButton.setVisibility(VISIBLE);
				topButton.setText(R.string.pack_installed);
				progressView.setProgress(0);
				progressView.setVisibility(GONE);
				bottomButton.setVisibility(GONE);
			}
		} else {
			progressView.setProgress(0);
			progressView.setVisibility(GONE);
		}
		updateMaxWidth();
	}

	/**
	 * Requires pack to be non-null. downloading is sticky as in bind. The checks before
	 * setVisibility skip calls that would change nothing.
	 */
	private void applyProgress(int value) {
		if (!downloading) {
			downloading = PacksSystemDownloader.getInstance().isDownloading(pack.getId());
		}
		if (downloading) {
			topButton.setText(R.string.pack_downloading);

			progress = value;

			if (progressView.getVisibility() != VISIBLE) {
				progressView.setVisibility(VISIBLE);
			}
			if (bottomButton.getVisibility() != GONE) {
				bottomButton.setVisibility(GONE);
			}
		} else if (pack.isInstalled()) {
			// Clears the flag set by setDownloadingState once the pack turns out to be installed.
			downloading = false;

			topButton.setText(R.string.pack_installed);

			progress = 0;
			if (progressView.getVisibility() != GONE) {
				progressView.setVisibility(GONE);
			}
			if (bottomButton.getVisibility() != GONE) {
				bottomButton.setVisibility(GONE);
			}
		} else {
			topButton.setText(R.string.download);

			progress = 0;
			if (progressView.getVisibility() != GONE) {
				progressView.setVisibility(GONE);
			}
			if (topButton.getVisibility() != VISIBLE) {
				topButton.setVisibility(VISIBLE);
			}
			if (bottomButton.getVisibility() != VISIBLE) {
				bottomButton.setVisibility(VISIBLE);
			}
		}

		// Unlike bind, the bar receives progress, so outside a download it is always set to 0.
		progressView.setProgress(progress);
	}

	/**
	 * Works from measured widths, e.g. 720 − 200 = 520 px for the name. Before the first measure
	 * both are 0, and the topButton listener runs it again after layout.
	 */
	private void updateMaxWidth() {
		int maxWidth = getMeasuredWidth();
		if (topButton.getVisibility() == VISIBLE) {
			topName.setMaxWidth((maxWidth - topButton.getMeasuredWidth()));
		} else {
			topName.setMaxWidth(maxWidth);
		}
	}

	@Override
	public void onClick(View v) {
		if (listener != null && pack != null) {

			// Top-button taps are ignored while the downloader reports this pack in progress. The
			// downloader is asked directly, not the downloading field.
			if (v.getId() == R.id.top_button && PacksSystemDownloader.getInstance().isDownloading(pack.getId())) {
				return;
			}

			if (pack.isInstalled()) {
				// 3 for installed, 1 for a banner tap on an uninstalled pack, otherwise 2. It is
				// reset to 2 after the listener returns.
				setOptions(3);
			} else if (v.getId() == R.id.pack_banner) {
				setOptions(1);
			}

			listener.onAddOnClick(this);
			setOptions(2);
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

	/**
	 * True only while the banner list adapter is attached, not for the single banner or preview
	 * forms.
	 */
	public boolean isBannerMode() {
		return recyclerView.getAdapter() instanceof ContentAdapter;
	}

	/*
	 * try to update item progress in adapter by passed position
	 */
	public void updateItemProgress(int position, int itemId, int progress, boolean downloading) throws IndexOutOfBoundsException {
		// A position without a live holder gets a fresh holder created and bound, so state can
		// still be checked and updated.
		ContentAdapter.ContentHolder holder = bannerAdapter.getHolder(position);

		/* the holder is null when the item is not visible, so a new one is created and bound
		 */
		if (holder == null) {
			holder = (ContentAdapter.ContentHolder) bannerAdapter.createViewHolder(recyclerView, 0);
			bannerAdapter.bindViewHolder(holder, position);
		}

		// The update is applied only if the holder's pack matches itemId; a mismatch is ignored.
		if (holder.banner.getPack() != null && holder.banner.getPack().getId() == itemId) {
			holder.banner.setDownloadingState(downloading);
			// A finished download resets the item to 0 and asks the adapter to rebind it.
			if (!downloading) {
				holder.banner.setProgress(0);
				bannerAdapter.notifyItemChanged(position);
			} else if (holder.banner.getProgress() <= progress) {
				holder.banner.setProgress(progress);
			} else {
				holder.banner.setProgress(holder.banner.getProgress());
			}
		}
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

	/**
	 * The adapter's item id is sent as the pack id of the request, with 3 if this row's pack is
	 * installed and 1 otherwise. Returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onItemLongClick(RecyclerView.Adapter adapter, View v, int position, long id) {
		if (listener != null) {
			listener.onItemChanged(new PackDownloadRequest((int) id, pack.isInstalled() ? 3 : 1));
		}

		return false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Dropping the placeholder forces the next bind to decode it again. Detaching the adapter
		// and clearing Glide releases the row's images.
		placeholder = null;
		recyclerView.setAdapter(null);
		Glide.clear(banner);
	}
}
