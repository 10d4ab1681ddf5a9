package com.ixlevia.telmelix.data;

import app.model.MiniatureModel;
import app.model.MiniatureModelDelta;

/**
 * A speech bubble of the text tool: its raw SVG resource and the SVG mask that bounds the text
 * inside it (BubbleRepository loads them as raw/bubble_NN and raw/bubble_NN_mask). Its thumbnail
 * model is MiniatureModelDelta, which the glide module hands to BubbleBitmapProvider.
 */
public class SvgBubble extends EmptyMiniature {
    private final int resId;
    private final int maskId;
    private final MiniatureModel model;

    public SvgBubble(int id, int packId, int resId, int maskId) {
        super(id, packId);
        this.resId = resId;
        this.maskId = maskId;
        model = new MiniatureModelDelta(id);
    }

    /**
     * The raw resource of the bubble's SVG; 0 when the resource is missing.
     */
    public int getResId() {
        return resId;
    }

    public int getMaskId() {
        return maskId;
    }

    @Override
    public MiniatureModel getModel() {
        return model;
    }
}
