/*
 * Shows a clip as a horizontal row of thumbnail strips under a controls overlay, with a loading
 * spinner on top. setClipProvider clears the row and adds one strip per provider item. Each
 * strip's width is weighted by that item's frame time relative to the clip duration, and the strip
 * asks the provider for as many thumbnails as fit in it. The provider answers through
 * onThumbnailsReady, which fills the strip at the reported position. Pin positions, playback
 * progress and their listeners are passed straight through to the ControlsOverlay.
 */
package com.ixlevia.clipstudio.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlevia.clipstudio.ui.activities.BasePreviewActivity;

import app.clip.ClipThumbnailSource;
import app.resources.DimenRes;

import java.util.Optional;

import logging.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClipRangeView extends FrameLayout implements ClipThumbnailSource.ThumbnailListener, BasePreviewActivity.ProgressControl {
    private ControlsOverlay controlsOverlay;
    private ProgressBar progressBar;
    private LinearLayout previewContainer;
    /**
     * Pixel margin on the left and right of the thumbnail row; it is subtracted twice from the
     * width used to size the strips.
     */
    private int sideMargin;
    /**
     * sizeUnit is the nominal pixel width of one thumbnail, used to work out how many thumbnails
     * fit in a strip; topMargin pushes both the row and the spinner down.
     */
    int topMargin, sizeUnit;

    /**
     * Kept from the last setClipProvider call; it receives this view as its thumbnail listener.
     */
    private ClipThumbnailSource clipProvider;

    public ClipRangeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public ClipRangeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    /**
     * Children are added in drawing order, so the thumbnails sit at the bottom, the overlay draws
     * over them, and the spinner is on top.
     */
    private void initViews(@NonNull Context context, @Nullable AttributeSet attrs) {
        previewContainer = new LinearLayout(context);
        sizeUnit = context.getResources().getDimensionPixelSize(DimenRes.clip_range_thumb_size);
        topMargin = context.getResources().getDimensionPixelSize(DimenRes.clip_range_top_margin);
        sideMargin = context.getResources().getDimensionPixelSize(DimenRes.clip_range_side_margin);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Bottom margin is zero, so the row fills the rest of the height below topMargin.
        lp.setMargins(sideMargin, topMargin, sideMargin, 0);
        previewContainer.setLayoutParams(lp);
        previewContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(previewContainer);

        controlsOverlay = new ControlsOverlay(context);
        controlsOverlay.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        addView(controlsOverlay);

        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Same top offset as the thumbnail row, so the spinner lines up with the strips and not
        // with the area above them.
        lp2.setMargins(0, topMargin, 0, 0);
        lp2.gravity = Gravity.CENTER_HORIZONTAL;
        progressBar.setAlpha(0.67f);
        progressBar.setLayoutParams(lp2);
        addView(progressBar);
    }

    @Override
    public void onThumbnailsReady(int requestPosition, List<Bitmap> bitmaps) {
        progressBar.setVisibility(GONE);
        Logger2.tag("ClipRangeView")
                .log("onReceivedMicroPreviews: Preview" + bitmaps.size() + " For item at " + requestPosition);
        // The request position is used directly as the child index; this matches because strip i
        // was added in loop order and requested with index i.
        PreviewLinearLayout layout = ((PreviewLinearLayout) previewContainer.getChildAt(requestPosition));
        layout.setThumbs(bitmaps);
    }

    /**
     * Both values go to the overlay unchanged; this view does not range-check them.
     */
    public void setPins(float left, float right) {
        controlsOverlay.setPinPositions(left, right);
    }

    public ControlsOverlay getControlsOverlay() {
        return controlsOverlay;
    }

    public float getLeftPin() {
        return controlsOverlay.getLeftPin();
    }


    /**
     * Progress is read from the overlay's progress control and not stored here.
     */
    @Override
    public float getProgress() {
        return controlsOverlay.getProgressControl();
    }

    public float getRightPin() {
        return controlsOverlay.getRightPin();
    }

    /**
     * Calling this again replaces every strip and issues fresh thumbnail requests; passing null
     * just leaves the row empty.
     */
    public void setClipProvider(ClipThumbnailSource clipProvider) {
        this.clipProvider = clipProvider;
        previewContainer.removeAllViews();
        if (clipProvider != null) {
            clipProvider.setListener(this);
            // With zero items nothing is requested, so the spinner stays hidden and the overlay
            // duration is not updated.
            if (this.clipProvider.getItemCount() > 0) {

                long clipDuration = clipProvider.getDuration();
                controlsOverlay.setDuration(clipDuration);
                int width = getWidth();
                // Before layout, getWidth() is 0, so the screen width stands in as the basis for
                // the thumbnail counts.
                int availableWidth = (width <= 0 ? getResources().getDisplayMetrics().widthPixels : width) - 2 * sideMargin;
                for (int i = 0; i < clipProvider.getItemCount(); i++) {
                    // Strip share as a fraction of the clip; for example, frame time 2000 in a
                    // clip of 8000 gives weight 0.25.
                    float weight = ((float) clipProvider.getFrameTime(i)) / clipDuration;
                    PreviewLinearLayout layout = new PreviewLinearLayout(getContext());
                    // Zero width plus a weight lets LinearLayout divide the row in proportion to
                    // the weights.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    lp.weight = weight;
                    layout.setLayoutParams(lp);
                    previewContainer.addView(layout);
                    Logger2.tag("ClipRangeView")
                            .log("setClipProvider: weight [i,w] " + i + " " + weight);
                    // number of thumbnails that fit into this item's share of the width
                    int cnt = (int) (availableWidth * weight / sizeUnit);
                    // Shown again for each request; it stays up until the first onThumbnailsReady
                    // arrives.
                    progressBar.setVisibility(VISIBLE);

                    // One extra thumbnail covers the fraction lost to truncation. For example,
                    // availableWidth 1000, weight 0.25 and sizeUnit 100 give 2.5, which truncates
                    // to cnt 2, so 3 are requested.
                    clipProvider.requestThumbnails(i, cnt + 1, false);
                }
            }
        } else {
            // The row was already cleared above, so this repeats that for the null case.
            previewContainer.removeAllViews();
        }
    }

    @Override
    public void setProgress(float progress) {
        controlsOverlay.setProgressControl(progress);
    }

    @Override
    public void setProgressControlListener(BasePreviewActivity.ProgressControlListener listener) {
        controlsOverlay.setProgressControlListener(listener);
    }


    public void setTrackingListener(ControlsOverlay.TrackingListener listener){
        controlsOverlay.setOnTrackingListener(listener);
    }

    /**
     * One strip of equal-width thumbnail ImageViews that reuses its views across setThumbs calls
     * instead of recreating them.
     */
    private static class PreviewLinearLayout extends LinearLayout {
        /**
         * Starts empty, so refreshThumbs on a fresh strip adds no views.
         */
        private List<Bitmap> thumbs = Collections.emptyList();
        /**
         * Pool of ImageViews kept for reuse; a view in it may still be a child, and only views
         * that are not children are handed out.
         */
        private List<ImageView> cachedViews = new ArrayList<>();

        public PreviewLinearLayout(Context context) {
            super(context);
            initCache(context, null);
        }

        public PreviewLinearLayout(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            initCache(context, attrs);
        }

        public PreviewLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initCache(context, attrs);
        }

        private void initCache(Context context, @Nullable AttributeSet attrs) {
            setOrientation(HORIZONTAL);
            // The cache is empty here, so this builds one new ImageView and pools it ahead of the
            // first thumbnails.
            cachedViews.add(obtainImageView());
        }

        /**
         * Reuses a detached pooled view when there is one, otherwise builds one with weight 1 so
         * all thumbnails share the strip width equally.
         */
        private ImageView obtainImageView() {
            ImageView imageView = takeCachedImage();
            if (imageView == null) {
                imageView = new ImageView(getContext());
                LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1f;
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            return imageView;
        }

        /**
         * Takes the first pooled view that is not a child of this strip and removes it from the
         * pool, so one view is never added twice; returns null when none is free.
         */
        private ImageView takeCachedImage() {
            if (!cachedViews.isEmpty()) {
                Optional<ImageView> cached = cachedViews.stream().filter(this::isDetached).findFirst();
                if (cached.isPresent()) {
                    ImageView view = cached.get();
                    cachedViews.remove(view);
                    Logger2.tag("PreviewLinearLayout")
                            .log("detachedFromCache: useCachedImage");
                    return view;
                }
            }
            return null;
        }

        /**
         * A view counts as detached when it is not a direct child of this layout.
         */
        private boolean isDetached(ImageView imageView) {
            return indexOfChild(imageView) == -1;
        }

        /**
         * Makes the child count equal the thumbnail count: existing children are reused by index,
         * missing ones come from obtainImageView, and surplus ones are pooled and then removed.
         */
        private void refreshThumbs() {
            int count = thumbs.size();
            if (!thumbs.isEmpty()) {
                for (int i = 0; i < count; i++) {
                    ImageView imageView;
                    // Children below getChildCount() already exist and only get a new bitmap.
                    if (i < getChildCount()) {
                        imageView = (ImageView) getChildAt(i);
                    } else {
                        imageView = obtainImageView();
                        addView(imageView);
                    }
                    imageView.setImageBitmap(thumbs.get(i));
                }
            }
            // With 5 children and 3 thumbnails, children 3 and 4 are pooled and then removed in
            // one call.
            if (count < getChildCount()) {
                for (int i = count; i < getChildCount(); i++) {
                    ImageView child = (ImageView) getChildAt(i);
                    // The check keeps the pool free of duplicates, since a view can already be
                    // pooled while still attached.
                    if (!cachedViews.contains(child)) {
                        Logger2.tag("PreviewLinearLayout")
                                .log("setThumbs: put to cache: " + i);
                        cachedViews.add(child);
                    }
                }
                removeViews(count, getChildCount() - count);
            }
        }

        /**
         * A null list is treated as empty, which removes every thumbnail view into the pool.
         */
        protected void setThumbs(List<Bitmap> thumbs) {
            this.thumbs = thumbs;
            if (this.thumbs == null) {
                this.thumbs = Collections.emptyList();
            }
            refreshThumbs();
        }
    }
}
