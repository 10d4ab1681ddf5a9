package com.ixlevia.telmelix.data;

import com.ixlevia.telmelix.core.AppCore;

import app.model.MiniatureModel;
import app.model.MiniatureModelRho;

/**
 * One built-in text mask (raw resource text_mask_NN, or text_mask_NN_tile when it is tiled over
 * the text rather than stretched). Its thumbnail is drawn by ResourceBitmapProvider.
 */
public class TextMask implements Miniature {
    private final int id;
    private final boolean tiled;
    private final MiniatureModel model;

    public TextMask(int id, boolean tiled) {
        this.id = id;
        this.tiled = tiled;
        this.model = new MiniatureModelRho(id);
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getPackId() {
        return 0;
    }

    public boolean isTiled() {
        return tiled;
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
