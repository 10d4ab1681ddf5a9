package com.ixlevia.telmelix.data;

import com.ixlevia.telmelix.core.AppCore;

import java.util.ArrayList;

import app.model.MiniatureModel;

/**
 * A scatter brush of BitmapBrushManager: its id, its pack, the stamps (one BaseBrush each) that
 * draw together, and its place in the brush list. Its preview is a bundled drawable or the pack
 * file, which the lists load themselves, so it has no miniature model. Brushes are equal when
 * their ids are.
 */
public class BitmapBrush implements Miniature {
    private final int id;
    private final int packId;
    private final ArrayList<BaseBrush> brushes;
    private final int sortOrder;

    public BitmapBrush(int id, int packId, ArrayList<BaseBrush> brushes, int sortOrder) {
        this.id = id;
        this.packId = packId;
        this.brushes = brushes;
        this.sortOrder = sortOrder;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getPackId() {
        return packId;
    }

    public ArrayList<BaseBrush> getBrushes() {
        return brushes;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public MiniatureModel getModel() {
        return null;
    }

    @Override
    public boolean isFavorite() {
        return AppCore.getPreferences().getBooleanByDefault("FAVORITE:" + id, "");
    }

    @Override
    public void removeFromFavorite() {
        AppCore.getPreferences().putString("FAVORITE:" + id, "0");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapBrush && ((BitmapBrush) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
