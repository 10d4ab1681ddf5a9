package com.ixlevia.telmelix.data;

import app.model.MiniatureModel;
import app.model.MiniatureModelEpsilon;

/**
 * One blend mask of MaskBitmapCache: its id and the pack it comes from (0 for the built-in ones,
 * whose bitmaps come from MaskResources).
 */
public class BlendMask extends Effect {
    private final MiniatureModel model;

    public BlendMask(int id, int packId) {
        super(id, packId);
        this.model = new MiniatureModelEpsilon(id);
    }

    @Override
    public MiniatureModel getModel() {
        return model;
    }
}
