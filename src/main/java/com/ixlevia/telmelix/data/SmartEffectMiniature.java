package com.ixlevia.telmelix.data;

import com.ixlevia.telmelix.core.AppCore;

import app.model.MiniatureModel;
import app.model.MiniatureModelTheta;

/**
 * One smart effect of a pack: its id, the pack that locks it (0 when it is open), and the pack
 * file it is drawn from. Its thumbnail model is drawn by the smart-effect bitmap provider.
 */
public class SmartEffectMiniature implements Miniature {
    private final int id;
    private final int packId;
    private final String uri;
    private final String path;
    private final MiniatureModel model;

    public SmartEffectMiniature(int id, int packId, String uri, String path) {
        this.id = id;
        this.packId = packId;
        this.uri = uri;
        this.path = path;
        this.model = new MiniatureModelTheta(id);
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getPackId() {
        return packId;
    }

    public String getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    @Override
    public MiniatureModel getModel() {
        return model;
    }

    @Override
    public boolean isFavorite() {
        return AppCore.getPreferences().getBooleanByDefault("FAVORITE:" + id, "");
    }

    public void addToFavorite() {
        AppCore.getPreferences().putString("FAVORITE:" + id, "1");
    }

    @Override
    public void removeFromFavorite() {
        AppCore.getPreferences().putString("FAVORITE:" + id, "0");
    }
}
