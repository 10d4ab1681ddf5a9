/*
 * Renders one pack as a card tile with name, preview icon, lock corner, deal badge, progress and
 * an install/delete action button. init inflates the layout, caches child views, styles the card
 * and sets up Glide; bind stores the pack and dispatches to bindMusicPack for MusicPackage items
 * or bindPackData otherwise, and either one ends by setting bound and calling refreshState. Once
 * bound, invalidate and onProgress resync the views from the pack; before that they only redraw,
 * because pack is still null. The installed, locked and downloading fields cache the last applied
 * state so setters can skip repeated work. Action button taps are routed by its String tag to
 * directAction.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.MusicPackage;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.PackNameFormatter;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader;

import app.glide.bitmap.ShimmerPlaceholder;
import app.highlight.HighlightManager2;
import app.model.PreviewModel;
import app.resources.ColorRes;
import app.resources.ColorRes2;
import app.resources.DimenRes;
import app.resources.IdResources;
import app.resources.LayoutRes;
import app.resources.ResourceIds;

import java.util.Locale;

public class AddOnsListElement extends CardView implements PackListItem, View.OnClickListener {
    private PackItem pack;

    /**
     * Set only after pack has been assigned by a bind; it gates the invalidate and onProgress
     * paths that dereference pack.
     */
    private boolean bound = false;

    // view elements
    private TextView nameView;
    private ImageView iconView;
    private ImageView placeholderView;
    private ImageView lockView;
    private ImageView actionButton;
    private PackProgressView progressView;
    private View bottomBar;
    private AddOnCornerView cornerView;
    private View dealBadge;
    private TextView discountText;
    private View contentView;

    /**
     * With showPackName and a non-empty content type title the result is "Type - Description", for
     * example "T - D", without formatting or id. Otherwise it is the formatted description,
     * followed by "(42)" with no space for pack id 42 when debug is enabled.
     */
    private String getPackName() {
        String packName = AppCore.getPackManager().getPackDescription(pack.getPackId());
        if (showPackName) {
            String typeName = AppCore.getPackManager().getContentTypeTitle(getResources(), pack.getContentType());
            if (!typeName.isEmpty()) {
                return typeName + " - " + packName;
            }
        }
        return AppCore.isDebugEnabled() ? PackNameFormatter.format(packName) + "(" + pack.getPackId() + ")" : PackNameFormatter.format(packName);
    }

    private void bindPackData() {
        // Only the pack whose url is "pro" can show the deal badge; the discount comes from the
        // SHOW_PRO_DEAL2 preference.
        if (pack.getUrl().equals("pro")) {
            int saleAmount = AppCore.getPreferences().getInt("SHOW_PRO_DEAL2");
            if (saleAmount > 0) {
                dealBadge.setBackgroundResource(ColorRes2.proDealBackground);
                dealBadge.setVisibility(VISIBLE);
                discountText.setVisibility(VISIBLE);
                // Locale.US keeps the digits ASCII; an amount of 30 renders as "-30%".
                discountText.setText(String.format(Locale.US, "-%d%%", saleAmount));
            }
        } else {
            dealBadge.setVisibility(GONE);
            discountText.setVisibility(GONE);
        }
        nameView.setText(getPackName());
        setLocked(pack.isLocked());
        // The value of pack.getType() is used as the download percent; a positive value on a pack
        // that is not installed shows progress.
        int percent = pack.getType();
        if (!pack.isInstalled() && pack.getType() > 0) {
            setDownloadingState(true);
            progressView.setProgress(percent);
        } else {
            progressView.setVisibility(GONE);
        }
        setInstalled(pack.isInstalled());

        actionButton.setVisibility(showActionButton ? VISIBLE : GONE);
        bottomBar.setVisibility(VISIBLE);
        contentView.setVisibility(VISIBLE);
        bound = true;

        // Clears any background color so only the loaded preview or its shimmer placeholder shows.
        iconView.setBackgroundColor(0);
        if (!AppCore.isContextDestroyed(getContext())) {
            // Cancels the previous Glide request on iconView so a reused tile cannot show an
            // earlier pack's image.
            clearIcon();
            glideManager.load(new PreviewModel(
                    String.valueOf(pack.getPackId()),
                    AppCore.getPackManager().getPackPreviewUri(pack.getPackId()).toString()))
            .apply(RequestOptions.centerCropTransform())
            .placeholder(ShimmerPlaceholder.createDrawable())
            .into(iconView);
        }
        placeholderView.setVisibility(GONE);
        // Overrides the earlier setDownloadingState(true) with the downloader's actual state for
        // this pack id.
        setDownloadingState(PacksSystemDownloader.getInstance().isDownloading(pack.getPackId()));
        refreshState();
    }

    /**
     * Binds a music pack, which shows a tinted placeholder instead of a preview.
     */
    private void bindMusicPack() {
        dealBadge.setVisibility(GONE);
        discountText.setVisibility(GONE);
        nameView.setText(pack.getName());
        // Music packs are never shown as locked.
        setLocked(false);
        int percent = pack.getType();
        if (!pack.isInstalled() && pack.getType() > 0) {
            setDownloadingState(true);
            progressView.setProgress(percent);
        } else {
            progressView.setVisibility(GONE);
        }
        setInstalled(pack.isInstalled());

        actionButton.setVisibility(showActionButton ? VISIBLE : GONE);
        bottomBar.setVisibility(VISIBLE);
        contentView.setVisibility(VISIBLE);
        bound = true;

        int resId = ResourceIds.musicPlaceholder;
        // Hides the action button regardless of showActionButton set a few lines above.
        actionButton.setVisibility(GONE);
        iconView.setImageDrawable(null);
        placeholderView.setVisibility(VISIBLE);
        placeholderView.setImageResource(resId);
        ImageViewCompat.setImageTintList(placeholderView, ColorStateList.valueOf(ResourceUtils.resolveThemeAttr(getContext(), ColorRes.musicIconTint)));
        // The placeholder is drawn at 45% of its size in both axes.
        placeholderView.setScaleX(0.45f);
        placeholderView.setScaleY(0.45f);
        setDownloadingState(PacksSystemDownloader.getInstance().isDownloading(pack.getPackId()));
        refreshState();
    }

    @Override
    public boolean isDownloading() {
        return downloading;
    }

    /**
     * Last percent passed to updateProgress, exposed through getPercent.
     */
    private int percent;
    private boolean locked;
    private boolean downloading;
    /**
     * Cached states, compared by updateProgress and the setters before touching views.
     */
    private boolean installed;
    private View.OnClickListener clickListener;
    private PackActionListener directAction;

    private View highLightView;


    @Override
    public void onProgress(int data) {
        // Progress before a bind is dropped, because updateProgress reads pack.
        if (bound) {
            updateProgress(data);
        }
        // Calls the superclass directly, bypassing this class's invalidate, so this is only a
        // redraw without refreshState.
        super.invalidate();
    }

    /**
     * Updates only progress element for the specific percent.
     *
     * @param progressPercent download progress in %
     */
    private void updateProgress(int progressPercent) {
        // update elements for item
        // update progress percent
        this.percent = progressPercent;
        // Resyncs install and lock state only when the pack changed since it was last applied.
        if (installed != pack.isInstalled()) {
            setInstalled(pack.isInstalled());
        }
        if (locked != pack.isLocked()) {
            setLocked(pack.isLocked());
        }
        if (downloading) {
            progressView.setVisibility(VISIBLE);
            progressView.setProgress(percent);
        }
    }

    /**
     * Updates the action button and bottom bar depending on {@code installed}
     *
     * @param installed installed state
     */
    private void setInstalled(boolean installed) {
        // The tag is set before the early return, so onClick always sees the current action even
        // when the state is unchanged.
        actionButton.setTag(installed ? "TAG_DELETE" : "TAG_DOWNLOAD");
        if (this.installed == installed) {
            return;
        }
        // For music packs, bindMusicPack hides the button again after this runs.
        if (showActionButton) {
            actionButton.setVisibility(VISIBLE);
        }

        this.installed = installed;
        actionButton.setEnabled(true);

        nameView.setSelected(installed);

        if (installed) {
            bottomBar.setBackgroundColor(ResourceUtils.resolveThemeAttr(getContext(), ColorRes.installedPackBackground));
            actionButton.setImageResource(ResourceIds.deleteIcon);
            ImageViewCompat.setImageTintList(actionButton, ContextCompat.getColorStateList(getContext(), ColorRes2.deleteIconTint));
        } else {
            bottomBar.setBackgroundColor(ResourceUtils.resolveThemeAttr(getContext(), ColorRes.packBackground));
            actionButton.setImageResource(ResourceIds.downloadIcon);
        }
        // A change of install state resets the progress bar to zero.
        progressView.setProgress(0);
    }

    /**
     * Sets lock state
     *
     * @param locked is element locked
     */
    private void setLocked(boolean locked) {
        // When premium is true the tile is never locked, whatever the pack says.
        this.locked = !premium && locked;

        if (this.locked) {
            cornerView.setVisibility(VISIBLE);
            lockView.setVisibility(VISIBLE);
        } else {
            cornerView.setVisibility(GONE);
            lockView.setVisibility(GONE);
        }
    }

    /**
     * Only a real change triggers invalidate, which, once bound, runs refreshState to show or hide
     * progress.
     */
    public void setDownloadingState(boolean downloading) {
        if (this.downloading != downloading) {
            this.downloading = downloading;
            invalidate();
        }
    }

    @Override
    public void setUninstallingState(boolean uninstalling) {}

    /**
     * Opaque value stored by setOptions and returned by getOptions; this class does not interpret
     * it.
     */
    private int options = 0;

    private boolean showPackName;

    @Override
    public PackItem getPack() {
        return pack;
    }

    public void setDirectAction(PackActionListener directAction) {
        this.directAction = directAction;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public void setShowPackName(boolean showPackName) {
        this.showPackName = showPackName;
    }

    @Override
    public int getOptions() {
        return options;
    }

    public int getPercent() {
        return percent;
    }

    /**
     * Once bound, every invalidate, including ones the framework issues, resyncs the views with
     * the pack before redrawing.
     */
    @Override
    public void invalidate() {
        if (bound) {
            refreshState();
        }
        super.invalidate();
    }

    public AddOnsListElement(Context context) {
        super(context);
        init(context);
    }

    public AddOnsListElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddOnsListElement(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private RequestManager glideManager;
    private boolean showActionButton = true;
    private boolean premium;
    private View styleMoreFirst;
    private View styleMoreSecond;

    public void init(Context context) {
        // Read once at construction, so later changes to that setting only apply to new tiles.
        premium = AppCore.shouldDrawWatermark();
        // With a non-null root, View.inflate attaches the layout and returns that root, so
        // contentView is this card; it stays invisible until a bind makes it visible.
        contentView = inflate(context, LayoutRes.addOnsListItem, this);
        contentView.setVisibility(View.INVISIBLE);
        nameView = findViewById(IdResources.packName);
        iconView = findViewById(IdResources.packIcon);
        placeholderView = findViewById(IdResources.packPlaceholder);
        lockView = findViewById(IdResources.lockIcon);
        actionButton = findViewById(IdResources.actionButton);
        progressView = findViewById(IdResources.progressView);
        bottomBar = findViewById(IdResources.bottomBar);
        cornerView = findViewById(IdResources.cornerView);
        dealBadge = findViewById(IdResources.dealBadge);
        discountText = findViewById(IdResources.discountText);

        styleMoreFirst = findViewById(IdResources.styleMoreFirst);
        styleMoreSecond = findViewById(IdResources.styleMoreSecond);
        bottomBar.setVisibility(View.INVISIBLE);
        highLightView = findViewById(IdResources.highlightView);

        int cornerColor = ResourceUtils.resolveThemeAttr(context, ColorRes.packBackground);
        cornerView.setBackgroundColor(cornerColor);
        // Type 1 puts the lock triangle at the top-right for left-to-right locales, and type 0
        // puts it at the top-left otherwise.
        int cornerType = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR ? 1 : 0;
        cornerView.setCornerType(cornerType);

        // The triangle and the card share the same color, so the corner blends into the card.
        setCardBackgroundColor(cornerColor);
        setCardElevation(getResources().getDimension(DimenRes.cardElevation));
        setUseCompatPadding(true);
        setRadius(getResources().getDimensionPixelSize(DimenRes.cardRadius));

        // The Glide manager is bound to this view and reused for every later bind and clearIcon.
        glideManager = Glide.with(this);
        actionButton.setOnClickListener(this);
    }

    /**
     * pack must be non-null; it is dereferenced immediately by both bind paths.
     */
    public void bind(PackItem pack) {
        this.pack = pack;
        if (pack instanceof MusicPackage) {
            bindMusicPack();
        } else {
            bindPackData();
        }
    }

    public void clearIcon() {
        glideManager.clear(iconView);
    }

    /**
     * Syncs the element with the pack's installed, downloading and locked state.
     */
    public void refreshState() {
        // update state of element
        setInstalled(pack.isInstalled());
        // Installed packs never show progress; otherwise progress is visible and the action button
        // disabled only while downloading.
        if (installed) {
            progressView.setVisibility(GONE);
        } else {
            progressView.setVisibility(downloading ? VISIBLE : GONE);
            actionButton.setEnabled(!downloading);
        }

        setLocked(pack.isLocked());
    }

    /**
     * Registered on the action button only; card clicks reach the listener set through
     * setOnClickListener directly. Requires a prior bind, since pack is read at the end.
     */
    @Override
    public void onClick(View view) {
        // "TAG_DOWNLOAD" goes to onItemSelected and "TAG_DELETE" to onItemChanged on directAction;
        // any other String tag does nothing.
        if (view.getTag() instanceof String) {
            String tag = (String) view.getTag();
            if ("TAG_DOWNLOAD".equals(tag)) {
                directAction.onItemSelected(this);
            } else if ("TAG_DELETE".equals(tag)) {
                directAction.onItemChanged(this);
            }
        } else {
            // A view without a String tag falls back to the card's own listener, if one was set.
            if (clickListener != null) {
                clickListener.onClick(this);
            }
        }

        // Any tap on this element dismisses a pending highlight for this pack and hides the
        // highlight view.
        if (HighlightManager2.getInstance().dismissById(pack.getPackId())) {
            highLightView.setVisibility(View.GONE);
        }
    }

    public View getHighLightView() {
        return highLightView;
    }

    /**
     * The height is changed in place without requestLayout, so it takes effect at the next layout
     * pass.
     */
    public void setBottomBarHeight(int dimenResId) {
        bottomBar.getLayoutParams().height = getResources().getDimensionPixelSize(dimenResId);
    }

    /**
     * The listener is also kept for onClick's fallback path.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        clickListener = l;
    }

    /**
     * The string must hold a ConstraintLayout dimension ratio such as "16:9"; nothing happens when
     * the preview container is not a ConstraintLayout.
     */
    public void setPreviewRatio(int dimRatioStringRes) {
        ViewGroup group = contentView.findViewById(IdResources.previewContainer);
        if (group instanceof ConstraintLayout) {
            String dimensionRatio = getResources().getString(dimRatioStringRes);

            ConstraintSet constraintSet = new ConstraintSet();
            ConstraintLayout constraintLayout = (ConstraintLayout) group;
            // Cloning copies the existing constraints, so only the icon's ratio changes when the
            // set is applied.
            constraintSet.clone(constraintLayout);
            constraintSet.setDimensionRatio(iconView.getId(), dimensionRatio);
            constraintSet.applyTo(constraintLayout);
        }
    }

    /**
     * Both extra style views are always shown or hidden together.
     */
    public void setStyleMore(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        styleMoreFirst.setVisibility(visibility);
        styleMoreSecond.setVisibility(visibility);
    }
}
