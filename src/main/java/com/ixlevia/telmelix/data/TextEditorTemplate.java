package com.ixlevia.telmelix.data;

import app.model.MiniatureModel;
import app.model.MiniatureModelTau;

/**
 * A text template of the text tool (TextEditorTemplateStore): an id, whose raw txt_mask_ID mask
 * shapes the text, and the pack it comes from. Its thumbnail model is MiniatureModelTau, which the
 * glide module hands to TextTemplateBitmapProvider.
 */
public class TextEditorTemplate extends EmptyMiniature {
    private final MiniatureModel model;

    public TextEditorTemplate(int id, int packId) {
        super(id, packId);
        model = new MiniatureModelTau(id);
    }

    @Override
    public MiniatureModel getModel() {
        return model;
    }
}
