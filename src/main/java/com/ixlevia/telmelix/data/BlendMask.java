package com.ixlevia.telmelix.data;

import com.ixlevia.telmelix.core.AppCore;

import app.model.MiniatureModel;
import app.model.MiniatureModelEpsilon;

/**
 * One blend mask of MaskBitmapCache: its id and the pack it comes from (0 for the built-in ones,
 * whose bitmaps come from MaskResources).
 */
public class BlendMask implements Miniature {
    private final int id;
    private final int packId;
    private final MiniatureModel model;

    public BlendMask(int id, int packId) {
        this.id = id;
        this.packId = packId;
        this.model = new MiniatureModelEpsilon(id);
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getPackId() {
        return packId;
    }

    @Override
    public MiniatureModel getModel() {
        return model;
    }

    @Override
    public boolean isFavorite() {
        return AppCore.getPreferences().getBooleanByDefault("FAVORITE:" + id, "");
    }

    @Override
    public void removeFromFavorite() {
        AppCore.getPreferences().putString("FAVORITE:" + id, "0");
    }
}
