/*
 * Holds one editor category, read through Gson field names: a title, its id name, lists of
 * instrument and preset names, and a preset SKU, plus a mutable index. The category passes between
 * Android components as a Parcel, and the Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. Equality and hashing consider only the title id name, the title, the
 * instruments and the presets.
 */
package com.ixlevia.telmelix.utils.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryEditor extends Category implements Parcelable {

	@SerializedName("titleIdName")
	private final String titleIdName;

	@SerializedName("title")
	private final String title;

	/**
	 * Not final and changed through setIndex, so it can change after creation; equals and hashCode
	 * ignore it.
	 */
	private int index;

	@SerializedName("instruments")
	private final List<String> instruments;

	@SerializedName("presets")
	private final List<String> presets;

	@SerializedName("presetsSKU")
	private final String presetsSKU;

	public List<String> getInstruments() {
		return instruments;
	}

	/**
	 * Compares the four fields null-safely, so two categories that differ only in index or
	 * presetsSKU are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CategoryEditor that = (CategoryEditor) o;

		if (getTitleIdName() != null ? !getTitleIdName().equals(that.getTitleIdName()) : that.getTitleIdName() != null)
			return false;
		if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null)
			return false;
		if (getInstruments() != null ? !getInstruments().equals(that.getInstruments()) : that.getInstruments() != null)
			return false;
		return getPresets() != null ? getPresets().equals(that.getPresets()) : that.getPresets() == null;

	}

	public List<String> getPresets() {
		return presets;
	}
	
	public String getPresetsSKU() {
		return presetsSKU;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Combines the same four fields as equals, in the same order, with a null field adding 0, so
	 * equal objects get equal hashes.
	 */
	@Override
	public int hashCode() {
		int result = getTitleIdName() != null ? getTitleIdName().hashCode() : 0;

		result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
		result = 31 * result + (getInstruments() != null ? getInstruments().hashCode() : 0);
		result = 31 * result + (getPresets() != null ? getPresets().hashCode() : 0);
		return result;
	}

	public String getTitleIdName() {
		return titleIdName;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Must mirror writeToParcel: title id name, title, index, instruments, presets, SKU.
	 */
	protected CategoryEditor(Parcel in) {
		titleIdName = in.readString();
		title = in.readString();
		index = in.readInt();
		instruments = in.createStringArrayList();
		presets = in.createStringArrayList();
		presetsSKU = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(titleIdName);
		dest.writeString(title);
		dest.writeInt(index);
		dest.writeStringList(instruments);
		dest.writeStringList(presets);
		dest.writeString(presetsSKU);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<CategoryEditor> CREATOR = new Parcelable.Creator<CategoryEditor>() {
		@Override
		public CategoryEditor createFromParcel(Parcel in) {
			return new CategoryEditor(in);
		}

		@Override
		public CategoryEditor[] newArray(int size) {
			return new CategoryEditor[size];
		}
	};
}
