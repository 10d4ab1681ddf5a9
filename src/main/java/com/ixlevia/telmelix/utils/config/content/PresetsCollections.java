/*
 * Holds a tab's list of preset collections as read from JSON, together with a title resource name
 * and a resource id. Callers read and set these through plain accessors. Equality and hashing
 * cover the parent's state, both title fields and the list.
 */
package com.ixlevia.telmelix.utils.config.content;

import com.ixlevia.telmelix.utils.config.PresetsCollection;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PresetsCollections extends ConfigTabContent {

    @SerializedName("titleIdName")
    private String titleIdName;

    /**
     * Starts at 0, not -1, and is part of equals, so two instances with the same list but
     * different ids are unequal.
     */
    private int titleResId;

    @SerializedName("presets_collection")
    private List<PresetsCollection> presetCollectionsList;

    @Override
    public PresetsCollections makeCopy() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Calls ConfigTabContent's equals first, so any state that it compares must also match.
        if (!super.equals(o)) return false;

        PresetsCollections that = (PresetsCollections) o;

        if (titleResId != that.titleResId) return false;
        if (titleIdName != null ? !titleIdName.equals(that.titleIdName) : that.titleIdName != null) return false;
        return presetCollectionsList != null ? presetCollectionsList.equals(that.presetCollectionsList) : that.presetCollectionsList == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (titleIdName != null ? titleIdName.hashCode() : 0);
        // Mixes the fields in the order equals checks them, multiplying by 31 at each step; a null
        // string or list adds 0.
        result = 31 * result + titleResId;
        result = 31 * result + (presetCollectionsList != null ? presetCollectionsList.hashCode() : 0);
        return result;
    }

    public List<PresetsCollection> getPresetCollectionsList() {
        return presetCollectionsList;
    }

    public String getTitleIdName() {
        return titleIdName;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setPresetCollectionsList(List<PresetsCollection> presetCollectionsList) {
        this.presetCollectionsList = presetCollectionsList;
    }

    public void setTitleIdName(String titleIdName) {
        this.titleIdName = titleIdName;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }
}
