package com.ixlevia.lib.data;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Miniature;

import app.model.MiniatureModel;
import app.model.OperationMiniatureModel;

/**
 * One filter of the filter categories: its id, name, the pack that holds it (0 for a free one) and
 * the strength it starts at. Its miniature is the thumbnail with the filter applied at that
 * strength; the favourite mark is kept in the preferences under "FAVORITE:" plus the id.
 */
public class Filter implements Miniature {
    private final int id;
    private final String name;
    private int packId;
    private final int defaultValue;

    public Filter(int id, String name, int packId) {
        // Without an explicit value, the default value is 50.
        this(id, name, packId, 50);
    }

    public Filter(int id, String name, int packId, int defaultValue) {
        this.id = id;
        this.name = name;
        this.packId = packId;
        this.defaultValue = defaultValue;
    }

    /**
     * Maps a float value onto the int scale as value * 100 - 50, as data.Filter does.
     */
    public Filter(int id, String name, int packId, float defaultValue) {
        this(id, name, packId, (int) (defaultValue * 100 - 50));
    }

    @Override
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getPackId() {
        return packId;
    }

    public void setPackId(int packId) {
        this.packId = packId;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    @Override
    public MiniatureModel getModel() {
        return new OperationMiniatureModel(id, defaultValue);
    }

    @Override
    public boolean isFavorite() {
        return AppCore.getPreferences().getBooleanByDefault("FAVORITE:" + id, "");
    }

    @Override
    public void removeFromFavorite() {
        AppCore.getPreferences().putString("FAVORITE:" + id, "0");
    }
}
