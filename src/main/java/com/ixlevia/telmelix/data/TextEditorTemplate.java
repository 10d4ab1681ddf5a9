package com.ixlevia.telmelix.data;

import app.model.MiniatureModel;
import app.model.MiniatureModelTau;

/**
 * A text template of the text tool (TextEditorTemplateStore): an id, whose raw txt_mask_ID mask
 * shapes the text, and the pack it comes from. Its thumbnail model is MiniatureModelTau, which the
 * glide module hands to TextTemplateBitmapProvider.
 */
public class TextEditorTemplate implements Miniature {
    private final int id;
    private final int packId;
    private final MiniatureModel model;

    public TextEditorTemplate(int id, int packId) {
        this.id = id;
        this.packId = packId;
        model = new MiniatureModelTau(id);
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

    /**
     * Templates are no favourites.
     */
    @Override
    public boolean isFavorite() {
        return false;
    }

    @Override
    public void removeFromFavorite() {
        // Nothing to remove: a template is never a favourite.
    }
}
