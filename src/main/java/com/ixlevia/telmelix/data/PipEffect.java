package com.ixlevia.telmelix.data;

import com.ixlevia.telmelix.core.AppCore;

import app.model.MiniatureModel;
import app.model.MiniatureModelPhi;

/**
 * One picture-in-picture effect of PipEffectStore: its id and the pack that locks it (0 when it
 * is open).
 */
public class PipEffect implements Miniature {
    private final int id;
    private final int packId;
    private final MiniatureModel model;

    public PipEffect(int id, int packId) {
        this.id = id;
        this.packId = packId;
        this.model = new MiniatureModelPhi(id);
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
