/*
 * Extends the base brush path with an operation id, a level and a merge flag that can only be
 * turned on. The copy constructor and cloneObject keep all three. The Parcel form appends them
 * after the base fields.
 */
package com.ixlevia.colorsplash.components;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlevia.telmelix.data.cookies.CloneableCookie;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;

public class ManualCorrectionPath extends ColorSplashPath {

	private final int operationId;
	private final int level;
	/**
	 * Starts false; setApplyMerge only ever sets it to true.
	 */
	private boolean applyMerge;

	public ManualCorrectionPath(int operationId, int level, int blurLevel, int opacity, int shapeIndex) {
		super(blurLevel, opacity, shapeIndex);
		this.operationId = operationId;
		this.level = level;
	}

	private ManualCorrectionPath(Parcel in) {
		super(in);
		operationId = in.readInt();
		level = in.readInt();
		// Reads in the order writeToParcel writes: base fields first, then operation, level, and
		// the flag as 1 or 0.
		applyMerge = in.readInt() == 1;
	}

	public ManualCorrectionPath(ManualCorrectionPath copy) {
		super(copy);
		operationId = copy.getOperationId();
		level = copy.getLevel();
		applyMerge = copy.applyMerge;
	}

	@Override
	public CloneableCookie cloneObject() {
		return new ManualCorrectionPath(this);
	}

	public void setApplyMerge() {
		this.applyMerge = true;
	}

	public boolean isApplyMerge() {
		return applyMerge;
	}
	
	public int getOperationId() {
		return operationId;
	}

	public int getLevel() {
		return level;
	}

	@Override
	public String toString() {
		// Example: operation 5 and level 10 give "MCP, operation: 5 level: 10" followed by the
		// base text.
		return "MCP, operation: "+operationId +" level: "+level+super.toString();
	}

	public static final Parcelable.Creator<ManualCorrectionPath> CREATOR = new Parcelable.Creator<ManualCorrectionPath>() {
		@Override
		public ManualCorrectionPath createFromParcel(Parcel in) {
			return new ManualCorrectionPath(in);
		}

		@Override
		public ManualCorrectionPath[] newArray(int size) {
			return new ManualCorrectionPath[size];
		}
	};

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(operationId);
		out.writeInt(level);
		out.writeInt(applyMerge ? 1 : 0);
	}
}
