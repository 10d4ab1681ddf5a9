/*
 * Identifies an effect by id and pack id, with a miniature model built from the id. Equality and
 * hash use both numbers. The favorite flag in preferences is keyed only by "FAVORITE:" plus the
 * id, so effects with the same id in different packs share one favorite entry.
 */
package com.ixlevia.telmelix.data;

import app.model.MiniatureModelAlpha;
import app.model.MiniatureModel;

import com.ixlevia.telmelix.core.AppCore;

/**
 * The class stores information about the special effects
 */
public class Effect implements Miniature {
	private final int id;
	private int packId;
	private final MiniatureModel model;

    public Effect(int id, int packId) {
		this.id = id;
		this.packId = packId;
		this.model = new MiniatureModelAlpha(id);
	}
	/**
	 * Mark this effect as favorite
	 */
	public void addToFavorite() {
		// Uses the same key form as CustomFont, so both classes read and write "FAVORITE:<id>".
		AppCore.getPreferences().putString("FAVORITE:"+getId(), "1");
	}

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Effect other = (Effect) obj;
        // Two effects are equal only when both id and pack id match and the classes are the same.
        if (id != other.id)
            return false;
        if (packId != other.packId)
            return false;
        return true;
    }

    @Override
    public int getId() {
		return id;
	}

    @Override
	public MiniatureModel getModel() {
		return model;
	}

    @Override
    public int getPackId() {
        return packId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Consistent with equals: id 5 and pack 2 give 31*(31*1+5)+2 = 1118.
        result = prime * result + id;
        result = prime * result + packId;
        return result;
    }

    @Override
	public boolean isFavorite() {
		return AppCore.getPreferences().getBooleanByDefault("FAVORITE:"+getId(), "");
	}

    @Override
	public void removeFromFavorite() {
		AppCore.getPreferences().putString("FAVORITE:"+getId(), "0");
	}
}
