package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.EmptyMiniature;
import com.ixlevia.telmelix.data.Miniature;

import java.util.Vector;

import app.model.MiniatureModel;
import app.model.MiniatureModelBeta;

/**
 * The blend tool's list of blend modes: one miniature a BlendPorterDuff mode, whose id is the
 * mode's position; BlendOverlayBitmapProvider draws its thumbnail in that mode.
 */
public class BlendModes {
    private static final BlendModes instance = new BlendModes();

    private final Vector<Miniature> items = new Vector<>();

    private BlendModes() {
        for (BlendPorterDuff.Mode mode : BlendPorterDuff.Mode.values()) {
            items.add(new BlendModeMiniature(mode.ordinal()));
        }
    }

    public static BlendModes getInstance() {
        return instance;
    }

    public Vector<Miniature> getItems() {
        return items;
    }

    /** A mode's thumbnail; like the other lists' items, its favourite mark is kept in the preferences. */
    private static class BlendModeMiniature extends EmptyMiniature {
        private final MiniatureModel model;

        BlendModeMiniature(int id) {
            super(id);
            this.model = new MiniatureModelBeta(id);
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
}
