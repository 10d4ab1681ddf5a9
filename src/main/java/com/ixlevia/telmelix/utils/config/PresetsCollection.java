/*
 * Describes a named group of preset identifiers: a title resource name, a position, the preset
 * list and its sku. It can be passed between Android components as a Parcelable. The parcel
 * constructor reads the fields in exactly the order writeToParcel writes them; changing one side
 * without the other misreads every field after the change. equals and hashCode depend only on the
 * title name and the preset list, so position and sku do not affect identity.
 */
package com.ixlevia.telmelix.utils.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class PresetsCollection implements Parcelable {
    @SerializedName("titleIdName")
    private String titleIdName;

    /**
     * Has no key alias, so it is not tied to a config key, but it still travels through the
     * parcel.
     */
    private int position;

    @SerializedName("presets")
    private List<String> presets;

    @SerializedName("presetsSKU")
    private final String presetsSku;

    /**
     * Reads in write order: title name, position, preset list, sku.
     */
    protected PresetsCollection(Parcel in) {
        titleIdName = in.readString();
        position = in.readInt();
        presets = in.createStringArrayList();
        presetsSku = in.readString();
    }

    /**
     * Required by the Parcelable contract so the platform can rebuild single instances and arrays
     * from a parcel.
     */
    public static final Creator<PresetsCollection> CREATOR = new Creator<PresetsCollection>() {
        @Override
        public PresetsCollection createFromParcel(Parcel in) {
            return new PresetsCollection(in);
        }

        @Override
        public PresetsCollection[] newArray(int size) {
            return new PresetsCollection[size];
        }
    };

    public List<String> getPresets() {
        return presets;
    }

    public String getPresetsSku() {
        return presetsSku;
    }

    public String getTitleIdName() {
        return titleIdName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PresetsCollection that = (PresetsCollection) o;

        if (getTitleIdName() != null ? !getTitleIdName().equals(that.getTitleIdName()) : that.getTitleIdName() != null)
            return false;
        return getPresets() != null ? getPresets().equals(that.getPresets()) : that.getPresets() == null;
    }

    @Override
    public int hashCode() {
        int result = getTitleIdName() != null ? getTitleIdName().hashCode() : 0;
        result = 31 * result + (getPresets() != null ? getPresets().hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(titleIdName);
        dest.writeInt(position);
        dest.writeStringList(presets);
        dest.writeString(presetsSku);
    }
}
