/*
 * Represents a filter entry with an id, a display name, a changeable sort order and an integer
 * default value. Its settings object is built from the id. Its favorite flag lives in the app
 * preferences under the key "FAVORITE:" followed by the id, which isFavorite reads and
 * markFavorite and unmarkFavorite write as "1" or "0".
 */
package com.ixlevia.telmelix.data;

import com.ixlevia.telmelix.core.AppCore;

import gb.DefaultFilterSettings;
import gb.FilterSettings;

import va.FavoriteItem;

public class Filter implements FavoriteItem {
    private final int id;
    private final String name;
    private int order;
    private final FilterSettings settings;
    private final int defaultValue;

    public Filter(int id, String name, int order) {
        // With no default value given, the integer default is 50.
        this(id, name, order, 50);
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public FilterSettings getSettings() {
        return settings;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Filter(int id, String name, int order, int defaultValue) {
        this.id = id;
        this.name = name;
        this.order = order;
        this.defaultValue = defaultValue;
        // The settings are tied to the filter id, so two filters with the same id get settings for
        // the same id.
        this.settings = new DefaultFilterSettings(id);
    }

    /**
     * Maps a float onto the integer scale as defaultValue * 100 - 50, truncated toward zero; for
     * example 0.75f gives 25, 0.5f gives 0 and 1.0f gives 50.
     */
    public Filter(int id, String name, int order, float defaultValue) {
        this(id, name, order, (int) (defaultValue * 100 - 50));
    }

    @Override
    public boolean isFavorite() {
        return AppCore.getPreferences().getBooleanByDefault("FAVORITE:" + getId(), "");
    }

    @Override
    public void markFavorite() {
        AppCore.getPreferences().putString("FAVORITE:" + getId(), "1");
    }

    @Override
    public void unmarkFavorite() {
        AppCore.getPreferences().putString("FAVORITE:" + getId(), "0");
    }
}
