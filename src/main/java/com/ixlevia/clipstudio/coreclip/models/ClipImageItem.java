/*
 * Models an image clip on the timeline. It adds an edit-history cookie to the shared clip fields
 * and takes its crop rectangle from that cookie. Its play interval always spans the whole
 * duration. Parcel reading and writing put the cookie after the base fields, in the same order.
 */
package com.ixlevia.clipstudio.coreclip.models;

import android.graphics.RectF;
import android.os.Parcel;

import com.ixlevia.clipstudio.data.ClipImageEditCookie;
import com.ixlevia.clipstudio.data.Interval;

import com.google.gson.annotations.SerializedName;

public class ClipImageItem extends ClipItem {
	@SerializedName("interval")
	private Interval interval;
	@SerializedName("editHistory")
	private ClipImageEditCookie editHistory;
	@SerializedName("clipRatio")
	private float clipRatio;

	protected ClipImageItem(Parcel in) {
		super(in);
		editHistory = in.readParcelable(ClipImageEditCookie.class.getClassLoader());
	}

	public static final Creator<ClipImageItem> CREATOR = new Creator<ClipImageItem>() {
		@Override
		public ClipImageItem createFromParcel(Parcel in) {
			return new ClipImageItem(in);
		}

		@Override
		public ClipImageItem[] newArray(int size) {
			return new ClipImageItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public Interval getInterval() {
		// The interval is rebuilt on every call from zero to duration, with duration cast to int
		// first, so a duration of 3000 yields 0 to 3000.
		return new Interval(0L, (int) duration);
	}

	public RectF getClipRect() {
		// Requires editHistory to be set, for example by the Parcel constructor.
		return editHistory.getClipRect();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(editHistory, flags);
	}
}
