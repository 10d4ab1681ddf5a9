/*
 * Holds a line brush's color and alpha progress, copies it, compares it by both values, and passes
 * it through an Android Parcel, where writeToParcel and CREATOR must handle the two ints in the
 * same order.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.telmelix.core.AppCore

class LineBrushSettings(
    var brushColor: Int = AppCore.getPreferences().getInt("BRUSH_COLOR_1"),
    override var alphaProgress: Int = 50
) : ScarError(alphaProgress), Parcelable {

	override fun copy(): ScarError {
		return LineBrushSettings(brushColor, alphaProgress);
	}

	override fun describeContents(): Int {
		return 0;
	}

	/**
	 * Color goes first, then alpha, matching the argument order createFromParcel passes to the
	 * constructor.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeInt(brushColor);
		dest.writeInt(this.alphaProgress);
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) {
			return true;
		}
		if (other !is LineBrushSettings) {
			return false;
		}

		if (brushColor != other.brushColor) {
			return false;
		}

		return alphaProgress == other.alphaProgress;
	}

	override fun hashCode(): Int {
		// For color 1 and alpha 50 the hash is 31 * 1 + 50 = 81.
		var result = brushColor;
		result = 31 * result + alphaProgress;
		return result;
	}

	override fun toString(): String {
		return "LineBrushSettings(brushColor=$brushColor, alphaProgress=$alphaProgress)";
	}


	companion object CREATOR : Parcelable.Creator<LineBrushSettings> {
		override fun createFromParcel(parcel: Parcel): LineBrushSettings {
			return LineBrushSettings(parcel.readInt(), parcel.readInt());
		}

		override fun newArray(size: Int): Array<LineBrushSettings?> {
			return arrayOfNulls(size);
		}
	}
}
