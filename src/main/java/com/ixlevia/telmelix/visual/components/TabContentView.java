/*
 * A reusable list row that shows one ContentItem according to its type: a title with a tag label,
 * a preloaded banner, a pack banner image loaded through Glide, or a horizontal RecyclerView of
 * previews, tags or strings. setContent hides every section, then shows only what the type needs.
 * It also records the pack, link URL, tag and download flag that the click handlers and the
 * PackStateProvider getters read later. Download progress arrives through setProgress and switches
 * between the progress bar and the download button. While the row is attached, a global layout
 * listener keeps the title's maximum width fitted beside the tag label.
 */
package com.ixlevia.telmelix.visual.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.support.v7.widget.af;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.DownloadManager;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.utils.ThumbnailPaths;
import com.ixlevia.telmelix.utils.content.ContentEntry;
import com.ixlevia.telmelix.utils.content.ContentItem;
import com.ixlevia.telmelix.utils.content.ContentTypes;
import com.ixlevia.telmelix.visual.AllTagsActivity;
import com.ixlevia.telmelix.visual.adapters.PreviewAdapter;
import com.ixlevia.telmelix.visual.adapters.StringListAdapter;
import com.ixlevia.telmelix.visual.adapters.TagsAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TabContentView extends RelativeLayout implements View.OnClickListener, PackStateProvider, DownloadStateListener {
    private ImageView bannerImage;
    private TextView packNameView;
    private TextView titleView;
    private TextView tagView;
    private View infoView;
    private RecyclerView recyclerView;
    private PreviewAdapter previewAdapter;
    private TagsAdapter tagsAdapter;
    private ContentListener listener;
    private PackItem pack;
    /**
     * The listener reads this option code through getOptions. onClick sets it to 3 or 1 only
     * around onPackClick, then restores it to 2.
     */
    private int options = 2;
    private boolean downloading;
    private PackProgressView progressView;
    private View downloadView;
    private String linkUrl;
    private String tag;
    private boolean hasExtraInfo;
    private boolean showAllTags;
    /**
     * -1 means the ratio has not been measured yet. It is computed once from the bundled banner's
     * bounds and shared by every row, because the field is static.
     */
    private static float bannerAspectRatio = -1.0f;
    private BannerView bannerView;
    private int progress;
    private boolean bannerClickEnabled = true;
    /**
     * Kept as one final instance so that onDetachedFromWindow removes the same listener that
     * onAttachedToWindow added.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener titleWidthListener = this::updateTitleWidth;
    /**
     * Caches the last applied width, so setMaxWidth runs only when the value changes.
     */
    private int titleMaxWidth = -1;

    public TabContentView(Context context) {
        super(context);
        init();
    }

    public TabContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int padding = getResources().getDimensionPixelSize(R.dimen.content_item_padding);
        int previewSize = getResources().getDimensionPixelSize(R.dimen.preview_image_size);
        Context ctx = getContext();
        // Clicks are forwarded only when the hosting context implements ContentListener; both
        // click handlers require a non-null listener.
        if (ctx instanceof ContentListener) {
            listener = (ContentListener) ctx;
        }
        previewAdapter = new PreviewAdapter(ctx, previewSize);
        previewAdapter.setOnItemClickListener(this);
        tagsAdapter = new TagsAdapter(new ArrayList<>());
        inflate(getContext(), R.layout.content_view, this);
        titleView = (TextView) findViewById(R.id.name_text);
        packNameView = (TextView) findViewById(R.id.pack_name_text);
        bannerImage = (ImageView) findViewById(R.id.banner_image);
        tagView = (TextView) findViewById(R.id.tags_text);
        downloadView = findViewById(R.id.download_button);
        infoView = findViewById(R.id.info_button);
        recyclerView = (RecyclerView) findViewById(R.id.grid_recycler_view);
        // The cache starts at 0; setContent raises it to 3, or to 100 for string lists.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpacingDecoration(padding, 0, 0));
        recyclerView.getItemAnimator().f();
        recyclerView.getItemAnimator().b(0);
        recyclerView.getItemAnimator().a(0);
        ((af) recyclerView.getItemAnimator()).j();
        progressView = (PackProgressView) findViewById(R.id.progress_view);
        bannerView = (BannerView) findViewById(R.id.banner_view);

        // Only the bounds are decoded, so no pixels are allocated. The ratio is height over width:
        // a 1000x400 image gives 0.4.
        if (bannerAspectRatio == -1) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            InputStream stream = null;
            try {
                stream = ctx.getAssets().open("banners/banner1.jpg");
                BitmapFactory.decodeStream(stream, null, opts);
                bannerAspectRatio = opts.outHeight / (float) opts.outWidth;
            } catch (Exception e) {
                // ignore exception
            } finally {
                // The asset stream is closed whether or not decoding succeeded.
                FileIOTools.close(stream);
            }
        }
        // The banner spans the screen minus padding on both sides and keeps the aspect ratio. With
        // a 1080 px screen and 16 px padding, the width is 1048 and the height is (int) (1048 *
        // 0.4) = 419.
        int w = getResources().getDisplayMetrics().widthPixels - padding * 2;
        bannerView.getLayoutParams().width = w;
        bannerView.getLayoutParams().height = (int) (w * bannerAspectRatio);

        // The tag width is only known after layout, so the title is refitted on every layout pass
        // while the row is attached.
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so listeners do not pile up when the
        // row is attached again.
        getViewTreeObserver().addOnGlobalLayoutListener(titleWidthListener);
    }

    /**
     * Rows are reused, so every section is hidden first and then only the parts the item's type
     * calls for are shown again.
     */
    public final void setContent(ContentItem item) {
        titleView.setVisibility(GONE);
        tagView.setVisibility(GONE);
        infoView.setVisibility(GONE);
        bannerImage.setVisibility(GONE);
        recyclerView.setVisibility(GONE);
        bannerView.setVisibility(GONE);
        // Resets the cache size, because an earlier string-list binding may have raised it to 100.
        recyclerView.setItemViewCacheSize(3);

        bannerImage.setOnClickListener(this);
        tagView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
        infoView.setOnClickListener(this);

        tag = item.getTag();
        String type = item.getType();
        // Only a title item tagged "more" sets this flag; tapping the tag label then opens
        // AllTagsActivity instead of a link.
        showAllTags = "more".equals(tag) && ContentTypes.isTitle(type);

        // An explicit title wins. Otherwise the title key is looked up as a string resource name,
        // and a non-positive id leaves name null, so no title is shown.
        String name = null;
        if (!TextUtils.isEmpty(item.getTitle()))
            name = item.getTitle();
        else if (!TextUtils.isEmpty(item.getTitleKey())) {
            Resources resources = getResources();
            String key = item.getTitleKey();
            int id = PSApplication.getResourceId(key, "string");
            if (id > 0) {
                name = resources.getString(id);
            }
        }
        if (ContentTypes.isTitle(type)) {
            if (!TextUtils.isEmpty(name)) {
                titleView.setText(name);
                titleView.setVisibility(VISIBLE);
            }
            // The tag is also treated as a string resource name, and the label appears only when
            // that resource is found.
            if (!TextUtils.isEmpty(tag)) {
                String key = tag;
                Resources resources = getResources();
                int id = PSApplication.getResourceId(key, "string");
                if (id > 0) {
                    String tagName = resources.getString(id);
                    tagView.setText(tagName);
                    tagView.setVisibility(VISIBLE);
                }
            }
        } else if (ContentTypes.isBanner(type)) {
            // The banner view becomes visible only if it has already loaded; otherwise it stays
            // hidden from the reset above.
            if (bannerView.isLoaded()) {
                bannerView.setVisibility(VISIBLE);
            }
        } else {
            // Pack banners put the name in packNameView instead of the title.
            if (!TextUtils.isEmpty(name) && !ContentTypes.isPackBanner(type)) {
                titleView.setText(name);
                titleView.setVisibility(VISIBLE);
            }

            int packId = item.getPackId();
            // pack can be null. The branches below then fall back to the item's own banner URL,
            // preview URLs and link URL.
            pack = PackagesStore.getInstance().getPack(packId);

            linkUrl = item.getLinkUrl();
            // A non-empty tag is required, and onClick uses this flag to choose openExtraLink over
            // openLink.
            hasExtraInfo = !TextUtils.isEmpty(tag) && item.hasExtraInfo();
            downloading = DownloadManager.getInstance().isDownloading(packId);

            if (ContentTypes.isPackBanner(type)) {
                infoView.setVisibility(VISIBLE);
                bannerImage.setVisibility(VISIBLE);
                // Activity.isDestroyed() is only available from API 17
                boolean isActivityDestroyed = PSApplication.isApi17OrHigher() && ((Activity) getContext()).isDestroyed();
                // Image loading is skipped once the hosting activity is destroyed.
                if (!isActivityDestroyed) {
                    // One request with disk caching disabled is built here; each case below then
                    // gives it a URL and the target view.
                    c_2 request = g_2.b(getContext())
                            .e()
                            .h()
                            .i()
                            .a(DiskCacheStrategy.NONE);

                    if (pack != null) {
                        packNameView.setText(PackagesStore.getPackName(packId));

                        // The banner URL is derived from the pack identifier: identifier abc gives
                        // abc.jpg under the banners path, with the pack's local thumbnail also
                        // passed in.
                        request
                                .a("http://media.example/ps_banners/" + pack.getIdentifier() + ".jpg")
                                .b(ThumbnailPaths.loadThumbnail(getContext(), PackagesStore.getThumbnailPath(pack.getId())))
                                .a(bannerImage);
                    } else if (!TextUtils.isEmpty(item.getBannerUrl())) {
                        packNameView.setText(name);

                        request
                                .a(item.getBannerUrl())
                                .a(bannerImage);
                    }
                }
            } else if (ContentTypes.isPreviews(type)) {
                final String URL = "http://media.example/previews/";
                ArrayList<String> imageURLs = new ArrayList<>();
                // The item's own preview URLs win. Otherwise eight URLs numbered 1 to 8 are built
                // under a folder named after the pack identifier. With neither, the adapter gets
                // an empty list.
                if (item.hasPreviewUrls()) {
                    imageURLs.addAll(item.getPreviewUrls());
                } else if (pack != null) {
                    String prefix = URL + pack.getIdentifier() + "/";
                    for (int i = 1; i <= 8; i++) {
                        imageURLs.add(prefix + i + ".jpg");
                    }
                }

                previewAdapter.setUrls(imageURLs);
                previewAdapter.setPackId(packId);

                if (!TextUtils.isEmpty(tag)) {
                    tagView.setVisibility(VISIBLE);
                    tagView.setText(R.string.all_styles);
                }
                recyclerView.setVisibility(VISIBLE);

                // The scroll position is kept only when the recycler already shows a
                // PreviewAdapter. It is captured before setAdapter and restored after it.
                Parcelable state = recyclerView.getAdapter() instanceof PreviewAdapter ? recyclerView.getLayoutManager().onSaveInstanceState() : null;
                recyclerView.setAdapter(previewAdapter);
                if (state != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(state);
                }
            } else if (ContentTypes.isTags(type)) { // tags
                List<ContentEntry> tags = item.getEntries();
                // A null or empty tag list leaves the recycler hidden.
                if (tags != null && !tags.isEmpty()) {
                    recyclerView.setVisibility(VISIBLE);
                    tagsAdapter.setEntries(tags);
                    // As with previews, the scroll position carries over only when the previous
                    // adapter was also a TagsAdapter.
                    Parcelable state = recyclerView.getAdapter() instanceof TagsAdapter ? recyclerView.getLayoutManager().onSaveInstanceState() : null;
                    recyclerView.setAdapter(tagsAdapter);
                    if (state != null) {
                        recyclerView.getLayoutManager().onRestoreInstanceState(state);
                    }
                }
            } else if (ContentTypes.isStringList(type) && item.hasStringList()) {
                // A new adapter is built on every bind. The large cache keeps all string item
                // views instead of rebinding them while scrolling.
                StringListAdapter adapter = new StringListAdapter(getContext(), item.getStringList());
                recyclerView.setItemViewCacheSize(100);
                recyclerView.setVisibility(VISIBLE);
                recyclerView.setAdapter(adapter);
            }

            // For an installed pack, the tag label is replaced by the installed text and progress
            // is zeroed. Otherwise the pack's stored download progress drives the bar and the
            // button.
            if (pack != null) {
                if (!pack.isInstalled()) {
                    updateProgress(pack.getDownloadProgress());
                } else {
                    progress = 0;
                    tagView.setText(R.string.installed);
                    tagView.setVisibility(VISIBLE);
                    progressView.setProgress(0);
                    progressView.setVisibility(GONE);
                    downloadView.setVisibility(GONE);
                }
            } else {
                // Without a pack, the tag label follows only whether a tag is set, and the
                // download controls stay hidden.
                tagView.setVisibility(TextUtils.isEmpty(tag) ? GONE : VISIBLE);
                progressView.setProgress(0);
                progressView.setVisibility(GONE);
                downloadView.setVisibility(GONE);
            }
            // Refits the title now instead of waiting for the next layout pass.
            updateTitleWidth();
        }
    }

    /**
     * Needs a non-null pack. The downloading flag is only switched from false to true here by
     * asking DownloadManager; it goes back to false through setDownloadingState or the next
     * setContent. The three outcomes are: downloading shows the bar and hides the button;
     * installed hides both; otherwise the button is shown. The visibility checks avoid redundant
     * setVisibility calls. The progress value is pushed to the bar in every case.
     */
    private void updateProgress(int progress) {
        this.progress = progress;
        if (!downloading) {
            downloading = DownloadManager.getInstance().isDownloading(pack.getId());
        }
        if (downloading) {
            if (progressView.getVisibility() != VISIBLE) {
                progressView.setVisibility(VISIBLE);
            }
            if (downloadView.getVisibility() != GONE) {
                downloadView.setVisibility(GONE);
            }
        } else {
            if (pack.isInstalled()) {
                downloading = false;
                if (progressView.getVisibility() != GONE) {
                    progressView.setVisibility(GONE);
                }
                if (downloadView.getVisibility() != GONE) {
                    downloadView.setVisibility(GONE);
                }
            } else {
                if (progressView.getVisibility() != GONE) {
                    progressView.setVisibility(GONE);
                }
                if (downloadView.getVisibility() != VISIBLE) {
                    downloadView.setVisibility(VISIBLE);
                }
            }
        }
        progressView.setProgress(progress);
    }

    private void updateTitleWidth() {
        // The title may use the row width minus the visible tag label: a 1000 px row with a 200 px
        // tag gives 800.
        int width = getMeasuredWidth();
        if (tagView.getVisibility() == VISIBLE) {
            width -= tagView.getMeasuredWidth();
        }
        if (width != titleMaxWidth) {
            titleMaxWidth = width;
            titleView.setMaxWidth(width);
        }
    }

    /**
     * Checked in order. A tap on the tag label opens all tags, the extra link or the tag link.
     * Without a pack, a set linkUrl is opened. Otherwise the listener gets onPackClick. Banner and
     * info taps need bannerClickEnabled, but other views such as the download button do not.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tags_text && !TextUtils.isEmpty(tag)) {
            if (showAllTags) {
                Intent intent = new Intent(getContext(), AllTagsActivity.class);
                getContext().startActivity(intent);
            } else if (hasExtraInfo) {
                PSApplication.openExtraLink(getContext(), tag);
            } else {
                PSApplication.openLink(getContext(), tag);
            }
        } else if (pack == null && !TextUtils.isEmpty(linkUrl)) {
            PSApplication.openLink(getContext(), linkUrl);
        } else if (listener != null && pack != null && ((view.getId() != R.id.banner_image && view.getId() != R.id.info_button) || bannerClickEnabled)) {
            // Installed packs report 3. Banner or info taps on an uninstalled pack report 1, and
            // the download button leaves 2. Because the options are reset to 2 right after the
            // call, the listener must read getOptions during onPackClick.
            if (pack.isInstalled()) {
                setOptions(3);
            } else if (view.getId() == R.id.banner_image || view.getId() == R.id.info_button) {
                setOptions(1);
            }
            listener.onPackClick(this);
            setOptions(2);
        }
    }

    @Override
    public void setUninstallingState(boolean uninstalling) {

    }

    @Override
    public void setDownloadingState(boolean downloading) {
        // Storing true stops updateProgress from querying DownloadManager; storing false lets the
        // next update query it again.
        this.downloading = downloading;
    }

    @Override
    public void setOptions(int options) {
        this.options = options;
    }

    @Override
    public final void setProgress(int progress) {
        updateProgress(progress);
    }


    public final boolean isShowingTags() {
        return recyclerView.getAdapter() instanceof TagsAdapter;
    }

    /**
     * If the adapter has no holder at this position, one is created and bound first. The change is
     * then posted with progress and the downloading flag as a payload pair.
     */
    public final void updateTagItem(int position, int progress, boolean downloading) throws IndexOutOfBoundsException {
        if (tagsAdapter.findViewHolder(position) == null) {
            TagsAdapter.TagViewHolder holder = (TagsAdapter.TagViewHolder) tagsAdapter.createViewHolder(recyclerView, 0);
            tagsAdapter.bindViewHolder(holder, position);
        }
        tagsAdapter.notifyItemChanged(position, Pair.create(progress, downloading));
    }

    @Override
    public final PackItem getPack() {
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
    public final int getOptions() {
        return options;
    }

    @Override
    public final boolean onItemClick(RecyclerView.a adapter, View v, int position, long id) {
        // linkUrl takes precedence. Otherwise the event carries the item id and 3 if installed,
        // else 1. Without a pack no event is sent.
        if (!TextUtils.isEmpty(linkUrl)) {
            PSApplication.openLink(getContext(), linkUrl);
        } else if (listener != null && bannerClickEnabled && pack != null) {
            listener.onItemClickEvent(new ItemClickEvent((int) id, pack.isInstalled() ? 3 : 1));
        }
        return false;
    }

    public void setBannerClickEnabled(boolean bannerClickEnabled) {
        // The flag is passed on to the tag adapter too, so tag item clicks follow the same switch
        // as banner and info clicks.
        this.bannerClickEnabled = bannerClickEnabled;
        tagsAdapter.setClickEnabled(bannerClickEnabled);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching the adapter and the layout listener keeps a detached row from holding item
        // views or refitting the title.
        getViewTreeObserver().removeGlobalOnLayoutListener(titleWidthListener);
        recyclerView.setAdapter(null);
        g_2.a(bannerImage);
    }
}
