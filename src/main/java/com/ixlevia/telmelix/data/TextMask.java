package com.ixlevia.telmelix.data;

import app.model.MiniatureModel;
import app.model.MiniatureModelRho;

/**
 * One built-in text mask (raw resource text_mask_NN, or text_mask_NN_tile when it is tiled over
 * the text rather than stretched). Its thumbnail is drawn by ResourceBitmapProvider.
 */
public class TextMask extends Effect {
    private final MiniatureModel model;
    private final boolean tiled;

    public TextMask(int id, boolean tiled) {
        super(id, 0);
        this.tiled = tiled;
        this.model = new MiniatureModelRho(id);
    }

    @Override
    public MiniatureModel getModel() {
        return model;
    }

    public boolean isTiled() {
        return tiled;
    }
}
