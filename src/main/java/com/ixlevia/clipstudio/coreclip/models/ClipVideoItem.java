/*
 * Models a video clip that keeps an ordered list of edit operations plus an optional play interval
 * within its full duration. Adding a trim operation recomputes that interval from the cookie's
 * start and end values. getDuration combines the interval with any speed operation to give the
 * played length. Parcel fields follow the base fields, in the same order on read and write.
 */
package com.ixlevia.clipstudio.coreclip.models;

import android.os.Parcel;

import com.ixlevia.clipstudio.data.Interval;
import com.ixlevia.clipstudio.data.SpeedVideoCookie;
import com.ixlevia.clipstudio.data.TrimVideoCookie;
import com.ixlevia.clipstudio.operations.VideoOperation;

import logging.Logger2;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ClipVideoItem extends ClipItem {

	@SerializedName(alternate = "X", value = "operations")
	private ArrayList<VideoOperation> operations = new ArrayList<>();
	@SerializedName(alternate = "Y", value = "interval")
	private Interval interval;
	@SerializedName(alternate = "Z", value = "tmpPath")
	private String tmpPath = null;
	/**
	 * Starts at 100 and is carried through parcels unchanged.
	 */
	@SerializedName(alternate = "a0", value = "volume")
	private int volume = 100;

	protected ClipVideoItem(Parcel in) {
		super(in);
		operations = in.createTypedArrayList(VideoOperation.CREATOR);
		interval = in.readParcelable(Interval.class.getClassLoader());
		tmpPath = in.readString();
		volume = in.readInt();
	}

	public static final Creator<ClipVideoItem> CREATOR = new Creator<ClipVideoItem>() {
		@Override
		public ClipVideoItem createFromParcel(Parcel in) {
			return new ClipVideoItem(in);
		}

		@Override
		public ClipVideoItem[] newArray(int size) {
			return new ClipVideoItem[size];
		}
	};

	private void applyTrim(TrimVideoCookie cookie) {
		// Scales duration by the cookie's start and end values, so duration 10000 with 0.2 and 0.5
		// gives an interval of 2000 to 5000.
		interval = new Interval((int) (duration * cookie.getTimeStart()), (int) (duration * cookie.getTimeEnd()));
	}

	@Override
	public Interval getInterval() {
		// Returns a copy so callers cannot change the stored interval, though the call does create
		// one if it is absent.
		Interval result = getOrCreateInterval();
		return new Interval(result.getTimeStart(), result.getTimeEnd());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public long getDuration() {
		// With an interval of 2000 to 5000 the base is 3000, and a speed of 2 then halves it to
		// 1500.
		long res = duration;
		if (interval != null) {
			res = interval.getDuration();
		}

		// Operation type 7 carries the playback speed
		VideoOperation speedOperation = getOperation(7);
		if (speedOperation != null) {
			res = (long) (res / ((SpeedVideoCookie) speedOperation.cookie()).getSpeed());
		}

		return res;
	}

	public int addOperation(VideoOperation operation) {
		// A null operation is ignored, and the current count is still returned.
		if (operation == null) return operations.size();
		// Operations of type 3 and 6 replace an earlier one of the same type
		if (operation.type() == 3 || operation.type() == 6) {
			int index = indexOfOperation(operation.type());
			if (index != -1) {
				operations.set(index, operation);
			} else {
				operations.add(operation);
			}
			// Only a replaceable operation that carries a TrimVideoCookie changes the interval.
			if (operation.cookie() instanceof TrimVideoCookie) {
				applyTrim((TrimVideoCookie)operation.cookie());
			}
		} else {
			// Other types are appended even when one of the same type exists, and lookups return
			// the first match.
			operations.add(operation);
		}
		return operations.size();
	}

	public boolean hasOperation(int type) {
		return indexOfOperation(type) != -1;
	}

	public VideoOperation getOperation(int type) {
		int index = indexOfOperation(type);
		return index != -1 ? operations.get(index) : null;
	}

	public Interval getOrCreateInterval() {
		if (interval == null) {
			// Created lazily to cover the whole duration and then stored, so later calls and trims
			// share it.
			interval = new Interval(0L, duration);
		}
		Logger2.d("::::start: %s, end: %s, duration: %s", interval.getTimeStart(), interval.getTimeEnd(), interval.getDuration());
		return interval;
	}

	public long getStartTime() {
		// Returns 0 when no interval exists, without creating one.
		return interval != null ? interval.getTimeStart() : 0L;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeTypedList(operations);
		dest.writeParcelable(interval, flags);
		dest.writeString(tmpPath);
		dest.writeInt(volume);
	}

	public int indexOfOperation(int type) {
		// A linear scan that returns the first matching index, or -1 when none matches.
		for (int i = 0; i < operations.size(); i++) {
			if (operations.get(i).type() == type) {
				return i;
			}
		}
		return -1;
	}
}
