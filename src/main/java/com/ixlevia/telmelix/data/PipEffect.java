package com.ixlevia.telmelix.data;

import app.model.MiniatureModel;
import app.model.MiniatureModelPhi;

/**
 * One picture-in-picture effect of PipEffectStore: its id and the pack that locks it (0 when it
 * is open).
 */
public class PipEffect extends Effect {
    private final MiniatureModel model;

    public PipEffect(int id, int packId) {
        super(id, packId);
        this.model = new MiniatureModelPhi(id);
    }

    @Override
    public MiniatureModel getModel() {
        return model;
    }
}
