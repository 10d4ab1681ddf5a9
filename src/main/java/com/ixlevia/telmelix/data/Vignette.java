package com.ixlevia.telmelix.data;

import com.ixlevia.telmelix.core.AppCore;

import app.model.MiniatureModel;
import miniature.VignetteMiniature;

/**
 * One vignette of the vignette tool: its id, its colour and the blend mode it is laid over the
 * photo with. Default vignettes are built in; custom ones are kept by VignetteManager. Its
 * thumbnail is drawn by VignetteBitmapProvider.
 */
public class Vignette implements Miniature {
    private final int id;
    private int color;
    private int blendAlgorithmMode;
    private final MiniatureModel model;

    public Vignette(int id, int color, int blendAlgorithmMode) {
        this.id = id;
        this.color = color;
        this.blendAlgorithmMode = blendAlgorithmMode;
        this.model = new VignetteMiniature(id);
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getPackId() {
        return 0;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getBlendAlgorithmMode() {
        return blendAlgorithmMode;
    }

    public void setBlendAlgorithmMode(int blendAlgorithmMode) {
        this.blendAlgorithmMode = blendAlgorithmMode;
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
