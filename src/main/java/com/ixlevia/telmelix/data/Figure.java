/*
 * Describes a drawable figure as a Miniature with an id, a FigureType and a model built from the
 * id; it is never a favorite and always reports pack 0.
 */
package com.ixlevia.telmelix.data;

import app.model.MiniatureModelIota;
import app.model.MiniatureModel;

import com.ixlevia.telmelix.visual.components.FigureViewComponent;

public class Figure implements Miniature {
    private int id;
    private final MiniatureModel model;
    private FigureViewComponent.FigureType type;

    public Figure(int id, FigureViewComponent.FigureType type) {
        this.id = id;
        this.type = type;
        this.model = new MiniatureModelIota(id);
    }

    public FigureViewComponent.FigureType getType() {
        return type;
    }

    @Override
    public boolean isFavorite() {
        return false;
    }

    @Override
    public void removeFromFavorite() {

    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getPackId() {
        return 0;
    }

    @Override
    public MiniatureModel getModel() {
        return model;
    }
}
