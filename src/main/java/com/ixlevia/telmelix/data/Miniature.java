package com.ixlevia.telmelix.data;

import app.model.MiniatureModel;

/**
 * An item shown as a thumbnail in the tool lists (filters, frames, fonts, textures, ...): its id,
 * the pack it comes from, the model its thumbnail is loaded from, and its favourite mark.
 */
public interface Miniature {
    int getId();

    int getPackId();

    MiniatureModel getModel();

    boolean isFavorite();

    void removeFromFavorite();
}
