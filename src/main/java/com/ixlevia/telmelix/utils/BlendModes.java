package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.data.Miniature;

import java.util.Vector;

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
            items.add(new FavoriteMiniature(mode.ordinal(), new MiniatureModelBeta(mode.ordinal())));
        }
    }

    public static BlendModes getInstance() {
        return instance;
    }

    public Vector<Miniature> getItems() {
        return items;
    }
}
