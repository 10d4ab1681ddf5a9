package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.EmptyMiniature;

import app.model.MiniatureModel;

/** A list item (blend mode, text path) whose favourite mark, like the other lists' items, is kept in the preferences. */
class FavoriteMiniature extends EmptyMiniature {
    private final MiniatureModel model;

    FavoriteMiniature(int id, MiniatureModel model) {
        super(id);
        this.model = model;
    }

    @Override
    public MiniatureModel getModel() {
        return model;
    }

    @Override
    public boolean isFavorite() {
        return AppCore.getPreferences().getBooleanByDefault("FAVORITE:" + getId(), "");
    }

    @Override
    public void removeFromFavorite() {
        AppCore.getPreferences().putString("FAVORITE:" + getId(), "0");
    }
}
