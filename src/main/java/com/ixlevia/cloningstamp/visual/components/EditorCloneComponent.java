/*
 * Sets up a layered photo view for mask editing and feeds it mask pixels that are computed
 * elsewhere. initView switches off inversion and enters mask-edit mode. prepareLayers tints the
 * filter layer and sets the mask alpha to full. As a pixel-task listener, the view passes finished
 * pixels to the filtered layer on its own UI thread.
 */
package com.ixlevia.cloningstamp.visual.components;

import android.content.Context;
import android.util.AttributeSet;

import com.ixlevia.telmelix.algorithm.NDKBridge;
import com.ixlevia.telmelix.algorithm.PixelTaskListener;
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView;
import com.ixlevia.telmelix.visual.components.MainOperationsPhotoView;

public class EditorCloneComponent extends MainOperationsPhotoView implements PixelTaskListener {

    public EditorCloneComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorCloneComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void applyMaskPixels(int[] pixels, int w, int h) {
        updateFilteredLayer(pixels, w, h);
    }

    @Override
    public void onError(Throwable t) {}

    @Override
    public void onMessage(String msg) {}

    @Override
    protected void setFilterLayerPixelsPlaceholder(final int[] pixels) {
        new NDKBridge().mergeSegmentationMaskWithAlphaMask(null, staticMaskBitmap, pixels, false, null);
    }

    @Override
    public void onPixelsReady(final int[] mask, final int w, final int h) {
        // post queues the update on the view's message queue, so updateFilteredLayer runs on the
        // UI thread even when the task reports from a worker thread.
        post(() -> applyMaskPixels(mask, w, h));
    }

    @Override
    protected void prepareLayers() {
        // semi-transparent green overlay for the mask layer
        filterBitmap.eraseColor(0x8F00FF00);
        setMaskAlpha(255);
    }

    @Override
    protected void initialize() {
        disableInversion();
        setMode(BaseLayersPhotoView.Mode.MODE_EDIT_MASK);
    }
}
